package mobi.zalvabex.magiclocker.interprocess;

import android.content.Intent;

public class InstantVariantBoolean extends InstantVariant {
    @Override
    final Object readExtra(Intent intent, String extraKey) {
        return intent.getBooleanExtra(extraKey, ((Boolean) value));
    }
}
