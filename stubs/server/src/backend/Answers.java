package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers and what hangs on them: the answer pages of the question bank (data bank/ID.txt, shown
 * through the page template bank/page.html), the users' questions (seeded from questions.txt) with
 * their list, rename, delete and explanation, error reports, and the micro-lessons (the knowledge
 * tree weike/tree.txt and the videos under weike/).
 */
class Answers {

	private static final int PAGE_SIZE = 10;

	private final Store store;

	Answers(Store store) {
		this.store = store;
		for (String[] f : seeds()) {
			store.addQuestion(question(f[0], f));
		}
	}

	void register(StandInServer server) {
		server.route("/jcb/saveIdea", this::saveIdea);
		server.route("/jcb/getUserQuestionList", this::questionList);
		server.route("/jcb/renameAnswer", r -> {
			Store.Question q = store.question(r.get("id"));
			if (q != null) {
				q.titleName = r.get("titleName");
			}
			return json("{\"success\":" + (q != null) + "}");
		});
		server.route("/jcb/deleteAnswer", r -> json("{\"success\":" + store.questions.remove(store.question(r.get("id"))) + "}"));
		server.route("/jcb/openExplainAnswer", this::explain);
		server.route("/jcb/lftAnswer/searchNewAnswerBySid", r -> page(r.get("sid"), r, "newdb".equals(r.get("questStyle"))));
		server.route("/jcb/loadAnswerHtmlBySID", r -> {
			Store.Question q = store.question(r.get("id"));
			if (q == null || !"1".equals(q.answered)) {
				return Reply.notFound();
			}
			q.browsecount++;
			return page(q.fileName, r, true);
		});
		server.route("/jcb/knowledgePage", this::knowledgePage);
		server.route("/znjxpt20150120/loadDBAnswerHtml", r -> page(r.get("questId"), r, false));
		server.route("/znjxpt20150120/loadKnowForWeiKe", this::knowTree);
		server.routePrefix("/weike/", r -> {
			File video = StandInServer.data(r.path.substring(1));
			return r.path.contains("..") || !video.isFile() ? Reply.notFound()
					: new Reply(200, "video/mp4", Files.readAllBytes(video.toPath()));
		});
		server.route("/stand-in/give", this::give);
		server.route("/stand-in/questions", r -> {
			StringBuilder sb = new StringBuilder();
			for (Store.Question q : store.questionsOf(r.get("user"))) {
				sb.append(q.id + "|" + q.titleName + "|" + q.answered + "|" + q.source + "|" + q.browsecount + "\n");
			}
			return Reply.text(sb.toString());
		});
		server.route("/stand-in/feedback", r -> {
			StringBuilder sb = new StringBuilder();
			for (Store.Feedback f : store.feedback) {
				if (f.username.equals(r.get("user"))) {
					sb.append(f.answerId + "|" + f.content + "\n");
				}
			}
			return Reply.text(sb.toString());
		});
	}

	/** Keeps the error report for the support staff. */
	private Reply saveIdea(Request r) {
		Store.Feedback f = new Store.Feedback();
		f.username = r.get("userName");
		f.answerId = r.get("answer_id");
		f.content = r.get("context");
		f.sendtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		store.feedback.add(f);
		return json("{\"success\":true}");
	}

