package mobi.zalvabex.magiclocker.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An asynchronous task to load album art in the background.
 */
public final class AlbumArtLoader extends AsyncTask {
	long mediaId;
	
	long albumId;
	Context context;

    protected final Object doInBackground(Object[] params) {
        // Uses MusicController's static ids rather than this task's fields. Null art makes
        // getAlbumArt show the fallback.
        MusicController.albumArt = MusicController.loadAlbumArt(this.context, MusicController.mediaId, MusicController.albumId);
        return 0;
    }
}
