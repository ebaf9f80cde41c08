/*
 * Dialog button listener that ignores which button was pressed and passes the agent, cast to
 * Context, into the com.waps library.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.content.DialogInterface;

final class OfferClickListener implements
		android.content.DialogInterface.OnClickListener {
	final ThemeCustomizationAgent agent;

	OfferClickListener(ThemeCustomizationAgent agent) {
		this.agent = agent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		com.waps.b.a((Context) agent).b(agent);
	}
}
