/*
 * Part of the stand-in SDK server (see SdkServer): the account centre's binding and recovery routes
 * (phone, email, password and account recovery) and their state. It sends no SMS and no mail: a
 * phone code or a mail is written to the server's log, the place a person would read it.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Registers the account-centre routes in the shared server.routes map when it is built, so a
 * handler only runs once serve finds its "METHOD path". Three maps hold proof between calls.
 * sendPhoneCode stores a six-digit code per "areaCode phone", and bindPhone, resetPwdVerifyByPhone
 * and phone-type getHistoryLoginUserByBind need that code and use it up. getVerificationCode
 * stores a four-digit captcha under every device key of the call, and getUserBindContact clears
 * those keys once the code matches and the user exists. resetPwdVerifyByPhone or resetPwdByEmail
 * issue a check key that resetPwd needs and removes. getHistoryLoginUser reads the device logins
 * that the server's login route records. A refusal becomes the server's error envelope.
 */
public final class AccountCentre {

	/** Accounts per page of getHistoryLoginUser when the call asks for no limit. */
	static final int PAGE_SIZE = 10;

	/** The areas getPhoneAreaCodes lists: Chinese name, code, first pinyin letter of the name. */
	private static final String[][] AREAS = {
			{"中国", "86", "Z"}, {"中国香港", "852", "Z"}, {"中国澳门", "853", "Z"}, {"中国台湾", "886", "Z"},
			{"美国", "1", "M"}, {"加拿大", "1", "J"}, {"俄罗斯", "7", "E"}, {"法国", "33", "F"},
			{"英国", "44", "Y"}, {"德国", "49", "D"}, {"马来西亚", "60", "M"}, {"澳大利亚", "61", "A"},
			{"新加坡", "65", "X"}, {"泰国", "66", "T"}, {"日本", "81", "R"}, {"韩国", "82", "H"}};

	/** 3x5 pixel digits for the captcha image, rows top to bottom. */
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111"};

	private final SdkServer server;
	private final SecureRandom random = new SecureRandom();
	/** "areaCode phone" to the last code sent there */
	private final Map<String, String> phoneCodes = new HashMap<String, String>();
	/** device key ("keyType:key") to the code of the last captcha image served to it */
	private final Map<String, String> captchas = new HashMap<String, String>();
	/** user id to the key that lets resetPwd set a new password */
	private final Map<Integer, String> checkKeys = new HashMap<Integer, String>();
	/** The code of the last captcha image served, the text a player reads off it. */
	public volatile String lastCaptcha;

