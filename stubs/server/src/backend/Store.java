package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
}
