package com.prinotix.jcztc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoRix.R;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.model.Node;
import com.prinotix.jcztc.util.ImageUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/** Test helpers for the textbook screens: the signed-in reader, books on the shelf, the app's dialogs. */
final class Shelf {

	private Shelf() {
	}

	/** Signs in "reader01" as login does; overdue=false stands for a paid account (set here, in the tests only). */
	static void signIn(boolean overdue) {
		User user = new User();
		user.setUserName("reader01");
		user.setOverdue(overdue);
		user.setBookbus(1);
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(user);
	}

	/** Puts a book file where the shelf (opened first) reads them, as the market writes it. */
	static File put(String kemu, String nianji, String name, String head) throws Exception {
		LocalBook book = new LocalBook();
		book.setKemu(kemu);
		book.setNianji(nianji);
		book.setBookName(name);
		book.setHeadtitle(head);
		book.setBookimg(ImageUtil.compressBitMapToString(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
		File file = new File(ZNCPConfig.bookbus_root, kemu + "_" + nianji + "_" + name + ".book");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(book);
		out.close();
		return file;
	}

	/** The texts the screen shows, in order, joined by newlines. */
	static String screenText(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.findViewById(android.R.id.content), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Taps the list row with this title and returns the screen it started, if any. */
	static Intent tap(Activity a, ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Node) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				list.performItemClick(null, i, 0);
				return shadowOf(a).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + title);
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_content)).getText().toString();
	}

	/** Taps the latest dialog's first (positive) or second (neutral) button. */
	static void tapDialog(boolean positive) {
		ShadowDialog.getLatestDialog().findViewById(positive ? R.id.dialog_left_btn : R.id.dialog_mid_btn).performClick();
	}
}