	/** One page of the user's questions, newest first. */
	private Reply questionList(Request r) {
		List<Store.Question> all = store.questionsOf(r.get("userName"));
		int page = Math.max(1, Integer.parseInt(r.get("pageIndex")));
		StringBuilder sb = new StringBuilder("{\"questList\":[");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			Store.Question q = all.get(i);
			sb.append(i % PAGE_SIZE == 0 ? "{" : ",{").append("\"id\":").append(quote(q.id))
					.append(",\"questionStyle\":").append(quote(q.questionStyle)).append(",\"answered\":").append(quote(q.answered))
					.append(",\"hudong\":").append(quote(q.hudong)).append(",\"receiveDate\":").append(quote(q.receiveDate))
					.append(",\"browsecount\":").append(quote(String.valueOf(q.browsecount)))
					.append(",\"summary\":").append(quote(q.summary)).append(",\"fileName\":").append(quote(q.fileName))
					.append(",\"reverted\":\"0\",\"source\":").append(quote(q.source))
					.append(",\"titleName\":").append(quote(q.titleName)).append(",\"checkJhmm\":false}");
		}
		return json(sb.append("]}").toString());
	}

	/** The photo and the reason of a question that could not be answered. */
	private Reply explain(Request r) throws IOException {
		Store.Question q = store.question(r.get("sid"));
		File photo = q == null ? null : StandInServer.data("photos/" + q.fileName + ".png");
		if (q == null || !"1".equals(q.source) || !photo.isFile()) {
			return Reply.notFound();
		}
		String img = Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath()));
		return json("{\"imgStr\":" + quote(img) + ",\"explain\":" + quote(q.explain) + "}");
	}

	/**
	 * An answer page of the bank. The knowledge point links to its own page when webLink is set,
	 * else it carries its picture as a data link. Only an AndroidSound page reads its parts aloud.
	 */
	private Reply page(String id, Request r, boolean webLink) throws IOException {
		Map<String, String> e = entry(id);
		if (e == null) {
			return Reply.notFound();
		}
		String[] steps = e.get("zbts").split("\\|");
		StringBuilder js = new StringBuilder("[");
		for (String s : steps) {
			js.append(js.length() > 1 ? "," : "").append(quote(s));
		}
		String link = webLink ? "/jcb/knowledgePage?id=" + id : "data:image/gif;base64," + picture(id);
		String html = read("bank/page.html").replace("{{steps}}", js.append("]").toString())
				.replace("{{speak}}", "AndroidSound".equals(r.get("accessmode")) ? "zbtslast.Get_ifly_str(text);" : "")
				.replace("{{zsdLink}}", link);
		for (Map.Entry<String, String> f : e.entrySet()) {
			html = html.replace("{{" + f.getKey() + "}}", f.getValue());
		}
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private Reply knowledgePage(Request r) throws IOException {
		Map<String, String> e = entry(r.get("id"));
		if (e == null) {
			return Reply.notFound();
		}
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + e.get("zsd") + "</h3><p>"
				+ e.get("zsdText") + "</p><img src=\"data:image/png;base64," + picture(r.get("id")) + "\"></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The knowledge points of a subject, each naming its parent ("" at the top). */
	private Reply knowTree(Request r) throws IOException {
		StringBuilder sb = new StringBuilder("{\"knowList\":[");
		for (String line : read("weike/tree.txt").split("\n")) {
			String[] f = line.split("\\|", -1);
			if (f.length == 4 && f[0].equals(r.get("subject"))) {
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "{" : ",{").append("\"title\":").append(quote(f[3]))
						.append(",\"knowKey\":").append(quote(f[1])).append(",\"parentKnowKey\":").append(quote(f[2])).append("}");
			}
		}
		return json(sb.append("]}").toString());
	}

	/** Gives the user a copy of a seeded user's questions, as if sent; answers their new ids. */
	private Reply give(Request r) {
		StringBuilder ids = new StringBuilder();
		for (String[] f : seeds()) {
			if (f[0].equals(r.get("from"))) {
				ids.append(store.addQuestion(question(r.get("user"), f)).id).append("\n");
			}
		}
		return Reply.text(ids.toString());
	}

	/** questions.txt: user|questionStyle|answered|source|fileName|receiveDate|titleName|hudong|summary|explain */
	private static List<String[]> seeds() {
		List<String[]> list = new ArrayList<String[]>();
		try {
			for (String line : read("questions.txt").split("\n")) {
				if (!line.startsWith("#") && line.contains("|")) {
					list.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			System.err.println("stand-in: no seeded questions: " + e);
		}
		return list;
	}

	private static Store.Question question(String user, String[] f) {
		Store.Question q = new Store.Question();
		q.user = user;
		q.questionStyle = f[1];
		q.answered = f[2];
		q.source = f[3];
		q.fileName = f[4];
		q.receiveDate = f[5];
		q.titleName = f[6];
		q.hudong = f[7];
		q.summary = f[8];
		q.explain = f[9];
		return q;
	}

	/** The ids of the bank's questions, in order. */
	static List<String> bank() {
		List<String> ids = new ArrayList<String>();
		for (String name : StandInServer.data("bank").list()) {
			if (name.endsWith(".txt")) {
				ids.add(name.substring(0, name.length() - 4));
			}
		}
		ids.sort(null);
		return ids;
	}

	/** bank/ID.txt as key=value lines, or null when the bank has no such answer. */
	static Map<String, String> entry(String id) throws IOException {
		if (!id.matches("[\\w-]+") || !StandInServer.data("bank/" + id + ".txt").isFile()) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String line : read("bank/" + id + ".txt").split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				map.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		return map;
	}

	private static String picture(String id) throws IOException {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(StandInServer.data("bank/" + id + ".png").toPath()));
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(StandInServer.data(name).toPath()), StandardCharsets.UTF_8).replace("\r", "");
	}

	static Reply json(String s) {
		return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** A JSON string literal. */
	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
