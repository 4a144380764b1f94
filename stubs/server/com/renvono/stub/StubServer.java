/*
 * Stand-in for the servers the app calls, which can't be had here: the reg server (a sign-in
 * service), the mall, the recharge server (a payment service: it pays no card but the ones a test
 * itself adds), the about, password and balance services and the store's api. One HTTP server on a
 * loopback port answers all their paths from accounts kept in memory.
 */
package com.renvono.stub;

import com.renvono.tang.set.MD5;
import com.renvono.tang.set.Misc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** the salts the app signs with, as its code names them */
	static final String REG_SALT = "SIGN_KEY_PLACEHOLDER", PAY_SALT = "SIGN_SALT_PLACEHOLDER", MOB_SALT = "YOUR_SIGN_KEY";
	public static final String ABOUT = "网络电话：注册即用，充值卡充值，余额与套餐随时查询。";
	/** the store's "more" items: url (a number is dialled), title, icon colour */
	static final String[][] MORE = { { "10086", "客服热线", "FF1E88E5" }, { "http://news.example/", "资讯", "FFE53935" } };

	public static class Account {
		public final String phone, pwd, tju;
		public final int uid;
		public int balance;
		final String validate = LocalDate.now().plusYears(1).toString(), packageEnd = LocalDate.now().plusMonths(1).toString();

		Account(String phone, String pwd, String tju, int uid) {
			this.phone = phone;
			this.pwd = pwd;
			this.tju = tju;
			this.uid = uid;
		}
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<>();
	/** card number: {password, amount}, or null once it is used */
	private final Map<String, String[]> cards = new HashMap<>();
	/** the mall's users: phone and referrer */
	public final Map<String, String> mall = new HashMap<>();
	public int requests;

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A test's own recharge card, which the payment stand-in then takes once. */
	public synchronized void addCard(String number, String password, int amount) {
		cards.put(number, new String[] { password, "" + amount });
	}

	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		requests++;
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&"
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		String path = ex.getRequestURI().getPath();
		byte[] body;
		try {
			body = path.startsWith("/icons/") ? icon(path) : answer(path, p, ex.getRequestHeaders().getFirst("Host"));
		} catch (JSONException | RuntimeException e) {
			body = null;
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private byte[] answer(String path, Map<String, String> p, String host) throws JSONException {
		JSONObject o;
		switch (path) {
		case "/reg":
			o = reg(p);
			break;
		case "/index.php":
			o = "autoreg".equals(p.get("m")) ? new JSONObject().put("error", mall.containsKey(p.get("u")) ? 1 : 0) : null;
			mall.putIfAbsent(p.get("u"), p.get("tju"));
			break;
		case "/recharge/service/easypay.php":
			o = result(pay(p));
			break;
		case "/abusapi.php":
			boolean about = signed(p.get("phone"), MOB_SALT, p.get("code"));
			o = new JSONObject().put("err_code", about ? 0 : 1).put("data", about ? ABOUT : "code error");
			break;
		case "/find_password":
			Account a = accounts.get(p.get("phone"));
			o = !signed(p.get("phone"), MOB_SALT, p.get("sign")) ? result(-6)
					: a == null ? result(-3) : result(0).put("pwd", Misc.cryptDataByPwd(a.pwd));
			break;
		case "/search_balance":
			o = balance(p);
			break;
		case "/moreapi.php":
			JSONArray data = new JSONArray();
			boolean more = signed(p.get("uid"), REG_SALT, p.get("code"));
			for (int i = 0; more && i < MORE.length; i++) {
				data.put(new JSONObject().put("url", MORE[i][0]).put("title", MORE[i][1])
						.put("icon", "http://" + host + "/icons/" + i + ".png"));
			}
			o = new JSONObject().put("err_code", more ? 0 : 1).put("data", data);
			break;
		default:
			o = null;
		}
		return o == null ? null : o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject reg(Map<String, String> p) throws JSONException {
		String phone = p.get("phone"), pwd = Misc.cryptDataByPwd(p.get("pwd"));
		if (!signed(phone, REG_SALT, p.get("sign"))) {
			return result(-6);
		}
		if (phone == null || !phone.matches("\\d{11}") || pwd == null) {
			return result(-3);
		}
		Account a = accounts.get(phone);
		if (a == null) {
			a = new Account(phone, pwd, p.get("tju"), 10001 + accounts.size());
			accounts.put(phone, a);
		} else if (!pwd.equals(a.pwd) && !pwd.equals(MD5.toMD5(a.pwd))) {
			return result(-2);
		}
		return result(0).put("uid", a.uid);
	}

	private int pay(Map<String, String> p) {
		String number = p.get("cardno");
		if (!signed(p.get("uid"), PAY_SALT, p.get("sign"))) {
			return -6;
		}
		Account a = byUid(p.get("uid"));
		if (a == null) {
			return -3;
		}
		if (!cards.containsKey(number)) {
			return 3;
		}
		String[] card = cards.get(number);
		if (card == null) {
			return -2;
		}
		if (!card[0].equals(p.get("cardpwd"))) {
			return -9;
		}
		cards.put(number, null);
		a.balance += Integer.parseInt(card[1]);
		return 0;
	}

	private JSONObject balance(Map<String, String> p) throws JSONException {
		if (!signed(p.get("uid"), MOB_SALT, p.get("sign"))) {
			return result(-6);
		}
		Account a = byUid(p.get("uid"));
		if (a == null) {
			return result(-3);
		}
		if (!a.pwd.equals(Misc.cryptDataByPwd(p.get("pwd")))) {
			return result(-2);
		}
		return result(0).put("balance", a.balance + ".00").put("validate", a.validate)
				.put("exp_time", a.packageEnd).put("month_left_time", 60);
	}

	private Account byUid(String uid) {
		for (Account a : accounts.values()) {
			if (String.valueOf(a.uid).equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private static boolean signed(String value, String salt, String sign) {
		return MD5.toMD5(value + salt).equals(sign);
	}

	private static JSONObject result(int code) throws JSONException {
		return new JSONObject().put("result", code);
	}

	private static byte[] icon(String path) throws IOException {
		int color = (int) Long.parseLong(MORE[Integer.parseInt(path.replaceAll("\\D", ""))][2], 16);
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		int[] pixels = new int[40 * 40];
		Arrays.fill(pixels, color);
		image.setRGB(0, 0, 40, 40, pixels, 0, 40);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
