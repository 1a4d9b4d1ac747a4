package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The account calls: login and guardian password changes, points, package usage
 * and the error reports with the support desk's replies; the web site's recharge page,
 * which takes no payment; and the Weibo API's users/show (api.weibo.example) that binding a
 * Weibo account reads, over the accounts in data weibo/users.txt.
 */
class Account {

	/** The support desk replies to a report on one of the user's own answers, and gives points for it. */
	static final String SUPPORT = "小乐";
	static final String REPLY = "已核实，答案已修正，感谢您的纠错！";
	static final String POINTS = "5";

	private final Store store;

	Account(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/jcb/changePassword", this::changePassword);
		server.route("/jcb/changeJianHuPassword", this::changeJhPassword);
		server.route("/jcb/selectUserIntegration", r -> Answers.json("{\"integration\":" + Answers.quote(points(r.get("username"))) + "}"));
		server.route("/jcb/planinfo_searchPlanUseOf", this::plan);
		server.route("/jcb/selectFeedback", this::feedback);
		server.route("/User/CheckUser.asp", this::recharge);
		server.route("/2/users/show.json", this::weiboUser);
		server.route("/stand-in/jhpassword", r -> {
			Store.User u = store.user(r.get("name"));
			return u == null ? Reply.notFound() : Reply.text(u.jhPassword);
		});
	}

	/** The old password's MD5 must match what is kept (any letter case); keeps the new one. */
	private Reply changePassword(Request r) {
		Store.User u = store.user(r.get("userName"));
		String reason = "";
		if (u == null) {
			reason = "用户不存在";
		} else if (!u.passwordMd5.equalsIgnoreCase(r.get("password_old"))) {
			reason = "原密码错误";
		} else if (!r.get("password_new").matches("[0-9a-fA-F]{32}")) {
			reason = "新密码格式不正确";
		} else {
			u.passwordMd5 = r.get("password_new").toLowerCase();
		}
		return result(reason);
	}

	/** The guardian password travels as typed (six digits). */
	private Reply changeJhPassword(Request r) {
		Store.User u = store.user(r.get("userName"));
		String reason = "";
		if (u == null) {
			reason = "用户不存在";
		} else if (!u.jhPassword.equals(r.get("password_old"))) {
			reason = "原监护密码错误";
		} else if (!r.get("password_new").matches("\\d{6}")) {
			reason = "监护密码应为6位数字";
		} else {
			u.jhPassword = r.get("password_new");
		}
		return result(reason);
	}

	private static Reply result(String reason) {
		return Answers.json("{\"success\":" + reason.isEmpty() + ",\"reason\":" + Answers.quote(reason) + "}");
	}

	/** The points the user's reports have earned. */
	String points(String user) {
		int sum = 0;
		for (Store.Feedback f : reviewed(user)) {
			sum += Integer.parseInt(f.integration);
		}
		return String.valueOf(sum);
	}

	/** The package, and the questions sent against what it covers. */
	private Reply plan(Request r) {
		Store.User u = store.user(r.get("userName"));
		if (u == null) {
			return Reply.notFound();
		}
		int sent = store.questionsOf(u.name).size();
		return Answers.json("{\"billingType\":" + Answers.quote(u.billingType) + ",\"questNum\":\"" + u.questNum
				+ "\",\"sendQuestTotal\":\"" + sent + "\",\"surplusNum\":\"" + Math.max(0, u.questNum - sent)
				+ "\",\"beyondNum\":\"" + Math.max(0, sent - u.questNum) + "\"}");
	}

	/** The user's reports, newest first, with the reply where the support desk gave one. */
	private Reply feedback(Request r) {
		List<Store.Feedback> list = reviewed(r.get("username"));
		if (list.isEmpty()) {
			return Answers.json("{\"success\":false,\"message\":\"您还没有提交过纠错反馈\"}");
		}
		StringBuilder sb = new StringBuilder("{\"success\":true,\"item\":[");
		for (int i = list.size() - 1; i >= 0; i--) {
			Store.Feedback f = list.get(i);
			sb.append(i == list.size() - 1 ? "{" : ",{").append("\"username\":").append(Answers.quote(f.username))
					.append(",\"answer_id\":").append(Answers.quote(f.answerId)).append(",\"content\":").append(Answers.quote(f.content))
					.append(",\"sendtime\":").append(Answers.quote(f.sendtime)).append(",\"censortime\":").append(Answers.quote(f.censortime))
					.append(",\"censoruser\":").append(Answers.quote(f.censoruser))
					.append(",\"accept_reason\":").append(Answers.quote(f.acceptReason))
					.append(",\"integration\":").append(Answers.quote(f.integration)).append("}");
		}
		return Answers.json(sb.append("]}").toString());
	}

	/**
	 * The user's reports. The support desk checks a report that names one of the user's own
	 * questions and replies to it; a report naming no answer it can find stays without reply.
	 */
	private List<Store.Feedback> reviewed(String user) {
		List<Store.Feedback> list = new ArrayList<Store.Feedback>();
		for (Store.Feedback f : store.feedback) {
			if (f.username.equals(user)) {
				Store.Question q = store.question(f.answerId);
				if (f.censortime.isEmpty() && q != null && q.user.equals(user)) {
					f.censortime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					f.censoruser = SUPPORT;
					f.acceptReason = REPLY;
					f.integration = POINTS;
				}
				list.add(f);
			}
		}
		return list;
	}

	/** S6: the recharge page, opened in the browser with the user's name (escaped twice) and password MD5. */
	private Reply recharge(Request r) {
		Store.User u = store.user(StandInServer.unescape(r.get("UserName")));
		String body = u == null || !u.passwordMd5.equalsIgnoreCase(r.get("UserPassword")) ? "<p>用户名或密码错误，请重新登录。</p>"
				: "<p>用户：" + u.name + "</p><p>套餐：" + u.billingType + "</p><p>本站不受理在线付款：没有收到任何款项，账号未充值。</p>";
		String html = "<html><head><meta charset=\"utf-8\"><title>充值中心</title></head><body><h3>充值中心</h3>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Weibo users/show: the account's profile, for its own access token only. */
	private Reply weiboUser(Request r) throws Exception {
		for (String line : Answers.read("weibo/users.txt").split("\n")) {
			String[] f = line.split("\\|");
			if (f.length == 3 && f[0].equals(r.get("uid")) && f[2].equals(r.get("access_token"))) {
				return Answers.json("{\"id\":" + f[0] + ",\"screen_name\":" + Answers.quote(f[1]) + "}");
			}
		}
		return new Reply(400, "application/json; charset=utf-8",
				"{\"error\":\"no such account for this token\"}".getBytes(StandardCharsets.UTF_8));
	}
}
