package mobi.zalvabex.magiclocker.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A controller for the playing sound effects, using the SoundPool iternally.
 */
public final class SoundManager {

    // Verbose logging switch.
    static boolean debug = false;
    
    // Private fields.
    SoundPool soundPool;
    AudioManager audioManager;
    String soundPathPrefix;
    /**
     * Maps sound name to SoundPool sample id. A failed load is cached as 0 and not retried until
     * release.
     */
    HashMap soundIds = new HashMap();
    /**
     * Sample ids whose load has completed. SoundPlayThread waits under the lock for its sample to
     * be in here, since play returns 0 before.
     */
    HashSet loadedIds = new HashSet();
    /**
     * Last stream started, 0 when none. SoundPlayThread writes it under the SoundManager lock.
     */
    int streamId;
    /**
     * Non-zero means the last sound was started as nonstop and must not be stopped on cancel.
     */
    int playNonstop = 0;
    private SoundPlayThread playThread = null;

    public SoundManager(Context context) {
        // get the AudioManager instance.
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void playSound(String soundName, int loop, int nonstop) {
        // Calls before initialize or after release are ignored.
        if (soundPool == null) return;
        if (debug) Log.i("SoundManager", "playSound enter");

        // Start play in the background thread
        // always cancel previous sound playing
        if (playThread != null){
            if (debug) Log.i("SoundManager", "cancel previous sound, previoud sound is active? " + playThread.isAlive() + " or interrupt? " + playThread.isInterrupted());
                // Cancel only sets a flag. The old thread gets 100 ms to finish, then is
                // interrupted. Either way it may still run, and the lock on this SoundManager
                // serialises it with the new thread.
                playThread.cancel();
                try {
                    playThread.join(100);
                    if (playThread.isAlive()){
                        if (debug) Log.i("SoundManager", "force stop the thread");
                        playThread.interrupt();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            playThread = null;
        }

        playThread = new SoundPlayThread(this, soundName, loop, nonstop);
        playThread.start();
        if (debug) Log.i("SoundManager", "playSound leave");
    }
    /**
     * Stop the sounds if possible.
     */
    public final void stopSound() {
        if (debug) Log.i("SoundManager", "stopSound enter");
        if (soundPool == null) return;

        // With no play thread, nothing is stopped, even if a stream started earlier is still
        // sounding.
        if (playThread != null){
            if (debug) Log.i("SoundManager", "stopSound cancel sound, previoud sound is active? " + playThread.isAlive() + " or interrupt? " + playThread.isInterrupted());

            playThread.cancel();
            try {
                if (debug) Log.i("SoundManager", "Waiting for sound thread at " + System.currentTimeMillis());
                // The playThread will guard the mutation of streamId, so I believe it's safe.
                playThread.join(100);
                if (playThread.isAlive()){
                    if (debug) Log.i("SoundManager", "force stop the thread");
                    playThread.interrupt();
                }
                if (debug) Log.i("SoundManager", "Out of sound theread at " + System.currentTimeMillis());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Reset the thread whether it stopped or not.
            playThread = null;

            // Stop the sound in a separate thread.
            SoundStopThread stopThread = new SoundStopThread(this, streamId, playNonstop);
            // Runs on its own thread because it waits for the SoundManager lock that a play thread
            // may hold. It stops the streamId and playNonstop read at this moment.
            stopThread.start();

            if (debug) Log.i("SoundManager", "stopSound leaving");
        }
    }

    /**
     * Before use this type of sound manager, we should let it know where the resources of the theme is.
     * Initialize the internal soundPool.
     *
     * @param soundPathPrefix prefix prepended to sound names when loading them
     */
    public final void initialize(String soundPathPrefix) {
        // Allows at most 3 simultaneous streams on the music stream.
        this.soundPathPrefix = soundPathPrefix;
        // Max stream is 3, type is STREAM_MUSIC, quality is the default 0.
        this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                synchronized (SoundManager.this) {
                    loadedIds.add(sampleId);
                    SoundManager.this.notifyAll();
                }
            }
        });
    }

    /**
     * Release the resource, when no soud will be used furter.
     */
    public final synchronized void release() {
        if (soundPool != null) {
            // Every cached sample is unloaded before the pool is stopped and released.
            for (String sound : (Set<String>)soundIds.keySet()) {
                Integer id = (Integer) soundIds.get(sound);
                soundPool.unload(id.intValue());
            }
            soundPool.stop(streamId);
            soundPool.release();
        }
        soundIds.clear();
        loadedIds.clear();
        if (playThread != null){
            // Under the lock no play or stop thread is at the pool. Only flagged, not joined: a
            // thread waiting for its sample wakes and returns, one yet to start returns at once.
            playThread.cancel();
        }
        notifyAll();
        playThread = null;
        soundPool = null;
        streamId = 0;
        soundPathPrefix = null;
    }
}
