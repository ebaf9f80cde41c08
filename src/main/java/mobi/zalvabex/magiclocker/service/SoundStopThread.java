package mobi.zalvabex.magiclocker.service;

import android.util.Log;

/**
 * Stops one stream captured when stopSound ran, once any play thread has released the lock.
 */
public final class SoundStopThread extends Thread {
	
	private SoundManager soundManager;
	private int streamId;
	private int nonstop;
	
	public SoundStopThread(SoundManager soundManager, int streamId, int nonstop){
		this.soundManager = soundManager;
		this.streamId = streamId;
		this.nonstop = nonstop;
	}

	public final void run() {
        // The playThread will guard the mutation of streamId, so I believe it's safe.
        synchronized (soundManager) {
	        if (SoundManager.debug) Log.i("SoundManager", "SoundStopTask to cancel the sound " + streamId + " in mainthread currentPlayNonstop=" + nonstop);
	        // Only stop a sound that is not nonstop and has a valid stream id, while the pool is
	        // there: a release in between has stopped the stream and freed the pool.
	        if (nonstop == 0 && streamId != 0 && soundManager.soundPool != null){
	            if (SoundManager.debug) Log.i("SoundManager", "stopSound canceled the sound ");
	            soundManager.soundPool.stop(streamId);
	            // This resets only the local copy. SoundManager.streamId keeps its value.
	            streamId = 0;
	        }
        }
	}
}
