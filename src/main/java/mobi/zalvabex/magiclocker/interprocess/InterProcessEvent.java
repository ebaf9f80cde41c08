package mobi.zalvabex.magiclocker.interprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterProcessEvent extends BroadcastReceiver {

    abstract void handleIntent(Intent intent, boolean isMainProcess);

    protected boolean isMainProcess;
    protected Context context;
    protected String action;

    public InterProcessEvent(String eventName, Context context, boolean isMainProcess,
            TrackMode trackMode) {
        this.context = context;
        this.isMainProcess = isMainProcess;
        String receiveAction = null;

        if (isMainProcess) {
            if (trackMode == TrackMode.DOUBLE_TRACK || trackMode == TrackMode.SECOND_TO_MAIN_TRACK) {
                receiveAction = "mobi.zalvabex.magiclocker.interprocesscalling.mainproc." + eventName;
            }
            action = "mobi.zalvabex.magiclocker.interprocesscalling.secondproc." + eventName;
        } else {
            if (trackMode == TrackMode.DOUBLE_TRACK || trackMode == TrackMode.MAIN_TO_SECODE_TRACK) {
                receiveAction = "mobi.zalvabex.magiclocker.interprocesscalling.secondproc." + eventName;
            }
            action = "mobi.zalvabex.magiclocker.interprocesscalling.mainproc." + eventName;
        }

        if (receiveAction != null) {
            // Only senders holding the app's signature permission (its own processes) reach it.
            context.registerReceiver(this, new IntentFilter(receiveAction),
                    "mobi.zalvabex.magiclocker.permission.INTERPROCESS_EVENT", null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String receivedAction = intent.getAction();
        boolean isMainProcessEvent = receivedAction.contains("interprocesscalling.mainproc.");
        handleIntent(intent, isMainProcessEvent);
    }

    abstract void putExtras(Intent intent);

    public final void send() {
        Intent intent = new Intent(action);
        putExtras(intent);
        context.sendBroadcast(intent);
    }
}