	AccountCentre(final SdkServer server) {
		this.server = server;
		server.routes.put("GET user/v1/usercenter/getPhoneAreaCodes", call -> {
			List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
			for (String[] area : AREAS) {
				areas.add(SdkServer.map("areaName", area[0], "areaCode", area[1], "nameIndex", area[2]));
			}
			return SdkServer.map("version", "1", "defaultAreaCode", "86", "phoneAreaCodes", areas);
		});
		server.routes.put("POST user/v1/usercenter/sendPhoneCode", call -> {
			String area = call.body.getString("phoneAreaCode");
			String phone = call.body.getString("phone");
			if (SdkServer.text(phone).isEmpty()) {
				throw new SdkServer.Refusal("10101", "手机号不能为空");
			}
			String code = digits(6);
			phoneCodes.put(area + " " + phone, code);
			server.log("SMS to +" + area + " " + phone + ": 您的验证码是 " + code);
			return success();
		});
		server.routes.put("POST user/v1/usercenter/bindPhone", call -> {
			SdkServer.User user = server.current(call);
			String area = call.body.getString("phoneAreaCode");
			String phone = call.body.getString("phone");
			if ("1".equals(call.body.getString("type"))) {
				if (!phone.equals(user.phone) || !area.equals(user.phoneAreaCode)) {
					throw new SdkServer.Refusal("10103", "该手机号未绑定此帐号");
				}
				checkPhoneCode(area, phone, call.body.getString("code"));
				user.phoneAreaCode = "";
				user.phone = "";
			} else {
				checkPhoneCode(area, phone, call.body.getString("code"));
				user.phoneAreaCode = area;
				user.phone = phone;
			}
			return success();
		});
		server.routes.put("POST user/v1/usercenter/sendEmail", call -> {
			SdkServer.User user = server.current(call);
			String email = call.body.getString("email");
			if ("1".equals(call.body.getString("type"))) {
				if (!email.equals(user.email)) {
					throw new SdkServer.Refusal("10104", "该邮箱未绑定此帐号");
				}
				server.log("Mail to " + email + ": 您正在更换帐号 " + user.userName + " 绑定的邮箱，请回复此邮件确认");
			} else {
				user.email = email;
				server.log("Mail to " + email + ": 帐号 " + user.userName + " 已绑定此邮箱");
			}
			return success();
		});
		server.routes.put("GET user/v1/usercenter/getEmailLoginUrl", call -> {
			String email = SdkServer.text(call.query.get("email"));
			return SdkServer.map("emailLoginUrl", email.contains("@") ? "http://mail." + email.substring(email.indexOf('@') + 1) + "/" : "");
		});
		server.routes.put("POST user/v1/usercenter/getVerificationCode", call -> {
			List<String> keys = deviceKeys(call);
			if (keys.isEmpty()) {
				throw new SdkServer.Refusal("10105", "缺少设备标识");
			}
			String code = digits(4);
			for (String key : keys) {
				captchas.put(key, code);
			}
			lastCaptcha = code;
			return SdkServer.map("verificationCodeImage", Base64.getEncoder().encodeToString(png(code)));
		});
		server.routes.put("POST user/v1/usercenter/getUserBindContact", call -> {
			String code = call.body.getString("verificationCode");
			boolean right = false;
			for (String key : deviceKeys(call)) {
				right |= code != null && code.equals(captchas.get(key));
			}
			if (!right) {
				throw new SdkServer.Refusal("10106", "验证码错误");
			}
			SdkServer.User user = server.user(call.body.getString("userName"));
			if (user == null) {
				throw new SdkServer.Refusal("10107", "帐号不存在");
			}
			for (String key : deviceKeys(call)) {
				captchas.remove(key);
			}
			// 1 email, 2 phone, 3 both, 0 neither
			int type = (user.email.isEmpty() ? 0 : 1) + (user.phone.isEmpty() ? 0 : 2);
			return SdkServer.map("userId", user.userId, "bindContactType", type);
		});
		server.routes.put("POST user/v1/usercenter/resetPwdVerifyByPhone", call -> {
			SdkServer.User user = user(call.body.getIntValue("userId"));
			String area = call.body.getString("phoneAreaCode");
			String phone = call.body.getString("phone");
			if (!phone.equals(user.phone) || !area.equals(user.phoneAreaCode)) {
				throw new SdkServer.Refusal("10103", "该手机号未绑定此帐号");
			}
			checkPhoneCode(area, phone, call.body.getString("code"));
			String checkKey = Long.toHexString(random.nextLong());
			checkKeys.put(user.userId, checkKey);
			return SdkServer.map("isSuccess", 1, "checkKey", checkKey, "userId", user.userId);
		});
		server.routes.put("POST user/v1/usercenter/resetPwdByEmail", call -> {
			SdkServer.User user = user(call.body.getIntValue("userId"));
			String email = call.body.getString("email");
			if (user.email.isEmpty() || !user.email.equals(email)) {
				throw new SdkServer.Refusal("10104", "该邮箱未绑定此帐号");
			}
			String checkKey = Long.toHexString(random.nextLong());
			checkKeys.put(user.userId, checkKey);
			server.log("Mail to " + email + ": 重置帐号 " + user.userName + " 的密码，校验码 " + checkKey);
			return success();
		});
		server.routes.put("POST user/v1/usercenter/resetPwd", call -> {
			SdkServer.User user = user(call.body.getIntValue("userId"));
			String checkKey = call.body.getString("checkKey");
			if (checkKey == null || !checkKey.equals(checkKeys.get(user.userId))) {
				throw new SdkServer.Refusal("10108", "校验失败，请重新验证");
			}
			String password = SdkServer.text(call.body.getString("userPassword"));
			if (password.isEmpty() || !password.equals(call.body.getString("reUserPassword"))) {
				throw new SdkServer.Refusal("10109", "两次输入的密码不一致");
			}
			checkKeys.remove(user.userId);
			user.password = password;
			return success();
		});
		server.routes.put("POST user/v1/usercenter/getHistoryLoginUser", call -> {
			// every account that logged in with one of these keys, the latest first
			Set<Integer> ids = new LinkedHashSet<Integer>();
			for (String key : deviceKeys(call)) {
				List<Integer> logins = server.deviceLogins.get(key);
				for (int i = logins == null ? -1 : logins.size() - 1; i >= 0; i--) {
					ids.add(logins.get(i));
				}
			}
			List<Integer> all = new ArrayList<Integer>(ids);
			int start = Math.min(call.body.getIntValue("start"), all.size());
			int limit = call.body.getIntValue("limit") > 0 ? call.body.getIntValue("limit") : PAGE_SIZE;
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
			for (Integer id : all.subList(start, Math.min(start + limit, all.size()))) {
				page.add(historyUser(user(id)));
			}
			return SdkServer.map("historyLoginUser", page, "total", all.size());
		});
		server.routes.put("POST user/v1/usercenter/getHistoryLoginUserByBind", call -> {
			String email = SdkServer.text(call.body.getString("email"));
			String area = call.body.getString("phoneAreaCode");
			String phone = SdkServer.text(call.body.getString("phone"));
			boolean byPhone = "1".equals(call.body.getString("type"));
			if (byPhone) {
				checkPhoneCode(area, phone, call.body.getString("code"));
			}
			for (SdkServer.User user : server.usersByName.values()) {
				if (byPhone ? !phone.isEmpty() && phone.equals(user.phone) && area.equals(user.phoneAreaCode)
						: !email.isEmpty() && email.equals(user.email)) {
					return historyUser(user);
				}
			}
			throw new SdkServer.Refusal("10110", byPhone ? "该手机号未绑定帐号" : "该邮箱未绑定帐号");
		});
	}

