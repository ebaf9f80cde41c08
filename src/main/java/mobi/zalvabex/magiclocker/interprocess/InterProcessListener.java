package mobi.zalvabex.magiclocker.interprocess;

/**
 * The settings process's side of the apply request: a message when the request leaves, and the
 * error code that the main process sends back.
 */
public interface InterProcessListener {
    void onMessage(String message);

    void onStatusCode(int statusCode);
}
