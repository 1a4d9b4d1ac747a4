package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The main server's login calls (WEB_SERVER_URL): login with the MD5 of the password (and the YXT
 * ecloudLogin, the same with the platform's token), the one-device session check and the server clock.
 */
class Login {

	/** The rights a login reports; each is 1 only when the account has it. */
	static final String[] RIGHTS = { "czjh", "jh_edit", "jh_function_graph", "jh_mult_graph", "jh_search",
			"jh_example", "jh_toanswer", "czds", "ds_edit", "ds_search", "ds_example", "ds_toanswer", "bookbus",
			"examcenter", "experiment", "papercheck", "camera", "popedom", "ocr", "sound" };

	private final Store store;

	Login(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/jcb/login", this::login);
		server.route("/jcb/ecloudLogin", this::ecloudLogin);
		server.route("/jcb/detectLogin", this::detectLogin);
		server.route("/jcb/getTime", r -> Reply.text(now(r.get("format"))));
	}

	private Reply login(Request r) throws Exception {
		Store.User u = store.user(r.get("userName"));
		if (u == null || !u.passwordMd5.equalsIgnoreCase(r.get("passWord"))) {
			return json(new JSONObject().put("success", false).put("reason", "用户名或密码错误"));
		}
		return json(loggedIn(u, r).put("reason", "").put("integration", new Account(store).points(u.name)));
	}

	/** The YXT login: as login, for a request that carries the YXT platform's token. */
	private Reply ecloudLogin(Request r) throws Exception {
		if (r.get("token").isEmpty()) {
			return json(new JSONObject().put("success", false).put("reason", "缺少翼校通令牌"));
		}
		return login(r);
	}

	/**
	 * Gives the user's session to the asking device and returns what every successful login answers:
	 * the encoded guardian password, the account type, each right, the paid period and textbooks.
	 */
	static JSONObject loggedIn(Store.User u, Request r) throws Exception {
		u.sessionDevice = r.get("deviceMacAddr");
		StringBuilder jhmm = new StringBuilder(u.jhPassword);
		for (int i = 0; i < jhmm.length(); i++) {
			jhmm.setCharAt(i, (char) (jhmm.charAt(i) + i + 1));
		}
		JSONObject json = new JSONObject().put("success", true).put("jhmm", jhmm.toString()).put("user_type", u.userType);
		for (String right : RIGHTS) {
			json.put(right, u.rights.contains(right) ? 1 : 0);
		}
		return json.put("endDate", u.endDate).put("overdue", u.overdue).put("validnum", u.overdue ? "0" : "1")
				.put("sxjc", u.sxjc).put("wljc", u.wljc).put("hxjc", u.hxjc).put("grade", u.grade);
	}

	/** True while the asking device still holds the user's session. */
	private Reply detectLogin(Request r) throws Exception {
		Store.User u = store.user(r.get("userName"));
		boolean owns = u == null || u.sessionDevice == null || u.sessionDevice.equals(r.get("deviceMacAddr"));
		return json(new JSONObject().put("success", owns));
	}

	static String now(String format) {
		return new SimpleDateFormat(format.isEmpty() ? "yyyy-MM-dd HH:mm:ss" : format, Locale.CHINA).format(new Date());
	}

	static Reply json(JSONObject json) {
		return Answers.json(json.toString());
	}
}
