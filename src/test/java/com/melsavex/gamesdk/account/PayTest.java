/*
 * Drives payment end to end against the pay service of SdkServer, with player1 logged in and the
 * SDK re-inited with an RSA key whose public half the service checks. A test asks for payment
 * through pay(), waits for the channel lists and presses pay. It then either acts as the game's
 * server, passing a signed order from gameOrder to orderInfoSuccess, or, for AppPaymentInfo, lets
 * the SDK sign the trade itself. Results are read from the game and payData lists that the pay
 * callback fills, from toasts, and from orders(), a locked copy of the service's orders.
 */
package com.melsavex.gamesdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.MHROrientation;
import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.account.interfaces.IMHRGameJavascriptInterface;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.entities.AccountPayNoteEntity;
import com.melsavex.gamesdk.info.AppPaymentInfo;
import com.melsavex.gamesdk.info.PaymentInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.PayService;

/**
 * Payment as a game asks for it, logged in, against the stand-in pay service.
 */
public class PayTest extends SdkTestCase {

	/** The game's key pair: the SDK signs with the private key, the server checks with the public one. */
	private KeyPair gameKeys;
	/** What the game's pay callback received: "payResult buyer channel proxyType" or "payResponse code". */
	private final List<String> game = new ArrayList<String>();
	/**
	 * The data string each payResponse carried, in order; game records only the code.
	 */
	private final List<String> payData = new ArrayList<String>();

	@Before
	public void gameWithPayKey() throws Exception {
		// A fresh 1024-bit RSA pair per test, of which only the public half goes to the pay
		// service.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		gameKeys = generator.generateKeyPair();
		server.payService.gamePublicKey = gameKeys.getPublic();
		// getEncoded gives the private key in PKCS#8 form, Base64-encoded here for the SDK. This
		// runs after SdkTestCase's @Before and replaces its init.
		MHRGameSDK.defaultSDK().init(app, "game1", "app1",
				Base64.getEncoder().encodeToString(gameKeys.getPrivate().getEncoded()), MHROrientation.PORTRAIT);
		MHRGameSDK.defaultSDK().setPayCallbackListener(new MHRGameSDK.PayCallbackListener() {
			public void payResult(String buyerId, String channel, int proxyType) {
				game.add("payResult " + buyerId + " " + channel + " " + proxyType);
			}

			public void payResponse(int code, String data) {
				game.add("payResponse " + code);
				payData.add(data);
			}
		});
		server.addUser("player1", "secret1");
		// Login follows the re-init, so every test starts signed in as player1.
		login("player1", "secret1", false);
	}

	/** The game asks for a payment; the pay screen it opens. */
	private ActivityController<AccountActivity> pay(Serializable info) {
		Activity gameActivity = Robolectric.setupActivity(Activity.class);
		// null is not an AppPaymentInfo, so pay(null) takes the PaymentInfo overload.
		if (info instanceof AppPaymentInfo) {
			MHRGameSDK.defaultSDK().pay(gameActivity, (AppPaymentInfo) info);
		} else {
			MHRGameSDK.defaultSDK().pay(gameActivity, (PaymentInfo) info);
		}
		return Robolectric.buildActivity(AccountActivity.class, shadowOf(gameActivity).getNextStartedActivity()).setup();
	}

	private static PaymentInfo paymentInfo(String goods, int sum) {
		PaymentInfo info = new PaymentInfo();
		info.setGoodsInfo(goods);
		info.setSumInfo(sum);
		return info;
	}

	private static AppPaymentInfo appPaymentInfo(String goods, int sum, String amount) {
		AppPaymentInfo info = new AppPaymentInfo();
		info.setGoodsInfo(goods);
		info.setSumInfo(sum);
		info.setAmount(amount);
		info.setExtra("order-42");
		return info;
	}

