/*
 * Builds a preference screen of a theme's extra settings from the rows the theme content provider
 * returns for "more", and writes image choices back when the cropping activity returns. onCreate
 * turns each row into a checkbox, text, number, image, list, color or font preference according to
 * its type column. It files each preference under a category named by the row's group column and
 * ends the screen with a reset entry. Image rows carry an Intent to ThemeImageCroppingActivity,
 * and onActivityResult reads those same extras back to update the provider, delete the replaced
 * file and give imagePreference a fresh saving path.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.io.File;

import mobi.zalvabex.magiclocker.library.customization.widgets.ColorListPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.ColorPickerPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.FontPickerDialogPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.ImageListPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.NumberPickerDialogPreference;
import mobi.zalvabex.magiclocker.resources.Resource;

public class ThemeCustomizationMoreActivity extends ThemeCustomizationActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.addPreferencesFromResource(Resource.ResourceIds.themeCustomizationMore);
		
		if(themeName != null)
		{
			this.setTitle(themeName);
		}
		else
		{
			this.setTitle(Resource.Str.moreSettingsTitle);
		}
		
		this.verifyPackageName();
		
		PreferenceScreen root = this.getPreferenceScreen();
		// Clears whatever the XML resource added, so the screen shows only what the query below
		// produces.
		root.removeAll();
		
		// A null cursor or one with no rows falls through to the disabled placeholder entry at the
		// end of onCreate.
		Cursor cursor = this.queryTheme("more", null);
		
		if(cursor != null && cursor.moveToFirst())
		{
			do
			{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				
				// The extra1 to extra4 columns mean different things per type: min and max for
				// integer, width, height, cropping type and mask URI for image, an image path for
				// list, an alpha flag and key string for color, and sample text and colors for
				// font.
				Preference pref = null;
				
				if(type.equalsIgnoreCase("boolean"))
				{
					pref = new CheckBoxPreference(this);
					
					// Any nonzero stored value checks the box, so 1 and 2 both read as true.
					boolean value = cursor.getInt(cursor.getColumnIndex("current_value")) != 0;
				
					((CheckBoxPreference)pref).setChecked(value);
				}
				else if(type.equalsIgnoreCase("text"))
				{
					pref = new EditTextPreference(this);
					
					String text = cursor.getString(cursor.getColumnIndex("current_value"));
					
					((EditTextPreference)pref).setText(text);
				}
				else if(type.equalsIgnoreCase("integer"))
				{
					int value = cursor.getInt(cursor.getColumnIndex("current_value"));
					int start = cursor.getInt(cursor.getColumnIndex("extra1"));
					int end = cursor.getInt(cursor.getColumnIndex("extra2"));
					// The stored value and the range from extra1 to extra2 are handed to the
					// picker together, e.g. value 5 with extra1 0 and extra2 10.
					pref = new NumberPickerDialogPreference(this, value, start, end);
				}
				else if(type.equalsIgnoreCase("image"))
				{
					pref = new Preference(this);
					
					// The click listener and the Intent set below go on the same preference, so a
					// click can reach the cropping activity through getIntent().
					pref.setOnPreferenceClickListener(imageClickListener);
					
					Intent intent = new Intent();
					intent.setClass(this, ThemeImageCroppingActivity.class);
					
					String currentValue = cursor.getString(cursor.getColumnIndex("current_value"));
					
					// The setting name and the current file path travel in the Intent so that
					// onActivityResult can name the row to update and the file to delete.
					intent.putExtra("key_theme_image_setting_name", 
							name);
					
					intent.putExtra("key_theme_image_old", 
							currentValue);
					
					

					String croppingType = cursor.getString(cursor.getColumnIndex("extra3"));
				
					// A missing cropping type falls back to "rectangle", so the equals() call
					// below never sees null.
					if(croppingType == null)
					{
						croppingType = "rectangle";
					}

					intent.putExtra("key_theme_image_cropping_type", 
							croppingType);
					
					// This is an exact, case-sensitive match, unlike the type checks above, so
					// only "mask" passes a mask URI from extra4.
					if(croppingType.equals("mask"))
					{
						String maskUri = cursor.getString(cursor.getColumnIndex("extra4"));
						intent.putExtra("key_theme_cropping_mask_uri", 
								maskUri);
					}
					
					int width = cursor.getInt(cursor.getColumnIndex("extra1"));
					int height = cursor.getInt(cursor.getColumnIndex("extra2"));
					
					intent.putExtra("key_theme_image_width", width);
					intent.putExtra("key_theme_image_height", height);
					
					// Each Intent gets a new timestamped path from createImagePath, so a new crop
					// does not overwrite the file still in use.
					intent.putExtra("key_theme_image_saving_path", this.createImagePath(name));
					
					pref.setIntent(intent);
				}
				else if(type.equalsIgnoreCase("list"))
				{
					String optionType = cursor.getString(cursor.getColumnIndex("option_type"));
					String curValue = cursor.getString(cursor.getColumnIndex("current_value"));
					
					// The setting name is the only selection argument, so the query returns only
					// this list's options.
					String[] values = {name};
					
					Cursor optionCursor = this.queryTheme("list_options", values);
					
					if(optionCursor.moveToFirst())
					{
						// Both arrays are sized from the option count, so index stays in range,
						// and entry i of the titles lines up with entry i of the values.
						String[] items = new String[optionCursor.getCount()];
						String[] itemValues = new String[optionCursor.getCount()];
						
						int index = 0;
						
						do
						{
							items[index] = optionCursor.getString(optionCursor.getColumnIndex("list_setting_option_title"));
							itemValues[index] = optionCursor.getString(optionCursor.getColumnIndex("list_setting_option_value"));
							
							index ++;
						}
						while(optionCursor.moveToNext());
						
						
						if(optionType.equalsIgnoreCase("image"))
						{
							// For image lists, extra1 holds a path that is passed to
							// ImageListPreference.
							String path = cursor.getString(cursor.getColumnIndex("extra1"));
							
							pref = new ImageListPreference(this, path);
						}
						else
						{
							pref = new ListPreference(this);
						}
						
						((ListPreference)pref).setEntries(items);
						((ListPreference)pref).setEntryValues(itemValues);
						((ListPreference)pref).setValue(curValue);
						
					}
				}
				else if(type.equalsIgnoreCase("color"))
				{
					int value = cursor.getInt(cursor.getColumnIndex("current_value"));
					
					String keys = cursor.getString(cursor.getColumnIndex("extra2"));
					
					// A non-empty extra2 selects a fixed color list built from that key string;
					// otherwise a free color picker is used.
					if(keys == null || keys.length() == 0)
					{
						pref = new ColorPickerPreference(this);
						
						// Only exactly 1 enables the alpha slider; 0 or 2 both leave it off.
						boolean showAlphaBar = cursor.getInt(cursor.getColumnIndex("extra1")) == 1;
						((ColorPickerPreference)pref).setColor(value);
						((ColorPickerPreference)pref).setAlphaSliderEnabled(showAlphaBar);
					}
					else
					{
						pref = new ColorListPreference(this, keys, value);
					}
				}
				else if(type.equalsIgnoreCase("font"))
				{
					// For font rows, current_value is the font path, extra1 the sample text, and
					// extra2 and extra3 the current and default colors.
					String path = cursor.getString(cursor.getColumnIndex("current_value"));
					String text = cursor.getString(cursor.getColumnIndex("extra1"));
					int color = cursor.getInt(cursor.getColumnIndex("extra2"));
					int defaultColor = cursor.getInt(cursor.getColumnIndex("extra3"));
					
					pref = new FontPickerDialogPreference(this, path, text, color, defaultColor);
				}
				
				// unknown types and lists without options produce no preference
				if(pref != null)
				{
					// Values are not saved to shared preferences; changeListener is the only path
					// for edits to leave the screen.
					pref.setPersistent(false);
					
					// The row name becomes the key, which the listeners and findPreference use to
					// identify the setting.
					pref.setKey(name);
					pref.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					pref.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
					
					pref.setOnPreferenceChangeListener(this.changeListener);
					
					String group = cursor.getString(cursor.getColumnIndex("group"));
					
					if(group == null || group.length() == 0)
					{
						root.addPreference(pref);
					}
					else
					{
						// Categories are created when a group is first seen and found by key
						// afterwards, so rows with the same group share one category in the order
						// the group first appears.
						PreferenceCategory groupPref = (PreferenceCategory)this.findPreference(group);
						
						if(groupPref == null)
						{
							groupPref = new PreferenceCategory(this);
							groupPref.setKey(group);
							groupPref.setTitle(group);
							
							root.addPreference(groupPref);
						}
						
						groupPref.addPreference(pref);
					}
				}
			}
			while(cursor.moveToNext());
			
			// The reset entry is added only when at least one row came back, after all setting
			// preferences.
			PreferenceCategory resetGroup = new PreferenceCategory(this);
			resetGroup.setTitle(Resource.Str.resetCategoryTitle);
			
			root.addPreference(resetGroup);
			
			Preference resetPref = new Preference(this);
			resetPref.setKey("reset_pref_key");
			resetPref.setTitle(Resource.Str.resetTitle);
			resetPref.setSummary(Resource.Str.resetSummary);
			
			resetPref.setOnPreferenceClickListener(this.resetClickListener);
			
			resetGroup.addPreference(resetPref);
		}
		else
		{
			// With no rows, a single disabled entry tells the user there is nothing to customize.
			Preference pref = new Preference(this);
			
			pref.setTitle(Resource.Str.noMoreSettings);
			pref.setEnabled(false);
			
			root.addPreference(pref);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Request code 100 is the code whose result onActivityResult handles, so a pending child
		// activity started with it is closed along with this screen.
		this.finishActivity(100);
	}
	
	/**
	 * Builds a unique PNG path in the external files directory, adjusted to the theme package's
	 * directory. If themePackageName is still null, this method also sets that field to this app's
	 * package.
	 */
	private String createImagePath(String name)
	{
		if(themePackageName == null)
		{
			themePackageName = this.getPackageName();
		}

		String path = this.getExternalFilesDir(null).getAbsolutePath() + "/";
		
		String currentPackageName = this.getPackageName();

		// For another theme package, the "/mobi.zalvabex.magiclocker/" segment becomes "/<theme
		// package>/". replace() matches literally, so only that exact segment changes.
		if(!themePackageName.equalsIgnoreCase(currentPackageName))
		{
			//replace the package name
			
			String regex = String.format("/%s/", "mobi.zalvabex.magiclocker");
			String replacement = String.format("/%s/", themePackageName);
			
			if(currentPackageName.contains("mobi.zalvabex.magiclocker"))
			{
				//replace the path only when the package name is compatible
				path = path.replace(regex, replacement);
			}
		}

		// Example: path ".../Android/data/x/files/", themeFileName "t" and name "bg" give
		// ".../Android/data/x/files/t.<current millis>.bg.png".
		StringBuffer sb = new StringBuffer();
		Log.i("tttt", " extranalPath:"+path+" themeFileName"+themeFileName);
		sb.append(path)
		.append(themeFileName)
		.append(".")
		.append(System.currentTimeMillis())
		.append(".")
		.append(name)
		.append(".png");		
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
		case 100:
			
			// Every result except cancel writes to the provider, and such a result must carry data
			// and a setting name or an IllegalArgumentException is thrown.
			if(resultCode != Activity.RESULT_CANCELED)
			{	
				if(data == null)
				{
					throw new IllegalArgumentException();
				}
				
				String name = data.getStringExtra("key_theme_image_setting_name");
				String newPath = data.getStringExtra("key_theme_image_saving_path");
				String oldPath = data.getStringExtra("key_theme_image_old");
				
				if(name == null)
				{
					throw new IllegalArgumentException();
				}
				
				ContentValues values = new ContentValues();
				
				values.put("name", name);
				values.put("type", "image");
				
				// RESULT_OK stores the new cropped path, and result code 2 stores the default
				// marker. Any other code stores no current_value and clears newPath.
				if(resultCode == Activity.RESULT_OK)
				{
					values.put("current_value", newPath);
				}
				else if(resultCode == 2)
				{
					values.put("current_value", "IMAGE_SETTING_USE_DEFAULT_je72ftg0f");
					newPath = "IMAGE_SETTING_USE_DEFAULT_je72ftg0f";
				}
				else
				{
					newPath = null;
				}
				
				Uri uri = Uri.withAppendedPath(ThemeCustomizationUtil.contentUri, "more");
				
				// The theme file name is passed as the selection so the provider updates this
				// theme's row.
				contentResolver.update(uri, values, themeFileName, null);
				
				// The previous file is removed whenever a real path was recorded, on each
				// non-cancelled result. The default marker is skipped because it names no file.
				if(oldPath != null && 
						!oldPath.equals("IMAGE_SETTING_USE_DEFAULT_je72ftg0f"))
				{
					//delete the old
					File oldImageFile = new File(oldPath);
					
					oldImageFile.delete();
				}
				
				// The old path and a fresh saving path are set on the Intent, so a second crop
				// from the same screen starts from the image just saved.
				if(this.imagePreference != null)
				{
					//update the attributes of the preference to let it know the new path
					Intent intent = this.imagePreference.getIntent();
					
					intent.putExtra("key_theme_image_old", newPath);
					intent.putExtra("key_theme_image_saving_path", 
							this.createImagePath(name));
					
					this.imagePreference.setIntent(intent);
				}
			}
			
			break;
		}
	}

	/**
	 * onActivityResult reads this field and updates its Intent only when it is non-null. No code
	 * in this class assigns it.
	 */
	Preference imagePreference = null;

	/**
	 * These field initializers run before onCreate, so each listener exists by the time onCreate
	 * attaches it to a preference.
	 */
	private Preference.OnPreferenceChangeListener changeListener = new MorePreferenceChangeListener(this); 
	
	private Preference.OnPreferenceClickListener imageClickListener = 
		new MorePreferenceClickListener(this);
	
	private Preference.OnPreferenceClickListener resetClickListener = 
		new ResetPreferenceClickListener(this);

}
