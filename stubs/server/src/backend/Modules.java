package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The module pages the app loads beside the textbooks: the smart test on :9095/papercheck/ (the
 * knowledge-point tree js/tree-point.json, an exam built from the chosen points, difficulty and
 * count out of the question bank papercheck/questions.txt, and the answers to an exam's questions)
 * and the experiment centre's pages (/syzx/...). The exam-paper centre's list, papers, answers and
 * documents lie under data/bookmark/sjzx/ and are served by Books.
 */
class Modules {

	void register(StandInServer server) {
		server.route("/papercheck/js/tree-point.json", r -> file("papercheck/tree-point.json", "application/json; charset=utf-8"));
		server.route("/papercheck/getExam.action", this::exam);
		server.route("/papercheck/getAnswer.action", this::answers);
		server.routePrefix("/syzx/", r -> r.path.contains("..") ? Reply.notFound() : file(r.path, "text/html; charset=utf-8"));
	}

	private static Reply file(String path, String type) throws Exception {
		File f = StandInServer.data(path);
		return f.isFile() ? new Reply(200, type, Files.readAllBytes(f.toPath())) : Reply.notFound();
	}

	/** The bank's questions, each "id|point|difficulty|question|answer". */
	private static List<String[]> bank() throws Exception {
		return Files.readAllLines(StandInServer.data("papercheck/questions.txt").toPath(), StandardCharsets.UTF_8)
				.stream().filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split("\\|")).toList();
	}

	/** getExam.action?questDiff=&points=a,b&questCount=n: the first n questions of those points at that difficulty. */
	private Reply exam(Request r) throws Exception {
		if (!r.get("questCount").matches("\\d+")) {
			return Reply.notFound();
		}
		List<String> points = Arrays.asList(r.get("points").split(","));
		List<String[]> chosen = bank().stream().filter(q -> points.contains(q[1]) && q[2].equals(r.get("questDiff")))
				.limit(Integer.parseInt(r.get("questCount"))).toList();
		StringBuilder body = new StringBuilder("<h3>智能测评（" + r.get("questDiff") + "）</h3>\n");
		if (chosen.isEmpty()) {
			return page("智能测评", body.append("<p>没有符合条件的题目，请另选知识点或难度。</p>"));
		}
		body.append("<ol>\n");
		StringBuilder ids = new StringBuilder();
		for (String[] q : chosen) {
			body.append("<li>").append(q[3]).append("</li>\n");
			ids.append(ids.length() > 0 ? "," : "").append(q[0]);
		}
		return page("智能测评", body.append("</ol>\n<a href=\"getAnswer.action?ids=").append(ids).append("\">交卷，查看答案</a>"));
	}

	/** getAnswer.action?ids=a,b: each question with its answer. */
	private Reply answers(Request r) throws Exception {
		List<String> ids = Arrays.asList(r.get("ids").split(","));
		StringBuilder body = new StringBuilder("<ol>\n");
		for (String[] q : bank()) {
			if (ids.contains(q[0])) {
				body.append("<li>").append(q[3]).append("<br>答案：").append(q[4]).append("</li>\n");
			}
		}
		return page("测评结果", body.append("</ol>"));
	}

	private static Reply page(String title, StringBuilder body) {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>"
				+ body + "\n</body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
