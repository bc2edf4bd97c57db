/*
 * Drives the password and account recovery screens reached from the login dialog's
 * forgotten-password link, and checks each step against the server's state and log. Each test
 * builds the AccountActivity from the intent the link starts. It then walks from screen to screen
 * by waiting for the fragment in fl_content to change (awaitNext), typing into and clicking views
 * looked up by resource name. Codes a person would read come from the server: the captcha from
 * accountCentre.lastCaptcha, and SMS codes from the end of the log line written after a send. Each
 * step needs the server state left by the one before, so the helpers must run in screen order:
 * captcha before the validation page, SMS code before the new-password page.
 */
package com.melsavex.gamesdk.guided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.guided.widget.GuidedLoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/**
 * Finding a lost password or account from the login dialog's link, against the stand-in server.
 */
public class PasswordRecoveryTest extends SdkTestCase {

	/** Opens the login dialog and follows its forgotten-password link; the screen it starts. */
	private AccountActivity openForgotPassword() throws Exception {
		startLogin();
		GuidedLoginDialog dialog = awaitDialog(GuidedLoginDialog.class);
		TextView link = view(dialog, "tv_password_forget");
		assertEquals(string("str_password_forget"), text(link));
		link.performClick();
		// Robolectric records started intents instead of launching them, so the next started
		// intent is taken from the application's shadow and the AccountActivity is built and set
		// up from it by hand.
		return Robolectric.buildActivity(AccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** The view of the screen on top in the account centre. */
	private View top(AccountActivity activity) {
		// Reads whatever fragment now sits in the fl_content container; if none is there yet,
		// getView() is called on null and throws, so call this only once the activity shows its
		// first screen.
		return activity.getSupportFragmentManager().findFragmentById(ResourceUtils.getId(app, "fl_content")).getView();
	}

	/** Waits for a new screen over the given one; its view. */
	private View awaitNext(AccountActivity activity, View current) throws Exception {
		// Compares by identity: the wait ends as soon as the container holds a different view
		// object, which is then returned as the new top screen.
		await(() -> top(activity) != current);
		return top(activity);
	}

	private <T extends View> T in(View root, String id) {
		// The cast is unchecked: T comes from the caller's target type, so asking for the wrong
		// view class fails with ClassCastException where the result is used.
		return (T) root.findViewById(ResourceUtils.getId(app, id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private void type(View root, String id, String text) {
		((TextView) in(root, id)).setText(text);
	}

	/** The validation screen's tab page at that index. */
	private View page(View validation, int index) {
		ViewPager pager = in(validation, "vp_content");
		// Asks the pager's adapter for the page directly, so its views can be used without
		// swiping; in these tests index 0 is the phone page and 1 the email page.
		return (View) pager.getAdapter().instantiateItem(pager, index);
	}

	/** Waits for the captcha image, then gives the account name and the code it shows. */
	private void nameAndCaptcha(View forget, String name) throws Exception {
		// The wait ends when btn_send_child has no text but has a background, taken here as the
		// captcha image having loaded; lastCaptcha is then the code that image shows.
		await(() -> text(in(forget, "btn_send_child")).isEmpty() && in(forget, "btn_send_child").getBackground() != null);
		type(forget, "et_content", name);
		type(forget, "et_content_child", server.accountCentre.lastCaptcha);
		in(forget, "btn_login").performClick();
	}

	/** Sends a code to the phone on this page and confirms with the code the SMS carried. */
	private void confirmWithSmsCode(View phone, String number) throws Exception {
		// The log size and toast count are taken before sending, so the log entry at index sent is
		// the first one written after the send, which must be the SMS line.
		int sent = server.log.size();
		int toasts = ShadowToast.shownToastCount();
		type(phone, "et_content", number);
		in(phone, "btn_send").performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		String sms = server.log.get(sent);
		assertTrue(sms.startsWith("SMS to +86 " + number));
		// The server ends its SMS line with the six-digit code, so the last six characters are the
		// code; a line ending in 您的验证码是 042517 gives 042517.
		type(phone, "et_code", sms.substring(sms.length() - 6));
		in(phone, "btn_confirm").performClick();
	}

	private SdkServer.User boundUser(String name) {
		// Both contacts are set, so getUserBindContact answers bindContactType 1 + 2 = 3, and both
		// the phone page and the email page have an account to check against.
		SdkServer.User user = server.addUser(name, "secret1");
		user.email = name + "@example.com";
		user.phoneAreaCode = "86";
		user.phone = "13800000001";
		return user;
	}

	@Test
	public void resetThePasswordWithAPhoneCodeThenLogInWithIt() throws Exception {
		SdkServer.User user = boundUser("player1");
		AccountActivity activity = openForgotPassword();
		View forget = top(activity);
		assertEquals(string("str_password_forget"), text(view(activity, "tv_title")));

		nameAndCaptcha(forget, "player1");
		View validation = awaitNext(activity, forget);
		assertEquals("验证", text(view(activity, "tv_title")));
		assertEquals(10001, LoginCache.getBindUserId());

		confirmWithSmsCode(page(validation, 0), "13800000001");
		View newPassword = awaitNext(activity, validation);
		assertEquals("设置新的密码", text(view(activity, "tv_title")));

		type(newPassword, "et_content", "newpass1");
		type(newPassword, "et_content_child", "newpass2");
		in(newPassword, "btn_login").performClick();
		// Asserted with no wait, so the mismatch is caught on the device before any request; the
		// server's password is still secret1 afterwards.
		assertEquals(string("str_input_repassword_error"), toast());
		assertEquals("secret1", user.password);

		type(newPassword, "et_content_child", "newpass1");
		in(newPassword, "btn_login").performClick();
		await(() -> toast().equals(string("str_update_ok")));
		// Read only after the success toast, by which time resetPwd has stored the new password on
		// the user.
		assertEquals("newpass1", user.password);

		login("player1", "newpass1", false);
		assertEquals(MHRGameSDKStatusCode.LOGIN_SUCCESS + " M10001", logins.get(0));
	}

	@Test
	public void resetThePasswordByEmailSendsTheMail() throws Exception {
		boundUser("player1");
		AccountActivity activity = openForgotPassword();
		View forget = top(activity);
		nameAndCaptcha(forget, "player1");
		View email = page(awaitNext(activity, forget), 1);

		type(email, "et_content", "other@example.com");
		in(email, "btn_confirm").performClick();
		// resetPwdByEmail refuses an address other than the account's with this message, which the
		// screen shows as a toast.
		await(() -> toast().equals("该邮箱未绑定此帐号"));

		type(email, "et_content", "player1@example.com");
		in(email, "btn_confirm").performClick();
		await(() -> toast().equals(string("str_email_ok")));
		// resetPwdByEmail writes its mail last, so the final log entry is that mail; the check key
		// after the prefix is not read here.
		assertTrue(server.log.get(server.log.size() - 1).startsWith("Mail to player1@example.com: 重置帐号 player1 的密码"));
	}

	@Test
	public void aWrongCaptchaOrAnAccountWithNoContactGoesNoFurther() throws Exception {
		boundUser("player1");
		server.addUser("loner", "secret1");
		AccountActivity activity = openForgotPassword();
		View forget = top(activity);
		// Waits only until a captcha has been served, so the line below can pick a code sure to
		// differ from it.
		await(() -> server.accountCentre.lastCaptcha != null);

		type(forget, "et_content", "player1");
		// A code sure to be wrong: 1111 if the real one is 0000, otherwise 0000.
		type(forget, "et_content_child", server.accountCentre.lastCaptcha.equals("0000") ? "1111" : "0000");
		in(forget, "btn_login").performClick();
		await(() -> toast().equals("验证码错误"));

		// tapping the image loads a fresh code
		in(forget, "btn_send_child").performClick();
		nameAndCaptcha(forget, "loner");
		// loner has neither email nor phone, so bindContactType is 0 + 0 = 0 and the flow stops on
		// this screen, as assertSame checks.
		await(() -> toast().equals(string("str_bind_null")));
		assertSame(forget, top(activity));
	}

	@Test
	public void forgotAccountListsThisDevicesAccountsPageByPage() throws Exception {
		// Eleven accounts log in on this device in turn, so the server lists them latest first:
		// player11 at index 0 and player1 last.
		for (int i = 1; i <= 11; i++) {
			server.addUser("player" + i, "secret1");
			login("player" + i, "secret1", false);
		}
		AccountActivity activity = openForgotPassword();
		View forget = top(activity);
		in(forget, "tv_forget_password").performClick();
		View history = awaitNext(activity, forget);
		ListView list = in(history, "lv_my_game");
		// The first page holds 10 of the 11 accounts, and the adapter counts one row more than the
		// accounts shown.
		await(() -> list.getAdapter().getCount() == 10 + 1);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(string("str_login_name") + ": player11", text(in(first, "tv_login_name")));
		// The login time must read like 2024-01-31 09:05:07, four-digit year and two-digit fields.
		assertTrue(text(in(first, "tv_login_time")).matches(string("str_last_time") + ": \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// scrolling to the end loads the next page
		scrollToEnd(list);
		// The second page adds the one remaining account, player1, at index 10.
		await(() -> list.getAdapter().getCount() == 11 + 1);
		View last = list.getAdapter().getView(10, null, list);
		assertEquals(string("str_login_name") + ": player1", text(in(last, "tv_login_name")));
	}

	@Test
	public void aLaterPageThatFailsIsLoadedByTheNextScroll() throws Exception {
		server.addUser("player1", "secret1");
		login("player1", "secret1", false);
		AccountActivity activity = openForgotPassword();
		View forget = top(activity);
		in(forget, "tv_forget_password").performClick();
		View history = awaitNext(activity, forget);
		ListView list = in(history, "lv_my_game");
		await(() -> list.getAdapter().getCount() == 1 + 1);

		String online = ApiUrls.userApiBackupUrl;
		// Only the backup URL is pointed at closedUrl(), so the next page request is expected to
		// fail and raise a toast. The URL is put back before the second scroll, which must then
		// load and show str_load_not_more.
		ApiUrls.userApiBackupUrl = closedUrl();
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(list);
		await(() -> ShadowToast.shownToastCount() > toasts);
		ApiUrls.userApiBackupUrl = online;
		scrollToEnd(list);
		await(() -> text(in(history, "tv_loading")).equals(string("str_load_not_more")));
	}

	@Test
	public void forgotAccountIsFoundByEmailOrByPhoneCode() throws Exception {
		boundUser("player1");
		AccountActivity activity = openForgotPassword();
		View forget = top(activity);
		in(forget, "tv_forget_password").performClick();
		View history = awaitNext(activity, forget);

		in(history, "btn_mail").performClick();
		View byEmail = awaitNext(activity, history);
		type(page(byEmail, 0), "et_content", "player1@example.com");
		in(page(byEmail, 0), "btn_confirm").performClick();
		View found = awaitNext(activity, byEmail);
		ListView list = in(found, "lv_my_game");
		// One account found, plus the one extra row.
		assertEquals(1 + 1, list.getAdapter().getCount());
		assertEquals(string("str_login_name") + ": player1", text(in(list.getAdapter().getView(0, null, list), "tv_login_name")));
		assertEquals(View.GONE, in(found, "rl_bottom_item").getVisibility());
		// the one account found loads nothing more when scrolled
		scrollToEnd(list);
		assertEquals(string("str_load_not_more"), text(in(found, "tv_loading")));
		assertEquals(1 + 1, list.getAdapter().getCount());

		// back to the list, then by phone
		view(activity, "iv_left").performClick();
		view(activity, "iv_left").performClick();
		// The two taps on iv_left go from the found list back to the email search, then back to
		// the history list; idle() runs the pending UI work so the back stack has settled before
		// the check.
		idle();
		assertSame(history, top(activity));
		in(history, "btn_phone").performClick();
		View byPhone = awaitNext(activity, history);
		// Searching by phone needs the SMS code, which the server checks before it matches a user
		// by area code and number.
		confirmWithSmsCode(page(byPhone, 0), "13800000001");
		View foundByPhone = awaitNext(activity, byPhone);
		ListView phoneList = in(foundByPhone, "lv_my_game");
		assertEquals(string("str_login_name") + ": player1",
				text(in(phoneList.getAdapter().getView(0, null, phoneList), "tv_login_name")));
	}
}
