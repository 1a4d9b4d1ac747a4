package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the stand-in keeps: the users (with the MD5 of their password) and the last text sent to
 * each phone.
 */
public class Store {

	public static class User {
		public String name;
		public String passwordMd5;
		public String phone;
		public String schoolLevel;
		public String grade;
		public String sxjc;
		public String wljc;
		public String hxjc;
		/** The guardian password; a new account gets the default the app hints at. */
		public String jhPassword = "666666";
		/** The user's package (套餐) and the questions it covers; a new account has none. */
		public String billingType = "未开通套餐";
		public int questNum = 0;
		/** 3 is a trial account. */
		public int userType;
		/** A new account has no paid period: it is overdue from the day it is made, with no rights. */
		public boolean overdue = true;
		public String endDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		/** The feature rights (czjh, bookbus, ocr, camera, …) that are 1; any other is 0. */
		public final java.util.Set<String> rights = ConcurrentHashMap.newKeySet();
		/** The device that holds the user's session: the last one that logged in. */
		public volatile String sessionDevice;
	}

	final Map<String, User> users = new ConcurrentHashMap<String, User>();
	final Map<String, String> texts = new ConcurrentHashMap<String, String>();

	public User user(String name) {
		return users.get(name);
	}

	public boolean phoneUsed(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return true;
			}
		}
		return false;
	}

	/** Adds the user unless the name is taken; false when it is. */
	public synchronized boolean add(User user) {
		if (users.containsKey(user.name)) {
			return false;
		}
		users.put(user.name, user);
		return true;
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A question a user sent, as the answer list shows it; ids are unique across users. */
	public static class Question {
		public String id;
		public String user;
		public String questionStyle;
		public String answered;
		public String source;
		public String fileName;
		public String receiveDate;
		public String titleName;
		public String hudong;
		public String summary;
		/** Why it could not be answered (source 1), with the photo under photos/fileName.png. */
		public String explain;
		public int browsecount;
	}

	/** An error report on an answer, with the fields the feedback list shows. */
	public static class Feedback {
		public String username;
		public String answerId;
		public String content;
		public String sendtime;
		public String censortime = "";
		public String censoruser = "";
		public String acceptReason = "";
		public String integration = "0";
	}

	final List<Question> questions = new CopyOnWriteArrayList<Question>();
	final List<Feedback> feedback = new CopyOnWriteArrayList<Feedback>();
	private int lastQuestionId = 1000;

	/** Keeps the question under a new id. */
	public synchronized Question addQuestion(Question q) {
		q.id = String.valueOf(++lastQuestionId);
		questions.add(q);
		return q;
	}

	public Question question(String id) {
		for (Question q : questions) {
			if (q.id.equals(id)) {
				return q;
			}
		}
		return null;
	}

	/** The user's questions, newest first. */
	public List<Question> questionsOf(String user) {
		List<Question> list = new ArrayList<Question>();
		for (Question q : questions) {
			if (q.user.equals(user)) {
				list.add(q);
			}
		}
		Collections.sort(list, new Comparator<Question>() {
			@Override
			public int compare(Question a, Question b) {
				int c = b.receiveDate.compareTo(a.receiveDate);
				return c != 0 ? c : Integer.parseInt(b.id) - Integer.parseInt(a.id);
			}
		});
		return list;
	}

	/** A self-test paper a user handed in: the day, the book's subject and the questions answered wrong. */
	public static class Paper {
		public String user;
		public String subject;
		public String date;
		public final List<String> wrong = new ArrayList<String>();
	}

	final List<Paper> papers = new CopyOnWriteArrayList<Paper>();

	/** Partner ids ("gdxxt/" + token, "gxxxt/" + 校讯通 user id) and the user each stands for. */
	final Map<String, String> partnerUsers = new ConcurrentHashMap<String, String>();
	/** The photos of the questions sent to the tutors: the Base64 JPEG by question id. */
	final Map<String, String> sentPhotos = new ConcurrentHashMap<String, String>();
	/** The QQ numbers activated. */
	final java.util.Set<String> activatedQq = ConcurrentHashMap.newKeySet();
}
