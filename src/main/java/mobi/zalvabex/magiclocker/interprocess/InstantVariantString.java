package mobi.zalvabex.magiclocker.interprocess;

import android.content.Intent;

public class InstantVariantString extends InstantVariant {
    @Override
    final Object readExtra(Intent intent, String extraKey) {
        return intent.getStringExtra(extraKey);
    }
}
