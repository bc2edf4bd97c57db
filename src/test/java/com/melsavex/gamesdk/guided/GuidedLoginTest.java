/*
 * Tests the login flow through `GuidedActivity` and `GuidedLoginDialog` as a player uses them:
 * password login, input checks, full and quick registration, the account history dropdown,
 * automatic login with an account change, and logins that fail and are tried again. Each test
 * calls `startLogin`, types into the dialog by view id, clicks, and waits with `await` on `logins`
 * (one entry per reported login result), `LoginCache`, toasts or the server's user records.
 * `loginFailsThenSucceeds` holds the shared fail-then-retry sequence, and `tap` sends real touch
 * events where `performClick` is not used.
 */
package com.melsavex.gamesdk.guided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;
import com.melsavex.gamesdk.core.util.CryptoUtils;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;
import com.melsavex.gamesdk.guided.activity.GuidedActivity;
import com.melsavex.gamesdk.guided.widget.GuidedLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens as a player uses them, against the stand-in server.
 */
public class GuidedLoginTest extends SdkTestCase {

	@Test
	public void loginWithAccountAndPassword() throws Exception {
		server.addUser("player1", "secret1");
		GuidedActivity guided = startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);

		type(dialog, "et_account", "player1");
		type(dialog, "et_password", "secret1");
		view(dialog, "btn_login").performClick();
		// Waits for both the reported login and the cached buyer id, since both are asserted next
		// and each may arrive on its own.
		await(() -> !logins.isEmpty() && !LoginCache.getBuyerId().isEmpty());

		// Each entry in `logins` is the status code followed by the user id.
		assertEquals(MHRGameSDKStatusCode.LOGIN_SUCCESS + " M10001", logins.get(0));
		assertEquals("B10001", LoginCache.getBuyerId());
		assertNotNull(floatingButton());
		assertFalse(dialog.isShowing());
		assertTrue(guided.isFinishing());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordKeepTheDialog() throws Exception {
		server.addUser("player1", "secret1");
		startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);

		type(dialog, "et_account", "player1");
		// With the password field empty, the check fails before any request, so the toast is there
		// at once with no waiting.
		view(dialog, "btn_login").performClick();
		assertEquals(string("str_input_null"), toast());

		type(dialog, "et_password", "wrong");
		view(dialog, "btn_login").performClick();
		// A wrong password brings the server's message as a toast, and the dialog stays open with
		// nothing reported.
		await(() -> toast().equals("用户名或密码错误"));