	private static Map<String, Object> success() {
		return SdkServer.map("isSuccess", 1);
	}

	private Map<String, Object> historyUser(SdkServer.User user) {
		return SdkServer.map("userName", user.userName, "loginTime", user.loginTime);
	}

	private SdkServer.User user(int userId) {
		for (SdkServer.User user : server.usersByName.values()) {
			if (user.userId == userId) {
				return user;
			}
		}
		throw new SdkServer.Refusal("10107", "帐号不存在");
	}

	/** The code last sent to that phone must be the one given; it is used up. */
	private void checkPhoneCode(String area, String phone, String code) {
		String key = area + " " + phone;
		if (code == null || !code.equals(phoneCodes.get(key))) {
			throw new SdkServer.Refusal("10102", "验证码错误");
		}
		phoneCodes.remove(key);
	}

	/** The call's device keys, sent as "keys": [{"keyType", "key"}], as "keyType:key". */
	private static List<String> deviceKeys(SdkServer.Call call) {
		List<String> keys = new ArrayList<String>();
		JSONArray array = call.body.getJSONArray("keys");
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject key = array.getJSONObject(i);
			keys.add(key.getString("keyType") + ":" + key.getString("key"));
		}
		return keys;
	}

	private String digits(int count) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < count; i++) {
			code.append(random.nextInt(10));
		}
		return code.toString();
	}

	/** A PNG of the code's digits, dark on light, each pixel of the 3x5 font drawn 4x4. */
	private static byte[] png(String code) throws Exception {
		BufferedImage image = new BufferedImage(code.length() * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, 0xEEEEEE);
			}
		}
		for (int d = 0; d < code.length(); d++) {
			String glyph = DIGITS[code.charAt(d) - '0'];
			for (int bit = 0; bit < 15; bit++) {
				if (glyph.charAt(bit) == '1') {
					for (int p = 0; p < 16; p++) {
						image.setRGB(4 + d * 16 + bit % 3 * 4 + p % 4, 4 + bit / 3 * 4 + p / 4, 0x333333);
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
