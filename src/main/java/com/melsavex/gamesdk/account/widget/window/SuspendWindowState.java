/*
 * Removes the floating view held in AccountWindowManager's static field and clears that field, so
 * any later call, or one made while no view is shown, returns at once.
 */
package com.melsavex.gamesdk.account.widget.window;

import android.content.Context;
import android.view.WindowManager;

/**
 * Takes the floating button away, for as long as the account centre is open.
 */
public final class SuspendWindowState {

	public static void dismiss(Context context) {
		if (AccountWindowManager.floatView == null) {
			return;
		}
		((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.removeView(AccountWindowManager.floatView);
		AccountWindowManager.floatView = null;
	}
}