		assertTrue(dialog.isShowing());
		assertTrue(logins.isEmpty());
	}

	@Test
	public void registerWithNamePasswordAndEmailThenLoggedIn() throws Exception {
		startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);
		// The first tap on the register button switches the dialog to the register form; later
		// taps on the same id submit it.
		view(dialog, "btn_register").performClick();

		type(dialog, "et_account", "newplayer");
		type(dialog, "et_password", "secret1");
		// Each failing attempt has exactly one bad field, so each toast points to that field;
		// "abc" is the short password.
		type(dialog, "et_mail", "not-an-email");
		view(dialog, "btn_register").performClick();
		assertEquals(string("str_input_email_style_error"), toast());

		type(dialog, "et_password", "abc");
		type(dialog, "et_mail", "new@example.com");
		view(dialog, "btn_register").performClick();
		assertEquals(string("str_input_pwd_short"), toast());

		type(dialog, "et_password", "secret1");
		view(dialog, "btn_register").performClick();
		await(() -> !logins.isEmpty());

		assertEquals(MHRGameSDKStatusCode.LOGIN_SUCCESS + " M10001", logins.get(0));
		assertEquals("new@example.com", server.user("newplayer").email);
	}

	@Test
	public void quickRegisterFillsTheSuggestedNameAndLogsIn() throws Exception {
		startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);

		view(dialog, "btn_quick_register").performClick();
		// Quick register asks the server for a free name and fills it into the account field; only
		// the password is typed.
		await(() -> ((TextView) view(dialog, "et_account")).getText().toString().equals("mhr100001"));
		type(dialog, "et_password", "secret1");
		view(dialog, "btn_register").performClick();
		await(() -> !logins.isEmpty());

		assertEquals(MHRGameSDKStatusCode.LOGIN_SUCCESS + " M10001", logins.get(0));
		assertEquals("secret1", server.user("mhr100001").password);
	}

	@Test
	public void historyDropdownFillsAndDeletesEarlierAccounts() throws Exception {
		// The history stores each password through `CryptoUtils.encryptDesToBase64`, and the
		// dropdown must show it in plain form, such as "first-pw".
		for (String name : new String[] {"first", "second"}) {
			HistoryLoginUserEntity entity = new HistoryLoginUserEntity();
			entity.setUserName(name);
			entity.setPassword(CryptoUtils.encryptDesToBase64(name + "-pw", "password"));
			LoginCache.saveLoginHistory(entity);
		}
		startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);

		view(dialog, "iv_account_down").performClick();
		ListView list = view(dialog, "lv_account_history");
		assertEquals(View.VISIBLE, view(dialog, "ll_account_history").getVisibility());
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 holds "first", the entry saved earlier, so newer entries come first. Deleting
		// it leaves "second" as the only cached entry.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(ResourceUtils.getId(app, "tv_account_history")).performClick();
		assertEquals("first", ((TextView) view(dialog, "et_account")).getText().toString());
		assertEquals("first-pw", ((TextView) view(dialog, "et_password")).getText().toString());

		row.findViewById(ResourceUtils.getId(app, "iv_account_history_del")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("second", LoginCache.getLoginHistory().get(0).getUserName());
		assertEquals(1, LoginCache.getLoginHistory().size());
	}

	@Test
	public void automaticLoginRunsAloneUntilTheAccountIsChanged() throws Exception {
		server.addUser("player1", "secret1");
		// `login` with `true` gives the automatic login counted as entry 1 in `logins`.
		login("player1", "secret1", true);

		// the next two starts log in with no dialog
		for (int start = 2; start <= 3; start++) {
			// The loop counter matches the expected size of `logins`: starts 2 and 3 each add one
			// login with no dialog shown.
			final int expected = start;
			GuidedActivity guided = startLogin();
			await(() -> logins.size() == expected && guided.isFinishing() && "B10001".equals(LoginCache.getBuyerId()));
		}

		GuidedActivity guided = startLogin();
		await(() -> view(guided, "rl_change_account").getVisibility() == View.VISIBLE);
		// the player changes account while the login is held for its minimum time
		await(() -> !"-1".equals(String.valueOf(LoginCache.getLoginConfig().get("userId"))));
		assertTrue(progressShown(guided.getWindow().getDecorView()));
		// A touch dispatched to the window, not `performClick`.
		tap(guided, view(guided, "iv_change_account"));
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);
		assertFalse(((CheckBox) view(dialog, "cb_again_login")).isChecked());
		// Sleeps past the hold time so a pending automatic login would have finished. `logins`
		// staying at 3 and the activity staying open show that the change stopped it.
		Thread.sleep(1800);
		idle();
		assertEquals(3, logins.size());
		assertFalse(guided.isFinishing());
		assertTrue(dialog.isShowing());
		assertFalse(progressShown(guided.getWindow().getDecorView()));
	}

	@Test
	public void automaticLoginWithoutATokenShowsTheLoginDialog() throws Exception {
		server.addUser("player1", "secret1");
		login("player1", "secret1", true);
		// An empty token answer has no credentials, so the automatic login cannot go on and falls
		// back to the dialog; `logins` keeps only the first login.
		server.fixedAnswers.put("POST sts/token", "{}");

		GuidedActivity guided = startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);
		assertEquals(string("str_account_note_error"), toast());
		assertFalse(progressShown(guided.getWindow().getDecorView()));
		assertTrue(dialog.isShowing());
		assertEquals(1, logins.size());
	}

	@Test
	public void aLoginWhoseSetupFailsOfflineCanBeTriedAgain() throws Exception {
		String online = ApiUrls.userApiUrl;
		// The user API address is pointed at a closed port so setup cannot connect; the runnable
		// restores the saved address before the retry.
		ApiUrls.userApiUrl = closedUrl();
		loginFailsThenSucceeds("亲,网络连接不稳...", () -> ApiUrls.userApiUrl = online);
	}

	@Test
	public void aLoginWhoseSetupTheServerRefusesCanBeTriedAgain() throws Exception {
		server.fixedAnswers.put("GET user/v1/usercenter/initializeSDK", "{\"errorResponse\":{\"code\":\"503\",\"message\":\"系统维护中\"}}");
		loginFailsThenSucceeds("系统维护中", server.fixedAnswers::clear);
	}

	@Test
	public void aTokenAnswerWithoutCredentialsCanBeTriedAgain() throws Exception {
		server.fixedAnswers.put("POST sts/token", "{}");
		loginFailsThenSucceeds(string("str_account_note_error"), server.fixedAnswers::clear);
	}

	/** The player's login fails and is told so; once the fault is gone, the same tap logs in. */
	private void loginFailsThenSucceeds(String told, Runnable fix) throws Exception {
		server.addUser("player1", "secret1");
		startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);
		type(dialog, "et_account", "player1");
		type(dialog, "et_password", "secret1");
		// The count is taken first so the wait ends on the new toast and not on one shown earlier.
		int toasts = ShadowToast.shownToastCount();
		view(dialog, "btn_login").performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(told, toast());

		// The runnable removes the cause of the failure; the same dialog and the same button are
		// then used for a second try.
		fix.run();
		view(dialog, "btn_login").performClick();
		await(() -> !logins.isEmpty());
		assertEquals(MHRGameSDKStatusCode.LOGIN_SUCCESS + " M10001", logins.get(0));
	}

	/** A finger's tap at the centre of the view, dispatched to the activity's window. */
	private static void tap(Activity activity, View target) {
		int[] at = new int[2];
		// Window coordinates plus half the size give the centre: a view at (100, 40) that is
		// 200×60 is tapped at (200, 70).
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down at the same point, which reads as a tap. `idle` then runs the
		// handlers it queued.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
