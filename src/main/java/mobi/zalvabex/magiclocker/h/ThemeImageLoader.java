package mobi.zalvabex.magiclocker.h;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThemeImageLoader {
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    final Handler handler = new Handler();

    /*
     * Returns the cached image if present; otherwise starts a background download
     * and returns null.
     */
    public final Bitmap loadImage(String imageURL, String fileName, ImageLoadListener callbackListener) {
        Bitmap imageFromCache = null;
        if (StorageUtils.isExternalStorageAvailable()) {
            String imageDir = PromoteXmlFetcher.getThemeImageDir();
            StorageUtils.ensureDir(imageDir);
            String filePath = imageDir + "/" + fileName;

            imageFromCache = BitmapFactory.decodeFile(filePath);
            if (imageFromCache != null) {
                return imageFromCache;
            } else {
                executor.submit(new ImageDownloadTask(this, imageURL, filePath, callbackListener));
            }
        }
        return imageFromCache;
    }
}
