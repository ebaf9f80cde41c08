package mobi.zalvabex.magiclocker.interprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InstantVariant extends BroadcastReceiver {
    Object value;
    abstract Object readExtra(Intent intent, String extraKey);

    String key;

    @Override
    public void onReceive(Context context, Intent intent) {
        value = readExtra(intent, key);
    }
}
