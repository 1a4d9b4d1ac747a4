package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The self-test papers of the paper server: the subjects and grades of the test books, the
 * books of a subject and grade with their covers, a book's knowledge tree, a paper
 * built from the bank's questions on the chosen knowledge points, marked when its page hands
 * it in, and the summary of a user's questions and paper mistakes in a period; also the
 * tutor site's pre-exam sprint page. Books and trees come from data/books/, the questions from
 * data/bank/ (their know=, type=, diff=, answer= lines), the pages from data/paper/ and data/chongci/.
 */
class Papers {

	private static final String BASE = "/znjxpt20150120/";
	/** The summary's subject codes, as Answer_JuanActivity sends them. */
	private static final String[][] SUBJECTS = { { "200", "初中数学" }, { "201", "初中物理" }, { "202", "初中化学" },
			{ "100", "小学数学" } };
	/** Question types: bank type, heading, count parameter. */
	private static final String[][] TYPES = { { "xuanze", "选择题", "xuanzeNum" }, { "tiankong", "填空题", "tiankongNum" },
			{ "jieda", "解答题", "jiedaNum" } };
	private static final int SECONDS_PER_QUESTION = 120;

	private final Store store;

	Papers(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route(BASE + "loadKemuAndGrade", this::subjects);
		server.route(BASE + "loadBookListBySubjectGrade", this::books);
		server.routePrefix(BASE + "bookImgs/", r -> file("RES/" + r.path.substring(BASE.length()), "image/png"));
		server.route(BASE + "loadBookTree", this::tree);
		server.route(BASE + "bookOnlineByStudentDIY", this::paper);
		server.route(BASE + "saveStudentDIYPaper", this::save);
		server.route(BASE + "helpUserZongJie", this::summary);
		server.route("/new/chongci/index.asp", r -> file("chongci/index.html", "text/html; charset=utf-8"));
	}

	/** Each subject with its grades, "7,8". */
	private Reply subjects(Request r) throws IOException {
		Map<String, Set<String>> grades = new LinkedHashMap<String, Set<String>>();
		for (String[] b : books()) {
			grades.computeIfAbsent(b[1], k -> new LinkedHashSet<String>()).add(b[2]);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Set<String>> e : grades.entrySet()) {
			sb.append(sb.length() == 0 ? "{" : ",{").append("\"subject\":").append(Answers.quote(e.getKey()))
					.append(",\"grade\":").append(Answers.quote(String.join(",", e.getValue()))).append("}");
		}
		return Answers.json("{\"bookList\":[" + sb + "]}");
	}

