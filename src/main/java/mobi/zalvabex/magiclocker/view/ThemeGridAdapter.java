/*
 * Serves one flat list over two caches: positions below the promoted count read AppListCache, the
 * rest ThemeListCache shifted by that count. Images are cached in two maps so rebinding a cell
 * does not reload them; thumbnails come from ThemeImageLoader and arrive later through
 * onImageLoaded, while posters are read synchronously from the theme archive. The in-use or
 * loading mark compares each installed theme with a status snapshot taken in notifyDataSetChanged.
 */
package mobi.zalvabex.magiclocker.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.h.ImageLoadListener;
import mobi.zalvabex.magiclocker.h.ThemeImageLoader;
import mobi.zalvabex.magiclocker.theme.ThemeArchive;
import mobi.zalvabex.magiclocker.theme.ThemeManager;

/**
 * The theme grid of LocalLocker. Its positions follow LocalLocker: the promoted themes that are not
 * installed (AppListCache) first, then the installed themes (ThemeListCache). Promoted entries show
 * their thumbnail from the promotion server, installed ones their poster; the theme in use and the
 * one loading are marked.
 */
final class ThemeGridAdapter extends BaseAdapter implements ImageLoadListener {
    /** Promoted thumbnails are named by the theme list and served beside it. */
    private static final String IMAGE_URL = "http://promo.example/themes/";

    final LocalLocker locker;
    private final GridView grid;
    private final ThemeImageLoader imageLoader = new ThemeImageLoader();
    /** Thumbnails by URL (null while downloading) and posters by theme file. */
    private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
    /**
     * Holds null too when an archive fails, so a broken theme is not reopened on every bind.
     */
    private final HashMap<String, Bitmap> posters = new HashMap<String, Bitmap>();
    /**
     * Both stay 0 and null until the first notifyDataSetChanged, so no cell is marked before then.
     */
    private int status;
    private String statusFileName;

    ThemeGridAdapter(LocalLocker owner, GridView gridView) {
        locker = owner;
        grid = gridView;
    }

    @Override
    public int getCount() {
        // Both lists are read on each call, so the count follows the caches' current size.
        return AppListCache.getAppList(false).size() + ThemeListCache.getThemeList(false).size();
    }

    @Override
    public Object getItem(int position) {
        int appCount = AppListCache.getAppList(false).size();
        if (position < appCount) {
            return AppListCache.getAppList(false).get(position);
        }
        // E.g. 3 promoted and 5 installed: position 4 is installed theme 1.
        return ThemeListCache.getThemeList(false).get(position - appCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Reads the theme in use or loading once per refresh, not once per cell. */
    @Override
    public void notifyDataSetChanged() {
        status = MagicLockerApplication.interProcessMediator.getThemeLoadState();
        statusFileName = MagicLockerApplication.interProcessMediator.getInUseThemeFileName();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled cells are rebound in full below, so no stale title, image or state survives
        // reuse.
        if (view == null) {
            view = LayoutInflater.from(locker).inflate(R.layout.theme_grid_item, parent, false);
        }
        ThemeRecord record = (ThemeRecord) getItem(position);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.theme_thumbnail);
        TextView state = (TextView) view.findViewById(R.id.theme_state);
        ((TextView) view.findViewById(R.id.theme_title)).setText(record.metadata.title);
        if (position < AppListCache.getAppList(false).size()) {
            String url = IMAGE_URL + record.fileName;
            // The entry is made at the first request, so a thumbnail still downloading is not
            // requested again.
            if (!images.containsKey(url)) {
                images.put(url, imageLoader.loadImage(url, record.fileName, this));
            }
            thumbnail.setImageBitmap(images.get(url));
            state.setText(R.string.download);
        } else {
            thumbnail.setImageBitmap(poster(record));
            if (!record.fileName.equals(statusFileName)) {
                state.setText("");
            } else {
                // Only the file named in the snapshot gets a label: loading while ThemeManager
                // reports loading, otherwise in use.
                state.setText(status == ThemeManager.LOAD_STATE_LOADING ? R.string.loading : R.string.theme_in_use);
            }
        }
        return view;
    }

    private Bitmap poster(ThemeRecord record) {
        if (!posters.containsKey(record.fileName)) {
            Bitmap poster = null;
            ThemeArchive archive = new ThemeArchive();
            try {
                archive.open(new File(record.filePath));
                poster = archive.loadPoster();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so a failed open or poster read still releases the archive.
                archive.close();
            }
            posters.put(record.fileName, poster);
        }
        return posters.get(record.fileName);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        images.put(url, bitmap);
        // Redraws the visible cells, whose getView then reads the new bitmap from the map.
        grid.invalidateViews();
    }
}
