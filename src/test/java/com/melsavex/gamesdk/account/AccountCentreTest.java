package com.melsavex.gamesdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.account.widget.AgainLoginDialog;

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
		assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("帐号绑定"));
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
		view(dialog, "btn_again_login").performClick();
		await(() -> logins.size() == 2);

		assertEquals(MHRGameSDKStatusCode.LOGIN_SUCCESS + " M10002", logins.get(1));
		assertTrue(account.isFinishing());
	}
}
