/*
 * Turns music player broadcasts into MusicController's shared fields and forwards changes to
 * DataCenter. Each call starts from the stored play state and ids. The first branch whose action
 * prefix matches then overrides whatever its extras carry. The results are compared with the
 * stored values: a changed play state is pushed, a changed id pair starts an AlbumArtLoader, and
 * the names are pushed on every broadcast. Each branch writes names straight into MusicController
 * as it reads them.
 */
package mobi.zalvabex.magiclocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import mobi.zalvabex.magiclocker.DataCenter;

/**
 * Intend to receive the music state change broadcast.
 */
final class MusicReceiver extends BroadcastReceiver {
	
    public final void onReceive(Context context, Intent intent) {

    Log.i(MusicController.logTag, "receive the intent : " + intent.getAction());
    	
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key: extras.keySet()) {
                Object val = extras.get(key);
                Log.i(MusicController.logTag, String.format("!!!!!!!!!key-%s!!!!!value=", key)+val);
            }
        }
    
        // For some events, there is no play state changed.
        // So we better to set playing to the old value.
    	boolean play = MusicController.playing;
        // Starting from the stored ids means a broadcast that carries no ids, such as a play state
        // change, leaves the art untouched.
        long aid = MusicController.albumId;
        long mid = MusicController.mediaId;

        String action = intent.getAction();

        // The android built-in Music Player
        if (action.startsWith("com.android.music.")) {
            // A missing playing extra counts as paused. The album id is forced to -1, so art is
            // looked up by media id.
            play = intent.getBooleanExtra("playing", false);
            MusicController.trackName = intent.getStringExtra("track");
            MusicController.albumName = intent.getStringExtra("album");
            MusicController.artistName = intent.getStringExtra("artist");
            aid = -1;
            mid = intent.getLongExtra("id", -1);
        // HTC Music
        } else if (action.startsWith("com.htc.music.")) {
            // Keys are checked for presence first, so a broadcast without a play state keeps the
            // old one instead of defaulting to paused.
            if (intent.getExtras().keySet().contains("playing")) {
                play = intent.getBooleanExtra("playing", false);
            } else if (intent.getExtras().keySet().contains("isplaying")) {
                play = intent.getBooleanExtra("isplaying", false);
            }
            if (intent.getExtras().keySet().contains("albumid")) {
                // An album id wins over a media id; resetting mid sends loadAlbumArt down the
                // album URI path.
                aid = intent.getIntExtra("albumid", -1);
                mid = -1;
            } else if (intent.getExtras().keySet().contains("id")) {
                aid = -1;
                mid = intent.getIntExtra("id", -1);
            }
            if (intent.getExtras().keySet().contains("track")) {
                MusicController.trackName = intent.getStringExtra("track");
                MusicController.albumName = intent.getStringExtra("album");
                MusicController.artistName = intent.getStringExtra("artist");
            }
        } 
        // Skysoft KKbox-wave
        else if (action.startsWith("com.skysoft.kkbox.android")) {
            play = intent.getBooleanExtra("com.skysoft.kkbox.android.EXTRA_IS_PLAYING", false);

            if (intent.getExtras().keySet().contains("com.skysoft.kkbox.android.EXTRA_SONG_NAME")) {
                MusicController.trackName = intent.getStringExtra("com.skysoft.kkbox.android.EXTRA_SONG_NAME");
                MusicController.albumName = intent.getStringExtra("com.skysoft.kkbox.android.EXTRA_ALBUM_NAME");
                MusicController.artistName = intent.getStringExtra("com.skysoft.kkbox.android.EXTRA_ARTIST_NAME");
            }
            // Both ids are cleared, so unless they were already -1 the loader runs, gets null, and
            // the fallback art is shown.
            aid = -1;
            mid = -1;
        } 
        // Kugou Music
        else if (action.startsWith("com.kugou.android.music.")) {
            if (intent.getExtras().keySet().contains("track")) {
                MusicController.trackName = intent.getStringExtra("track");
                MusicController.albumName = intent.getStringExtra("album");
                MusicController.artistName = intent.getStringExtra("artist");
            }
            aid = -1;
            mid = intent.getLongExtra("id", -1);
        } 
        // TTpod
        else if (action.startsWith("com.sds.android.ttpod.")) {
            if (action.equals("com.sds.android.ttpod.playstatechanged")) {
                // Playing only when the state extra equals 3; a missing extra defaults to 4 and so
                // reads as paused.
                play = (intent.getIntExtra("com.sds.android.ttpod.playstate", 4) == 3);
            } else if (action.equals("com.sds.android.ttpod.metachanged")) {
                aid = -1;
                mid = intent.getLongExtra("id", -1);
                // For this player the names come from a nested Bundle. A metachanged broadcast
                // without it keeps the previous names.
                Bundle bundle = intent.getParcelableExtra("com.sds.android.ttpod.bundle.mediaitem");
                if (bundle != null) {
                    MusicController.trackName = bundle.getString("title");
                    MusicController.albumName = bundle.getString("album");
                    MusicController.artistName = bundle.getString("artist");
                }
            }
        } 
        // Other players: read the common extras if present.
        else if (intent.getExtras() != null) {
            // Generic branch: the play state changes only if playing is present. A missing id
            // gives mid -1, and with aid -1 the art falls back.
            if (intent.getExtras().keySet().contains("playing"))
                play = intent.getBooleanExtra("playing", false);
            
            aid = -1;
            mid = intent.getLongExtra("id", -1);

            if (intent.getExtras().keySet().contains("track")) {
                MusicController.trackName = intent.getStringExtra("track");
                MusicController.albumName = intent.getStringExtra("album");
                MusicController.artistName = intent.getStringExtra("artist");
            }
        }

        // The play-pause state.
        if (play != MusicController.playing) {
        	// DataCenter hears about play state only when it actually changes.
        	MusicController.playing = play;
            DataCenter.updateMusicState(MusicController.playing);
        }

        // The image of the track.
        if (mid != MusicController.mediaId || aid != MusicController.albumId) {
        	// The stored ids are updated before the loader runs, so a repeat broadcast with the
        	// same ids does not start a second load.
        	MusicController.mediaId = mid;
        	MusicController.albumId = aid;
        	
            // Load the album art from the MediaStore in the background thread
        	AlbumArtLoader albumArtLoader = new AlbumArtLoader();
        	albumArtLoader.context = context;
        	albumArtLoader.mediaId = MusicController.mediaId;
        	albumArtLoader.albumId = MusicController.albumId;
        	// execute returns at once. albumArt is replaced later from the background thread, so
        	// until then getAlbumArt may return the previous art.
        	albumArtLoader.execute();
        }

        // Information about the track. This string just for display.
        DataCenter.updateMusicNames(MusicController.trackName, MusicController.albumName, MusicController.artistName);
    }
}
