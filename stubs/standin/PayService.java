/*
 * Part of the stand-in SDK server (see SdkServer): the pay and game-pay services' routes and state.
 * A trade must carry the game's SHA1withRSA signature of its JSON, checked with the game's public
 * key (gamePublicKey); the order it makes is kept unpaid until an Alipay report says 9000. No
 * money is taken: the web pay page offers no way to pay, only to cancel.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor builds all of the state and routes: the channel groups for pay/channels, trades
 * sent either as a POST body or as a GET body query value, Alipay result reports, and the game-pay
 * order list. Both trade routes go through trade(). It needs a signed-in Authorization token whose
 * buyer matches the trade's buyerId, and a cart with an amount and at least one item; it then
 * numbers the order from nextOrder and files it in orders and ordersByCode. A POST trade answers
 * with the Alipay order info, signed as an MD5 of its quoted key=value pairs followed by a random
 * merchant key made for each instance. A GET trade answers with an HTML page. A report looks its
 * order up by code and may only change an order that belongs to the reporting buyer.
 * gamepay/orders lists that buyer's orders newest first, paged from start, and uses PAGE_SIZE when
 * the limit is missing or not positive.
 */
public final class PayService {

	/** Orders per page of gamepay/orders when the call asks for no limit. */
	static final int PAGE_SIZE = 10;

	/** One order, made by a trade. */
	public static final class Order {
		public int id;
		public String orderCode;
		public String tradeCode;
		public String buyerId;
		public String appId;
		public String gameId;
		public String channel;
		public JSONObject cart;
		public String createTime;
		public String payTime = "";
		/** the resultStatus the Alipay client last reported, "" before any report */
		public String reported = "";
		/** 0 not paid, 1 paid */
		public int status;
	}

	/** The game's public key that its trades' signatures are checked with. */
	public volatile PublicKey gamePublicKey;
	/** Game names by game id, as the game registered them. */
	public final Map<String, String> gameNames = new HashMap<String, String>();
	/** The channels offered, first group then second; the notice above them. */
	public volatile String notice = "充值遇到问题请联系客服";
	public final List<String> group1 = new ArrayList<String>();
	public final List<String> group2 = new ArrayList<String>();

	public final List<Order> orders = new ArrayList<Order>();
	private final Map<String, Order> ordersByCode = new HashMap<String, Order>();
	private int nextOrder = 1;
	/** The merchant key Alipay order infos are signed with. */
	private final String merchantKey = new BigInteger(64, new SecureRandom()).toString(16);

	private final SdkServer server;

