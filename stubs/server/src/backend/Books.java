package backend;

import backend.StandInServer.Reply;
import backend.StandInServer.Request;

import java.io.File;
import java.nio.file.Files;

/**
 * The textbook pages and files the app calls: the book market per subject (books_url
 * page/jcztc/bookstore.jsp?kemu=), covers, a book's contents (books_url jcztc/bookExperss/<title>)
 * and lesson pages, the bookmark trees and lesson pages of the web site (/bookmark/...), the HTML
 * rendition of a .doc (/52eftdochtml/..., named by the MD5 of the document's name), the documents
 * themselves and the helper apps (/androidTools/...). All come from files under stubs/server/data
 * at the request's path.
 */
class Books {

	void register(StandInServer server) {
		server.route("/RES/page/jcztc/bookstore.jsp", this::store);
		server.routePrefix("/RES/", this::file);
		server.routePrefix("/bookmark/", this::file);
		server.routePrefix("/androidTools/", this::file);
		server.routePrefix("/52eftdochtml/", this::docHtml);
	}

	/** The store page of one subject. */
	private Reply store(Request r) throws Exception {
		String kemu = r.get("kemu");
		return kemu.matches("[a-z]+") ? serve("/RES/page/jcztc/bookstore/" + kemu + ".html") : Reply.notFound();
	}

	private Reply file(Request r) throws Exception {
		return serve(r.path);
	}

	/**
	 * /52eftdochtml/<dir>/<md5 of name>.htm: the rendition <dir>/<name>.htm of the document
	 * <dir>/<name>.doc whose name has that MD5.
	 */
	private Reply docHtml(Request r) throws Exception {
		String path = r.path.substring("/52eftdochtml".length());
		int slash = path.lastIndexOf('/');
		File[] docs = StandInServer.data(path.substring(0, slash)).listFiles((d, n) -> n.endsWith(".doc"));
		for (File doc : docs == null ? new File[0] : docs) {
			String name = doc.getName().substring(0, doc.getName().length() - 4);
			if ((Store.md5(name) + ".htm").equals(path.substring(slash + 1))) {
				return serve(path.substring(0, slash + 1) + name + ".htm");
			}
		}
		return Reply.notFound();
	}

	private Reply serve(String path) throws Exception {
		File f = StandInServer.data(path);
		if (path.contains("..") || !f.isFile()) {
			return Reply.notFound();
		}
		return new Reply(200, type(path), Files.readAllBytes(f.toPath()));
	}

	private static String type(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1);
		switch (path.lastIndexOf('.') > path.lastIndexOf('/') ? ext : "") {
		case "html":
		case "htm":
		case "jsp":
		case "asp":
			return "text/html; charset=utf-8";
		case "js":
			return "application/javascript; charset=utf-8";
		case "png":
			return "image/png";
		case "doc":
			return "application/msword";
		case "apk":
			return "application/vnd.android.package-archive";
		default:
			return "text/plain; charset=utf-8";
		}
	}
}
