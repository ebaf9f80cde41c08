/*
 * Debug screen for one theme folder under MagicLockerThemesDebug on external storage, named by the
 * "intent_extra_theme_name" extra. On creation it walks the folder, turns every file and directory
 * into a path relative to it, and marks each REQUIRED_ENTRIES path OK or Missed. The load button
 * shows a progress dialog and starts a ThemeInstallThread. messageHandler, a ThemeLoadHandler,
 * reacts to result messages by dismissing the dialog and either showing an error or opening the
 * lock screen. prepareThemeFiles unloads the current theme and copies files into the app's files
 * dir; loadThemeMetadata parses metadata.xml from there.
 */
package mobi.zalvabex.magiclocker.debug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.h.StorageUtils;
import mobi.zalvabex.magiclocker.theme.ThemeMetadata;
import mobi.zalvabex.magiclocker.f.MetadataHandler;

import org.xml.sax.SAXException;

public class DebugThemeInfo extends Activity implements View.OnClickListener {

	/**
	 * Relative paths with a leading slash, in the exact form toRelativePath produces; directories
	 * are included because collectEntries records them too.
	 */
	static final String[] REQUIRED_ENTRIES = { "/metadata.xml", "/poster",
			"/poster/poster.jpg", "/resources", "/resources/assets",
			"/resources/assets/standard", "/resources/assets/standard/layout.xml",
			"/resources/wallpaper", "/resources/wallpaper/standard",
			"/resources/wallpaper/standard/wallpaper.jpg" };

