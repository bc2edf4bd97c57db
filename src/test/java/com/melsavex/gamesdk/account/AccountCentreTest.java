/*
 * Tests the account centre as the floating menu opens it after a normal login. It covers the
 * floating button hiding while a screen is open, switching user through the relogin dialog,
 * reusing a back-stack entry when a home row is chosen again, and a recycled home row leaving the
 * automatic-login setting untouched.
 */
package com.melsavex.gamesdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.account.widget.AgainLoginDialog;
import com.melsavex.gamesdk.core.module.account.AppPrefs;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The account centre as the floating menu opens it, logged in against the stand-in server.
 */
public class AccountCentreTest extends SdkTestCase {

	@Test
	public void floatingMenuOpensItsScreenAndHidesWhileItIsOpen() throws Exception {
		server.addUser("player1", "secret1");
		login("player1", "secret1", false);

		ActivityController<AccountActivity> controller = chooseFromFloatingMenu("帐号绑定");
		// The screen's fragment is tagged with the menu entry's name.
		assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("帐号绑定"));
		// No floating button while the account screen is up; destroying the screen brings it back.
		assertNull(floatingButton());

		controller.pause().stop().destroy();
		assertNotNull(floatingButton());
	}

	@Test
	public void switchAccountLogsInAsAnotherUser() throws Exception {
		server.addUser("player1", "secret1");
		server.addUser("player2", "secret2");
		login("player1", "secret1", false);
		AccountActivity account = chooseFromFloatingMenu("我的游戏").get();

		view(account, "tv_circle_num").performClick();
		AgainLoginDialog dialog = awaitDialog(AgainLoginDialog.class);
		type(dialog, "et_user_input", "player2");
		type(dialog, "et_pwd_input", "secret2");

		// a token answer without the token: the player is told and can try again
		server.fixedAnswers.put("POST sts/token", "{}");
		// The fixed answer for POST sts/token has no token, so this attempt fails.
		view(dialog, "btn_again_login").performClick();
		await(() -> string("str_account_note_error").equals(toast()));
		// After the failure, the spinner is gone and the dialog stays up for a retry; logins still
		// holds only player1's login.
		assertFalse(progressShown(dialog.getWindow().getDecorView()));
		assertTrue(dialog.isShowing());
		assertEquals(1, logins.size());

		// Clearing fixedAnswers restores the normal token answer.
		server.fixedAnswers.clear();
		view(dialog, "btn_again_login").performClick();
		await(() -> logins.size() == 2);

		// The second callback is a success carrying player2's data, and the account screen closes.
		assertEquals(MHRGameSDKStatusCode.LOGIN_SUCCESS + " M10002", logins.get(1));
		assertTrue(account.isFinishing());
	}

	@Test
	public void aHomeRowBringsItsScreenBackOverTheOthers() throws Exception {
		server.addUser("player1", "secret1");
		login("player1", "secret1", false);
		AccountActivity account = chooseFromFloatingMenu("我的游戏").get();
		ListView home = view(account, "lv_my_game");
		FragmentManager fragments = account.getSupportFragmentManager();

		// Rows 1 and 2 push their screens, so the newest back-stack entry is named after row 2's
		// screen.
		home.performItemClick(null, 1, 1);
		idle();
		home.performItemClick(null, 2, 2);
		idle();
		assertEquals("游戏礼包", fragments.getBackStackEntryAt(fragments.getBackStackEntryCount() - 1).getName());

		// Choosing row 1 again pops back to its entry instead of pushing another. Two entries
		// remain, with its name on top and row 2's fragment removed.
		home.performItemClick(null, 1, 1);
		idle();
		assertEquals(2, fragments.getBackStackEntryCount());
		assertEquals("帐号绑定", fragments.getBackStackEntryAt(1).getName());
		assertNull(fragments.findFragmentByTag("游戏礼包"));
		assertEquals("帐号绑定", ((TextView) view(account, "tv_title")).getText().toString());
	}

	@Test
	public void aRecycledRowKeepsTheAutomaticLoginSetting() throws Exception {
		server.addUser("player1", "secret1");
		login("player1", "secret1", true);
		AccountActivity account = chooseFromFloatingMenu("我的游戏").get();
		ListView home = view(account, "lv_my_game");

		// Row 5, built fresh, is the automatic-login row; passing it as convertView for row 1
		// rebinds it.
		View automaticRow = home.getAdapter().getView(5, null, home);
		home.getAdapter().getView(1, automaticRow, home);

		// The login above set this to true, and rebinding the row must not write it back to false.
		assertTrue(AppPrefs.getBoolean("bool_automatic_login_config"));
	}
}
