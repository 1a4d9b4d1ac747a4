package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The search server (ocrServer "search"): finds questions of the bank (data bank/ID.txt) by a spoken
 * text (stype 2: the more of the text's two-character words a question holds, the higher it ranks)
 * or by a photo (stype 1: the photo's content hash against each question's photo bank/ID-photo.png).
 * It answers the results page, whose entries call the app's android.openQuest(id, "newdb").
 */
class Search {

	/** How many of the 64 bits of two photos' hashes may differ for them to be the same question. */
	static final int SAME_PHOTO = 10;

	void register(StandInServer server) {
		server.route("/SearchClient/search", this::search);
	}

	private Reply search(Request r) throws IOException {
		int num = r.get("num").matches("\\d+") ? Integer.parseInt(r.get("num")) : 5;
		List<String> hits = "1".equals(r.get("stype")) ? byPhoto(r.get("key")) : byText(r.get("key"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>搜索结果</title></head><body>");
		if (hits.isEmpty()) {
			html.append("<p>未找到相关题目</p>");
		}
		for (String id : hits.subList(0, Math.min(num, hits.size()))) {
			Map<String, String> e = Answers.entry(id);
			html.append("<div class=\"hit\" onclick=\"android.openQuest('").append(id).append("','newdb')\">")
					.append(e.get("subject")).append("：").append(e.get("question")).append("</div>");
		}
		return new Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private List<String> byText(String key) throws IOException {
		Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		String text = key.replaceAll("[\\s\\p{Punct}，。？！、：；]", "");
		for (String id : Answers.bank()) {
			Map<String, String> e = Answers.entry(id);
			String body = e.get("question") + e.get("zsd") + e.get("subject");
			int score = 0;
			for (int i = 0; i + 2 <= text.length(); i++) {
				if (body.contains(text.substring(i, i + 2))) {
					score++;
				}
			}
			if (score > 0) {
				scores.put(id, score);
			}
		}
		List<String> ids = new ArrayList<String>(scores.keySet());
		ids.sort((a, b) -> scores.get(b) - scores.get(a));
		return ids;
	}

	private List<String> byPhoto(String base64) throws IOException {
		List<String> ids = new ArrayList<String>();
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
		if (photo == null) {
			return ids;
		}
		long hash = hash(photo);
		for (String id : Answers.bank()) {
			File file = StandInServer.data("bank/" + id + "-photo.png");
			if (file.isFile() && Long.bitCount(hash ^ hash(ImageIO.read(file))) <= SAME_PHOTO) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** Average hash: the image shrunk to 8×8 grey cells, one bit a cell, set where it is lighter than the mean. */
	static long hash(BufferedImage image) {
		int[] grey = new int[64];
		int sum = 0;
		for (int cell = 0; cell < 64; cell++) {
			int x0 = cell % 8 * image.getWidth() / 8, x1 = (cell % 8 + 1) * image.getWidth() / 8;
			int y0 = cell / 8 * image.getHeight() / 8, y1 = (cell / 8 + 1) * image.getHeight() / 8;
			long total = 0;
			int count = 0;
			for (int y = y0; y < Math.max(y1, y0 + 1); y++) {
				for (int x = x0; x < Math.max(x1, x0 + 1); x++) {
					int rgb = image.getRGB(Math.min(x, image.getWidth() - 1), Math.min(y, image.getHeight() - 1));
					total += ((rgb >> 16 & 0xff) * 30 + (rgb >> 8 & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
					count++;
				}
			}
			grey[cell] = (int) (total / count);
			sum += grey[cell];
		}
		long bits = 0;
		for (int cell = 0; cell < 64; cell++) {
			if (grey[cell] * 64 > sum) {
				bits |= 1L << cell;
			}
		}
		return bits;
	}
}
