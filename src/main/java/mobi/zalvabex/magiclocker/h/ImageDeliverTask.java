package mobi.zalvabex.magiclocker.h;

import android.graphics.Bitmap;

final class ImageDeliverTask implements Runnable {
    final ImageDownloadTask downloadTask;
    private final ImageLoadListener listener;
    private final Bitmap bitmap;
    private final String url;

    ImageDeliverTask(ImageDownloadTask downloadTask, ImageLoadListener listener, Bitmap imageFromNet, String url) {
        this.downloadTask = downloadTask;
        this.listener = listener;
        this.bitmap = imageFromNet;
        this.url = url;
    }

    @Override
    public final void run() {
        listener.onImageLoaded(bitmap, url);
    }
}
