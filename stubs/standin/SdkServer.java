/*
 * A plain stand-in for the SDK's HTTP server, the game's server side, which is not part of this
 * project. It serves the user centre (user/v1/...), the club service (club/), the token service
 * (sts/), the pay service (pay/) and the game-pay service (gamepay/) on 127.0.0.1 at a port
 * chosen when it starts, with all state in memory. The user centre and club answer in the
 * envelope {"response": .., "errorResponse": {"code": .., "message": ..}}; the token and pay
 * services answer the data itself, or an HTTP 400 with {"code", "message"}. Every answer carries
 * the server time (X-Yq-Stutc, X-Yq-Stz), and a request whose gsn does not match its system
 * parameters is refused.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsavex.gamesdk.core.module.http.signing.RequestSigner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves requests as follows. serve turns each request into a Call, with query parameters, a body
 * read as JSON, form or multipart, uploaded files and the Authorization header. It then looks up
 * "METHOD path". A fixedAnswers entry wins and skips the sign check, and an unknown route gets
 * 404. Otherwise checkSign runs and the route runs under the server's lock, so the plain HashMap
 * state is touched by one handler at a time. A Refusal becomes an error answer, and any other
 * exception becomes a bare 500. Sign-in is a chain: sts/token stores a "Bearer t<n>-<userId>"
 * token, and later calls find their user through that header (signedIn) or through the gui
 * parameter (current). Call start before url, because the port is only chosen when the server
 * starts.
 */
public final class SdkServer {

	/** The system parameters that gsn signs. */
	static final List<String> SYSTEM_PARAMS = Arrays.asList("gsm", "gft", "gts", "gak", "gat", "gui", "gsgi", "gsca");

	/** One request as the handlers see it. */
	static final class Call {
		String method;
		String path;
		Map<String, String> query = new HashMap<String, String>();
		JSONObject body = new JSONObject();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String authorization;
		String rawBody = "";
	}

	/** A handler's answer: an HTTP status and the body. */
	static final class Answer {
		final int status;
		final byte[] body;
		final String contentType;

		Answer(int status, byte[] body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}

