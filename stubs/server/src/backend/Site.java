package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

/**
 * The web site's pages that the app calls (webSiteUrl): user-name and phone checks, the SMS
 * gateway and registration. Each answers plain text, as the app compares it with equals.
 */
class Site {

	private final Store store;

	Site(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/new/chekUserNameExist.asp", r ->
				Reply.text(store.user(StandInServer.unescape(r.get("userName"))) != null ? "1" : "0"));
		server.route("/new/checkUserPhone.asp", r -> Reply.text(store.phoneUsed(r.get("phone")) ? "1" : "0"));
		server.route("/new/sendMobile.asp", this::sendMobile);
		server.route("/new/user_saveforphone.asp", this::save);
	}

	/** Keeps the text for the phone, as the phone would receive it; "0" is sent. */
	private Reply sendMobile(Request r) {
		String tel = r.get("tel");
		if (!tel.matches("\\d{11}")) {
			return Reply.text("2");
		}
		store.texts.put(tel, StandInServer.unescape(r.get("Content")));
		return Reply.text("0");
	}

	/** Registration: "success", or "1" when the name is taken. */
	private Reply save(Request r) {
		if (!"add_save".equals(r.get("action")) || r.get("UserName").isEmpty() || r.get("Password").isEmpty()) {
			return Reply.text("0");
		}
		Store.User u = new Store.User();
		u.name = StandInServer.unescape(r.get("UserName"));
		u.passwordMd5 = Store.md5(r.get("Password"));
		u.phone = r.get("HomePhone");
		u.schoolLevel = r.get("school_level");
		u.grade = r.get("radiobutton");
		u.sxjc = StandInServer.unescape(r.get("sxjc"));
		u.wljc = StandInServer.unescape(r.get("wljc"));
		u.hxjc = StandInServer.unescape(r.get("hxjc"));
		return Reply.text(store.add(u) ? "success" : "1");
	}
}
