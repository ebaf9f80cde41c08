package mobi.zalvabex.magiclocker.dao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.zalvabex.magiclocker.R;

public final class ApplicationCandidateAdapter extends BaseAdapter {
   private LayoutInflater inflater;
   private PackageManager packageManager;
   private List<ResolveInfo> resolveInfos;

   public ApplicationCandidateAdapter(Context context, List<ResolveInfo> resolveInfos) {
      inflater = LayoutInflater.from(context);
      packageManager = context.getPackageManager();
      this.resolveInfos = resolveInfos;
   }

   @Override
   public final int getCount() {
      return resolveInfos.size();
   }

   @Override
   public final Object getItem(int position) {
      return resolveInfos.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      if(convertView==null) {
         convertView = inflater.inflate(R.layout.shortcuts_list_item, null);
      }
      ResolveInfo resolveInfo = resolveInfos.get(position);
      ImageView imageView = (ImageView)convertView.findViewById(R.id.shortcut_icon);
      TextView textView = (TextView)convertView.findViewById(R.id.shortcut_text);
      imageView.setImageDrawable(resolveInfo.loadIcon(packageManager));
      textView.setText(resolveInfo.activityInfo.loadLabel(packageManager).toString());

      return convertView;
   }
}
