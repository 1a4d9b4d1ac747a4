package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * The calls of the screens that no other screen starts: the web site's registration page, the
 * QQ activation (userActivatewithQQ) and the recognition upload (ocrServer/recognition), which
 * reads the question off a photo: the bank question whose photo (data bank/ID-photo.png) has the
 * closest content hash. Test call: /stand-in/qq?userqq=… ("1" when that QQ number is activated).
 */
class EntryPoints {

	private final Store store;

	EntryPoints(Store store) {
		this.store = store;
	}

	void register(StandInServer server) {
		server.route("/new/user_reg.asp", r -> new Reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\">"
				+ "<title>用户注册</title></head><body><h3>用户注册</h3><form method=\"post\" action=\"user_saveforphone.asp\">"
				+ "<input type=\"hidden\" name=\"action\" value=\"add_save\">用户名 <input name=\"UserName\"><br>"
				+ "密码 <input type=\"password\" name=\"Password\"><br>手机 <input name=\"HomePhone\"><br>"
				+ "年级 <input name=\"radiobutton\"><br><input type=\"submit\" value=\"注册\"></form></body></html>")
				.getBytes(StandardCharsets.UTF_8)));
		server.route("/jcb/userActivatewithQQ", this::activate);
		server.route("/ocrServer/recognition", this::recognise);
		server.route("/stand-in/qq", r -> Reply.text(store.activatedQq.contains(r.get("userqq")) ? "1" : "0"));
	}

	/** A QQ number (5 to 11 digits, no leading 0) is kept as activated; anything else is refused. */
	private Reply activate(Request r) {
		boolean valid = r.get("userqq").matches("[1-9]\\d{4,10}");
		if (valid) {
			store.activatedQq.add(r.get("userqq"));
		}
		return Answers.json("{\"success\":" + valid + "}");
	}

	/** 403 unless userName and password (its MD5, as the app keeps it) are a user's; else the text read. */
	private Reply recognise(Request r) throws IOException {
		Store.User u = store.user(r.get("userName"));
		if (u == null || !u.passwordMd5.equalsIgnoreCase(r.get("password"))) {
			return new Reply(403, "text/plain; charset=utf-8", "用户名或密码错误".getBytes(StandardCharsets.UTF_8));
		}
		byte[] image = StandInServer.multipart(r.body).get("image");
		BufferedImage photo = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
		String text = "";
		int best = Search.SAME_PHOTO + 1;
		File[] bank = StandInServer.data("bank").listFiles((dir, file) -> file.endsWith("-photo.png"));
		long hash = photo == null ? 0 : Search.hash(photo);
		for (int i = 0; photo != null && bank != null && i < bank.length; i++) {
			int distance = Long.bitCount(hash ^ Search.hash(ImageIO.read(bank[i])));
			if (distance < best) {
				best = distance;
				text = Answers.entry(bank[i].getName().replace("-photo.png", "")).get("question");
			}
		}
		return Answers.json("{\"ocrResult\":" + Answers.quote(text) + "}");
	}
}