	PayService(SdkServer server) {
		this.server = server;
		group1.add("alipay");
		group2.add("paypal");
		group2.add("heepay");
		server.routes.put("GET pay/channels", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				List<Object> groups = new ArrayList<Object>();
				groups.add(group("国内支付", group1));
				groups.add(group("海外支付", group2));
				return SdkServer.map("notice", notice, "channelGroups", groups);
			}
		});
		server.routes.put("POST pay/trade", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) throws Exception {
				Order order = trade(call, call.query.get("sign"), call.rawBody);
				return alipayOrder(order);
			}
		});
		server.routes.put("GET pay/trade", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) throws Exception {
				Order order = trade(call, call.query.get("sign"), call.query.get("body"));
				return new SdkServer.Answer(200, payPage(order), "text/html");
			}
		});
		server.routes.put("POST pay/report/alipay", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				Order order = ordersByCode.get(call.body.getString("code"));
				if (order == null || !order.buyerId.equals(server.signedIn(call).buyerId)) {
					throw new SdkServer.Refusal("order_not_found", "订单不存在");
				}
				order.reported = SdkServer.text(call.body.getString("resultStatus"));
				if ("9000".equals(order.reported) && order.status == 0) {
					order.status = 1;
					order.payTime = server.now();
				}
				return SdkServer.map("out_trade_no", order.orderCode, "status", order.status);
			}
		});
		server.routes.put("GET gamepay/orders", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				String buyerId = server.signedIn(call).buyerId;
				if (!buyerId.equals(call.query.get("buyerId"))) {
					throw new SdkServer.Refusal("403", "无权查看该买家的订单");
				}
				int start = Math.max(0, toInt(call.query.get("start")));
				int limit = toInt(call.query.get("limit"));
				if (limit <= 0) {
					limit = PAGE_SIZE;
				}
				List<Order> own = new ArrayList<Order>();
				for (int i = orders.size() - 1; i >= 0; i--) {
					if (orders.get(i).buyerId.equals(buyerId)) {
						own.add(orders.get(i));
					}
				}
				List<Object> page = new ArrayList<Object>();
				for (int i = start; i < own.size() && i < start + limit; i++) {
					page.add(note(own.get(i)));
				}
				return page;
			}
		});
	}

	private static Map<String, Object> group(String displayName, List<String> names) {
		List<Object> channels = new ArrayList<Object>();
		for (String name : names) {
			channels.add(SdkServer.map("name", name));
		}
		return SdkServer.map("displayName", displayName, "channels", channels);
	}

	/** Checks the trade's signature and buyer, and records its order, unpaid. */
	private Order trade(SdkServer.Call call, String sign, String tradeJson) throws Exception {
		SdkServer.User user = server.signedIn(call);
		if (sign == null || tradeJson == null || gamePublicKey == null) {
			throw new SdkServer.Refusal("sign_error", "签名错误");
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(gamePublicKey);
		signature.update(tradeJson.getBytes(StandardCharsets.UTF_8));
		boolean verified;
		try {
			verified = signature.verify(Base64.getMimeDecoder().decode(sign));
		} catch (Exception badSign) {
			verified = false;
		}
		if (!verified) {
			throw new SdkServer.Refusal("sign_error", "签名错误");
		}
		JSONObject trade = JSON.parseObject(tradeJson);
		if (!user.buyerId.equals(trade.getString("buyerId"))) {
			throw new SdkServer.Refusal("buyer_error", "买家与登录用户不符");
		}
		JSONObject cart = trade.getJSONObject("cart");
		if (cart == null || cart.getJSONObject("amount") == null || cart.getJSONArray("items") == null
				|| cart.getJSONArray("items").isEmpty()) {
			throw new SdkServer.Refusal("cart_error", "订单内容不全");
		}
		Order order = new Order();
		order.id = nextOrder++;
		order.orderCode = "O" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + (100000 + order.id);
		order.tradeCode = "T" + (500000 + order.id);
		order.buyerId = user.buyerId;
		order.appId = trade.getString("appId");
		JSONObject bizArgs = trade.getJSONObject("bizArgs");
		order.gameId = bizArgs == null ? "" : SdkServer.text(bizArgs.getString("gameId"));
		order.channel = trade.getString("channel");
		order.cart = cart;
		order.createTime = server.now();
		orders.add(order);
		ordersByCode.put(order.orderCode, order);
		return order;
	}

	/** The order info the Alipay client is given, signed with the merchant key. */
	private Map<String, Object> alipayOrder(Order order) throws Exception {
		JSONArray items = order.cart.getJSONArray("items");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			body.append(i == 0 ? "" : ", ").append(items.getJSONObject(i).getString("name"));
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("partner", "partner-" + order.appId);
		info.put("seller_id", "seller-" + order.appId);
		info.put("out_trade_no", order.orderCode);
		info.put("subject", items.getJSONObject(0).getString("name"));
		info.put("body", body.toString());
		info.put("total_fee", order.cart.getJSONObject("amount").getString("value"));
		info.put("notify_url", server.url("pay") + "notify/alipay");
		info.put("service", "mobile.securitypay.pay");
		info.put("payment_type", "1");
		info.put("_input_charset", "utf-8");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, Object> entry : info.entrySet()) {
			signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest((signed + merchantKey).getBytes(StandardCharsets.UTF_8));
		info.put("sign", String.format("%032x", new BigInteger(1, digest)));
		info.put("sign_type", "MD5");
		return info;
	}

	/** The pay page of a web channel: the order and a cancel button; it takes no payment. */
	private String payPage(Order order) {
		JSONObject amount = order.cart.getJSONObject("amount");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
				+ "<p>订单号：" + order.orderCode + "</p>"
				+ "<p>商品：" + html(order.cart.getJSONArray("items").getJSONObject(0).getString("name")) + "</p>"
				+ "<p>金额：" + html(amount.getString("value")) + " " + html(amount.getString("unit")) + "</p>"
				+ "<p>支付方式：" + html(order.channel) + "</p>"
				+ "<p>" + html(order.channel) + " 暂不可用</p>"
				+ "<button onclick=\"cancelPay()\">取消支付</button>"
				+ "<script>function cancelPay() { window.mhrGame.payStatus('2', '支付取消'); }</script>"
				+ "</body></html>";
	}

	/** An order as the game-pay service lists it (AccountPayNoteBean). */
	private Map<String, Object> note(Order order) {
		JSONObject amount = order.cart.getJSONObject("amount");
		String gameName = gameNames.containsKey(order.gameId) ? gameNames.get(order.gameId) : order.gameId;
		return SdkServer.map("id", String.valueOf(order.id), "OrderCode", order.orderCode, "TradeCode", order.tradeCode,
				"GameId", order.gameId, "GameName", gameName, "Cart", order.cart,
				"Fee", SdkServer.map("Value", Double.parseDouble(amount.getString("value")), "Unit", amount.getString("unit")),
				"CreateTime", order.createTime, "PayTime", order.payTime, "PayMode", order.channel,
				"ResupplyOrder", "", "Remark", "", "OrderStatus", order.status);
	}

	private static String html(String text) {
		return SdkServer.text(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
