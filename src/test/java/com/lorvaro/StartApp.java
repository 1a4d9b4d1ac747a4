package com.lorvaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dravoRix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app (README: "Start"): the stand-in server, then the manifest's launcher activity under
 * Robolectric, following the app's own flow — splash, login, registration of a new account, login
 * with it, the hall and its menu, and the screens the menu opens for a new account. Each screen
 * reached is saved as target/screens/NN-Name.png and the activities reached are printed.
 * Not part of the test run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Simple names of the activities opened, in order, printed at the end.
	 */
	private final List<String> reached = new ArrayList<String>();
	private final File screens = new File("target/screens");

	@Test
	public void start() throws Exception {
		StandIn.start();
		// Must come before the hall is opened, so the hall's bindService receives the
		// AppStatusServices binder.
		StandIn.hostAppStatusService();
		screens.mkdirs();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Launcher, then splash, then login; the login screen is kept to log in again after
		// registration.
		open(launcher);
		open(next());
		Activity login = open(next());

		login.findViewById(R.id.btn_regist).performClick();
		RegistActivity regist = (RegistActivity) open(next());
		type(regist, R.id.reg_username, "student88");
		type(regist, R.id.reg_password, "abc123");
		type(regist, R.id.reg_password2, "abc123");
		type(regist, R.id.reg_phonenumber, "13812345678");
		regist.findViewById(R.id.reg_btn_getCode).performClick();
		StandIn.waitFor(() -> !regist.findViewById(R.id.reg_btn_getCode).isEnabled());
		Matcher code = Pattern.compile("：(\\d{6}),").matcher(StandIn.get("/stand-in/text?phone=13812345678"));
		code.find();
		type(regist, R.id.reg_code, code.group(1));
		regist.findViewById(R.id.reg_next_step).performClick();
		StandIn.waitFor(() -> regist.findViewById(R.id.selectGradeLay).getVisibility() == View.VISIBLE);
		shot(regist);
		regist.findViewById(R.id.reg_submit).performClick();
		StandIn.waitFor(regist::isFinishing);

		// The registration screen has finished, so the login screen opened earlier is used again.
		type(login, R.id.dl_username, "student88");
		type(login, R.id.dl_password, "abc123");
		login.findViewById(R.id.btn_login_in).performClick();
		HallActivity hall = (HallActivity) open(next());
		// The week_day text filling in is taken as the hall having finished loading.
		StandIn.waitFor(() -> ((android.widget.TextView) hall.findViewById(R.id.week_day)).getText().length() > 0);
		shot(hall);
		// Opens the hall's menu and saves it open as a second shot.
		hall.toggle();
		shot(hall);
		// Each tile opens either a screen or, for a new account, a dialog; the looper is idled
		// first so the click's posted work runs.
		for (int tile : new int[] { R.id.img_jiucuoben, R.id.img_shezhi, R.id.img_jiaocai }) {
			hall.findViewById(tile).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent screen = shadowOf(app).getNextStartedActivity();
			if (screen != null) {
				open(screen);
			} else if (ShadowDialog.getLatestDialog() != null) {
				System.out.println("dialog: " + StandIn.dialogText());
			}
		}
		System.out.println("Activities reached: " + String.join(" → ", reached));
	}

	/** Waits for the next activity the app starts. */
	private Intent next() throws InterruptedException {
		Intent[] next = new Intent[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private Activity open(Intent intent) throws Exception {
		// Loads the class named in the intent; asSubclass throws if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		reached.add(type.getSimpleName());
		shot(activity);
		return activity;
	}

	private void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	private void shot(Activity activity) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// createBitmap refuses a zero width or height, so a view not yet laid out still gets a 1x1
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Numbers follow the files already in the folder: with three shots saved, the next hall
		// shot is 04-HallActivity.png.
		File file = new File(screens, String.format("%02d-%s.png", screens.list().length + 1, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