		Answer(int status, String body, String contentType) {
			this(status, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), contentType);
		}
	}

	/** Thrown by a handler to refuse a call with a code and message. */
	static final class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	interface Route {
		Object handle(Call call) throws Exception;
	}

	private final HttpServer server;
	/** "METHOD path" to its handler; AccountCentre and PayService add theirs. */
	final Map<String, Route> routes = new HashMap<String, Route>();
	/** "METHOD path" to a body answered as it is, with 200, in place of what its route answers. */
	public final Map<String, String> fixedAnswers = new ConcurrentHashMap<String, String>();

	/** Server time offset from this machine's clock, in ms, so that tests can move it. */
	public volatile long clockOffset = 0;
	public volatile int timeZone = 8;

	// ---- state ----
	public static final class User {
		public int userId;
		public String mhrId;
		public String userName;
		public String password;
		public String email = "";
		public String nickname = "";
		public String headimageUrl = "";
		public String phoneAreaCode = "";
		public String phone = "";
		public String buyerId;
		public String loginTime = "";
	}

	final Map<String, User> usersByName = new LinkedHashMap<String, User>();
	final Map<String, User> usersByToken = new HashMap<String, User>();
	/** device key to the ids of the users that logged in with it, newest last */
	final Map<String, List<Integer>> deviceLogins = new HashMap<String, List<Integer>>();
	private int nextUserId = 10001;
	private int nextToken = 1;
	private int nextFreeName = 1;

	private SdkServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		addUserCentre();
		accountCentre = new AccountCentre(this);
		clubService = new ClubService(this);
		payService = new PayService(this);
	}

	/** The other parts' own state and routes. */
	public final AccountCentre accountCentre;
	public final ClubService clubService;
	public final PayService payService;

	public static SdkServer start() throws IOException {
		SdkServer sdkServer = new SdkServer();
		sdkServer.server.start();
		return sdkServer;
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL of one service: "user", "club", "sts", "pay" or "gamepay". */
	public String url(String service) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + service + "/";
	}

	/** The log of what the server did that a person would see elsewhere, such as an SMS. */
	public final List<String> log = new ArrayList<String>();

	void log(String line) {
		log.add(line);
		System.out.println("[stand-in server] " + line);
	}

	// ---- routes ----

	private void addUserCentre() {
		routes.put("GET user/v1/usercenter/initializeSDK", new Route() {
			public Object handle(Call call) {
				JSONObject data = new JSONObject();
				List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
				menus.add(menu("我的游戏", 0, "", "我的游戏"));
				menus.add(menu("帐号绑定", 0, "", "帐号绑定"));
				menus.add(menu("游戏礼包", 0, "", "游戏礼包"));
				menus.add(menu("游戏圈子", 0, "", "游戏圈子"));
				menus.add(menu("消费记录", 0, "", "消费记录"));
				menus.add(menu("意见反馈", 1, url("web") + "feedback", ""));
				data.put("floatingWindows", menus);
				data.put("phoneCodeVerify", 0);
				Map<String, String> baseurl = new HashMap<String, String>();
				baseurl.put("baseurl", url("user"));
				baseurl.put("clubBaseurl", url("club"));
				baseurl.put("stsBaseurl", url("sts"));
				baseurl.put("payBaseurl", url("pay"));
				baseurl.put("gamePayBaseurl", url("gamepay"));
				data.put("baseurl", baseurl);
				return data;
			}
		});
		routes.put("GET user/v1/public/getSuspend", new Route() {
			public Object handle(Call call) {
				JSONObject data = new JSONObject();
				data.put("isSuspend", 0);
				data.put("version", call.query.get("version"));
				return data;
			}
		});
		routes.put("GET user/v1/usercenter/getUserName", new Route() {
			public Object handle(Call call) {
				String name;
				do {
					name = "mhr" + (100000 + nextFreeName++);
				} while (usersByName.containsKey(name));
				return map("userName", name);
			}
		});
		routes.put("POST user/v1/usercenter/register", new Route() {
			public Object handle(Call call) {
				String name = call.body.getString("userName");
				if (name == null || name.isEmpty() || usersByName.containsKey(name)) {
					throw new Refusal("10002", "用户名已存在");
				}
				User user = addUser(name, call.body.getString("userPassword"));
				user.email = text(call.body.getString("userMailbox"));
				return map("isSuccess", 1);
			}
		});
		routes.put("POST sts/token", new Route() {
			public Object handle(Call call) {
				User user = usersByName.get(call.body.getString("user_name"));
				if (user == null || !user.password.equals(call.body.getString("password"))) {
					throw new Refusal("invalid_grant", "用户名或密码错误");
				}
				String token = "t" + (nextToken++) + "-" + user.userId;
				usersByToken.put("Bearer " + token, user);
				JSONObject data = new JSONObject();
				data.put("scheme", "Bearer");
				data.put("parameter", token);
				return data;
			}
		});
		routes.put("POST user/v1/usercenter/login", new Route() {
			public Object handle(Call call) {
				User user = signedIn(call);
				List<JSONObject> keys = call.body.getJSONArray("keys") == null ? new ArrayList<JSONObject>()
						: call.body.getJSONArray("keys").toJavaList(JSONObject.class);
				for (JSONObject key : keys) {
					String deviceKey = key.getString("keyType") + ":" + key.getString("key");
					List<Integer> ids = deviceLogins.get(deviceKey);
					if (ids == null) {
						ids = new ArrayList<Integer>();
						deviceLogins.put(deviceKey, ids);
					}
					ids.remove(Integer.valueOf(user.userId));
					ids.add(user.userId);
				}
				user.loginTime = now();
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("userId", String.valueOf(user.userId));
				data.put("mhrId", user.mhrId);
				data.put("userName", user.userName);
				return data;
			}
		});
		routes.put("GET user/v1/usercenter/getUserInfo", new Route() {
			public Object handle(Call call) {
				User user = current(call);
				return map("userId", user.userId, "mhrId", user.mhrId, "userName", user.userName,
						"nickName", user.nickname, "headimageUrl", user.headimageUrl, "email", user.email,
						"phoneAreaCode", user.phoneAreaCode, "phone", user.phone);
			}
		});
		routes.put("GET pay/buyer_id", new Route() {
			public Object handle(Call call) {
				return signedIn(call).buyerId;
			}
		});
	}

	public synchronized User user(String name) {
		return usersByName.get(name);
	}

	public synchronized User addUser(String name, String password) {
		User user = new User();
		user.userId = nextUserId++;
		user.mhrId = "M" + user.userId;
		user.userName = name;
		user.password = password;
		user.buyerId = "B" + user.userId;
		usersByName.put(name, user);
		return user;
	}

	/** The user of the call's Authorization token. */
	User signedIn(Call call) {
		User user = call.authorization == null ? null : usersByToken.get(call.authorization);
		if (user == null) {
			throw new Refusal("401", "请先登录");
		}
		return user;
	}

	/** The user a user-centre call names in its signed gui parameter. */
	User current(Call call) {
		for (User user : usersByName.values()) {
			if (String.valueOf(user.userId).equals(call.query.get("gui"))) {
				return user;
			}
		}
		throw new Refusal("401", "请先登录");
	}

	static Map<String, Object> menu(String name, int skipType, String skipUrl, String route) {
		Map<String, Object> menu = new LinkedHashMap<String, Object>();
		menu.put("name", name);
		menu.put("skipType", skipType);
		menu.put("skipUrl", skipUrl);
		menu.put("moduleRouteParams", route);
		return menu;
	}

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	static String text(String value) {
		return value == null ? "" : value;
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		Answer answer;
		String path = exchange.getRequestURI().getPath().substring(1);
		boolean raw = path.startsWith("sts/") || path.startsWith("pay/") || path.startsWith("gamepay/");
		try {
			Call call = read(exchange, path);
			Route route = routes.get(call.method + " " + path);
			if (fixedAnswers.containsKey(call.method + " " + path)) {
				answer = new Answer(200, fixedAnswers.get(call.method + " " + path), "application/json");
			} else if (route == null) {
				answer = new Answer(404, "{\"code\":\"404\",\"message\":\"no such service\"}", "application/json");
			} else {
				checkSign(call);
				Object data;
				synchronized (this) {
					data = route.handle(call);
				}
				if (data instanceof Answer) {
					answer = (Answer) data;
				} else if (raw) {
					answer = new Answer(200, data instanceof String ? (String) data : JSON.toJSONString(data), "application/json");
				} else {
					JSONObject envelope = new JSONObject();
					envelope.put("response", data);
					answer = new Answer(200, JSON.toJSONString(envelope), "application/json");
				}
			}
		} catch (Refusal refusal) {
			JSONObject error = new JSONObject();
			error.put("code", refusal.code);
			error.put("message", refusal.getMessage());
			if (raw) {
				answer = new Answer(400, error.toJSONString(), "application/json");
			} else {
				JSONObject envelope = new JSONObject();
				envelope.put("errorResponse", error);
				answer = new Answer(200, envelope.toJSONString(), "application/json");
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = new Answer(500, "", "text/plain");
		}
		exchange.getResponseHeaders().add("X-Yq-Stutc", now());
		exchange.getResponseHeaders().add("X-Yq-Stz", String.valueOf(timeZone));
		exchange.getResponseHeaders().add("Content-Type", answer.contentType + "; charset=UTF-8");
		byte[] bytes = answer.body;
		exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	/** The server's time, GMT "yyyy-MM-dd HH:mm:ss". */
	String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(System.currentTimeMillis() + clockOffset));
	}

	/** A call that carries gsn must sign its system parameters; web pages and images carry none. */
	private static void checkSign(Call call) {
		if (!call.query.containsKey("gsn")) {
			if (call.path.startsWith("user/") || call.path.startsWith("club/")) {
				throw new Refusal("sign_missing", "缺少签名");
			}
			return;
		}
		Map<String, String> signed = new HashMap<String, String>();
		for (String name : SYSTEM_PARAMS) {
			if (call.query.containsKey(name)) {
				signed.put(name, call.query.get(name));
			}
		}
		if (!RequestSigner.signGet(signed).equals(call.query.get("gsn"))) {
			throw new Refusal("sign_error", "签名错误");
		}
	}

	private static Call read(HttpExchange exchange, String path) throws IOException {
		Call call = new Call();
		call.method = exchange.getRequestMethod();
		call.path = path;
		call.authorization = exchange.getRequestHeaders().getFirst("Authorization");
		parseForm(exchange.getRequestURI().getRawQuery(), call.query);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, "UTF-8");
		call.rawBody = text;
		if (text.startsWith("--")) {
			parseMultipart(body, call);
		} else if (contentType.startsWith("application/json") && !text.isEmpty()) {
			Object json = JSON.parse(text);
			if (json instanceof JSONObject) {
				call.body = (JSONObject) json;
			}
		} else {
			Map<String, String> form = new HashMap<String, String>();
			parseForm(text, form);
			call.body.putAll(form);
		}
		return call;
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: text parts go into the body, file parts into files. */
	private static void parseMultipart(byte[] body, Call call) throws IOException {
		String latin = new String(body, "ISO-8859-1");
		String boundary = latin.substring(0, latin.indexOf("\r\n"));
		int at = 0;
		while (true) {
			int start = latin.indexOf(boundary, at);
			if (start < 0 || latin.startsWith("--", start + boundary.length())) {
				break;
			}
			int headerEnd = latin.indexOf("\r\n\r\n", start);
			int next = latin.indexOf("\r\n" + boundary, headerEnd);
			String headers = latin.substring(start, headerEnd);
			String name = between(headers, "name=\"", "\"");
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
			if (headers.contains("filename=\"")) {
				call.files.put(name, content);
			} else {
				call.body.put(name, new String(content, "UTF-8"));
			}
			at = next + 2;
		}
	}

	private static String between(String text, String from, String to) {
		int start = text.indexOf(from) + from.length();
		return text.substring(start, text.indexOf(to, start));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
