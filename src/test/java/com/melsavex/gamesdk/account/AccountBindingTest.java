/*
 * Drives the binding screen of the account centre against SdkServer after a normal login. It
 * covers the phone page with its area picker, letter bar and SMS codes, the email page's binding
 * and update, and the refusals for empty fields and a wrong code. Each test opens the screen from
 * the floating menu and reaches views through page() and in(). Codes and mails are read back from
 * server.log, whose last entry is the latest message sent. Server-side results are checked on the
 * SdkServer.User that addUser returned.
 */
package com.melsavex.gamesdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.account.widget.SlideBar;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.util.ResourceUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SdkServer;

/**
 * Binding a phone and an email in the account centre, logged in against the stand-in server.
 */
public class AccountBindingTest extends SdkTestCase {

	/** 中国香港's row in the area picker. */
	private static final int HONG_KONG = 13;

	/** The binding screen's tab page: 0 the phone, 1 the email. */
	private View page(AccountActivity activity, int index) {
		ViewPager pager = view(activity, "vp_content");
		// The result is cast to View, so this pager's adapter must return the page views
		// themselves.
		return (View) pager.getAdapter().instantiateItem(pager, index);
	}

	private <T extends View> T in(View root, String id) {
		// Scoped to one page or row, since both pages use the same ids, such as et_content and
		// btn_confirm.
		return (T) root.findViewById(ResourceUtils.getId(app, id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Opens the area picker from the phone page and chooses 中国香港. */
	private void pickHongKong(AccountActivity activity, View phone) throws Exception {
		in(phone, "tv_area").performClick();
		idle();
		ListView list = view(activity, "lv_my_game");
		// The default area list has 16 rows, so this waits until the list has loaded before
		// clicking. A null view is enough for performItemClick.
		await(() -> list.getAdapter().getCount() == 16);
		list.performItemClick(null, HONG_KONG, HONG_KONG);
		idle();
	}

	/** The code in the latest SMS the server sent. */
	private String smsCode() {
		// Takes the last log entry to be the SMS, with its code as the final six characters. With
		// an empty log, get(-1) throws.
		String sms = server.log.get(server.log.size() - 1);
		return sms.substring(sms.length() - 6);
	}

	@Test
	public void bindAPhoneWithACodeFromTheChosenAreaThenUnbindIt() throws Exception {
		SdkServer.User user = server.addUser("player1", "secret1");
		login("player1", "secret1", false);
		AccountActivity activity = chooseFromFloatingMenu("帐号绑定").get();
		View phone = page(activity, 0);
		// Before any area is chosen, the page shows +86 and takes phone input.
		assertEquals("+86", text(in(phone, "et_prompt")));
		assertEquals(InputType.TYPE_CLASS_PHONE, ((TextView) in(phone, "et_content")).getInputType());

		// the area picker lists the areas grouped by the first pinyin letter
		in(phone, "tv_area").performClick();
		idle();
		ListView list = view(activity, "lv_my_game");
		// The adapter is null-checked first because the list fills only once the area answer
		// arrives.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
		assertEquals("选择国家和地区代码", text(view(activity, "tv_title")));
		List<String> groups = new ArrayList<String>();
		// Each row is built with a null convertView. A group letter is visible only on the first
		// row of its letter, so the 16 rows yield 12 letters.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (in(row, "tv_group").getVisibility() == View.VISIBLE) {
				groups.add(text(in(row, "tv_group")));
			}
		}
		assertEquals(Arrays.asList("A", "D", "E", "F", "H", "J", "M", "R", "T", "X", "Y", "Z"), groups);

		// touching "M" on the letter bar jumps to 美国, the first area under it
		SlideBar slideBar = view(activity, "view_slidebar");
		// y is the centre of band 12, counted from 0, of 27 equal bands. With a height of 540, it
		// is 540 × 12.5 / 27 = 250.
		float y = slideBar.getHeight() * (12 + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		slideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		// The letters A, D, E, F, H and J each hold one row at positions 0 to 5, so M's first row
		// is 6.
		assertEquals(6, list.getFirstVisiblePosition());

		assertEquals("中国香港", text(in(list.getAdapter().getView(HONG_KONG, null, list), "tv_content")));
		// getChildAt counts only laid-out rows, so the first visible position is subtracted from
		// the adapter position.
		list.performItemClick(list.getChildAt(HONG_KONG - list.getFirstVisiblePosition()), HONG_KONG, HONG_KONG);
		idle();
		// The chosen area writes +852 into the prompt and its name into tv_area, and the title
		// returns from the picker's to the binding screen's.
		assertEquals("+852", text(in(phone, "et_prompt")));
		assertTrue(text(in(phone, "tv_area")).endsWith("(中国香港)"));
		assertEquals("帐号绑定", text(view(activity, "tv_title")));

		// send a code, then confirm with the code the SMS carried
		((TextView) in(phone, "et_content")).setText("61234567");
		// Counted before sending, so the wait needs a new toast, which marks the send as finished.
		int sendToasts = ShadowToast.shownToastCount();
		in(phone, "btn_send").performClick();
		await(() -> ShadowToast.shownToastCount() > sendToasts);
		// Nothing was logged before, so entry 0 is this SMS, carrying the area and the number.
		assertTrue(server.log.get(0).startsWith("SMS to +852 61234567"));
		((TextView) in(phone, "et_code")).setText(smsCode());
		in(phone, "btn_confirm").performClick();
		// The button turning into str_remove_binding marks the binding as done. The server stores
		// the area code without the plus.
		await(() -> text(in(phone, "btn_confirm")).equals(string("str_remove_binding")));
		assertEquals("61234567", user.phone);
		assertEquals("852", user.phoneAreaCode);
		assertEquals("61234567", text(in(phone, "et_content")));

		// unbinding takes a new code too; the bound page keeps no area, so it is picked again
		pickHongKong(activity, phone);
		int toasts = ShadowToast.shownToastCount();
		in(phone, "btn_send").performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		((TextView) in(phone, "et_code")).setText(smsCode());
		in(phone, "btn_confirm").performClick();
		// Back to str_confirm once unbound; both the server's phone and the field are cleared.
		await(() -> text(in(phone, "btn_confirm")).equals(string("str_confirm")));
		assertEquals("", user.phone);
		assertEquals("", text(in(phone, "et_content")));
	}

	@Test
	public void areasOutsideTheLettersComeLastInTheServersOrder() throws Exception {
		// Five areas: two with Chinese names and three whose first letters are accented and fall
		// outside A–Z.
		StringBuilder areas = new StringBuilder();
		for (String name : new String[] {"Åland", "美国", "Île Maurice", "中国", "Émirats"}) {
			areas.append(areas.length() == 0 ? "" : ",").append("{\"areaName\":\"").append(name).append("\",\"areaCode\":\"1\"}");
		}
		// fixedAnswers, keyed by method and path, replaces the server's usual area list with this
		// one.
		server.fixedAnswers.put("GET user/v1/usercenter/getPhoneAreaCodes", "{\"response\":{\"version\":\"2\",\"phoneAreaCodes\":[" + areas + "]}}");
		server.addUser("player1", "secret1");
		login("player1", "secret1", false);
		AccountActivity activity = chooseFromFloatingMenu("帐号绑定").get();
		in(page(activity, 0), "tv_area").performClick();
		idle();
		ListView list = view(activity, "lv_my_game");
		// 5 rows rather than 16 shows that the fixed list is the one loaded.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			names.add(text(in(list.getAdapter().getView(i, null, list), "tv_content")));
		}
		// 美国 and 中国 come first under M and Z. The three others keep the server's order, not
		// alphabetical order.
		assertEquals(Arrays.asList("美国", "中国", "Åland", "Île Maurice", "Émirats"), names);
	}

	@Test
	public void emptyFieldsAndAWrongCodeBindNothing() throws Exception {
		SdkServer.User user = server.addUser("player1", "secret1");
		login("player1", "secret1", false);
		AccountActivity activity = chooseFromFloatingMenu("帐号绑定").get();
		View phone = page(activity, 0);

		// An empty number is refused on the device: the message appears and nothing reaches the
		// server log.
		in(phone, "btn_send").performClick();
		assertEquals(string("str_input_null"), text(in(phone, "tv_remind")));
		assertTrue(server.log.isEmpty());

		((TextView) in(phone, "tv_remind")).setText("");
		((TextView) in(phone, "et_content")).setText("13800000000");
		// tv_remind was cleared above, so this shows that confirm, with a number but no code, sets
		// the message again.
		in(phone, "btn_confirm").performClick();
		assertEquals(string("str_input_null"), text(in(phone, "tv_remind")));

		int toasts = ShadowToast.shownToastCount();
		in(phone, "btn_send").performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		// The chosen code always differs from the real one: 111111 only when the real code is
		// 000000.
		String wrong = smsCode().equals("000000") ? "111111" : "000000";
		((TextView) in(phone, "et_code")).setText(wrong);
		in(phone, "btn_confirm").performClick();
		await(() -> toast().equals("验证码错误"));
		assertEquals("", user.phone);
		assertEquals(string("str_confirm"), text(in(phone, "btn_confirm")));
	}

	@Test
	public void bindAnEmailThenUpdateTheBoundOne() throws Exception {
		SdkServer.User user = server.addUser("player1", "secret1");
		login("player1", "secret1", false);
		ActivityController<AccountActivity> controller = chooseFromFloatingMenu("帐号绑定");
		AccountActivity binding = controller.get();
		View email = page(binding, 1);
		// The email page binds without a code, so its send button starts hidden.
		assertEquals(View.GONE, in(email, "btn_send").getVisibility());

		((TextView) in(email, "et_content")).setText("player1@example.com");
		in(email, "btn_confirm").performClick();
		await(() -> toast().equals(string("str_email_ok")));
		assertEquals("player1@example.com", user.email);
		assertEquals("Mail to player1@example.com: 帐号 player1 已绑定此邮箱", server.log.get(server.log.size() - 1));
		// Destroying the screen brings the floating button back, which the next
		// chooseFromFloatingMenu needs.
		controller.pause().stop().destroy();

		// the account home loads the bound email; its binding row shows it bound
		AccountActivity home = chooseFromFloatingMenu("我的游戏").get();
		ListView rows = view(home, "lv_my_game");
		// The binding row is opened only after the home has put the bound email into StringPrefs.
		await(() -> !StringPrefs.getString("str_user_email", "").isEmpty());
		// Row 1 of the home list is the binding entry.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		idle();
		View bound = page(home, 1);
		assertEquals("player1@example.com", text(in(bound, "et_content")));
		// Once bound, the email page shows the address, and its send button reads str_update.
		assertEquals(string("str_update"), text(in(bound, "btn_send")));

		in(bound, "btn_send").performClick();
		// Update mails the current address and then reveals ll_binding_email showing it.
		await(() -> in(bound, "ll_binding_email").getVisibility() == View.VISIBLE);
		assertEquals("player1@example.com", text(in(bound, "tv_binding_email")));
		assertTrue(server.log.get(server.log.size() - 1).startsWith("Mail to player1@example.com: 您正在更换帐号 player1 绑定的邮箱"));

		in(bound, "btn_confirm").performClick();
		// Confirm then starts a view intent for the mail site, checked here without opening it.
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("http://mail.example.com/", mail.getDataString());
	}
}
