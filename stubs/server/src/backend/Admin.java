package backend;

import backend.StandInServer.Reply;

/**
 * The stand-in's own calls, for tests and runs: read the last text a phone received, and what is
 * stored for a user.
 */
class Admin {

	private final Store store;

	Admin(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/stand-in/text", r -> {
			String text = store.texts.get(r.get("phone"));
			return text == null ? Reply.notFound() : Reply.text(text);
		});
		server.route("/stand-in/user", r -> {
			Store.User u = store.user(r.get("name"));
			if (u == null) {
				return Reply.notFound();
			}
			return Reply.text("name=" + u.name + "\npasswordMd5=" + u.passwordMd5 + "\nphone=" + u.phone
					+ "\nschoolLevel=" + u.schoolLevel + "\ngrade=" + u.grade + "\nsxjc=" + u.sxjc
					+ "\nwljc=" + u.wljc + "\nhxjc=" + u.hxjc + "\n");
		});
	}
}
