/*
 * Exercises the account screens that the floating menu opens: nickname display and editing,
 * picking and cropping a head image, the paged gift list with key claiming and records, the game
 * circle page, and the feedback web page. Each test seeds `server` (users, gifts, circles, posts),
 * logs in through `loginAsPlayer`, opens `AccountActivity` with `chooseFromFloatingMenu`, and
 * polls with `await` until asynchronous responses reach the views. The helpers `list`, `row`,
 * `rowText` and `count` find adapter-backed lists in the view tree and read their rows while
 * allowing for header and footer views. After each UI action the tests check both the screen and
 * the server's own records, such as the nickname, head image bytes and claimed keys.
 */
package com.melsavex.gamesdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.account.adapter.GameGiftAdapter;
import com.melsavex.gamesdk.account.adapter.GiftNoteAdapter;
import com.melsavex.gamesdk.account.adapter.HotCircleAdapter;
import com.melsavex.gamesdk.account.widget.GameCodeDialog;
import com.melsavex.gamesdk.account.widget.PicDialog;
import com.melsavex.gamesdk.core.module.http.signing.RequestSigner;
import com.melsavex.gamesdk.core.util.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.ClubService;
import standin.SdkServer;

/**
 * The account home (nickname, head image), gifts, the game circle and feedback as the floating
 * menu opens them, logged in against the stand-in server.
 */
public class ProfileAndClubTest extends SdkTestCase {

	/**
	 * Set by `loginAsPlayer` and null until then; the tests read its `userId`, `nickname` and
	 * `headimageUrl` to compare what the server stored with what the screens show.
	 */
	private SdkServer.User player;

	/**
	 * Must run before any menu entry is opened, because the account screens read the logged-in
	 * user. The user is added to the server before `login` so the credentials exist when the
	 * request arrives.
	 */
	private void loginAsPlayer() throws Exception {
		player = server.addUser("player1", "secret1");
		login("player1", "secret1", false);
	}

