package mobi.zalvabex.magiclocker.interprocess;

/**
 * The main process's side of the apply request: applies the theme file and returns the failure,
 * or null on success.
 */
public interface InterProcessWorker {
    Exception execute(String themeFileName, boolean force);
}
