// Stand-in for the app's own servers (accounts, forum, cloud copies, stat pixel, pages, map lookups),
// used by the tests and the start command. Everything lives in memory and is lost on exit.
// Run: java stubs/server/StubBackend.java <keystore.p12> <password> <seedfile>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {

	static final int OPERATOR_UID = 1000;
	static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
	static final int HOT_PRAISES = 3;

	// Account errors
	static final int ERR_BAD_PARAM = 20001;
	static final int ERR_BAD_PASSWORD_VALUE = 20002;
	static final int ERR_WRONG_PASSWORD = 20003;
	static final int ERR_PARTNER_TOKEN = 20004;
	static final int ERR_PHONE_TAKEN = 20005;
	static final int ERR_WRONG_CODE = 20006;
	static final int ERR_CODE_EXPIRED = 20007;
	static final int ERR_PHONE_UNKNOWN = 20008;
	// Forum errors
	static final int ERR_NO_LOGIN = 87513;
	static final int ERR_POST_GONE = 87514;
	static final int ERR_EMPTY_BODY = 87515;
	static final int ERR_COMMENT_GONE = 87516;
	static final int ERR_NOT_OWNER = 87517;

	static final Object LOCK = new Object();
	static final SecureRandom RANDOM = new SecureRandom();

	static class Account {
		int uid;
		String phone;
		String password;
		String nickname;
		long notificationTime;
	}

	static class Code {
		String id, phone, code, type;
		long expiresAt;
		boolean used;
	}

	static class Post {
		int id, uid, type;
		String body, city = "", buttonName = "";
		long createMs, deleteMs;
		boolean deleted, recommend;
		List<String> images = new ArrayList<>();
		Set<Integer> praisers = new LinkedHashSet<>();
		List<Comment> comments = new ArrayList<>();
	}

	static class Comment {
		int id, uid;
		Post post;
		Comment replyTo;
		String body;
		long createMs, deleteMs;
		boolean deleted;
		Set<Integer> praisers = new LinkedHashSet<>();
	}

	static class Msg {
		long id;
		int toUid, fromUid, type;
		Post post;
		Comment comment;
		long createMs;
	}

	static class CloudCopy {
		String data;
		long modifyTime;
	}

	static class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		Map<String, String> headers = new LinkedHashMap<>();
	}

	static final Map<Integer, Account> accounts = new HashMap<>();
	static final Map<String, Account> accountsByPhone = new HashMap<>();
	static final Map<String, Account> accountsByPartner = new HashMap<>();
	// Partners whose sign-in the tests have the backend refuse, as if the partner rejected the token.
	static final Set<String> refusedPartners = new LinkedHashSet<>();
	static final Map<String, Integer> tokens = new HashMap<>();
	static final Map<String, Code> codes = new HashMap<>();
	static final Map<String, Code> lastCodeByPhone = new HashMap<>();
	static final Map<Integer, Post> posts = new LinkedHashMap<>();
	static final List<Msg> messages = new ArrayList<>();
	static final List<Map<String, Object>> reports = new ArrayList<>();
	static final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
	static final Map<String, CloudCopy> cloud = new HashMap<>();
	static final Map<String, Map<String, Object>> lastRequests = new HashMap<>();
	static int nextUid = OPERATOR_UID + 1;
	// Posts and comments share one id sequence: the app reports a post by sending its postId as commentId.
	static int nextItemId = 1;
	static long nextMsgId = 1;

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java StubBackend.java <keystore.p12> <password> <seedfile>");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		loadSeed(args[2]);

		char[] password = args[1].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpHandler handler = StubBackend::handle;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", handler);
		https.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
		System.out.println("STUB BACKEND READY");
		System.out.flush();
	}

	static void loadSeed(String file) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		Account op = new Account();
		op.uid = OPERATOR_UID;
		op.nickname = "编辑部";
		accounts.put(op.uid, op);
		List<String[]> rows = new ArrayList<>();
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			rows.add(line.split("\t", -1));
		}
		long now = System.currentTimeMillis();
		// The first line of the file ends up newest; seeds sit an hour apart in the past.
		for (int i = 0; i < rows.size(); i++) {
			String[] f = rows.get(i);
			Post p = new Post();
			p.id = nextItemId++;
			p.uid = OPERATOR_UID;
			p.type = Integer.parseInt(f[0].trim());
			p.body = f.length > 1 ? f[1].trim() : "";
			if (f.length > 2) {
				for (String colour : f[2].split(",")) {
					if (!colour.isBlank()) {
						p.images.add("http://api.forum-app.example/stub/img/" + colour.trim() + ".png");
					}
				}
			}
			p.buttonName = f.length > 3 ? f[3].trim() : "";
			p.recommend = p.type == 1;
			p.createMs = now - (i + 1) * 3600_000L;
			posts.put(p.id, p);
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String rawQuery = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> query = parseForm(rawQuery);
			Map<String, String> form = parseForm(body);
			Map<String, String> p = new HashMap<>(query);
			p.putAll(form);
			synchronized (LOCK) {
				if (!path.startsWith("/stub/")) {
					Map<String, Object> rec = new LinkedHashMap<>();
					rec.put("method", ex.getRequestMethod());
					rec.put("path", path);
					rec.put("query", query);
					rec.put("rawQuery", rawQuery);
					rec.put("form", form);
					rec.put("userAgent", ex.getRequestHeaders().getFirst("User-Agent"));
					rec.put("cookie", ex.getRequestHeaders().getFirst("Cookie"));
					rec.put("secure", ex instanceof HttpsExchange);
					lastRequests.put(path, rec);
				}
				reply = route(path, p);
			}
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> "
					+ reply.status);
		} catch (Exception e) {
			e.printStackTrace();
			reply = text(500, "internal error: " + e);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			for (Map.Entry<String, String> h : reply.headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				ex.getResponseBody().write(reply.body);
			}
		} finally {
			ex.close();
		}
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> out = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return out;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				// The first value wins: AdHttpUtils appends its own fields after the caller's.
				out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				out.putIfAbsent(k, v);
			}
		}
		return out;
	}

	static final Set<String> NEEDS_LOGIN = Set.of("/lightforum/get_post_by_auth", "/lightforum/v2/create_post",
			"/lightforum/v2/create_praise", "/lightforum/delete_praise", "/lightforum/v2/create_comment",
			"/lightforum/report_message", "/lightforum/delete_post", "/lightforum/delete_comment",
			"/lightforum/v2/get_message_count", "/lightforum/v2/get_message_line", "/lightforum/update_notification_time",
			"/lightforum/regist_device", "/cloud/sync");

	static Reply route(String path, Map<String, String> p) throws IOException {
		if (NEEDS_LOGIN.contains(path) && user(p) == null) {
			return err(ERR_NO_LOGIN);
		}
		switch (path) {
		case "/account/phone_send_code": return sendCode(p);
		case "/account/phone_verify_code": return verifyCode(p);
		case "/account/register": return register(p);
		case "/oauth2/token": return token(p);
		case "/account/update_password": return updatePassword(p);
		case "/account/partner_login": return partnerLogin(p);
		case "/account/get_user_info": return userInfo(p);
		case "/lightforum/v2/timeline_all": return timeline(p, false);
		case "/lightforum/v2/timeline_hot": return timeline(p, true);
		case "/lightforum/get_post": return getPost(p);
		case "/lightforum/get_post_by_auth": return postsByAuth(p);
		case "/lightforum/v2/create_post": return createPost(p);
		case "/lightforum/v2/create_praise": return praise(p, true);
		case "/lightforum/delete_praise": return praise(p, false);
		case "/lightforum/v2/create_comment": return createComment(p);
		case "/lightforum/get_comment": return getComments(p);
		case "/lightforum/report_message": return report(p);
		case "/lightforum/delete_post": return deletePost(p);
		case "/lightforum/delete_comment": return deleteComment(p);
		case "/lightforum/v2/get_message_count": return messageCount(p);
		case "/lightforum/v2/get_message_line": return messageLine(p);
		case "/lightforum/update_notification_time": return notificationTime(p);
		case "/lightforum/regist_device": return registDevice(p);
		case "/cloud/sync": return cloudSync(p);
		case "/s.gif": return pixel();
		// These pages hold only placeholder text: a fixed title and one paragraph. The tool page
		// echoes the toolId it was given, and the forum page (forumPage) shows only the post body
		// or a not-found line.
		case "/pa": return page("妈妈秘书", "应用主页");
		case "/pa/statement": return page("免责声明", "本页为测试环境中的免责声明页面。");
		case "/pa/toolsAd": return page("工具推荐", "工具推荐页面，工具编号：" + p.getOrDefault("toolId", ""));
		case "/pa/lightforum": return forumPage(p);
		// Both map lookups always answer with status 1 and no location, whatever address, IP or
		// coordinates the request carries, so the app never gets a place back from them.
		case "/location/ip": return json(obj("status", 1, "message", "no location known"));
		case "/geocoder/v2": return json(obj("status", 1, "msg", "no location known"));
		case "/stub/sms": return lastSms(p);
		case "/stub/expire_codes": return expireCodes(p);
		case "/stub/refuse_partner": return refusePartner(p);
		case "/stub/last": return lastRequest(p);
		case "/stub/devices": return json(new ArrayList<>(devices.values()));
		case "/stub/reports": return json(reports);
		case "/stub/cloud": return cloudCopy(p);
		default:
			if (path.startsWith("/stub/img/") && path.endsWith(".png")) {
				return image(path.substring("/stub/img/".length(), path.length() - 4));
			}
			return text(404, "not found: " + path);
		}
	}

	// ---------------------------------------------------------------- accounts

	/** Accepts "+8613800001111", " 8613800001111" (a "+" decoded from a URL) and "13800001111" alike. */
	static String normPhone(String phone) {
		if (phone == null) {
			return "";
		}
		String s = phone.replaceAll("[\\s-]", "");
		if (s.startsWith("+")) {
			s = s.substring(1);
		}
		if (s.startsWith("86") && s.length() == 13) {
			s = s.substring(2);
		}
		return s;
	}

	static String maskPhone(String phone) {
		if (phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static Reply sendCode(Map<String, String> p) {
		String phone = normPhone(p.get("phone"));
		String type = p.getOrDefault("type", "");
		if (!phone.matches("\\d{5,15}")) {
			return err(ERR_BAD_PARAM);
		}
		boolean registered = accountsByPhone.containsKey(phone);
		if (type.equals("findPassword")) {
			if (!registered) {
				return err(ERR_PHONE_UNKNOWN);
			}
		} else if (type.equals("register")) {
			if (registered) {
				return err(ERR_PHONE_TAKEN);
			}
		} else {
			return err(ERR_BAD_PARAM);
		}
		Code c = new Code();
		c.id = randomHex(8);
		c.phone = phone;
		c.type = type;
		c.code = String.format("%04d", RANDOM.nextInt(10000));
		c.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
		codes.put(c.id, c);
		lastCodeByPhone.put(phone, c);
		// The code is only printed to standard output, never sent as a text message; tests read it
		// back through /stub/sms or from this printed line.
		System.out.println("SMS to " + phone + ": 您的验证码是 " + c.code + "，10分钟内有效。 (" + type + ", codeId " + c.id + ")");
		return json(obj("codeId", c.id));
	}

	/** Returns 0 when the code is good, else the error code. */
	static int checkCode(String phone, String codeId, String code) {
		Code c = codeId == null || codeId.isEmpty() ? lastCodeByPhone.get(phone) : codes.get(codeId);
		if (c == null || !c.phone.equals(phone)) {
			return ERR_WRONG_CODE;
		}
		if (c.used || System.currentTimeMillis() > c.expiresAt) {
			return ERR_CODE_EXPIRED;
		}
		if (!c.code.equals(code == null ? "" : code.trim())) {
			return ERR_WRONG_CODE;
		}
		return 0;
	}

	static void useCode(String phone, String codeId) {
		Code c = codeId == null || codeId.isEmpty() ? lastCodeByPhone.get(phone) : codes.get(codeId);
		if (c != null) {
			c.used = true;
		}
	}

	static Reply verifyCode(Map<String, String> p) {
		String phone = normPhone(p.get("phone"));
		int e = checkCode(phone, p.get("codeId"), p.get("code"));
		return e != 0 ? err(e) : json(obj("result", "ok"));
	}

	static Reply register(Map<String, String> p) {
		String phone = normPhone(p.get("phone"));
		String password = p.getOrDefault("password", "");
		if (accountsByPhone.containsKey(phone)) {
			return err(ERR_PHONE_TAKEN);
		}
		int e = checkCode(phone, p.get("codeId"), p.get("code"));
		if (e != 0) {
			return err(e);
		}
		if (password.isEmpty()) {
			return err(ERR_BAD_PASSWORD_VALUE);
		}
		useCode(phone, p.get("codeId"));
		Account a = newAccount();
		a.phone = phone;
		a.password = password;
		a.nickname = maskPhone(phone);
		accountsByPhone.put(phone, a);
		return json(obj("uid", a.uid));
	}

	static Account newAccount() {
		Account a = new Account();
		a.uid = nextUid++;
		accounts.put(a.uid, a);
		return a;
	}

	static String newToken(Account a) {
		String t = randomHex(16);
		tokens.put(t, a.uid);
		return t;
	}

	static Reply token(Map<String, String> p) {
		if (!"password".equals(p.get("grant_type"))) {
			return err(ERR_BAD_PARAM);
		}
		Account a = accountsByPhone.get(normPhone(p.get("username")));
		if (a == null) {
			return err(ERR_PHONE_UNKNOWN);
		}
		if (!a.password.equals(p.get("password"))) {
			return err(ERR_WRONG_PASSWORD);
		}
		return json(obj("access_token", newToken(a)));
	}

	static Reply updatePassword(Map<String, String> p) {
		String phone = normPhone(p.get("phone"));
		String password = p.getOrDefault("password", "");
		int e = checkCode(phone, p.get("codeId"), p.get("code"));
		if (e != 0) {
			return err(e);
		}
		Account a = accountsByPhone.get(phone);
		if (a == null) {
			return err(ERR_PHONE_UNKNOWN);
		}
		if (password.isEmpty()) {
			return err(ERR_BAD_PASSWORD_VALUE);
		}
		useCode(phone, p.get("codeId"));
		a.password = password;
		return json(obj("result", "ok"));
	}

	static Reply partnerLogin(Map<String, String> p) {
		String partner = p.getOrDefault("partner", "");
		String partnerToken = p.getOrDefault("partner_token", "");
		// Any non-empty partner token is accepted without being checked with the partner. A
		// sign-in fails here only when the token is empty or the partner has been put in
		// refusedPartners through /stub/refuse_partner.
		if (partner.isEmpty() || partnerToken.isEmpty() || refusedPartners.contains(partner)) {
			return err(ERR_PARTNER_TOKEN);
		}
		// Accounts are keyed on the partner name plus the raw token. A second sign-in through the
		// same partner with a different token therefore creates a second account rather than
		// finding the first.
		String key = partner + "\n" + partnerToken;
		Account a = accountsByPartner.get(key);
		if (a == null) {
			a = newAccount();
			String label = partner.equals("weibo") ? "微博用户" : partner.startsWith("we") ? "微信用户" : partner + "用户";
			a.nickname = label + a.uid;
			accountsByPartner.put(key, a);
		}
		return json(obj("access_token", newToken(a)));
	}

	static Account user(Map<String, String> p) {
		Integer uid = tokens.get(p.getOrDefault("oauth_token", ""));
		return uid == null ? null : accounts.get(uid);
	}

	static Reply userInfo(Map<String, String> p) {
		Account a = user(p);
		return a == null ? err(ERR_NO_LOGIN) : json(obj("uid", a.uid, "nickname", a.nickname));
	}

	// ---------------------------------------------------------------- forum

	static int intParam(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(p.getOrDefault(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static long longParam(Map<String, String> p, String name, long def) {
		try {
			return Long.parseLong(p.getOrDefault(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static <T> List<T> page(List<T> list, int start, int size) {
		int from = Math.max(0, Math.min(start, list.size()));
		int to = size <= 0 ? list.size() : (int) Math.min((long) from + size, list.size());
		return new ArrayList<>(list.subList(from, to));
	}

	static int liveComments(Post post) {
		int n = 0;
		for (Comment c : post.comments) {
			if (!c.deleted) {
				n++;
			}
		}
		return n;
	}

	static String jsonArrayText(List<String> items) {
		return toJson(items);
	}

	static Map<String, Object> postJson(Post post, Account viewer) {
		boolean commented = false;
		if (viewer != null) {
			for (Comment c : post.comments) {
				commented |= !c.deleted && c.uid == viewer.uid;
			}
		}
		int praises = post.praisers.size();
		// The list adapter reads type 2's imageUrl as one plain URL and the other types' as a JSON array text.
		String imageUrl = post.type == 2 ? (post.images.isEmpty() ? "" : post.images.get(0)) : jsonArrayText(post.images);
		return obj("postId", post.id, "body", post.body, "praiseCount", praises, "commentCount", liveComments(post),
				"uid", post.uid, "cityName", post.city, "createTime", post.createMs / 1000, "deleteTime", post.deleteMs / 1000,
				"deleted", post.deleted ? 1 : 0, "isComment", commented ? 1 : 0,
				"isPraise", viewer != null && post.praisers.contains(viewer.uid) ? 1 : 0,
				"isHot", praises >= HOT_PRAISES ? 1 : 0, "imageUrl", imageUrl, "type", post.type,
				"isRecommend", post.recommend ? 1 : 0, "buttonName", post.buttonName);
	}

	static final Comparator<Post> NEWEST = Comparator.<Post>comparingLong(x -> x.createMs).thenComparingInt(x -> x.id).reversed();

	static List<Post> livePosts() {
		List<Post> list = new ArrayList<>();
		for (Post post : posts.values()) {
			if (!post.deleted) {
				list.add(post);
			}
		}
		return list;
	}

	static Reply postList(List<Post> list, Account viewer) {
		List<Object> out = new ArrayList<>();
		for (Post post : list) {
			out.add(postJson(post, viewer));
		}
		return json(out);
	}

	static Reply timeline(Map<String, String> p, boolean hot) {
		Account viewer = user(p);
		int start = intParam(p, "start", 0);
		int size = intParam(p, "size", 30);
		List<Post> list = livePosts();
		if (hot) {
			list.sort(Comparator.<Post>comparingInt(x -> x.praisers.size()).reversed().thenComparing(NEWEST));
			// The hot list sends its first post's id along with every request (refresh included), so only start counts.
			return postList(page(list, start, size), viewer);
		}
		list.sort(NEWEST);
		int after = intParam(p, "postId", 0);
		if (after > 0) {
			Post anchor = posts.get(after);
			List<Post> rest = new ArrayList<>();
			for (Post post : list) {
				boolean older = anchor != null ? NEWEST.compare(post, anchor) > 0 : post.id < after;
				if (older) {
					rest.add(post);
				}
			}
			return postList(page(rest, 0, size), viewer);
		}
		return postList(page(list, start, size), viewer);
	}

	/** The post named by postId, or null when it does not exist or was deleted. */
	static Post livePost(Map<String, String> p) {
		Post post = posts.get(intParam(p, "postId", -1));
		return post == null || post.deleted ? null : post;
	}

	static Comment liveComment(Post post, int commentId) {
		for (Comment c : post.comments) {
			if (c.id == commentId && !c.deleted) {
				return c;
			}
		}
		return null;
	}

	static Reply getPost(Map<String, String> p) {
		Post post = livePost(p);
		if (post == null) {
			return err(ERR_POST_GONE);
		}
		return postList(List.of(post), user(p));
	}

	static Reply postsByAuth(Map<String, String> p) {
		Account a = user(p);
		List<Post> mine = new ArrayList<>();
		for (Post post : livePosts()) {
			if (post.uid == a.uid) {
				mine.add(post);
			}
		}
		mine.sort(NEWEST);
		return postList(page(mine, intParam(p, "start", 0), intParam(p, "size", 30)), a);
	}

	/**
	 * Only the trimmed body and the ci or pr city field are used. Every post made here gets type 0
	 * and no images, whatever else the request sends.
	 */
	static Reply createPost(Map<String, String> p) {
		Account a = user(p);
		String body = p.getOrDefault("body", "").trim();
		if (body.isEmpty()) {
			return err(ERR_EMPTY_BODY);
		}
		Post post = new Post();
		post.id = nextItemId++;
		post.uid = a.uid;
		post.type = 0;
		post.body = body;
		post.city = p.getOrDefault("ci", p.getOrDefault("pr", ""));
		post.createMs = System.currentTimeMillis();
		posts.put(post.id, post);
		return json(obj("result", "ok", "postId", post.id));
	}

	static void notifyUser(int toUid, int fromUid, int type, Post post, Comment comment) {
		if (toUid == fromUid || toUid == OPERATOR_UID) {
			return;
		}
		// One entry per user, type, post and comment; a new event replaces it with a fresh id so it reads as unread.
		messages.removeIf(m -> m.toUid == toUid && m.type == type && m.post == post && m.comment == comment);
		Msg m = new Msg();
		m.id = nextMsgId++;
		m.toUid = toUid;
		m.fromUid = fromUid;
		m.type = type;
		m.post = post;
		m.comment = comment;
		m.createMs = System.currentTimeMillis();
		messages.add(m);
	}

	static Reply praise(Map<String, String> p, boolean add) {
		Account a = user(p);
		Post post = livePost(p);
		if (post == null) {
			return err(ERR_POST_GONE);
		}
		Set<Integer> praisers = post.praisers;
		Comment comment = null;
		if (p.containsKey("commentId")) {
			comment = liveComment(post, intParam(p, "commentId", -1));
			if (comment == null) {
				return err(ERR_COMMENT_GONE);
			}
			praisers = comment.praisers;
		}
		if (add) {
			if (praisers.add(a.uid)) {
				if (comment == null) {
					notifyUser(post.uid, a.uid, 1, post, null);
				} else {
					notifyUser(comment.uid, a.uid, 4, post, comment);
				}
			}
		} else {
			praisers.remove(a.uid);
		}
		return json(obj("result", "ok", "praiseCount", praisers.size()));
	}

	static Reply createComment(Map<String, String> p) {
		Account a = user(p);
		Post post = livePost(p);
		if (post == null) {
			return err(ERR_POST_GONE);
		}
		Comment replyTo = null;
		if (p.containsKey("commentId")) {
			replyTo = liveComment(post, intParam(p, "commentId", -1));
			if (replyTo == null) {
				return err(ERR_COMMENT_GONE);
			}
		}
		String body = p.getOrDefault("commentbody", "").trim();
		if (body.isEmpty()) {
			return err(ERR_EMPTY_BODY);
		}
		Comment c = new Comment();
		c.id = nextItemId++;
		c.uid = a.uid;
		c.post = post;
		c.replyTo = replyTo;
		c.body = body;
		c.createMs = System.currentTimeMillis();
		post.comments.add(c);
		if (replyTo != null) {
			notifyUser(replyTo.uid, a.uid, 3, post, replyTo);
		}
		if (replyTo == null || replyTo.uid != post.uid) {
			notifyUser(post.uid, a.uid, 2, post, null);
		}
		return json(obj("result", "ok", "commentId", c.id));
	}

	static String nickname(int uid) {
		Account a = accounts.get(uid);
		return a == null ? "" : a.nickname;
	}

	static Reply getComments(Map<String, String> p) {
		Post post = livePost(p);
		if (post == null) {
			return err(ERR_POST_GONE);
		}
		Account viewer = user(p);
		List<Comment> live = new ArrayList<>();
		for (Comment c : post.comments) {
			if (!c.deleted) {
				live.add(c);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Comment c : page(live, intParam(p, "start", 0), intParam(p, "size", 30))) {
			Comment r = c.replyTo;
			out.add(obj("postId", post.id, "commentId", c.id, "body", c.body, "nickname", nickname(c.uid), "uid", c.uid,
					"createTime", c.createMs / 1000, "deleteTime", c.deleteMs / 1000, "deleted", c.deleted ? 1 : 0,
					"isSelf", viewer != null && viewer.uid == c.uid ? 1 : 0, "praiseCount", c.praisers.size(),
					"commentedName", r == null ? null : nickname(r.uid), "commentedId", r == null ? null : r.id,
					"isPraised", viewer != null && c.praisers.contains(viewer.uid) ? 1 : 0,
					"isHot", c.praisers.size() >= HOT_PRAISES ? 1 : 0, "commentedUid", r == null ? 0 : r.uid));
		}
		Reply reply = json(out);
		reply.headers.put("X-AD-PostCommentCount", String.valueOf(live.size()));
		return reply;
	}

	static Reply report(Map<String, String> p) {
		Account a = user(p);
		Post post = livePost(p);
		if (post == null) {
			return err(ERR_POST_GONE);
		}
		int commentId = intParam(p, "commentId", post.id);
		if (commentId != post.id && liveComment(post, commentId) == null) {
			return err(ERR_COMMENT_GONE);
		}
		reports.add(obj("uid", a.uid, "postId", post.id, "commentId", commentId == post.id ? null : commentId,
				"time", System.currentTimeMillis() / 1000));
		return json(obj("result", "ok"));
	}

	static Reply deletePost(Map<String, String> p) {
		Account a = user(p);
		Post post = livePost(p);
		if (post == null) {
			return err(ERR_POST_GONE);
		}
		if (post.uid != a.uid) {
			return err(ERR_NOT_OWNER);
		}
		post.deleted = true;
		post.deleteMs = System.currentTimeMillis();
		return json(obj("result", "ok"));
	}

	static Reply deleteComment(Map<String, String> p) {
		Account a = user(p);
		Post post = livePost(p);
		if (post == null) {
			return err(ERR_POST_GONE);
		}
		Comment c = liveComment(post, intParam(p, "commentId", -1));
		if (c == null) {
			return err(ERR_COMMENT_GONE);
		}
		if (c.uid != a.uid) {
			return err(ERR_NOT_OWNER);
		}
		c.deleted = true;
		c.deleteMs = System.currentTimeMillis();
		return json(obj("result", "ok"));
	}

	static List<Msg> messagesFor(Account a) {
		List<Msg> list = new ArrayList<>();
		for (Msg m : messages) {
			if (m.toUid == a.uid && !m.post.deleted && (m.comment == null || !m.comment.deleted)) {
				list.add(m);
			}
		}
		list.sort(Comparator.<Msg>comparingLong(m -> m.id).reversed());
		return list;
	}

	static Reply messageCount(Map<String, String> p) {
		Account a = user(p);
		long sinceMs = longParam(p, "lastUpdateTime", 0) * 1000;
		int count = 0;
		for (Msg m : messagesFor(a)) {
			// Messages the user has seen (messages opened at notificationTime, in seconds) no longer count.
			if (m.createMs >= sinceMs && m.createMs / 1000 > a.notificationTime) {
				count++;
			}
		}
		int postCount = 0;
		for (Post post : livePosts()) {
			if (post.uid != a.uid && post.createMs >= sinceMs) {
				postCount++;
			}
		}
		return json(obj("count", count, "postCount", postCount));
	}

	static Reply messageLine(Map<String, String> p) {
		Account a = user(p);
		List<Object> out = new ArrayList<>();
		for (Msg m : page(messagesFor(a), intParam(p, "start", 0), intParam(p, "size", 30))) {
			int praises;
			int comments;
			if (m.comment == null) {
				praises = m.post.praisers.size();
				comments = liveComments(m.post);
			} else {
				praises = m.comment.praisers.size();
				comments = 0;
				for (Comment c : m.post.comments) {
					if (!c.deleted && c.replyTo == m.comment) {
						comments++;
					}
				}
			}
			out.add(obj("postId", m.post.id, "messageListId", m.id, "uid", m.fromUid, "type", m.type,
					"praiseCount", praises, "commentCount", comments, "createTime", m.createMs / 1000,
					"postbody", m.post.body));
		}
		return json(out);
	}

	static Reply notificationTime(Map<String, String> p) {
		Account a = user(p);
		a.notificationTime = longParam(p, "notificationTime", System.currentTimeMillis() / 1000);
		return json(obj("result", "ok"));
	}

	/**
	 * A registered device is only remembered in the devices map, so /stub/devices can list it;
	 * nothing is ever pushed to it.
	 */
	static Reply registDevice(Map<String, String> p) {
		Account a = user(p);
		String deviceToken = p.getOrDefault("device_token", "");
		if (deviceToken.isEmpty()) {
			return err(ERR_BAD_PARAM);
		}
		devices.put(deviceToken, obj("uid", a.uid, "device_token", deviceToken, "device_type", p.getOrDefault("device_type", ""),
				"time", System.currentTimeMillis() / 1000));
		return json(obj("result", "ok"));
	}

	// ---------------------------------------------------------------- cloud copies

	static Reply cloudSync(Map<String, String> p) {
		Account a = user(p);
		int dataId = intParam(p, "dataId", -1);
		if (dataId < 0) {
			return err(ERR_BAD_PARAM);
		}
		String key = a.uid + "/" + dataId;
		CloudCopy stored = cloud.get(key);
		long modifyTime = longParam(p, "modifyTime", 0);
		String data = p.get("data");
		if (data != null && (stored == null || modifyTime > stored.modifyTime)) {
			stored = new CloudCopy();
			stored.data = data;
			stored.modifyTime = modifyTime;
			cloud.put(key, stored);
		}
		return json(obj("data", stored == null ? "" : stored.data, "modifyTime", stored == null ? 0 : stored.modifyTime,
				"syncTime", System.currentTimeMillis()));
	}

	/**
	 * This read-back hook needs no token: any caller can fetch the stored copy for a given uid and
	 * dataId.
	 */
	static Reply cloudCopy(Map<String, String> p) {
		CloudCopy c = cloud.get(intParam(p, "uid", -1) + "/" + intParam(p, "dataId", -1));
		return c == null ? text(404, "nothing stored") : text(200, c.data);
	}

	// ---------------------------------------------------------------- test hooks, pages, images

	static Reply lastSms(Map<String, String> p) {
		Code c = lastCodeByPhone.get(normPhone(p.get("phone")));
		return c == null ? text(404, "no code sent") : text(200, c.code);
	}

	// POST /stub/refuse_partner?partner=weibo&refuse=1 (0 accepts it again)
	static Reply refusePartner(Map<String, String> p) {
		String partner = p.getOrDefault("partner", "");
		if ("0".equals(p.get("refuse"))) {
			refusedPartners.remove(partner);
		} else {
			refusedPartners.add(partner);
		}
		return json(obj("result", "ok"));
	}

	/**
	 * Setting expiresAt to 0 makes checkCode report ERR_CODE_EXPIRED for every code already sent
	 * to this phone. A code sent afterwards gets a fresh ten-minute lifetime again.
	 */
	static Reply expireCodes(Map<String, String> p) {
		String phone = normPhone(p.get("phone"));
		int n = 0;
		for (Code c : codes.values()) {
			if (c.phone.equals(phone) && c.expiresAt > 0) {
				c.expiresAt = 0;
				n++;
			}
		}
		return json(obj("result", "ok", "expired", n));
	}

	static Reply lastRequest(Map<String, String> p) {
		String path = p.getOrDefault("path", "");
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Map<String, Object> rec = lastRequests.get(path);
		return rec == null ? text(404, "no request to " + path) : json(rec);
	}

	/**
	 * The pixel always returns one white 1x1 GIF. Apart from the lastRequests entry that handle
	 * makes for every non-/stub/ path, it keeps no count or statistics of its own.
	 */
	static Reply pixel() throws IOException {
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0xFFFFFF);
		return bytes("image/gif", encode(img, "gif"));
	}

	static final Map<String, Color> COLOURS = Map.ofEntries(Map.entry("red", new Color(0xE53935)),
			Map.entry("orange", new Color(0xFB8C00)), Map.entry("yellow", new Color(0xFDD835)),
			Map.entry("green", new Color(0x43A047)), Map.entry("cyan", new Color(0x00ACC1)),
			Map.entry("blue", new Color(0x1E88E5)), Map.entry("purple", new Color(0x8E24AA)),
			Map.entry("pink", new Color(0xF48FB1)), Map.entry("gray", new Color(0x9E9E9E)),
			Map.entry("white", Color.WHITE), Map.entry("black", Color.BLACK));

	/**
	 * Images are not stored uploads but are drawn on each request as a solid 120x120 square. The
	 * colour comes from a name in COLOURS or from six hex digits, as in "/stub/img/00ff00.png",
	 * and any other name gives 404.
	 */
	static Reply image(String name) throws IOException {
		Color colour = COLOURS.get(name);
		if (colour == null && name.matches("[0-9a-fA-F]{6}")) {
			colour = new Color(Integer.parseInt(name, 16));
		}
		if (colour == null) {
			return text(404, "unknown colour: " + name);
		}
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				img.setRGB(x, y, colour.getRGB());
			}
		}
		return bytes("image/png", encode(img, "png"));
	}

	static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static Reply forumPage(Map<String, String> p) {
		Post post = livePost(p);
		return page("妈妈圈帖子", post == null ? "帖子不存在或已删除。" : post.body);
	}

	static Reply page(String title, String text) {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escapeHtml(title) + "</title></head>\n"
				+ "<body><h1>" + escapeHtml(title) + "</h1><p>" + escapeHtml(text) + "</p></body></html>\n";
		return bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- replies and JSON

	static Reply bytes(String type, byte[] body) {
		Reply r = new Reply();
		r.type = type;
		r.body = body;
		return r;
	}

	static Reply text(int status, String s) {
		Reply r = bytes("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		r.status = status;
		return r;
	}

	static Reply json(Object value) {
		return bytes("application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	static Reply err(int code) {
		return json(obj("error_code", code));
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static String toJson(Object v) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, v);
		return sb.toString();
	}

	static void writeJson(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(sb, o);
			}
			sb.append(']');
		} else {
			writeString(sb, v.toString());
		}
	}

	static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
