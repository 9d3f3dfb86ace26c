package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * 后端替身：本机上的小 HTTP 服务，代替应用自己的后端（App.API_2 指向这里）。
 * 每个 "Controller/action" 的回复是 stubs/backend/data/Controller/action.json 里的 JSON 文本，
 * 其中的 {HOST} 在回复时换成本服务的地址。回复随请求而变时，旁边的 action@key=value[@key=value].json
 * 在请求参数都对得上时优先（例如 Member/authType@user_id=10002.json 只回复给账号 10002）。账号、验证码、支付状态这点状态只存在内存里。
 * GET /img/... 给一张单色占位 PNG；GET /<key> 从 OSS 替身的目录（系统属性 stub.oss.dir）读上传的文件。
 * 每个请求（路径和解码后的参数）写到日志文件（系统属性 backend.log，默认 target/backend.log）和标准输出。
 * 系统属性：backend.data 数据目录（默认 stubs/backend/data），backend.update=true 让 Public/getVersion 回复 201。
 */
public class BackendServer {

	private static final String OK = "200";

	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "backend");
		thread.setDaemon(true);
		return thread;
	});
	private final File mData;
	private final PrintWriter mLog;
	private final Random mRandom = new Random();
	private volatile boolean mPaid = false;

	/** 账号：手机号 -> 资料（uid, uname, passwd, tximg, token） */
	private final Map<String, Map<String, String>> mAccounts = new LinkedHashMap<>();
	/** 发出的验证码：手机号 -> 验证码 */
	private final Map<String, String> mCodes = new HashMap<>();
	private int mNextUid = 10003;

	private BackendServer(int port) throws IOException {
		mData = new File(System.getProperty("backend.data", "stubs/backend/data"));
		File log = new File(System.getProperty("backend.log", "target/backend.log"));
		if (log.getAbsoluteFile().getParentFile() != null) log.getAbsoluteFile().getParentFile().mkdirs();
		mLog = new PrintWriter(new FileWriter(log, StandardCharsets.UTF_8, true), true);
		Map<String, String> demo = new HashMap<>();
		demo.put("uid", "10001");
		demo.put("uname", "张伟");
		demo.put("passwd", "123456");
		demo.put("tximg", "{HOST}img/avatar_10001.png");
		demo.put("token", "token10001");
		demo.put("auth", "1");
		mAccounts.put("13800138000", demo);
		// 第二个账号：已通过认证的商家
		Map<String, String> merchant = new HashMap<>();
		merchant.put("uid", "10002");
		merchant.put("uname", "李娜");
		merchant.put("passwd", "123456");
		merchant.put("tximg", "{HOST}img/avatar_10002.png");
		merchant.put("token", "token10002");
		merchant.put("auth", "2");
		mAccounts.put("13900139000", merchant);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port);
		server.mServer.start();
		server.log("后端替身已启动: " + server.host());
		return server;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
		mLog.close();
	}

	/** 只给测试用：让支付类接口回复已支付。 */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	/** 最近一次发给这个手机号的验证码（测试读它来注册），没有则为 null。 */
	public synchronized String verifyCode(String phone) {
		return mCodes.get(phone);
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}

	private String host() {
		return "http://127.0.0.1:" + port() + "/";
	}

	private synchronized void log(String line) {
		System.out.println("[backend] " + line);
		mLog.println(line);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			parseBody(body, params);
			log(exchange.getRequestMethod() + " " + path + " " + params);
			if ("GET".equals(exchange.getRequestMethod())) {
				image(exchange, URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8));
			} else {
				String reply = reply(path.substring(1), params).replace("{HOST}", host());
				send(exchange, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, "text/plain", new byte[0]);
		}
	}

	private void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// 会话 cookie：应用记下第一个 Set-Cookie，之后随每个请求带回
		exchange.getResponseHeaders().set("Set-Cookie", "PHPSESSID=" + Integer.toHexString(System.identityHashCode(this)) + "; path=/");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// ---------- 接口回复 ----------

	private String reply(String action, Map<String, String> p) throws IOException {
		switch (action) {
		case "Public/sendVerify": return sendVerify(p);
		case "Publicsec/saveDescUsersRegInfos": return register(p);
		case "Public/doLogin": return login(p);
		case "Public/forgetPwd": return forgetPwd(p);
		case "User/modifyPasswd": return modifyPasswd(p);
		case "User/modifyPhone": return modifyPhone(p);
		case "Public/getVersion":
			return data(Boolean.getBoolean("backend.update") ? "Public/getVersion_201" : action, p);
		case "Infosnew/payAddOrderByMethod":
		case "Infosnew/choosePayMethod":
		case "Talk/choosePayMethod":
			// 余额支付（payway 1）：默认未支付，只有测试能 setPaid(true)；支付宝、微信（payway 2、3）、充值与保证金
			// 只生成订单，由计费替身回答未支付
			if (!mPaid && "1".equals(p.get("payway"))) return reply("1020", "余额不足，支付未完成");
			return data(action, p);
		default:
			return data(action, p);
		}
	}

	private String data(String action, Map<String, String> p) throws IOException {
		File file = new File(mData, action + ".json");
		File[] variants = file.getParentFile().listFiles((dir, name) -> name.startsWith(file.getName().replace(".json", "@")));
		for (File variant : variants == null ? new File[0] : variants) {
			boolean match = true;
			for (String pair : variant.getName().replaceAll("\\.json$", "").split("@")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && !pair.substring(eq + 1).equals(p.get(pair.substring(0, eq)))) match = false;
			}
			if (match) return new String(Files.readAllBytes(variant.toPath()), StandardCharsets.UTF_8);
		}
		if (file.isFile()) return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		log("无数据文件，回复通用成功: " + action);
		return "{\"code\":\"200\",\"msg\":\"\",\"result\":{}}";
	}

	private static String reply(String code, String msg) {
		return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"result\":{}}";
	}

	private synchronized String sendVerify(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (!phone.matches("1\\d{10}")) return reply("1006", "请输入正确的手机号");
		if ("0".equals(p.get("state")) && mAccounts.containsKey(phone)) return reply("1001", "该手机号已注册");
		// 应用只收 4 位验证码
		String code = String.valueOf(1000 + mRandom.nextInt(9000));
		mCodes.put(phone, code);
		log("验证码 " + phone + ": " + code);
		return reply(OK, "验证码已发送");
	}

	private synchronized boolean codeOk(Map<String, String> p, String phone) {
		String code = mCodes.get(phone);
		return code != null && code.equals(p.get("code"));
	}

	private synchronized String register(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (mAccounts.containsKey(phone)) return reply("1001", "该手机号已注册");
		if (!codeOk(p, phone)) return reply("1004", "验证码错误");
		mCodes.remove(phone);
		Map<String, String> account = new HashMap<>();
		String uid = String.valueOf(mNextUid++);
		account.put("uid", uid);
		account.put("uname", p.getOrDefault("name", "新用户"));
		account.put("passwd", p.getOrDefault("passwd", ""));
		account.put("tximg", p.containsKey("tximg") ? "{HOST}" + p.get("tximg") : "{HOST}img/avatar_" + uid + ".png");
		account.put("token", "token" + uid);
		account.put("auth", "1");
		mAccounts.put(phone, account);
		return "{\"code\":\"200\",\"msg\":\"注册成功\",\"result\":" + userResult(account, ",\"reg_hb\":\"1\",\"money\":\"8.88\"") + "}";
	}

	private synchronized String login(Map<String, String> p) {
		Map<String, String> account = mAccounts.get(p.getOrDefault("phone", ""));
		if (account == null) return reply("1002", "该手机号未注册");
		if (!account.get("passwd").equals(p.get("passwd"))) return reply("1003", "密码错误");
		return "{\"code\":\"200\",\"msg\":\"登录成功\",\"result\":" + userResult(account, "") + "}";
	}

	private static String userResult(Map<String, String> a, String extra) {
		return "{\"uid\":\"" + a.get("uid") + "\",\"uname\":\"" + a.get("uname") + "\",\"tximg\":\"" + a.get("tximg")
				+ "\",\"auth\":\"" + a.get("auth") + "\",\"is_admin\":\"0\",\"is_update\":\"0\",\"is_pay\":\"0\",\"token\":\""
				+ a.get("token") + "\",\"rong\":\"rong" + a.get("uid") + "\"" + extra + "}";
	}

	private synchronized String forgetPwd(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		Map<String, String> account = mAccounts.get(phone);
		if (account == null) return reply("1002", "该手机号未注册");
		if (!codeOk(p, phone)) return reply("1004", "验证码错误");
		mCodes.remove(phone);
		account.put("passwd", p.getOrDefault("passwd", ""));
		return reply(OK, "密码已重置");
	}

	/** 当前用户：参数里哪个值等于某账号的 token，就是那个账号。 */
	private Map.Entry<String, Map<String, String>> user(Map<String, String> p) {
		for (Map.Entry<String, Map<String, String>> e : mAccounts.entrySet())
			if (p.containsValue(e.getValue().get("token"))) return e;
		return null;
	}

	private synchronized String modifyPasswd(Map<String, String> p) {
		Map.Entry<String, Map<String, String>> user = user(p);
		if (user == null) return reply("1010", "登录已失效，请重新登录");
		if (!user.getValue().get("passwd").equals(p.get("oldpwd"))) return reply("1003", "原密码错误");
		user.getValue().put("passwd", p.getOrDefault("newpwd", ""));
		return reply(OK, "密码修改成功");
	}

	private synchronized String modifyPhone(Map<String, String> p) {
		Map.Entry<String, Map<String, String>> user = user(p);
		String phone = p.getOrDefault("phone", "");
		if (user == null) return reply("1010", "登录已失效，请重新登录");
		if (mAccounts.containsKey(phone)) return reply("1001", "该手机号已注册");
		if (!codeOk(p, phone)) return reply("1004", "验证码错误");
		mCodes.remove(phone);
		mAccounts.put(phone, mAccounts.remove(user.getKey()));
		return reply(OK, "手机号修改成功");
	}

	// ---------- 图片 ----------

	private void image(HttpExchange exchange, String key) throws IOException {
		int at = key.indexOf('@');
		if (at >= 0) key = key.substring(0, at);// 去掉图片处理后缀，如 @2o_0l_120w_80q
		String oss = System.getProperty("stub.oss.dir");
		if (oss != null && !key.isEmpty()) {
			File file = new File(oss, key);
			if (file.isFile()) {
				send(exchange, "image/" + (key.endsWith(".png") ? "png" : "jpeg"), Files.readAllBytes(file.toPath()));
				return;
			}
		}
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 120; y++) img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(exchange, "image/png", out.toByteArray());
	}

	// ---------- 参数 ----------

	private static void parseForm(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value);
			if (value.trim().startsWith("{")) parseBody(value, params);
		}
	}

	/** 请求体可以是表单（key=value&...，值里的 JSON 对象也展开）或一个 JSON 对象。 */
	private static void parseBody(String body, Map<String, String> params) {
		String text = body.trim();
		if (text.isEmpty()) return;
		if (text.startsWith("{")) {
			try {
				Object value = new Json(text).value();
				if (value instanceof Map) flatten((Map<?, ?>) value, params);
			} catch (RuntimeException e) {
				params.put("(body)", text);
			}
		} else if (text.contains("=")) {
			parseForm(text, params);
		} else {
			params.put("(body)", text);
		}
	}

	private static void flatten(Map<?, ?> map, Map<String, String> params) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (e.getValue() instanceof Map) flatten((Map<?, ?>) e.getValue(), params);
			else params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
	}

	/** 极简 JSON 读取，只用来把请求参数读成 Map/List/String。 */
	private static final class Json {
		private final String s;
		private int i = 0;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') { i++; return map; }
				while (true) {
					skip();
					String key = string();
					skip();
					i++;// ':'
					map.put(key, value());
					skip();
					if (s.charAt(i++) == '}') return map;
				}
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') { i++; return list; }
				while (true) {
					list.add(value());
					skip();
					if (s.charAt(i++) == ']') return list;
				}
			}
			if (c == '"') return string();
			int start = i;
			while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
			return s.substring(start, i);
		}

		private String string() {
			StringBuilder b = new StringBuilder();
			i++;
			while (s.charAt(i) != '"') {
				char c = s.charAt(i++);
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; continue;
					case 'n': b.append('\n'); continue;
					case 't': b.append('\t'); continue;
					case 'r': b.append('\r'); continue;
					case 'b': b.append('\b'); continue;
					case 'f': b.append('\f'); continue;
					default: b.append(c); continue;
					}
				}
				b.append(c);
			}
			i++;
			return b.toString();
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}
}
