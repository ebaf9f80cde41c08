package mobi.zalvabex.magiclocker.service;

import android.media.AudioManager;
import android.util.Log;

/**
 * SoundPlayTask uses to play the sound background
 */
public final class SoundPlayThread extends Thread {

	private SoundManager soundManager;
	private String soundName;
	private int loop;
	private int nonstop;
	
	private boolean cancelled = false;
	
	/**
	 * One thread per playSound call. loop and nonstop are kept as given.
	 */
	public SoundPlayThread(SoundManager soundManager, String soundName, int loop, int nonstop){
		this.soundManager = soundManager;
		this.soundName = soundName;
		this.loop = loop;
		this.nonstop = nonstop;
	}
	
	public final void cancel(){
        cancelled = true;
    }

	/**
     * Intend to run playing the sound in background.
     * 1. Judge the sound is in silent, if so, return quickly.
     * 2. Load the sound if needed in the current thread.
     * 3. Begin send command to SoundPool to play the sound.
     */
	public final void run() {
        if (SoundManager.debug) Log.i("SoundManager", "enter doInBackground");        

        // Query the ringer setting.
        synchronized (soundManager) {
	        // The whole run holds the SoundManager lock (given up only while waiting for a sample to
	        // load), so a play thread and a stop thread never touch the pool or streamId at the same
	        // time.
	        int ringerMode = soundManager.audioManager.getRingerMode();
	        // Silent or vibrate mode returns before any load, leaving streamId and playNonstop
	        // unchanged.
	        if ( ringerMode == AudioManager.RINGER_MODE_SILENT
	                || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
	            return;
	        }
	        // Cancellation is checked before loading, before playing and after play starts.
	        if (cancelled) return;
	        if (SoundManager.debug) Log.i("SoundManager", "doInBackground begin to play sound");
	        // OK, need the sound enabled.

	        // Before loading and playing the sound, mark whether the last playing one is nonstop.
	        soundManager.playNonstop = this.nonstop;

	        // In order to make it not too heavy, always load first.
	        Integer soundId = (Integer) soundManager.soundIds.get(soundName);
	        // A new name is loaded with priority 1 and cached. The sample loads in the background,
	        // and play returns 0 until it has, so the thread waits for it below.
	        if (soundId == null) {
	            // OK, the file is not loaded, add it into the map
	            soundId = soundManager.soundPool.load(soundManager.soundPathPrefix + this.soundName, 1);
	            soundManager.soundIds.put(soundName, soundId);
	        }

	        // load returns 0 on failure. That 0 is cached, so the name stays silent until release.
	        if (soundId.intValue() == 0) return;
	        try {
	            while (!soundManager.loadedIds.contains(soundId) && !cancelled) soundManager.wait();
	        } catch (InterruptedException e) {
	            return;
	        }
	        if (SoundManager.debug) Log.i("SoundManager", "doInBackground get the sound id " + soundId);

	        if (cancelled) return;
	        // The stream id should be remember, so we can cancel just one sound by stop(int) in SoundPool.
	        if (SoundManager.debug) Log.i("SoundManager", "doInBackground begin to play really");
	        // Volume follows the music stream. For example, 9 of max 15 gives 0.6 on both
	        // channels.
	        float playVol = (1.0F * soundManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / (1.0F * soundManager.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			// The loop count is passed negated: loop 0 plays once, and loop 1 gives -1, which
			// loops until stopped. The call returns 0 on failure.
			soundManager.streamId = soundManager.soundPool.play(soundId.intValue(), playVol, playVol, 1, 0 - this.loop, 1.0F);
			if (SoundManager.debug) Log.i("SoundManager", "doInBackground playing stream id is " + soundManager.streamId);
	        if (cancelled) {
	            if (SoundManager.debug) Log.i("SoundManager", "doInBackground begin to cancel after begining to play " + soundManager.streamId);
	            // A cancel that arrives after play started stops the stream, unless it is nonstop.
	            if (soundManager.playNonstop == 0 && soundManager.streamId != 0){
                    if (SoundManager.debug) Log.i("SoundManager", "doInBackground cancel stream id " + soundManager.streamId);
	                soundManager.soundPool.stop(soundManager.streamId);
	                soundManager.streamId = 0;
	            }
	        }
        }
    }

	
}