	private EditText structureChecker;
	private TextView structureTitle;
	/**
	 * Package-visible because ThemeLoadHandler writes the error text here.
	 */
	EditText outputView;
	String themeName;
	/**
	 * Set only in onClick, so it stays null until the load button has been pressed once.
	 */
	ProgressDialog progressDialog;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch the views.
	 */
	Handler messageHandler = new ThemeLoadHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_theme_info);
		this.structureChecker = (EditText) findViewById(R.id.dir_structure_checker);
		this.outputView = ((EditText) findViewById(R.id.output));
		this.structureTitle = ((TextView) findViewById(R.id.dir_structrure_checker_title));

		findViewById(R.id.btn_load).setOnClickListener(this);

		// The activity must be started with this extra, as DebugThemesListActivity does; without
		// extras, getExtras returns null and this line throws.
		this.themeName = getIntent().getExtras().getString(
				"intent_extra_theme_name");

		setTitle("ThemeFolder - <" + this.themeName + ">");

		((TextView) findViewById(R.id.current_magiclocker_version_code))
				.setText("magiclockerVersionCode : "
						+ MagicLockerApplication.versionCode);

		// Runs once per creation; returning to the screen does not re-check.
		checkThemeStructure();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// clears the loaded theme data before copying the debug theme files
	static void prepareThemeFiles(DebugThemeInfo activity, String themeSrc, String fileDest) {
		MagicLockerApplication.getInstance().getThemeManager().unloadTheme();
		activity.copyThemeFiles(themeSrc, fileDest);
	}

	/**
	 * Recursively copies themeSrc into the app files dir under fileDest. Names containing a dot
	 * are copied as files and replace any existing copy; other names are recursed into as
	 * directories. A file that cannot be copied ends the copy with an IllegalStateException.
	 */
	private void copyThemeFiles(String themeSrc, String fileDest) {
		// list returns null when themeSrc is not a readable directory.
		String[] files = new File(themeSrc).list();
		// Nested calls pass fileDest with a trailing slash and then add another, so "Foo/poster/"
		// becomes ".../Foo/poster//"; java.io.File drops the doubled separator.
		File file = new File(getFilesDir().getAbsolutePath() + "/" + fileDest
				+ "/");
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName;
		OutputStream dest;
		InputStream src;
		File copiedFile;
		for (int i = 0; i < files.length; i++) {
			try {
				fileName = files[i];
				if (fileName.contains(".")) {
					// 若备份文件中存在，则删除
					copiedFile = new File(file, fileName);
					if (copiedFile.exists()) {
						copiedFile.delete();
					}
					// from the theme source dir
					if (themeSrc.length() != 0) {
						src = new FileInputStream(new File(themeSrc + "/"
								+ fileName));
					} else {
						src = new FileInputStream(new File(fileName));
					}
					dest = new FileOutputStream(copiedFile);

					// to the copied dir
					byte buffer[] = new byte[1024];
					int nread;
					// read returns -1 at the end of the stream, which ends the loop.
					while ((nread = src.read(buffer)) > 0) {
						dest.write(buffer, 0, nread);
					}

					src.close();
					dest.close();
				} else if (themeSrc.length() == 0) {
					// With an empty source, the directory name itself becomes the source path for
					// the next level.
					copyThemeFiles(fileName, fileDest + "/" + fileName + "/");
				} else {
					copyThemeFiles(themeSrc + "/" + fileName, fileDest + "/" + fileName + "/");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}
	}

	private void checkThemeStructure() {
		int missedCount = 0;
		this.structureChecker.setText("");

		if (StorageUtils.isExternalStorageAvailable()) {
			String themesDir = StorageUtils.getExternalStoragePath()
					+ "/MagicLockerThemesDebug" + "/"
					+ this.themeName;

			File targetDir = new File(themesDir);
			ArrayList entries = new ArrayList();
			collectEntries(targetDir, entries);

			StringBuffer info = new StringBuffer();

			for (String requiredEntry : REQUIRED_ENTRIES) {
				info.append(requiredEntry);
				// indexOf compares with equals, so a match must be exact and case-sensitive.
				if (-1 == entries.indexOf(requiredEntry)) {
					info.append(" ... (Missed)");
					missedCount++;
				} else {
					info.append(" ... (OK)");
				}

				info.append("\n");
			}

			this.structureChecker.setText(info.toString());

			if (missedCount != 0) {
				// For example, a theme without poster.jpg gets "Theme Structure Checker: (Missed 1
				// elements)".
				this.structureTitle.setText("Theme Structure Checker: (Missed "
						+ missedCount + " elements)");
			} else {
				this.structureTitle.setText("Theme Structure Checker: Success.");
			}

		} else {
			this.structureChecker
					.setText(R.string.msg_sd_not_available);
		}
	}

	private void collectEntries(File file, ArrayList entries) {
		// Depth-first: a directory is added before its contents.
		for (File child : file.listFiles()) {
			if (child.isDirectory()) {
				entries.add(toRelativePath(child.getAbsolutePath()));
				collectEntries(child, entries);
			} else {
				entries.add(toRelativePath(child.getAbsolutePath()));
			}
		}
	}

	/**
	 * Cuts everything up to and including "<external storage>/MagicLockerThemesDebug/" plus the
	 * theme name; e.g. ".../MagicLockerThemesDebug/Foo/poster/poster.jpg" becomes "/poster/poster.jpg".
	 */
	private String toRelativePath(String path) {
		String sdcardThemePath = StorageUtils.getExternalStoragePath() + "/MagicLockerThemesDebug/"
				+ this.themeName;
		int start = path.indexOf(sdcardThemePath);
		return path.substring(start + sdcardThemePath.length());
	}

	@Override
	public void onClick(View v) {
		// Only the load button has this listener, so every click starts a load.
		this.outputView.setText("");
		if (!StorageUtils.isExternalStorageAvailable()) {
			this.outputView
					.setText(R.string.msg_sd_not_available);
		} else {

			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.msg_loading_theme);
			progressDialog.setMessage(String.format(
					getString(R.string.msg_loading_wait),
					"MagicLockerThemesDebug"));

			progressDialog.show();

			// Runs off the main thread while the dialog stays up; nothing here waits for it.
			ThemeInstallThread themeInstaller = new ThemeInstallThread(this);
			themeInstaller.start();
		}
	}

	/**
	 * Returns null when metadata.xml is absent or parsing fails; failures are only printed.
	 */
	final ThemeMetadata loadThemeMetadata(String themeName) {
        ThemeMetadata metadata = null;
        
        MetadataHandler metadataHandler = new MetadataHandler();
        String metadataPath = String.format(getFilesDir().getPath()
                + "/" + themeName + "/" + "metadata.xml");
        File metadataFile = new File(metadataPath);

        if (!metadataFile.exists()) {
            metadataPath = String.format(getFilesDir().getPath()
                    + "/" + themeName + "/"
                    + "metadata.xml");
            metadataFile = new File(metadataPath);
            if (!metadataFile.exists()) {
                return metadata;
            }
        }

        InputStream stream = null;
        try {
            stream = new FileInputStream(metadataFile);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespaces the JDK's parser hands the handler an empty localName.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(stream, metadataHandler);
            
            // The finally block still closes the stream before this value is returned.
            return metadataHandler.getMetadata();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return metadata;
    }

}