	/** The shown list whose adapter is of the given type. */
	private static ListView list(Activity activity, Class<? extends ListAdapter> type) {
		// Breadth-first search from the decor view, so the list nearest the root wins when several
		// match. Views are queued in level order and removed from the front.
		List<View> views = new ArrayList<View>();
		views.add(activity.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.remove(0);
			if (view instanceof ListView) {
				ListAdapter adapter = ((ListView) view).getAdapter();
				// A `ListView` with headers or footers wraps its adapter in a
				// `HeaderViewListAdapter`, so the type check has to look at the wrapped adapter.
				if (adapter instanceof HeaderViewListAdapter) {
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (type.isInstance(adapter)) {
					return (ListView) view;
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		// Thrown as an `AssertionError` so a missing list fails the test like any other assertion.
		throw new AssertionError("no list of " + type.getSimpleName());
	}

	/** The text of a view with that id in the list's row at that adapter position. */
	private String rowText(ListView list, int position, String id) {
		// Looks the id up by name through `ResourceUtils`, then reads the text from the row that
		// `row` has scrolled into view.
		return ((TextView) row(list, position).findViewById(ResourceUtils.getId(app, id))).getText().toString();
	}

	/**
	 * `setSelection` scrolls the row on screen, and `idle` lets the layout pass run so the row
	 * exists as a child. Positions count headers but children start at the first visible row: with
	 * 1 header, position 11 and first visible 10, the child index is 11 + 1 - 10 = 2.
	 */
	private View row(ListView list, int position) {
		list.setSelection(position + list.getHeaderViewsCount());
		idle();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static int count(ListView list) {
		// Counts only adapter rows. For example, 10 gifts plus the loading footer give
		// `getCount()` 11 but `count` 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// ---- account home ----

	@Test
	public void homeShowsTheNicknameAndALongPressEditSavesANewOne() throws Exception {
		loginAsPlayer();
		player.nickname = "小明";
		AccountActivity account = chooseFromFloatingMenu("我的游戏").get();
		// The nickname arrives from the server after the screen opens, so the test waits for it
		// before editing.
		await(() -> ((TextView) view(account, "tv_game_title")).getText().toString().equals("小明"));

		// A long press swaps the title text for an edit field; tapping the icon next to it sends
		// the new name.
		view(account, "tv_game_title").performLongClick();
		assertEquals(View.VISIBLE, view(account, "et_game_title").getVisibility());
		((TextView) view(account, "et_game_title")).setText("勇者");
		view(account, "iv_game_title").performClick();
		await(() -> ((TextView) view(account, "tv_game_title")).getText().toString().equals("勇者"));

		// Confirms that the server stored the new name, not only that the screen shows it.
		assertEquals("勇者", player.nickname);
		assertEquals(string("str_update_ok"), toast());
		assertEquals(View.VISIBLE, view(account, "tv_game_title").getVisibility());
	}

	@Test
	public void anEmptyNicknameIsNotSent() throws Exception {
		loginAsPlayer();
		player.nickname = "小明";
		AccountActivity account = chooseFromFloatingMenu("我的游戏").get();
		await(() -> ((TextView) view(account, "tv_game_title")).getText().toString().equals("小明"));

		view(account, "tv_game_title").performLongClick();
		((TextView) view(account, "et_game_title")).setText("");
		view(account, "iv_game_title").performClick();
		// `idle` rather than `await`: no request should go out, so the toast must already be there
		// once queued work has run.
		idle();

		assertEquals(string("str_update_name_null"), toast());
		assertEquals("小明", player.nickname);
	}

	@Test
	public void aPickedAndCroppedPictureBecomesTheHeadImage() throws Exception {
		loginAsPlayer();
		player.nickname = "小明";
		AccountActivity account = chooseFromFloatingMenu("我的游戏").get();
		await(() -> ((TextView) view(account, "tv_game_title")).getText().toString().equals("小明"));
		// The shadow records activities started for a result and lets the test deliver their
		// results by hand, in place of a gallery and a crop screen.
		ShadowActivity device = shadowOf(account);

		view(account, "iv_head").performClick();
		PicDialog dialog = awaitDialog(PicDialog.class);
		view(dialog, "tv_select_photo").performClick();
		Intent pick = device.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Returning the picked picture makes the screen start the crop step for that same URI,
		// which is checked next.
		device.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		Intent crop = device.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		// A 250×250 bitmap of one known colour lets the stored image be checked by size and by one
		// pixel. Colour rgb(200, 30, 60) is 0xc8, 0x1e, 0x3c, read back as 0xffc81e3c with full
		// alpha.
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(200, 30, 60));
		device.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Waits for both the stored URL and the success toast, since the upload and the toast both
		// finish asynchronously.
		await(() -> !player.headimageUrl.isEmpty() && string("str_update_ok").equals(toast()));

		// The image name is whatever follows the last slash of the stored URL; the next line
		// checks that the URL is the server's image base plus that name.
		String name = player.headimageUrl.substring(player.headimageUrl.lastIndexOf('/') + 1);
		assertEquals(server.url("image") + name, player.headimageUrl);
		// Decodes the bytes the server kept, so the check covers what was uploaded and not what
		// the screen shows.
		BufferedImage kept = ImageIO.read(new ByteArrayInputStream(server.clubService.images.get(name)));
		assertEquals(250, kept.getWidth());
		assertEquals(0xffc81e3c, kept.getRGB(125, 125));
		assertEquals("小明", player.nickname);
		// the screen then shows the new head image, loaded from the server (the image loader
		// hands results on in batches after a short delay)
		ImageView head = view(account, "iv_head");
		// Each poll moves the paused main looper forward by 50 ms, so delayed deliveries get a
		// chance to run. A plain `idle` would not run them.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 250;
		});
	}

	// ---- gifts ----

	@Test
	public void giftsPageInAndAClaimedKeyIsShownCopiedAndRecorded() throws Exception {
		// Twelve gifts with 4 keys each make one full first page of 10 and a second page of 2.
		for (int i = 1; i <= 12; i++) {
			server.clubService.addGift("game1", "礼包" + i, 4, "金币x" + i, "体力x" + i);
		}
		ClubService.Gift first = server.clubService.gifts.get(0);
		loginAsPlayer();
		AccountActivity account = chooseFromFloatingMenu("游戏礼包").get();
		ListView gifts = list(account, GameGiftAdapter.class);
		await(() -> count(gifts) == 10);
		assertEquals("礼包1", rowText(gifts, 0, "tv_content"));
		assertEquals("金币x1,体力x1", rowText(gifts, 0, "tv_sub_content"));
		// No key has been taken yet, so the remaining share is 100%.
		assertEquals(string("str_g_surplus") + "100%", rowText(gifts, 0, "tv_context_right"));

		// scrolled to the end, the next page loads
		scrollToEnd(gifts);
		await(() -> count(gifts) == 12);
		assertEquals("礼包12", rowText(gifts, 11, "tv_content"));

		row(gifts, 0).findViewById(ResourceUtils.getId(app, "btn_context_right")).performClick();
		GameCodeDialog dialog = awaitDialog(GameCodeDialog.class);
		// The server records claimed keys by user id; the dialog must show the key held for this
		// player.
		String key = first.keys.get(player.userId);
		assertEquals(key, ((TextView) view(dialog, "et_game_activation_code")).getText().toString());
		// Exactly one key was drawn from the gift for this one claim.
		assertEquals(1, first.keys.size());
		view(dialog, "btn_game_activation_dole").performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(string("str_copy_ok"), toast());

		// Only the list holding the `GiftNoteAdapter` is found here. Its rows are read only after
		// the second tab in `ll_head` (child index 1) is clicked below.
		ListView records = list(account, GiftNoteAdapter.class);
		await(() -> count(records) == 1);
		((ViewGroup) view(account, "ll_head")).getChildAt(1).findViewById(ResourceUtils.getId(app, "tv_txt")).performClick();
		idle();
		assertEquals("礼包1", rowText(records, 0, "tv_game_title"));
		assertEquals("金币x1,体力x1", rowText(records, 0, "tv_game_content"));
		assertEquals(key, rowText(records, 0, "tv_context_right"));
	}

	@Test
	public void aPageAnsweredWithNoListLetsTheNextScrollLoadAgain() throws Exception {
		for (int i = 1; i <= 12; i++) {
			server.clubService.addGift("game1", "礼包" + i, 4, "金币x" + i);
		}
		loginAsPlayer();
		AccountActivity account = chooseFromFloatingMenu("游戏礼包").get();
		ListView gifts = list(account, GameGiftAdapter.class);
		await(() -> count(gifts) == 10);
		// the next page is answered with no list: the footer says there is no more
		server.fixedAnswers.put("GET club/gameSDK/getGiftCenter", "{}");
		// The footer is the adapter's last position, and asking the wrapping adapter for it
		// returns the footer view itself, so its text can be watched.
		TextView footer = gifts.getAdapter().getView(gifts.getCount() - 1, null, gifts).findViewById(ResourceUtils.getId(app, "tv_loading"));
		scrollToEnd(gifts);
		await(() -> footer.getText().toString().equals(string("str_load_not_more")));

		// a later scroll asks again
		server.fixedAnswers.clear();
		scrollToEnd(gifts);
		await(() -> count(gifts) == 12);
	}

	@Test
	public void aSecondClaimGivesTheSameKeyAndAnEmptyGiftGivesNone() throws Exception {
		// Only one key exists, so one claim uses the whole gift.
		ClubService.Gift gift = server.clubService.addGift("game1", "新手礼包", 1, "金币x100");
		loginAsPlayer();
		AccountActivity account = chooseFromFloatingMenu("游戏礼包").get();
		ListView gifts = list(account, GameGiftAdapter.class);
		await(() -> count(gifts) == 1);

		View claim = row(gifts, 0).findViewById(ResourceUtils.getId(app, "btn_context_right"));
		claim.performClick();
		// The first dialog is closed before the second claim so that a new dialog is awaited.
		awaitDialog(GameCodeDialog.class).dismiss();
		String key = gift.keys.get(player.userId);
		claim.performClick();
		GameCodeDialog again = awaitDialog(GameCodeDialog.class);
		assertEquals(key, ((TextView) view(again, "et_game_activation_code")).getText().toString());
		// Claiming again returned the stored key and did not draw a second one.
		assertEquals(1, gift.keys.size());

		// the only key is taken: another player gets none
		SdkServer.User other = server.addUser("player2", "secret2");
		login("player2", "secret2", false);
		AccountActivity second = chooseFromFloatingMenu("游戏礼包").get();
		ListView list = list(second, GameGiftAdapter.class);
		await(() -> count(list) == 1);
		// One of one key is taken, so the second player sees 0% left.
		assertEquals(string("str_g_surplus") + "0%", rowText(list, 0, "tv_context_right"));
		row(list, 0).findViewById(ResourceUtils.getId(app, "btn_context_right")).performClick();
		await(() -> toast().equals("礼包已领完"));
		// The refused claim leaves no key recorded for the second player.
		assertNull(gift.keys.get(other.userId));
	}

	// ---- game circle ----

	@Test
	public void circleShowsItsNameMembersPostsAndHotCircles() throws Exception {
		ClubService.Circle circle = server.clubService.addCircle("game1", "勇者圈", "勇者的家");
		// Two members, shown as "2" on the circle's row.
		circle.members.add(1);
		circle.members.add(2);
		server.clubService.addPost(circle, "新手攻略");
		server.clubService.addPost(circle, "版本更新");
		// The circle at index i gets i + 1 members: 魔王圈 1, 冒险圈 2, 骑士圈 3. The hot list must
		// therefore show 骑士圈 first and 魔王圈 last.
		String[] others = {"魔王圈", "冒险圈", "骑士圈"};
		for (int i = 0; i < others.length; i++) {
			ClubService.Circle other = server.clubService.addCircle("game" + (i + 2), others[i], "简介" + i);
			for (int m = 0; m <= i; m++) {
				other.members.add(m);
			}
		}
		loginAsPlayer();
		AccountActivity account = chooseFromFloatingMenu("游戏圈子").get();
		ViewGroup rows = view(account, "ll_circle_layout");
		await(() -> rows.getChildCount() == 3);

		assertEquals("勇者圈", ((TextView) rows.getChildAt(0).findViewById(ResourceUtils.getId(app, "tv_name"))).getText().toString());
		assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(ResourceUtils.getId(app, "tv_context_right"))).getText().toString());
		// Posts appear newest first: 版本更新 was added after 新手攻略 but sits above it.
		assertEquals("版本更新", ((TextView) rows.getChildAt(1).findViewById(ResourceUtils.getId(app, "tv_name"))).getText().toString());
		assertEquals("新手攻略", ((TextView) rows.getChildAt(2).findViewById(ResourceUtils.getId(app, "tv_name"))).getText().toString());

		ListView hot = list(account, HotCircleAdapter.class);
		assertEquals(3, count(hot));
		assertEquals("骑士圈", rowText(hot, 0, "tv_game_title"));
		assertEquals("简介2", rowText(hot, 0, "tv_game_content"));
		assertEquals("3", rowText(hot, 0, "tv_circle_num"));
		assertEquals("魔王圈", rowText(hot, 2, "tv_game_title"));
		assertEquals(View.VISIBLE, view(account, "tv_circle_item").getVisibility());
		assertEquals(View.VISIBLE, view(account, "tv_circle_more").getVisibility());
	}

	@Test
	public void aGameWithoutACircleSaysSo() throws Exception {
		loginAsPlayer();
		AccountActivity account = chooseFromFloatingMenu("游戏圈子").get();
		await(() -> toast().equals("该游戏还没有圈子"));
		// No circle rows are added when the server has none for this game.
		assertEquals(0, ((ViewGroup) view(account, "ll_circle_layout")).getChildCount());
	}

	// ---- feedback ----

	/** The URL the feedback screen loaded, after checking it carries signed system parameters. */
	private String loadedFeedbackUrl(AccountActivity account) {
		// Collects every query parameter and recomputes the signature over that whole map with
		// `RequestSigner.signGet`, which must equal `gsn`. `gui` and the `X-Yq-Key` header must
		// both carry the player's id, and `gsgi` the game. The returned part before '?' lets
		// callers compare the base address; a URL without '?' makes `substring` throw.
		WebView web = view(account, "wv_readweb");
		String url = shadowOf(web).getLastLoadedUrl();
		Uri uri = Uri.parse(url);
		Map<String, String> params = new HashMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			params.put(name, uri.getQueryParameter(name));
		}
		assertEquals(RequestSigner.signGet(params), params.get("gsn"));
		assertEquals(String.valueOf(player.userId), params.get("gui"));
		assertEquals("game1", params.get("gsgi"));
		assertEquals(String.valueOf(player.userId), shadowOf(web).getLastAdditionalHttpHeaders().get("X-Yq-Key"));
		return url.substring(0, url.indexOf('?'));
	}

	@Test
	public void feedbackFromTheFloatingMenuLoadsItsUrlSigned() throws Exception {
		loginAsPlayer();
		AccountActivity account = chooseFromFloatingMenu("意见反馈").get();
		assertEquals(server.url("web") + "feedback", loadedFeedbackUrl(account));
	}

	@Test
	public void feedbackOnADeviceWithoutWifiLoadsItsUrl() throws Exception {
		loginAsPlayer();
		// Removing the Wi-Fi network info checks that the page still loads, with the same signed
		// parameters, when there is no Wi-Fi connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		AccountActivity account = chooseFromFloatingMenu("意见反馈").get();
		assertEquals(server.url("web") + "feedback", loadedFeedbackUrl(account));
	}

	@Test
	public void feedbackWithoutAUrlLoadsTheFeedbackPage() throws Exception {
		loginAsPlayer();
		// Opening the activity directly with only `fragmentTag`, not through the floating menu,
		// supplies no URL, so the screen falls back to its built-in feedback page.
		Intent intent = new Intent(app, AccountActivity.class).putExtra("fragmentTag", "意见反馈");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		assertEquals("https://www.gamesdk.example/gamefeedbackindex", loadedFeedbackUrl(account));
	}
}
