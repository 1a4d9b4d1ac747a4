package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import org.json.JSONObject;

/**
 * The partner sign-in servers (under /WebService/): the gsyd login with the plain password,
 * and the Guangdong and Guangxi 校讯通 logins (by the token the 校讯通 app granted, and by the
 * 校讯通 user id). A token or id stands for one of the store's users once the partner platform has
 * bound it (/stand-in/partner, the platform's side, played by tests and runs).
 */
class Partners {

	private final Store store;

	Partners(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/WebService/gseducalogin", this::gsyd);
		server.route("/WebService/gdxxt/login", r -> partner(r, "gdxxt", r.get("token"), "校讯通授权无效"));
		server.route("/WebService/gxxxt/login", r -> partner(r, "gxxxt", r.get("xxt_userid"), "该校讯通用户没有绑定账号"));
		server.route("/stand-in/partner", r -> {
			if (store.user(r.get("user")) == null || r.get("id").isEmpty()) {
				return Reply.notFound();
			}
			store.partnerUsers.put(r.get("server") + "/" + r.get("id"), r.get("user"));
			return Reply.text("ok");
		});
	}

	private Reply gsyd(Request r) throws Exception {
		Store.User u = store.user(r.get("userName"));
		if (u == null || !u.passwordMd5.equalsIgnoreCase(Store.md5(r.get("password")))) {
			return Login.json(new JSONObject().put("success", false).put("message", "用户名或密码错误"));
		}
		return Login.json(Login.loggedIn(u, r).put("message", "").put("integration", new Account(store).points(u.name)));
	}

	/** Logs in the user the partner id stands for, with the user's name and password for the app to keep. */
	private Reply partner(Request r, String server, String id, String refusal) throws Exception {
		String name = id.isEmpty() ? null : store.partnerUsers.get(server + "/" + id);
		Store.User u = name == null ? null : store.user(name);
		if (u == null) {
			return Login.json(new JSONObject().put("success", false).put("message", refusal));
		}
		return Login.json(Login.loggedIn(u, r).put("message", "").put("userName", u.name).put("password", u.passwordMd5));
	}
}
