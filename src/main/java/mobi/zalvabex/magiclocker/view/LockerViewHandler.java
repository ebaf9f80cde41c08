/*
 * Message handler bound to a MagicLockerView; its handleMessage only defers to Handler's default,
 * so messages have no effect here.
 */
package mobi.zalvabex.magiclocker.view;

import android.os.Handler;
import android.os.Message;

final class LockerViewHandler extends Handler {
	final MagicLockerView view;

	LockerViewHandler(MagicLockerView view) {
		super();

		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
