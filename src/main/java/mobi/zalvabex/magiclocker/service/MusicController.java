/*
 * Tracks the state of whichever music player is broadcasting, and drives that player with media
 * keys. The constructor registers a MusicReceiver for the listed player actions. The receiver
 * writes the play state, names and ids into the static fields here and starts an AlbumArtLoader,
 * which calls loadAlbumArt and stores the result in albumArt. getAlbumArt returns that bitmap, or
 * the fallback bitmap set by updateArtwork when no art was found. The static fields are shared by
 * every instance and are written both from the receiver and from the loader's background thread.
 */
package mobi.zalvabex.magiclocker.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import mobi.zalvabex.magiclocker.DataCenter;

/**
 * Helps to get music information.
 */
public final class MusicController {

    // Log tag.
    static String logTag = "MusicController";

    //   Media tracker related.
    static boolean playing = false;
    /**
     * The three name fields stay null until a broadcast supplies them, and they are passed to
     * DataCenter as they are.
     */
    static String trackName = null;
    static String albumName = null;
    static String artistName = null;
    /**
     * A value of -1 means no id is known. When both ids are negative, loadAlbumArt returns null
     * without querying the provider.
     */
    static long mediaId = -1;
    static long albumId = -1;
    /**
     * Null here makes getAlbumArt fall back to fallbackArt.
     */
    static Bitmap albumArt = null;

    private static Bitmap fallbackArt = null;

    private final static Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    // Internal receiving of music broadcast.
   private Context context;
   private MusicReceiver receiver;

    // Registers the receiver for music player broadcasts.
    public MusicController(Context context) {
        // Kept because sendMediaKey broadcasts through this context.
        this.context = context;

        // Create an intent filter for multiple action types.
        IntentFilter intentFilter = new IntentFilter();

        // MusicReceiver parses by action prefix, so an action added here is only parsed specially
        // if its prefix matches a branch there; otherwise it goes to the generic extras branch.
        intentFilter.addAction("com.android.music.metachanged");
        intentFilter.addAction("com.android.music.queuechanged");
        intentFilter.addAction("com.android.music.playbackcomplete");
        intentFilter.addAction("com.android.music.playstatechanged");

        // method below is added for HTC Music's
        intentFilter.addAction("com.htc.music.metachanged");
        intentFilter.addAction("com.htc.music.playbackcomplete");
        intentFilter.addAction("com.htc.music.playstatechanged");

        // method below is added for Kugou Music's
        intentFilter.addAction("com.kugou.android.music.metachanged");
        intentFilter.addAction("com.kugou.android.music.queuechanged");
        intentFilter.addAction("com.kugou.android.music.playbackcomplete");
        intentFilter.addAction("com.kugou.android.music.playstatechanged");

        // method below is added for musicPlayer.service broadcasts
        intentFilter.addAction("musicPlayer.service.updateMediaInfo");
        // No branch in MusicReceiver matches these prefixes, so they are read by its generic
        // branch.
        intentFilter.addAction("musicPlayer.service.updatePlayInfo");
        intentFilter.addAction("musicPlayer.service.startUpdateStatus");

        // method below is added for TTpod's
        intentFilter.addAction("com.sds.android.ttpod.playstatechanged");
        intentFilter.addAction("com.sds.android.ttpod.metachanged");

        // method below is added for com.maxmpz.audioplayer
        intentFilter.addAction("com.maxmpz.audioplayer.TRACK_CHANGED");
        intentFilter.addAction("com.maxmpz.audioplayer.AA_CHANGED");
        intentFilter.addAction("com.maxmpz.audioplayer.STATUS_CHANGED");
        intentFilter.addAction("com.maxmpz.audioplayer.PLAYING_MODE_CHANGED");

        // method below is added for KKBOX's
        intentFilter.addAction("com.skysoft.kkbox.android.ACTION_PLAYER_WIDGET_UPDATE");


        // 接收消息
        receiver = new MusicReceiver();
        // From here on, each matching broadcast reaches MusicReceiver.onReceive on the main
        // thread.
        this.context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Pushes the current play state and names to DataCenter, then reloads the fallback image from
     * the given file. A null or missing file leaves fallbackArt null.
     */
    public static void updateArtwork(File fallbackFile) {
        // Republishes the last known state without waiting for a broadcast, so DataCenter matches
        // the static fields.
        DataCenter.updateMusicState(playing);
        DataCenter.updateMusicNames(trackName, albumName, artistName);

        // Load the fallback artwork from the given file.
        fallbackArt = null;
        if (fallbackFile != null && fallbackFile.exists()) {
            // decodeFile returns null for a file it cannot decode, so fallbackArt can still end up
            // null.
            fallbackArt = BitmapFactory.decodeFile(fallbackFile.getAbsolutePath());
        }
    }

    /**
     * Each transport method sends a full press: ACTION_DOWN and then ACTION_UP with the same
     * keycode.
     */
    public final void play() {
        sendMediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        sendMediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public final void stop() {
        sendMediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        sendMediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP);
    }

    public final void playPause() {
        sendMediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        sendMediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public final void next() {
        sendMediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        sendMediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public final void previous() {
        sendMediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        sendMediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public static Bitmap getAlbumArt() {
        // Real album art takes precedence; the fallback is only used while albumArt is null.
        return albumArt == null ? fallbackArt : albumArt;
    }

    /**
     * The event parameter is the KeyEvent action (down or up), not a key code.
     */
    private void sendMediaKey(int event, int keycode) {
        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        // The same uptime value is used as both the down time and the event time, since KeyEvent
        // times use the uptime clock.
        long now = SystemClock.uptimeMillis();
        mediaIntent.putExtra(
                Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now,
                        now, event, keycode, 0));
        // Sent as an ordered broadcast, so receivers get it one at a time in priority order.
        context.sendOrderedBroadcast(mediaIntent, null);
    }

    
    static Bitmap loadAlbumArt(Context context, long mediaId, long albumId) {
        Bitmap bm = null;
        // Both ids unknown means there is nothing to look up.
        if (albumId < 0 && mediaId < 0) {
            return bm;
        }

        ParcelFileDescriptor fd = null;
        try {
            if (albumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + mediaId + "/albumart");
                Log.i(logTag, "uri="+uri);
                // openFileDescriptor throws FileNotFoundException when there is no art; the catch
                // below turns that into a null result.
                fd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (fd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                }
            } else {
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
                Log.i(logTag, "uri="+uri);
                fd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (fd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                }
            }
        } catch (IllegalStateException ex) {
                // Album art unavailable; return what was decoded so far.
        } 
        catch (FileNotFoundException e) {
                // Album art unavailable; return what was decoded so far.
        } 
    	finally {
    		// The descriptor is closed on every path. The bitmap has already been decoded from it,
    		// so closing does not affect the result.
    		if(fd!=null){
    			try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
        
        // Null when no art was found or decoded; getAlbumArt then shows the fallback.
        return bm;
    }
}