	/** The game's order as its server makes it: the trade JSON and its signature. */
	private String[] gameOrder(String buyerId, String channel, int proxyType, String goods, String amount) throws Exception {
		// JSONObject(true) keeps insertion order, so the string signed below always has the same
		// key order. The signature covers exactly these bytes.
		JSONObject price = new JSONObject(true);
		price.put("value", amount);
		price.put("unit", "CNY");
		JSONObject item = new JSONObject(true);
		item.put("id", "item-1");
		item.put("name", goods);
		item.put("description", "");
		item.put("price", price);
		item.put("quantity", 1);
		List<Object> items = new ArrayList<Object>();
		items.add(item);
		JSONObject cart = new JSONObject(true);
		cart.put("amount", price);
		cart.put("items", items);
		JSONObject bizArgs = new JSONObject(true);
		bizArgs.put("gameId", "game1");
		bizArgs.put("extra", "role-7");
		JSONObject trade = new JSONObject(true);
		trade.put("appId", "app1");
		trade.put("channel", channel);
		trade.put("proxyType", proxyType);
		trade.put("bizName", "game");
		trade.put("bizArgs", bizArgs);
		trade.put("buyerId", buyerId);
		trade.put("cart", cart);
		String json = trade.toJSONString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(gameKeys.getPrivate());
		signature.update(json.getBytes(StandardCharsets.UTF_8));
		// SHA1withRSA over the UTF-8 bytes. Index 0 is the Base64 signature and index 1 the JSON,
		// the order orderInfoSuccess takes them in after the channel.
		return new String[] {Base64.getEncoder().encodeToString(signature.sign()), json};
	}

