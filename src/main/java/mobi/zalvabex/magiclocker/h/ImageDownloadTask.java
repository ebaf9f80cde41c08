package mobi.zalvabex.magiclocker.h;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

final class ImageDownloadTask implements Runnable {
    final ThemeImageLoader loader;
    private final String url;
    private final String filePath;
    private final ImageLoadListener listener;

    ImageDownloadTask(ThemeImageLoader loader, String url, String filePath, ImageLoadListener listener) {
        this.loader = loader;
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            InputStream is = new URL(url).openStream();
            Bitmap imageFromNet = BitmapFactory.decodeStream(is);
            is.close();

            File file = new File(filePath);
            FileOutputStream os = new FileOutputStream(file);
            try {
                imageFromNet.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            } finally {
                os.close();
            }

            loader.handler.post(new ImageDeliverTask(this, listener, imageFromNet, url));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
