/*
 * Builds a dialog with a spinner of font names above a TextStyleEditor, seeds both from the parsed
 * specs, and turns the choice back into a spec string on OK. onCreateDialogView fills fontNames
 * and creates the widgets. onItemSelected keeps the editor's preview typeface in step with the
 * spinner. onDialogClosed reads the spinner and the editor, then stores the new spec when the
 * change listener accepts it. fontNames, fontList and editor exist only after the dialog view has
 * been built.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import mobi.zalvabex.magiclocker.library.customization.FontSpec;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationUtil;

/**
 * Picks a font (the built-in names, then the user and system *.ttf files) with its size, bold and
 * italic. OK reports the font spec string ("name:..;size:..;isBold:..;isItalic:..") to the change
 * listener.
 */
public class FontPickerDialogPreference extends DialogPreference implements AdapterView.OnItemSelectedListener {

	/**
	 * The last accepted spec, which seeds the next opening of the dialog.
	 */
	private String spec;
	private final String defaultSpec;
	/**
	 * Bounds handed to TextStyleEditor, which uses them to clamp the size and to set its seek
	 * bar's range.
	 */
	private final int minSize;
	private final int maxSize;
	private ArrayList fontNames;
	private Spinner fontList;
	private TextStyleEditor editor;

	public FontPickerDialogPreference(Context context, String currentSpec, String defaultSpec, int minSize, int maxSize) {
		super(context, null);
		this.spec = currentSpec;
		this.defaultSpec = defaultSpec;
		this.minSize = minSize;
		this.maxSize = maxSize;
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		FontSpec fontSpec = new FontSpec();
		if (defaultSpec != null) {
			ThemeCustomizationUtil.parseFontSpec(defaultSpec, fontSpec);
		}
		if (spec != null) {
			// Parsed after defaultSpec into the same FontSpec, so whatever the current spec writes
			// replaces what the default wrote.
			ThemeCustomizationUtil.parseFontSpec(spec, fontSpec);
		}
		fontNames = new ArrayList();
		// Fixed order: the five built-in names first, then the listed font files. Position 0 is
		// the fallback selection.
		fontNames.add(ThemeCustomizationUtil.defaultFontName);
		fontNames.add(ThemeCustomizationUtil.sansSerifFontName);
		fontNames.add(ThemeCustomizationUtil.monospaceFontName);
		fontNames.add(ThemeCustomizationUtil.serifFontName);
		fontNames.add(ThemeCustomizationUtil.clockopiaFontName);
		fontNames.addAll(ThemeCustomizationUtil.listAvailableFonts());
		// Appending an unlisted current font keeps it selectable, so indexOf below never returns
		// -1 for a non-null name.
		if (fontSpec.fontName != null && !fontNames.contains(fontSpec.fontName)) {
			fontNames.add(fontSpec.fontName);
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		fontList = new Spinner(context);
		fontList.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, fontNames));
		layout.addView(fontList);
		editor = new TextStyleEditor(context, fontSpec.fontSize, fontSpec.isBold, fontSpec.isItalic, minSize, maxSize);
		layout.addView(editor);
		// With no font name, row 0 (defaultFontName) is selected. When a name appears twice,
		// indexOf picks its first position.
		int selected = fontSpec.fontName == null ? 0 : fontNames.indexOf(fontSpec.fontName);
		fontList.setSelection(selected);
		editor.setTypeface(typefaceOf((String) fontNames.get(selected)));
		// The listener is set only after the initial selection and typeface are in place.
		fontList.setOnItemSelectedListener(this);
		return layout;
	}

	// The built-in names map to the platform faces; a file name loads like TypefaceCache loads it.
	private static Typeface typefaceOf(String name) {
		// Only these three names map straight to platform faces. The default and clockopia names,
		// like any file name, go through loadTypeface.
		if (name.equals(ThemeCustomizationUtil.sansSerifFontName)) {
			return Typeface.SANS_SERIF;
		} else if (name.equals(ThemeCustomizationUtil.monospaceFontName)) {
			return Typeface.MONOSPACE;
		} else if (name.equals(ThemeCustomizationUtil.serifFontName)) {
			return Typeface.SERIF;
		}
		// Tries loadTypeface with true, then with false; if both return null, the preview falls
		// back to Typeface.DEFAULT.
		Typeface typeface = ThemeCustomizationUtil.loadTypeface(name, true);
		if (typeface == null) {
			typeface = ThemeCustomizationUtil.loadTypeface(name, false);
		}
		return typeface == null ? Typeface.DEFAULT : typeface;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		editor.setTypeface(typefaceOf((String) fontNames.get(position)));
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// editor is null when the dialog view was never built.
		if (positiveResult && editor != null) {
			String picked = ThemeCustomizationUtil.buildFontSpec((String) fontList.getSelectedItem(), editor.getTextSize(), editor.isBold(), editor.isItalic());
			if (callChangeListener(picked)) {
				spec = picked;
			}
		}
	}
}
