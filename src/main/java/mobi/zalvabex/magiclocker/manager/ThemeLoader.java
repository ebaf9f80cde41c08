package mobi.zalvabex.magiclocker.manager;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.h.StorageUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ThemeLoader {
	/**
	 * Loads and parses the ThemesList XML file and returns up to three themes
	 * whose app is not installed. The first listed theme is checked first,
	 * the others in random order.
	 */
	public synchronized List loadThemes() {
		// The result is empty, never null, when storage is not ready, the file is missing or
		// parsing fails.
		List themes = new ArrayList();
		// Only load the themes list if we have readable storage
		if (StorageUtils.isStorageReady(MagicLockerApplication.getInstance()
				.getBaseContext())
				&& StorageUtils.isExternalStorageAvailable()) {
			PackageManager pkgManager = MagicLockerApplication.getInstance()
					.getBaseContext().getPackageManager();

			// Construct the theme list file
			File file = new File(
					MagicLockerApplication.getInstance().getBaseContext()
							.getExternalFilesDir(null), "ThemesList.xml");

			// Create a new document builder factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Stops the parser from resolving entities or a DTD outside the document. If the
				// parser rejects a feature, parsing still goes ahead with its defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// The parser does not support these features
			}

			try (FileInputStream fis = new FileInputStream(file)) {
				// Parse the document
				Document doc = dbf.newDocumentBuilder().parse(fis);

				// Load all themes from the theme list and iterate on them
				NodeList nodeList = doc.getDocumentElement()
						.getElementsByTagName("theme");
				// getElementsByTagName matches "theme" elements at any depth, not only direct
				// children.
				if (nodeList != null && nodeList.getLength() > 0) {
					// Shuffle all themes but the first one, which stays on top
					List newElements = new ArrayList();
					// Starts at 1 so the first listed theme is left out of the shuffle and
					// reinserted at position 0.
					for (int i = 1; i < nodeList.getLength(); i++) {
						newElements.add((Element) nodeList.item(i));
					}
					Collections.shuffle(newElements);
					newElements.add(0, (Element) nodeList.item(0));

					for (int i = 0; i < newElements.size(); i++) {
						Element el = (Element) newElements.get(i);

						// Check if a theme has an installed app
						String packName = el.getAttribute("packname");
						boolean installed = false;

						try {
							// A package that is not installed throws NameNotFoundException, which
							// leaves installed false.
							installed = pkgManager.getPackageInfo(packName,
									PackageManager.GET_ACTIVITIES) != null;
						} catch (NameNotFoundException e) {
							// Not installed
						}

						// Add theme if it is a new one
						if (!installed) {
							ThemeRecord theme = new ThemeRecord();
							theme.packageName = packName;
							// A non-numeric idx throws NumberFormatException. The catch below then
							// ends the whole load, and the themes added so far are returned.
							theme.id = Integer.valueOf(el.getAttribute("idx"));
							theme.metadata.title = el.getAttribute("title");
							theme.fileName = el.getAttribute("img");
							themes.add(theme);

							// At most three themes are returned.
							if (themes.size() >= 3)
								break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return themes;
	}
}