	/** The books of the subject and grade. */
	private Reply books(Request r) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] b : books()) {
			if (b[1].equals(r.get("subject")) && b[2].equals(r.get("grade"))) {
				sb.append(sb.length() == 0 ? "{" : ",{").append("\"id\":").append(Answers.quote(b[0]))
						.append(",\"subject\":").append(Answers.quote(b[1])).append(",\"grade\":").append(Answers.quote(b[2]))
						.append(",\"name\":").append(Answers.quote(b[3])).append(",\"publish\":").append(Answers.quote(b[4]))
						.append(",\"imageUrl\":").append(Answers.quote(b[5])).append("}");
			}
		}
		return Answers.json("[" + sb + "]");
	}

	/** The book's tree of chapters and knowledge points (the leaves). */
	private Reply tree(Request r) throws IOException {
		String name = "books/" + r.get("bookId") + ".txt";
		if (!r.get("bookId").matches("\\d+") || !StandInServer.data(name).isFile()) {
			return Reply.notFound();
		}
		List<String[]> nodes = new ArrayList<String[]>();
		for (String line : Answers.read(name).split("\n")) {
			nodes.add(line.split("\\|"));
		}
		for (String[] n : nodes) {
			if (n[1].equals("-1")) {
				return Answers.json(node(nodes, n));
			}
		}
		return Reply.notFound();
	}

	private static String node(List<String[]> nodes, String[] n) {
		StringBuilder kids = new StringBuilder();
		for (String[] c : nodes) {
			if (c[1].equals(n[0])) {
				kids.append(kids.length() == 0 ? "" : ",").append(node(nodes, c));
			}
		}
		return "{\"name\":" + Answers.quote(n[2]) + ",\"id\":" + n[0] + ",\"nodes\":[" + kids + "]}";
	}

	/**
	 * Per type, as many of the bank's questions of the subject on the chosen knowledge points as
	 * asked for, those of the chosen difficulty first.
	 */
	private Reply paper(Request r) throws IOException {
		List<String> knows = Arrays.asList(r.get("knowIds").split(","));
		List<String> ids = new ArrayList<String>();
		StringBuilder html = new StringBuilder();
		for (String[] t : TYPES) {
			List<String> picked = new ArrayList<String>();
			int first = 0;
			for (String id : Answers.bank()) {
				Map<String, String> e = Answers.entry(id);
				if (e.get("subject").equals(r.get("subject")) && knows.contains(e.get("know")) && t[0].equals(e.get("type"))) {
					picked.add(r.get("paperDiff").equals(e.get("diff")) ? first++ : picked.size(), id);
				}
			}
			picked = picked.subList(0, Math.min(picked.size(), count(r.get(t[2]))));
			html.append(picked.isEmpty() ? "" : "<h4>" + t[1] + "</h4>");
			for (String id : picked) {
				ids.add(id);
				html.append(question(ids.size(), id, t[0]));
			}
		}
		if (ids.isEmpty()) {
			return page("<html><head><meta charset=\"utf-8\"></head><body><p>所选知识点暂无试题，请返回重新选择。</p></body></html>");
		}
		return page(Answers.read("paper/paper.html").replace("{{ids}}", array(ids))
				.replace("{{seconds}}", String.valueOf(ids.size() * SECONDS_PER_QUESTION))
				.replace("{{minutes}}", String.valueOf(ids.size() * SECONDS_PER_QUESTION / 60))
				.replace("{{username}}", URLEncoder.encode(r.get("username"), "UTF-8"))
				.replace("{{subject}}", URLEncoder.encode(r.get("subject"), "UTF-8"))
				.replace("{{title}}", r.get("subject") + " 自主测验（" + r.get("paperDiff") + "）")
				.replace("{{questions}}", html));
	}

	private static String question(int n, String id, String type) throws IOException {
		Map<String, String> e = Answers.entry(id);
		String input = "<input type=\"text\" name=\"" + id + "\">";
		if (type.equals("xuanze")) {
			input = "";
			for (String c : new String[] { "A", "B", "C", "D" }) {
				input += "<label><input type=\"radio\" name=\"" + id + "\" value=\"" + c + "\">" + c + "</label> ";
			}
		} else if (type.equals("jieda")) {
			input = "<textarea name=\"" + id + "\" rows=\"4\"></textarea>";
		}
		return "<div class=\"q\"><p>" + n + ". " + e.get("question") + "</p>" + input + "<p id=\"m_" + id + "\"></p>"
				+ "<a class=\"ans\" href=\"#\" onclick=\"fdw.openQuestion('" + id + "', '" + e.get("subject")
				+ "'); return false;\">查看解答</a></div>";
	}

	/** The paper's page hands in its answers (a_<id>): marks those the bank has an answer for, keeps the paper. */
	private Reply save(Request r) throws IOException {
		Store.Paper paper = new Store.Paper();
		paper.user = r.get("username");
		paper.subject = r.get("subject");
		paper.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<String> right = new ArrayList<String>();
		for (String id : r.get("ids").split(",")) {
			Map<String, String> e = Answers.entry(id);
			if (e != null && e.containsKey("answer")) {
				(e.get("answer").equalsIgnoreCase(r.get("a_" + id).replace(" ", "")) ? right : paper.wrong).add(id);
			}
		}
		store.papers.add(paper);
		return Answers.json("{\"right\":" + array(right) + ",\"wrong\":" + array(paper.wrong) + "}");
	}

	/**
	 * The user's questions of the subject sent in the period and the questions they answered
	 * wrong in papers handed in then, each with its answer and micro-lesson, and the knowledge points
	 * that came up most.
	 */
	private Reply summary(Request r) throws IOException {
		String code = r.get("subject"), begin = r.get("beginTime"), end = r.get("endTime"), subject = null;
		for (String[] s : SUBJECTS) {
			subject = s[0].equals(code) ? s[1] : subject;
		}
		if (subject == null) {
			return Reply.notFound();
		}
		Map<String, Integer> tally = new LinkedHashMap<String, Integer>();
		StringBuilder asked = new StringBuilder(), wrong = new StringBuilder();
		int askedCount = 0, wrongCount = 0;
		for (Store.Question q : store.questionsOf(r.get("userName"))) {
			String day = q.receiveDate.substring(0, 10);
			if (q.questionStyle.equals(code) && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
				askedCount++;
				asked.append("<li>").append(day).append(" ").append(q.summary).append(links(q.fileName, code, tally)).append("</li>");
			}
		}
		for (Store.Paper p : store.papers) {
			if (p.user.equals(r.get("userName")) && p.subject.equals(subject) && p.date.compareTo(begin) >= 0 && p.date.compareTo(end) <= 0) {
				for (String id : p.wrong) {
					wrongCount++;
					wrong.append("<li>").append(p.date).append(" ").append(Answers.entry(id).get("question"))
							.append(links(id, code, tally)).append("</li>");
				}
			}
		}
		StringBuilder most = new StringBuilder();
		tally.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
				.forEach(e -> most.append(most.length() == 0 ? "要多复习的知识点：" : "、").append(e.getKey() + "（" + e.getValue() + "次）"));
		return page(Answers.read("paper/summary.html").replace("{{title}}", subject + " 学习总结 " + begin + " 至 " + end)
				.replace("{{tally}}", most.length() == 0 ? "这段时间没有提问和错题。" : most.toString())
				.replace("{{questionCount}}", String.valueOf(askedCount)).replace("{{questions}}", asked)
				.replace("{{wrongCount}}", String.valueOf(wrongCount)).replace("{{wrong}}", wrong));
	}

	/** The answer and micro-lesson links of a bank question, counting its knowledge point. */
	private static String links(String id, String code, Map<String, Integer> tally) throws IOException {
		Map<String, String> e = Answers.entry(id);
		if (e == null) {
			return "";
		}
		tally.merge(e.get("zsd"), 1, Integer::sum);
		return " <a href=\"#\" onclick=\"android.openQuestion('" + id + "', '" + code + "'); return false;\">查看解答</a>"
				+ " <a href=\"#\" onclick=\"android.openWeiKe('" + e.get("zsd") + "', '" + code + "'); return false;\">观看微课</a>";
	}

	/** books/books.txt: id|subject|grade|name|publish|cover */
	private static List<String[]> books() throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : Answers.read("books/books.txt").split("\n")) {
			if (!line.startsWith("#") && line.contains("|")) {
				list.add(line.split("\\|"));
			}
		}
		return list;
	}

	private static int count(String s) {
		return s.matches("\\d{1,2}") ? Integer.parseInt(s) : 0;
	}

	private static String array(List<String> ids) {
		StringBuilder sb = new StringBuilder("[");
		for (String id : ids) {
			sb.append(sb.length() > 1 ? "," : "").append(Answers.quote(id));
		}
		return sb.append("]").toString();
	}

	private static Reply page(String html) {
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply file(String name, String type) throws IOException {
		File f = StandInServer.data(name);
		return name.contains("..") || !f.isFile() ? Reply.notFound() : new Reply(200, type, Files.readAllBytes(f.toPath()));
	}
}