	private String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	@Test
	public void payAGameMadeOrderWithAlipay() throws Exception {
		// The buyer id is cleared so the assertion below shows the pay flow fetched it again.
		LoginCache.saveBuyerId("");
		AccountActivity screen = pay(paymentInfo("钻石", 60)).get();
		assertEquals("钻石", text(screen, "tv_goods"));
		assertEquals("60", text(screen, "tv_sum"));
		await(() -> ((ViewGroup) view(screen, "ll_channels1")).getChildCount() > 0);
		assertEquals("充值遇到问题请联系客服", text(screen, "tv_notice"));
		assertEquals("国内支付", text(screen, "tv_pay1"));
		assertEquals("海外支付", text(screen, "tv_pay2"));

		// With the default channel, pressing pay asks the game for an order through payResult,
		// passing the buyer, the channel and proxy type 1.
		view(screen, "btn_pay").performClick();
		await(() -> !game.isEmpty());
		assertEquals("payResult B10001 alipay 1", game.get(0));
		assertEquals("B10001", LoginCache.getBuyerId());

		String[] order = gameOrder("B10001", "alipay", 1, "钻石 * 60", "6.00");
		// Acts as the game's server handing back the signed order. With no PayTask status set, the
		// service is told 6001 and the game gets PAY_CANCEL.
		MHRGameSDK.defaultSDK().orderInfoSuccess("alipay", order[0], order[1]);
		await(() -> game.size() == 2 && "6001".equals(orders().get(0).reported));

		assertEquals("payResponse " + MHRGameSDKStatusCode.PAY_CANCEL, game.get(1));
		assertEquals(order[1], payData.get(0));
		assertEquals("支付取消", toast());
		assertEquals(1, orders().size());
		// The cancelled order keeps status 0, and the screen stays open for another try.
		assertEquals(0, orders().get(0).status);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void otherAlipayAnswersGiveFailSubmittedAndSuccessWhichCloses() throws Exception {
		AccountActivity screen = pay(paymentInfo("钻石", 60)).get();
		await(() -> ((ViewGroup) view(screen, "ll_channels1")).getChildCount() > 0);
		String[] order = gameOrder("B10001", "alipay", 1, "钻石 * 60", "6.00");
		// Status strings are paired by index with the code the game receives; each round adds one
		// order.
		String[] statuses = {"4000", "8000", "9000"};
		int[] codes = {MHRGameSDKStatusCode.PAY_FAIL, MHRGameSDKStatusCode.PAY_SUBMIT_ORDER, MHRGameSDKStatusCode.PAY_SUCCESS};
		for (int i = 0; i < statuses.length; i++) {
			// A final copy so the lambda can capture the expected count.
			final int answers = i + 1;
			assertFalse(screen.isFinishing());
			view(screen, "btn_pay").performClick();
			// Set before orderInfoSuccess, since that call runs the pay task.
			PayTask.setNextResultStatus(statuses[i]);
			MHRGameSDK.defaultSDK().orderInfoSuccess("alipay", order[0], order[1]);
			await(() -> payData.size() == answers && orders().size() == answers && !orders().get(answers - 1).reported.isEmpty());
			assertEquals("payResponse " + codes[i], game.get(game.size() - 1));
		}
		// Only 9000 closes the screen and gives its order status 1.
		assertTrue(screen.isFinishing());
		assertEquals(0, orders().get(0).status);
		assertEquals(0, orders().get(1).status);
		assertEquals(1, orders().get(2).status);
	}

	@Test
	public void channelsShowTheCachedListUntilTheFreshOneArrives() throws Exception {
		AccountActivity first = pay(paymentInfo("钻石", 60)).get();
		await(() -> ((ViewGroup) view(first, "ll_channels2")).getChildCount() > 0);
		server.payService.notice = "今日充值双倍";
		// Changes the service's answer: a new notice and one fewer channel in group 2.
		server.payService.group2.remove("heepay");

		AccountActivity second;
		// While the test holds the server's monitor the service cannot answer, so the second
		// screen can only show the kept notice and two channels.
		synchronized (server) {
			// the server is held: the pay screen shows what it kept from the last answer
			second = pay(paymentInfo("钻石", 60)).get();
			await(() -> ((ViewGroup) view(second, "ll_channels2")).getChildCount() > 0);
			assertEquals("充值遇到问题请联系客服", text(second, "tv_notice"));
			assertEquals(2, visibleChannels(second, "ll_channels2"));
		}
		// Once the lock is released, the fresh answer replaces what was kept.
		await(() -> text(second, "tv_notice").equals("今日充值双倍"));
		assertEquals(1, visibleChannels(second, "ll_channels1"));
		assertEquals(1, visibleChannels(second, "ll_channels2"));
	}

	private int visibleChannels(Activity screen, String id) {
		ViewGroup channels = view(screen, id);
		int visible = 0;
		for (int i = 0; i < channels.getChildCount(); i++) {
			// Counts only VISIBLE children, so a channel that is hidden rather than removed is not
			// counted.
			visible += channels.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	@Test
	public void payAnSdkMadeOrderSignedWithTheGamesKey() throws Exception {
		// AppPaymentInfo carries the amount and the extra, so the SDK builds and signs the trade
		// itself and no orderInfoSuccess call is needed.
		AccountActivity screen = pay(appPaymentInfo("金币", 100, "10.00")).get();
		assertEquals("金币", text(screen, "tv_goods"));
		assertEquals("100", text(screen, "tv_sum"));
		await(() -> ((ViewGroup) view(screen, "ll_channels1")).getChildCount() > 0);

		view(screen, "btn_pay").performClick();
		await(() -> game.size() == 1 && orders().size() == 1 && !orders().get(0).reported.isEmpty());

		// The default PayTask answer again, so the result is a cancel.
		assertEquals("payResponse " + MHRGameSDKStatusCode.PAY_CANCEL, game.get(0));
		JSONObject trade = JSON.parseObject(payData.get(0));
		assertEquals("app1", trade.getString("appId"));
		assertEquals("alipay", trade.getString("channel"));
		assertEquals("B10001", trade.getString("buyerId"));
		assertEquals("game1", trade.getJSONObject("bizArgs").getString("gameId"));
		// The extra set in appPaymentInfo lands in bizArgs.
		assertEquals("order-42", trade.getJSONObject("bizArgs").getString("extra"));
		assertEquals("{\"unit\":\"CNY\",\"value\":\"10.00\"}", trade.getJSONObject("cart").getJSONObject("amount").toJSONString());
		// The item name joins goods and sum with " * ".
		assertEquals("金币 * 100", trade.getJSONObject("cart").getJSONArray("items").getJSONObject(0).getString("name"));
		PayService.Order order = orders().get(0);
		assertEquals("app1", order.appId);
		assertEquals("game1", order.gameId);
		assertEquals("B10001", order.buyerId);
	}

	@Test
	public void aTradeSignedWithAnotherKeyIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// The service now checks against a key that is not the game's, so the SDK's signature
		// fails.
		server.payService.gamePublicKey = generator.generateKeyPair().getPublic();
		AccountActivity screen = pay(appPaymentInfo("金币", 100, "10.00")).get();
		await(() -> ((ViewGroup) view(screen, "ll_channels1")).getChildCount() > 0);

		view(screen, "btn_pay").performClick();
		await(() -> toast().equals("签名错误"));

		// Refused before any order is made: nothing stored, no callback, and the pay button
		// enabled again.
		assertTrue(orders().isEmpty());
		assertTrue(game.isEmpty());
		assertTrue(view(screen, "btn_pay").isEnabled());
	}

	@Test
	public void payWithPaypalOnTheWebPayPage() throws Exception {
		AccountActivity screen = pay(paymentInfo("钻石", 60)).get();
		await(() -> ((ViewGroup) view(screen, "ll_channels2")).getChildCount() > 0);
		((ViewGroup) view(screen, "ll_channels2")).getChildAt(0).performClick();
		// The first channel of group 2 goes through a web page. payResult reaches the game
		// directly from the click, so there is no wait, and the proxy type is 0.
		view(screen, "btn_pay").performClick();
		assertEquals("payResult B10001 paypal 0", game.get(0));

		String[] order = gameOrder("B10001", "paypal", 0, "钻石 * 60", "0.99");
		MHRGameSDK.defaultSDK().orderInfoSuccess("paypal", order[0], order[1]);
		// idle lets the order open the web pay page.
		idle();
		WebView page = view(screen, "wv_readweb");
		ShadowWebView shadowPage = shadowOf(page);
		Uri url = Uri.parse(shadowPage.getLastLoadedUrl());
		// The page is the pay service's trade address with the signature and body as query
		// parameters, and the login token sent as the Authorization header.
		assertEquals(server.url("pay") + "trade", url.buildUpon().clearQuery().build().toString());
		assertEquals(order[0], url.getQueryParameter("sign"));
		assertEquals(order[1], url.getQueryParameter("body"));
		assertEquals(LoginCache.getLoginToken(), shadowPage.getLastAdditionalHttpHeaders().get("Authorization"));

		// the page as the web view loads it, and what its cancel button calls
		String html = load(shadowPage.getLastLoadedUrl(), shadowPage.getLastAdditionalHttpHeaders());
		assertTrue(html.contains("钻石 * 60"));
		assertTrue(html.contains("window.mhrGame.payStatus('2', '支付取消')"));
		// The order is stored with the channel the player chose.
		assertEquals("paypal", orders().get(0).channel);
		((IMHRGameJavascriptInterface) shadowPage.getJavascriptInterface("mhrGame")).payStatus("2", "支付取消");
		// idleFor moves the looper clock two seconds ahead, so tasks that payStatus posted with a
		// delay run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals("payResponse " + MHRGameSDKStatusCode.PAY_CANCEL, game.get(1));
		assertEquals(order[1], payData.get(0));
		assertEquals("支付取消", toast());
		// The web page is popped, leaving one back-stack entry, and the screen stays open.
		assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void webPayStatusesGiveSuccessAndFail() throws Exception {
		AccountActivity screen = pay(paymentInfo("钻石", 60)).get();
		await(() -> ((ViewGroup) view(screen, "ll_channels2")).getChildCount() > 0);
		// Web status 1 gives success, and 3 and -1 give fail. Each round selects the second
		// channel of group 2 again.
		String[] statuses = {"1", "3", "-1"};
		int[] codes = {MHRGameSDKStatusCode.PAY_SUCCESS, MHRGameSDKStatusCode.PAY_FAIL, MHRGameSDKStatusCode.PAY_FAIL};
		for (int i = 0; i < statuses.length; i++) {
			((ViewGroup) view(screen, "ll_channels2")).getChildAt(1).performClick();
			view(screen, "btn_pay").performClick();
			String[] order = gameOrder("B10001", "heepay", 0, "钻石 * 60", "6.00");
			MHRGameSDK.defaultSDK().orderInfoSuccess("heepay", order[0], order[1]);
			idle();
			WebView page = view(screen, "wv_readweb");
			((IMHRGameJavascriptInterface) shadowOf(page).getJavascriptInterface("mhrGame")).payStatus(statuses[i], "done " + i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Each round adds payResult and then payResponse, so round i owns entries 2i and 2i+1.
			assertEquals("payResult B10001 heepay 0", game.get(2 * i));
			assertEquals("payResponse " + codes[i], game.get(2 * i + 1));
			assertEquals("done " + i, toast());
			assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
		}
	}

	@Test
	public void noPaymentInfoShowsTheMessageAndCloses() throws Exception {
		// A null info gets a toast, and the screen finishes without asking the game.
		AccountActivity screen = pay(null).get();

		assertEquals("请传入正确的支付信息", toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theGamesOrderFailureShowsItsMessageAndCloses() throws Exception {
		AccountActivity screen = pay(paymentInfo("钻石", 60)).get();
		await(() -> ((ViewGroup) view(screen, "ll_channels1")).getChildCount() > 0);
		view(screen, "btn_pay").performClick();
		// The game's failure message is toasted as given, and the screen closes with no order
		// made.
		MHRGameSDK.defaultSDK().orderInfoFailure("商品已下架");
		idle();

		assertEquals("商品已下架", toast());
		assertTrue(screen.isFinishing());
		assertTrue(orders().isEmpty());
	}

	@Test
	public void consumptionRecordsListTheOrdersPagedAndOpenTheirDetail() throws Exception {
		ActivityController<AccountActivity> payScreen = pay(paymentInfo("钻石", 60));
		AccountActivity screen = payScreen.get();
		await(() -> ((ViewGroup) view(screen, "ll_channels1")).getChildCount() > 0);
		// Eleven orders, where order n has n items costing n.00. Only the first gets 9000, so it
		// is the only paid one.
		for (int i = 0; i < 11; i++) {
			final int answers = i + 1;
			view(screen, "btn_pay").performClick();
			PayTask.setNextResultStatus(i == 0 ? "9000" : null);
			String[] order = gameOrder("B10001", "alipay", 1, "钻石 * " + answers, answers + ".00");
			MHRGameSDK.defaultSDK().orderInfoSuccess("alipay", order[0], order[1]);
			await(() -> payData.size() == answers && orders().size() == answers && !orders().get(answers - 1).reported.isEmpty());
		}
		// Destroying the pay screen brings the floating button back. gameNames supplies the title
		// the records show.
		payScreen.pause().stop().destroy();
		server.payService.gameNames.put("game1", "星际远征");

		AccountActivity records = chooseFromFloatingMenu("消费记录").get();
		ListView list = view(records, "lv_my_game");
		await(() -> list.getAdapter().getCount() == 11);
		// Newest first: position 0 is orders[10], whose 11.00 shows as 11.0CNY.
		assertEquals(orders().get(10).tradeCode, ((AccountPayNoteEntity) list.getItemAtPosition(0)).getOrderId());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("支付失败", ((TextView) newest.findViewById(ResourceUtils.getId(app, "tv_pay_status"))).getText().toString());
		assertTrue(((TextView) newest.findViewById(ResourceUtils.getId(app, "tv_note_id"))).getText().toString().startsWith("星际远征 ("));
		assertEquals("金额：11.0CNY", ((TextView) newest.findViewById(ResourceUtils.getId(app, "tv_consumption_number"))).getText().toString());

		// scrolled to the end, the next page follows
		list.setSelection(list.getCount() - 1);
		// Lets 100 ms of queued tasks run after the selection; the idle scroll state is then sent
		// by hand, and the list loads its next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 12);
		AccountPayNoteEntity paid = (AccountPayNoteEntity) list.getItemAtPosition(10);
		// Position 10 now holds the oldest order, the only paid one.
		assertEquals(orders().get(0).tradeCode, paid.getOrderId());
		View oldest = list.getAdapter().getView(10, null, list);
		assertEquals("支付成功", ((TextView) oldest.findViewById(ResourceUtils.getId(app, "tv_pay_status"))).getText().toString());

		// Opening it shows the detail: order id, amount 1.0CNY, channel and paid status.
		list.performItemClick(oldest, 10, 10);
		idle();
		String detail = text(records, "tv_content");
		assertTrue(detail.contains("订单号：" + paid.getOrderId()));
		assertTrue(detail.contains("支付金额：1.0CNY"));
		assertTrue(detail.contains("支付方式：alipay"));
		assertTrue(detail.contains("订单状态：支付成功"));

		// The consult link opens the feedback page with this order's id.
		view(records, "tv_content_consult").performClick();
		idle();
		WebView feedback = view(records, "wv_readweb");
		Uri url = Uri.parse(shadowOf(feedback).getLastLoadedUrl());
		assertEquals(server.url("web") + "feedback", url.buildUpon().clearQuery().build().toString());
		assertEquals(paid.getOrderId(), url.getQueryParameter("orderId"));
	}

	/** The server's orders, read under its lock. */
	private List<PayService.Order> orders() {
		synchronized (server) {
			// Copied under the server's lock, so later changes by the server do not alter the list
			// the caller reads.
			return new ArrayList<PayService.Order>(server.payService.orders);
		}
	}

	/** A GET of the URL with the headers, as the web view sends it; the page. */
	private static String load(String url, Map<String, String> headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Every header the web view sent is copied, Authorization included.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		// Anything other than 200 fails the test before the body is read.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4096-byte chunks until -1 and decodes the body only once it is whole, so a
			// multibyte character split across chunks stays intact.
			for (int count; (count = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
