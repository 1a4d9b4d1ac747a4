package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * newSendQuestImage: a photographed question the search did not find, sent to the tutors. The
 * multipart upload carries the user's name and password MD5, the subject and grade, and the file
 * fdwFile holding the Base64 JPEG in <images><image>…</image></images>. The question is kept for the
 * user, unanswered, and counts against the user's package: with no questions left it is refused and
 * the reason says so (a new account has no package).
 */
class Tutor {

	private static final Pattern IMAGE = Pattern.compile("<image>\\s*([A-Za-z0-9+/=\\s]+?)\\s*</image>");

	private final Store store;

	Tutor(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/jcb/newSendQuestImage", this::send);
		server.route("/stand-in/sentphoto", r -> {
			String photo = store.sentPhotos.get(r.get("id"));
			return photo == null ? Reply.notFound() : Reply.text(photo);
		});
	}

	private Reply send(Request r) throws IOException {
		Store.User u = store.user(r.get("userName"));
		Matcher image = IMAGE.matcher(r.get("fdwFile"));
		String reason = "";
		if (u == null || !u.passwordMd5.equalsIgnoreCase(r.get("passWord"))) {
			reason = "用户名或密码错误";
		} else if (!Arrays.asList("100", "200", "201", "202").contains(r.get("subject"))) {
			reason = "请选择题目的科目";
		} else if (!image.find() || ImageIO.read(new ByteArrayInputStream(
				Base64.getMimeDecoder().decode(image.group(1)))) == null) {
			reason = "没有收到题目照片，请重新拍摄";
		} else if (store.questionsOf(u.name).size() >= u.questNum) {
			reason = "您的套餐（" + u.billingType + "）剩余题量不足，请到用户中心充值";
		} else {
			Store.Question q = new Store.Question();
			q.user = u.name;
			q.questionStyle = r.get("subject");
			q.answered = "0";
			q.source = "3";
			q.fileName = "";
			q.receiveDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			q.titleName = "";
			q.hudong = "";
			q.summary = "拍照题目";
			q.explain = "";
			store.sentPhotos.put(store.addQuestion(q).id, image.group(1).replaceAll("\\s", ""));
		}
		return Answers.json("{\"success\":" + reason.isEmpty() + ",\"reason\":" + Answers.quote(reason) + "}");
	}
}
