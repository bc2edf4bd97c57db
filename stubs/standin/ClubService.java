/*
 * Part of the stand-in SDK server (see SdkServer): profile edits (nickname, head image) and the
 * club service (game circle, gifts), with their state. A head image is kept as uploaded and served
 * back at image/<name>; a gift hands each user one key of its own, the surplus going down with
 * every new key.
 */
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Construction puts the profile and club routes into the server's shared route table, so this
 * object has to be built by SdkServer, which passes itself in; circles, gifts and claims then live
 * only in this object's lists and maps. Circles, posts, gifts, claims and head image names all
 * draw numbers from one counter, nextId, so no two of them share an id. Route handlers run under
 * the server's lock in serve(), while the add methods and saveImage lock this object. The gift
 * list and the gift record both go through page(), which turns the start and limit query values
 * into a copy of the list cut to its size. Each new gift key is twelve characters, drawn one at a
 * time from a fixed letter string by SecureRandom.
 */
public final class ClubService {

	/** Items per page of a list when the call asks for no limit ("0"). */
	static final int PAGE_SIZE = 10;

	/** A game's circle (club): its members and posts. */
	public static final class Circle {
		public int id;
		public String gameId;
		public String name;
		public String intro = "";
		public String icon;
		public final Set<Integer> members = new LinkedHashSet<Integer>();
		/** post titles by post id, oldest first */
		public final Map<Integer, String> posts = new LinkedHashMap<Integer, String>();
	}

	/** A gift of a game, with a number of keys to hand out. */
	public static final class Gift {
		public int id;
		public String gameId;
		public String name;
		public String intro = "";
		public String icon;
		public List<String> contents = new ArrayList<String>();
		public int total;
		/** the key each user was given, by user id */
		public final Map<Integer, String> keys = new LinkedHashMap<Integer, String>();
	}

	/** One key a user was given. */
	static final class Claim {
		int id;
		Gift gift;
		String key;
		String time;
	}

	public final List<Circle> circles = new ArrayList<Circle>();
	public final List<Gift> gifts = new ArrayList<Gift>();
	/** each user's claims, newest first */
	private final Map<Integer, List<Claim>> claims = new HashMap<Integer, List<Claim>>();
	/** uploaded images by name */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int nextId = 1;
	private final SecureRandom random = new SecureRandom();

	private final SdkServer server;

	ClubService(SdkServer server) {
		this.server = server;
		addProfileRoutes();
		addClubRoutes();
	}

	public synchronized Circle addCircle(String gameId, String name, String intro) {
		Circle circle = new Circle();
		circle.id = nextId++;
		circle.gameId = gameId;
		circle.name = name;
		circle.intro = intro;
		circle.icon = server.url("image") + "circle" + circle.id + ".png";
		circles.add(circle);
		return circle;
	}

	public synchronized void addPost(Circle circle, String title) {
		circle.posts.put(nextId++, title);
	}

	public synchronized Gift addGift(String gameId, String name, int total, String... contents) {
		Gift gift = new Gift();
		gift.id = nextId++;
		gift.gameId = gameId;
		gift.name = name;
		gift.total = total;
		gift.icon = server.url("image") + "gift" + gift.id + ".png";
		Collections.addAll(gift.contents, contents);
		gifts.add(gift);
		return gift;
	}

