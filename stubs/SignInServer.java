// Stand-in for the sign-in server (oauth.zaloapp.com), for tests and the example only: an in-memory
// HTTP server on 127.0.0.1 that answers the paths Authenticator posts to. Start it, then set the
// system property oauth.server to url() so that HttpClientRequest sends there.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInServer {
	static class Account {
		long uid;
		String name, password, zgId, email, socialId = "";
		int zcert, zprotect;
	}

	private final long appId;
	private final HttpServer server;
	private long nextUid = 1000;
	private final Map<String, Account> accounts = new HashMap<>(); // by channel and name, token or zgId
	private final Map<String, Account> codes = new HashMap<>();
	private final Map<String, Account> emails = new HashMap<>();

	public SignInServer(long appId) throws IOException {
		this.appId = appId;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		JSONObject result;
		try {
			result = answer(exchange.getRequestURI().getPath(), p);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] out = result.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		if (!String.valueOf(appId).equals(p.getOrDefault("app_id", p.get("appId")))) {
			return error(-1002, "Ứng dụng không hợp lệ");
		}
		String token = p.getOrDefault("access_token", "");
		Account account;
		switch (path) {
		case "/v2/mobile/guest":
			account = accounts.get("guest:" + p.get("zgId"));
			if (account == null) {
				account = create("guest:" + UUID.randomUUID(), "Khách");
				account.zgId = account.socialId;
			}
			return login(account);
		case "/v2/mobile/zing":
			String user = p.getOrDefault("u", ""), password = p.getOrDefault("p", "");
			if (user.isEmpty() || password.isEmpty()) {
				return error(-1001, "Thiếu tên đăng nhập hoặc mật khẩu");
			}
			account = accounts.get("zing:" + user);
			if (account == null) {
				account = create("zing:" + user, user);
				account.password = password;
			}
			return password.equals(account.password) ? login(account) : error(-1003, "Sai mật khẩu");
		case "/v2/mobile/google":
		case "/v2/mobile/facebook":
			if (token.isEmpty()) {
				return error(-1001, "Thiếu access_token");
			}
			String key = path.substring("/v2/mobile/".length()) + ":" + token;
			account = accounts.get(key);
			return login(account != null ? account : create(key, "Người dùng " + token));
		case "/v2/mobile/validate_oauth_code":
			account = codes.get(p.get("code"));
			if (account == null) {
				return error(-1019, "Mã xác thực không hợp lệ");
			}
			return ok().put("data", new JSONObject().put("uid", account.uid).put("zcert", account.zcert)
					.put("zprotect", account.zprotect));
		case "/v2/zalo/oauth_logout":
			return codes.remove(p.get("oauthCode")) != null ? ok() : error(-1019, "Mã xác thực không hợp lệ");
		case "/v2/mobile/req-cert-guest":
			account = accounts.get("guest:" + p.get("zgId"));
			String email = p.getOrDefault("email", "");
			if (account == null || email.isEmpty() || p.getOrDefault("passwd", "").isEmpty()) {
				return error(-1001, "Thiếu thông tin tài khoản khách");
			}
			account.email = email;
			account.password = p.get("passwd");
			account.zcert = 1;
			emails.put(email, account);
			return ok();
		case "/v2/mobile/protect-account":
			account = codes.get(p.get("code"));
			if (account == null || p.getOrDefault("govId", "").isEmpty()) {
				return error(-1019, "Chưa đăng nhập hoặc thiếu CMND");
			}
			account.zprotect = 1;
			return ok();
		case "/v2/mobile/recover-guest":
			account = emails.get(p.get("email"));
			if (account == null || !account.password.equals(p.get("passwd"))) {
				return error(-1003, "Sai email hoặc mật khẩu");
			}
			return login(account);
		case "/v2/mobile/forgot-passwd-guest":
			return emails.containsKey(p.get("email")) ? ok() : error(-1004, "Email chưa đăng ký");
		default:
			return error(-1000, "Không có " + path);
		}
	}

	private Account create(String key, String name) {
		Account account = new Account();
		account.uid = nextUid++;
		account.name = name;
		account.socialId = key.substring(key.indexOf(':') + 1);
		accounts.put(key, account);
		return account;
	}

	private JSONObject login(Account account) throws JSONException {
		String code = UUID.randomUUID().toString();
		codes.put(code, account);
		return ok().put("zgId", account.zgId == null ? "" : account.zgId).put("zcert", account.zcert)
				.put("data", new JSONObject().put("code", code).put("uid", account.uid)
						.put("display_name", account.name).put("zprotect", account.zprotect)
						.put("socialId", account.socialId));
	}

	private static JSONObject ok() throws JSONException {
		return error(0, "");
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error", code).put("errorMsg", message);
	}
}
