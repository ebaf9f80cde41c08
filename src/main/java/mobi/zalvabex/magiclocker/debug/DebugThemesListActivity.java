/*
 * Lists the subdirectories of MagicLockerThemesDebug on external storage, creating the folder when
 * absent, and rebuilds the list on every onResume so new folders show up on return. Tapping a name
 * opens DebugThemeInfo with that name in the "intent_extra_theme_name" extra. With no storage or
 * no subfolders, the list is hidden and errorInfo is shown.
 */
package mobi.zalvabex.magiclocker.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.h.StorageUtils;

public class DebugThemesListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	
	private ListView themesList;
	private TextView errorInfo;
	/**
	 * Cleared and refilled on each resume; the ArrayAdapter is built over this same list, so a
	 * tap's position indexes it directly.
	 */
	private ArrayList themeNames = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_themes_list);

		this.themesList = (ListView) findViewById(R.id.themes_list);
		this.errorInfo = (TextView) findViewById(R.id.error_info);
		this.themesList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StorageUtils.isExternalStorageAvailable()) {
			String themePath = StorageUtils.getExternalStoragePath()
					+ "/MagicLockerThemesDebug";
			File themesDir = new File(themePath);

			if (!themesDir.exists()) {
				// mkdir creates only the last level, so the storage root must already exist.
				themesDir.mkdir();
			}

			this.themeNames.clear();
			for (File file : themesDir.listFiles()) {
				// Plain files are skipped; only folders count as themes.
				if (file.isDirectory()) {
					this.themeNames.add(file.getName());
				}
			}

			if (themeNames.size() == 0) {
				// errorInfo keeps the text it already has; only the storage case sets a message.
				this.errorInfo.setVisibility(View.VISIBLE);
				this.themesList.setVisibility(View.GONE);

			} else {
				//这是把DebugThemesListActivity当做上下文，传递给ArrayAdapter
				ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, themeNames);
				this.themesList.setAdapter(arrayAdapter);
				this.errorInfo.setVisibility(View.GONE);
				this.themesList.setVisibility(View.VISIBLE);
			}

		} else {
			this.errorInfo.setText(R.string.msg_sd_not_available);
			this.errorInfo.setVisibility(View.VISIBLE);
			this.themesList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View container, int pos, long id) {
		
		String themeName = (String) themeNames.get(pos);
		Intent themeInfoIntent = new Intent();
		themeInfoIntent.setClass(this, DebugThemeInfo.class);
		themeInfoIntent.putExtra("intent_extra_theme_name", themeName);
		startActivity(themeInfoIntent);
	}
}