	private void addProfileRoutes() {
		server.routes.put("POST user/v1/usercenter/modifyUserInfo", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				SdkServer.User user = server.current(call);
				if (call.body.containsKey("nickname")) {
					user.nickname = call.body.getString("nickname");
				}
				if (call.body.containsKey("headimageUrl")) {
					user.headimageUrl = call.body.getString("headimageUrl");
				}
				return SdkServer.map("isSuccess", 1);
			}
		});
		server.routes.put("POST user/v1/usercenter/saveHeadimage", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				SdkServer.User user = server.current(call);
				byte[] image = call.files.get("h");
				if (image == null || image.length == 0) {
					throw new SdkServer.Refusal("10020", "请选择头像");
				}
				String name = "head" + user.userId + "-" + (nextId++) + ".png";
				saveImage(name, image);
				return SdkServer.map("headimageUrl", server.url("image") + name);
			}
		});
	}

	/** Keeps an image and serves it at image/<name>. */
	synchronized void saveImage(String name, final byte[] image) {
		images.put(name, image);
		server.routes.put("GET image/" + name, new SdkServer.Route() {
			public Object handle(SdkServer.Call call) throws Exception {
				// Answer holds text, which serve() writes as UTF-8: bytes over 0x7f do not go out as kept
				return new SdkServer.Answer(200, image, "image/png");
			}
		});
	}

	private void addClubRoutes() {
		server.routes.put("GET club/gameSDK/getClubInfo", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				Circle circle = circleOf(call.query.get("gameId"));
				if (circle == null) {
					throw new SdkServer.Refusal("20001", "该游戏还没有圈子");
				}
				List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
				for (Map.Entry<Integer, String> post : circle.posts.entrySet()) {
					posts.add(0, SdkServer.map("postId", String.valueOf(post.getKey()), "postName", post.getValue()));
				}
				List<Circle> others = new ArrayList<Circle>(circles);
				others.remove(circle);
				Collections.sort(others, new Comparator<Circle>() {
					public int compare(Circle a, Circle b) {
						return b.members.size() - a.members.size();
					}
				});
				List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
				for (Circle other : others) {
					hot.add(SdkServer.map("id", String.valueOf(other.id), "icon", other.icon, "name", other.name,
							"intro", other.intro, "vitalityString", String.valueOf(other.members.size())));
				}
				return SdkServer.map("clubId", String.valueOf(circle.id), "clubName", circle.name,
						"clubTotalMembers", String.valueOf(circle.members.size()), "clubPosts", posts, "hotClubItems", hot);
			}
		});
		server.routes.put("GET club/gameSDK/getGiftCenter", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Gift gift : gifts) {
					if (gift.gameId.equals(call.query.get("gameId"))) {
						int surplus = (gift.total - gift.keys.size()) * 100 / gift.total;
						list.add(SdkServer.map("giftId", String.valueOf(gift.id), "giftName", gift.name,
								"giftSurplus", String.valueOf(surplus), "giftContent", gift.contents));
					}
				}
				return page(list, call);
			}
		});
		server.routes.put("GET club/gameSDK/getGiftRecord", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				SdkServer.User user = server.current(call);
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				List<Claim> mine = claims.get(user.userId);
				for (Claim claim : mine == null ? new ArrayList<Claim>() : mine) {
					if (claim.gift.gameId.equals(call.query.get("gameId"))) {
						list.add(SdkServer.map("id", String.valueOf(claim.id), "giftId", String.valueOf(claim.gift.id),
								"name", claim.gift.name, "giftIntro", claim.gift.intro, "icon", claim.gift.icon,
								"getTime", claim.time, "secretKey", claim.key, "giftContent", claim.gift.contents));
					}
				}
				return page(list, call);
			}
		});
		server.routes.put("GET club/gameSDK/GetGiftKey", new SdkServer.Route() {
			public Object handle(SdkServer.Call call) {
				SdkServer.User user = server.current(call);
				Gift gift = null;
				for (Gift each : gifts) {
					if (String.valueOf(each.id).equals(call.query.get("giftId"))) {
						gift = each;
					}
				}
				if (gift == null) {
					throw new SdkServer.Refusal("20002", "礼包不存在");
				}
				String key = gift.keys.get(user.userId);
				if (key == null) {
					if (gift.keys.size() >= gift.total) {
						return SdkServer.map("secretKey", "", "message", "礼包已领完");
					}
					key = newKey();
					gift.keys.put(user.userId, key);
					Claim claim = new Claim();
					claim.id = nextId++;
					claim.gift = gift;
					claim.key = key;
					claim.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
					List<Claim> mine = claims.get(user.userId);
					if (mine == null) {
						mine = new ArrayList<Claim>();
						claims.put(user.userId, mine);
					}
					mine.add(0, claim);
				}
				return SdkServer.map("secretKey", key, "message", "");
			}
		});
	}

	private Circle circleOf(String gameId) {
		for (Circle circle : circles) {
			if (circle.gameId.equals(gameId)) {
				return circle;
			}
		}
		return null;
	}

	/** The part of the list from start, limit items ("0": PAGE_SIZE). */
	private static List<Map<String, Object>> page(List<Map<String, Object>> list, SdkServer.Call call) {
		String from = call.query.get("start");
		String count = call.query.get("limit");
		int start = from == null ? 0 : Math.max(0, Integer.parseInt(from));
		int limit = count == null || Integer.parseInt(count) <= 0 ? PAGE_SIZE : Integer.parseInt(count);
		return new ArrayList<Map<String, Object>>(list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size())));
	}

	private String newKey() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			key.append(letters.charAt(random.nextInt(letters.length())));
		}
		return key.toString();
	}
}
