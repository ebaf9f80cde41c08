/*
 * Two flags track progress. start sets started, and finish sets both, so a finished state always
 * reads as started too. reset clears both flags, as the constructor does.
 */
package mobi.zalvabex.magiclocker.theme;

public final class LoadState {
    private boolean finished;
    private boolean started;

    public LoadState() {
        this.started = false;
        this.finished = false;
    }

    public final void reset() {
        this.started = false;
        this.finished = false;
    }

    public final boolean isStarted() {
        return this.started;
    }

    public final void start() {
        this.started = true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void finish() {
        this.started = true;
        this.finished = true;
    }
}
