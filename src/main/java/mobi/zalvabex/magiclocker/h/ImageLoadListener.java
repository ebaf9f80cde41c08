package mobi.zalvabex.magiclocker.h;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onImageLoaded(Bitmap bitmap, String url);
}
