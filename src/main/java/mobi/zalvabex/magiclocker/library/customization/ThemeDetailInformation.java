/*
 * Shows a theme's icon, background and name, version, author and description, using the theme file
 * and package names from the launching Intent. The background resource is chosen by substrings of
 * the package name, and the icon comes from the package manager. The text comes from the
 * provider's "theme_details" rows, formatted as bold-labelled HTML.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.zalvabex.magiclocker.resources.Resource;

public class ThemeDetailInformation extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.Layout.themeDetail);
		
		this.setTitle(Resource.Str.themeDetailTitle);
		
		ImageView ivIcon = (ImageView)this.findViewById(Resource.Id.themeIcon);
		ImageView ivBg = (ImageView)this.findViewById(Resource.Id.themeBackground);
		
		Intent intent = this.getIntent();
		
		// The activity cannot run without its launching Intent, so a null Intent throws an
		// IllegalArgumentException.
		if(intent == null)
		{
			throw new IllegalArgumentException();
		}
		
		Bundle extras = intent.getExtras();

		String themeFileName = null;
		String themePackageName = null;
		
		if(extras != null)
		{
			themeFileName = extras.getString("magiclocker.cc.extra_themefilename");
			themePackageName = extras.getString("magiclocker.cc.extra_themepackagename");
		}
		
		// Without a package extra, this app's own package is used for both the background choice
		// and the icon.
		if(themePackageName == null)
		{
			themePackageName = this.getPackageName();
		}
		
		int resId;
		
		// Checks run in order, so a package name containing both substrings gets the first
		// background.
		if(themePackageName.contains("jorin"))
		{
			resId = Resource.DrawableResources.firstPartnerBackground;
		}
		else if(themePackageName.contains("talvik"))
		{
			resId = Resource.DrawableResources.secondPartnerBackground;
		}
		else
		{
			resId = Resource.DrawableResources.defaultBackground;
		}
		
		ivBg.setImageDrawable(getResources().getDrawable(resId));
		
		PackageManager pm = this.getPackageManager();
		
		Drawable icon = null;
		
		// If the package is not installed, the icon view keeps whatever the layout gave it.
		try 
		{
			icon = pm.getApplicationIcon(themePackageName);
			ivIcon.setImageDrawable(icon);
			
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		Uri contentUri = Uri.withAppendedPath(ThemeCustomizationUtil.contentUri,
				"theme_details");
		
		// The theme file name is passed as the selection; only the first row is read.
		Cursor cursor = this.managedQuery(contentUri, null,
				themeFileName, null, null);
				
		
		if(cursor != null && cursor.moveToFirst())
		{
			String name = cursor.getString(cursor.getColumnIndex("theme_name"));
			String authors = cursor.getString(cursor.getColumnIndex("theme_author"));
			String version = cursor.getString(cursor.getColumnIndex("theme_version"));
			String description = cursor.getString(cursor.getColumnIndex("theme_description"));
		
			StringBuffer sb = new StringBuffer();
			
			// The name-and-version line is set only when both values are present; otherwise that
			// view keeps its layout text.
			if(name != null && version != null)
			{
				TextView v = (TextView)findViewById(Resource.Id.themeNameVersion);
				
				sb.append("<b>").append(this.getString(Resource.Str.themeNameLabel)).append("</b> ")
				.append(name).append("<br/>");

				sb.append("<b>").append(this.getString(Resource.Str.themeVersionLabel)).append("</b> ")
				.append(version);

				v.setText(Html.fromHtml(sb.toString()));
			}
			
			if(authors != null)
			{
				TextView v = (TextView)findViewById(Resource.Id.themeAuthor);

				// The same buffer is reused for each field, so it is emptied before building the
				// next one.
				sb.delete(0, sb.length());
				
				sb.append("<b>").append(this.getString(Resource.Str.themeAuthorLabel)).append("</b> ")
				.append(authors);
				
				v.setText(Html.fromHtml(sb.toString()));
			}
			
			if(description != null)
			{
				TextView v = (TextView)findViewById(Resource.Id.themeDescription);
				
				sb.delete(0, sb.length());
				
				sb.append("<b>").append(this.getString(Resource.Str.themeDescriptionLabel)).append("</b>")
				.append("<br/>").append(description);
				
				v.setText(Html.fromHtml(sb.toString()));
				// Makes links in the description's HTML respond to taps.
				v.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
}
