package mobi.zalvabex.magiclocker.element.frame;

/**
 * Mutable playback state of one FrameAnimation. A startTime or delayStart of zero means that clock
 * has not started.
 */
final class AnimationState {
	final FrameAnimation owner;
	public boolean running;
	public Object result;
	public long startTime, delayStart;

	AnimationState(FrameAnimation owner) {
		this.owner = owner;
		running = true;
		result = null;
		startTime = 0l;
		delayStart = 0l;
	}
}
