package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * What the hall's background service and update check ask: the count of a user's answered
 * questions not yet opened (checkQuestion), the release for the device model (checkVersion, the
 * UPDATE_ACTION setting) and the release files (data release/). The current release is the
 * stand-in's setting standin.verCode (default 1, the app's own versionCode, so no update is
 * offered unless it is raised). The tutors' side: /stand-in/answer answers a question.
 */
class Hall {

	private final Store store;

	Hall(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/jcb/checkQuestion", r -> {
			int unread = 0;
			for (Store.Question q : store.questionsOf(r.get("userName"))) {
				unread += "1".equals(q.answered) && q.browsecount == 0 ? 1 : 0;
			}
			return Answers.json("{\"result\":" + unread + "}");
		});
		server.route("/jcb/checkVersion", this::checkVersion);
		for (String[] f : releases()) {
			server.route("/jcb/" + f[3], r -> file(f[3]));
		}
		server.routePrefix("/new/down/", r -> file(r.path.substring("/new/down/".length())));
		server.route("/stand-in/answer", this::answer);
	}

	/** The newest release of the device model that is not above the current one. */
	private Reply checkVersion(Request r) {
		int current = Integer.parseInt(System.getProperty("standin.verCode", "1"));
		String[] best = null;
		for (String[] f : releases()) {
			int code = Integer.parseInt(f[1]);
			if (f[0].equals(r.get("deviceModel")) && code <= current && (best == null || code > Integer.parseInt(best[1]))) {
				best = f;
			}
		}
		return best == null ? Reply.notFound() : Answers.json("{\"verCode\":" + Answers.quote(best[1]) + ",\"verName\":"
				+ Answers.quote(best[2]) + ",\"downloadapk\":" + Answers.quote(best[3]) + "}");
	}

	/** A release file; its length goes out as Content-Length. */
	private Reply file(String name) throws IOException {
		File apk = StandInServer.data("release/" + name);
		return !name.matches("[\\w.-]+\\.apk") || !apk.isFile() ? Reply.notFound()
				: new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
	}

	/** The tutors answer a question with an answer of the bank; it counts as new until opened. */
	private Reply answer(Request r) throws IOException {
		Store.Question q = store.question(r.get("id"));
		if (q == null || Answers.entry(r.get("answer")) == null) {
			return Reply.notFound();
		}
		q.fileName = r.get("answer");
		q.browsecount = 0;
		q.answered = "1";
		return Reply.text("answered " + q.id);
	}

	/** release/releases.txt: deviceModel|verCode|verName|apk */
	private static java.util.List<String[]> releases() {
		java.util.List<String[]> list = new java.util.ArrayList<String[]>();
		try {
			for (String line : Answers.read("release/releases.txt").split("\n")) {
				if (!line.startsWith("#") && line.split("\\|").length == 4) {
					list.add(line.split("\\|"));
				}
			}
		} catch (IOException e) {
			System.err.println("stand-in: no releases: " + e);
		}
		return list;
	}
}
