/*
 * Follows a question from camera to answer through HallActivity's camera button, the system or
 * in-app camera, DrawImageActivity where a stroke marks the question, OcrResultActivity which
 * searches and shows matches, and SendToAnswerActivity which sends an unfound photo to a tutor.
 * Each screen is built by hand from the intent the previous one started. Helpers play the parts
 * the test cannot run: systemCamera and shoot write the photo a camera would, mark draws the
 * stroke, and chooseAndSend fills the send dialog. Accounts come from StandIn.logIn with rights
 * such as ocr and camera, and StandIn.get reads back what was sent.
 */
package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.camera.LftCamera;
import com.camera.snap.DrawImageActivity;
import com.dravoRix.R;
import com.lorvaro.Util.Db;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.camera.MyCamerasActivity;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Base64;

/** Photo to question: the camera, the marking, the search, and sending to a tutor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoQuestionTest {

	/**
	 * Kept so that tearDown can destroy the service that hall() started.
	 */
	private ServiceController<AppStatusServices> service;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// External storage is reported as mounted, since photos are written under its directory,
		// and MediaScanner is registered under the authority media.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
	}

	/**
	 * The host's media scanner: Android hands a camera a file:// output of an old app through it,
	 * as MediaStore.scanFile; here the file stays where the app named it.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Returns, under EXTRA_STREAM, a file Uri of the path passed as arg, so the caller
			// gets back the location it named; the other methods below answer null or 0.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		// The sleep time is set back to 180000 so that a value set during a test does not carry
		// into the next.
		AppStatusServices.setSleepTimes(180000);
	}

	/** Test-only: gives the stand-in's user a package of questions (the stand-in never sells one). */
	private static void givePackage(String name, int questions) throws Exception {
		// getField finds only public fields, so these writes fail with NoSuchFieldException if
		// questNum or billingType is renamed or made private.
		Object user = StandIn.storedUser(name);
		user.getClass().getField("questNum").setInt(user, questions);
		user.getClass().getField("billingType").set(user, "答疑套餐");
	}

	private HallActivity hall() {
		// The service is created before HallActivity is built and kept in the field for tearDown.
		service = StandIn.hostAppStatusService();
		return Robolectric.buildActivity(HallActivity.class).setup().get();
	}

	/** A camera's JPEG of the picture (a stand-in data file), four times its size. */
	private static void shoot(String picture, File out) throws Exception {
		// The path is relative to the working directory, and decodeFile returns null for a missing
		// file, which then fails on getWidth. Each side is scaled by four with filtering, so a 100
		// by 50 picture becomes a 400 by 200 JPEG at quality 85.
		Bitmap b = BitmapFactory.decodeFile("stubs/server/data/" + picture);
		out.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(out);
		Bitmap.createScaledBitmap(b, b.getWidth() * 4, b.getHeight() * 4, true).compress(Bitmap.CompressFormat.JPEG, 85, o);
		o.close();
	}

	/** Plays the host's camera app for MyCamerasActivity; answers the DrawImageActivity it opens. */
	private static Intent systemCamera(MyCamerasActivity cam, String picture) throws Exception {
		// Idling the main looper lets MyCamerasActivity start its capture request; the photo is
		// then written to the EXTRA_OUTPUT path it asked for, and an OK result with an empty
		// intent makes it open DrawImageActivity for a result.
		shadowOf(Looper.getMainLooper()).idle();
		Intent capture = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shoot(picture, new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Intent draw = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(DrawImageActivity.class.getName(), draw.getComponent().getClassName());
		return draw;
	}

	/** Marks the question with a finger stroke and confirms; answers what the screen started. */
	private static Intent mark(Intent drawIntent) {
		DrawImageActivity draw = Robolectric.buildActivity(DrawImageActivity.class, drawIntent).setup().get();
		// Clears the queue of started screens, so the intent returned at the end is one started by
		// marking, not an earlier one.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		View photo = draw.findViewById(R.id.CropImageView);
		// A crop click before any stroke only shows the toast; after a stroke from (20, 40) to
		// (150, 42), the second click finishes the screen. The returned intent is null when
		// marking starts nothing, as it does in the retake.
		draw.findViewById(R.id.Button_crop).performClick();
		assertEquals("请用手指在题目上划线标出要搜索的题目", ShadowToast.getTextOfLatestToast());
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 42, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 42, 0));
		draw.findViewById(R.id.Button_crop).performClick();
		assertTrue(draw.isFinishing());
		return shadowOf(draw).getNextStartedActivity();
	}

	/** Opens the results of the marked photo once the search has answered. */
	private static OcrResultActivity results(Intent intent) throws Exception {
		OcrResultActivity ocr = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
		WebView page = (WebView) ocr.findViewById(R.id.web_search);
		// The search answers later, so this waits until the page has been given data through
		// loadDataWithBaseURL.
		StandIn.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		return ocr;
	}

	private static String page(OcrResultActivity ocr) {
		return shadowOf((WebView) ocr.findViewById(R.id.web_search)).getLastLoadDataWithBaseURL().data;
	}

	/** Chooses grade (spinner position) and subject in the send dialog, as a finger would, and confirms. */
	private static void chooseAndSend(SendToAnswerActivity send, int gradePosition, int subject) {
		send.findViewById(R.id.btn_send).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner grade = (Spinner) d.findViewById(R.id.send_grade);
		long t = SystemClock.uptimeMillis();
		// The touch comes before setSelection, and the looper is idled after it, so the dialog has
		// handled the chosen grade before send_chu is checked; subject is the index of the radio
		// button clicked.
		grade.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		grade.setSelection(gradePosition);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_chu).getVisibility());
		((RadioGroup) d.findViewById(R.id.select_rg)).getChildAt(subject).performClick();
		d.findViewById(R.id.dialog_left_btn).performClick();
	}

	@Test
	public void photoFindsTheQuestionAndOpensItsAnswer() throws Exception {
		StandIn.logIn("photo01", "ocr");
		HallActivity hall = hall();
		hall.findViewById(R.id.hall_paizhao).performClick();
		Intent camIntent = shadowOf(hall).getNextStartedActivity();
		assertEquals("captureAndOcr", camIntent.getStringExtra("type"));
		MyCamerasActivity cam = Robolectric.buildActivity(MyCamerasActivity.class, camIntent).setup().get();
		Intent drawIntent = systemCamera(cam, "bank/sx1001-photo.png");
		Intent search = mark(drawIntent);
		// DrawImageActivity answers the camera screen with a cancel, which makes that screen
		// finish.
		shadowOf(cam).receiveResult(drawIntent, Activity.RESULT_CANCELED, null);
		assertTrue(cam.isFinishing());

		OcrResultActivity ocr = results(search);
		assertNotNull(((ImageView) ocr.findViewById(R.id.ocr_imageview)).getDrawable());
		// Splitting on openQuest( gives one more piece than there are matches when the text does
		// not end with it, so a result of 1 means exactly one match.
		assertEquals(1, page(ocr).split("openQuest\\(").length - 1);
		assertTrue(page(ocr).contains("android.openQuest('sx1001','newdb')"));

		Object bridge = shadowOf((WebView) ocr.findViewById(R.id.web_search)).getJavascriptInterface("android");
		// getMethod finds the public openQuest on the object the page calls as android;
		// setAccessible is still needed when its class is not public. Calling it starts
		// NewAnswerActivity in soundAnswer mode for the found id.
		Method openQuest = bridge.getClass().getMethod("openQuest", String.class, String.class);
		openQuest.setAccessible(true);
		openQuest.invoke(bridge, "sx1001", "newdb");
		Intent answer = shadowOf(ocr).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("soundAnswer", answer.getStringExtra("cmd"));
		assertEquals("sx1001", answer.getStringExtra("fileName"));

		// The reset button starts a new captureAndOcr camera and finishes the results screen.
		ocr.findViewById(R.id.btn_reset).performClick();
		Intent again = shadowOf(ocr).getNextStartedActivity();
		assertEquals(MyCamerasActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("captureAndOcr", again.getStringExtra("type"));
		assertTrue(ocr.isFinishing());
	}

	@Test
	public void inAppCameraStaysUnderTheResultsForTheRetake() throws Exception {
		StandIn.logIn("photo02", "ocr");
		// Setting camera to ON in the User table makes the hall's camera button open LftCamera
		// instead of MyCamerasActivity; its shutter starts DrawImageActivity with an imagepath,
		// where the photo is written.
		new Db(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("update User set camera = 'ON' where user_name = ?", new Object[] { "photo02" });
		HallActivity hall = hall();
		hall.findViewById(R.id.hall_paizhao).performClick();
		Intent lftIntent = shadowOf(hall).getNextStartedActivity();
		assertEquals(LftCamera.class.getName(), lftIntent.getComponent().getClassName());
		LftCamera lft = Robolectric.buildActivity(LftCamera.class, lftIntent).setup().get();
		lft.findViewById(R.id.shutter_button).performClick();
		Intent drawIntent = shadowOf(lft).getNextStartedActivityForResult().intent;
		shoot("bank/wl2001-photo.png", new File(drawIntent.getStringExtra("imagepath")));
		OcrResultActivity ocr = results(mark(drawIntent));
		shadowOf(lft).receiveResult(drawIntent, Activity.RESULT_CANCELED, null);
		assertTrue(page(ocr).contains("android.openQuest('wl2001','newdb')"));

		// Here btn_playpic only finishes the results, leaving LftCamera open underneath for the
		// retake.
		ocr.findViewById(R.id.btn_playpic).performClick();
		assertTrue(ocr.isFinishing());
		assertNull(shadowOf(ocr).getNextStartedActivity());
		assertFalse(lft.isFinishing());
	}

	@Test
	public void unfoundPhotoIsRetakenAndSentToATutor() throws Exception {
		StandIn.logIn("photo03", "ocr", "camera");
		// Five questions under a package give this user room to send; the marked photo is written
		// straight to DrawImageActivity.MARKED_IMAGE, and the results are opened without going
		// through a camera.
		givePackage("photo03", 5);
		File marked = new File(Environment.getExternalStorageDirectory() + DrawImageActivity.MARKED_IMAGE);
		shoot("photos/photo01.png", marked);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class).putExtra("imagePath", marked.getPath());
		OcrResultActivity ocr = results(intent);
		assertTrue(page(ocr).contains("未找到相关题目"));
		ocr.findViewById(R.id.btn_notFound).performClick();
		Intent sendIntent = shadowOf(ocr).getNextStartedActivity();
		assertEquals(SendToAnswerActivity.class.getName(), sendIntent.getComponent().getClassName());

		SendToAnswerActivity send = Robolectric.buildActivity(SendToAnswerActivity.class, sendIntent).setup().get();
		ImageView preview = (ImageView) send.findViewById(R.id.imagePreview);
		// The preview first shows the marked photo. After a retake with onlyCapture, marking
		// starts nothing, and the preview shows the new photo, 960 wide, even though the camera
		// answers with a cancel.
		assertEquals(320, preview.getDrawable().getIntrinsicWidth());
		send.findViewById(R.id.btn_recamera).performClick();
		Intent camIntent = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals("onlyCapture", camIntent.getStringExtra("type"));
		MyCamerasActivity cam = Robolectric.buildActivity(MyCamerasActivity.class, camIntent).setup().get();
		assertNull(mark(systemCamera(cam, "bank/sx1002-photo.png")));
		shadowOf(send).receiveResult(camIntent, Activity.RESULT_CANCELED, null);
		assertEquals(960, preview.getDrawable().getIntrinsicWidth());

		// Grade position 4 with the first subject: the send succeeds and the saved user's grade
		// becomes 7, after which the dialog's left button returns to HallActivity.
		chooseAndSend(send, 4, 0);
		StandIn.waitFor(() -> "题目发送成功，请注意接收答案！".equals(StandIn.dialogText()));
		assertEquals("7", new UserConfig(send).getCurrentUser().getGrade());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertEquals(HallActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		assertTrue(send.isFinishing());

		// The questions path returns the question as bar-separated fields, with the id first and 0
		// as the third; the sent photo, fetched as Base64 by that id, decodes to 720 by 480.
		String[] held = StandIn.get("/stand-in/questions?user=photo03").trim().split("\\|");
		assertEquals("0", held[2]);
		byte[] jpeg = Base64.getDecoder().decode(StandIn.get("/stand-in/sentphoto?id=" + held[0]));
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(720, sent.getWidth());
		assertEquals(480, sent.getHeight());

		AnswerListActivity2 list = Robolectric.buildActivity(AnswerListActivity2.class).setup().get();
		ListView rows = ((com.lorvaro.wedgit.PullDownView) list.findViewById(R.id.listView)).getListView();
		// The sent question appears as one row in AnswerListActivity2, counting rows apart from
		// the list's footers.
		StandIn.waitFor(() -> rows.getCount() - rows.getFooterViewsCount() == 1);
	}

	@Test
	public void sendingNeedsTheCameraRightNoTrialAndAQuestionLeftInThePackage() throws Exception {
		File marked = new File(Environment.getExternalStorageDirectory() + DrawImageActivity.MARKED_IMAGE);
		shoot("photos/photo01.png", marked);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class).putExtra("imagePath", marked.getPath());
		// An account with only the ocr right is refused with the no-permission dialog.
		StandIn.logIn("photo04", "ocr");
		OcrResultActivity ocr = results(intent);
		ocr.findViewById(R.id.btn_notFound).performClick();
		assertNull(shadowOf(ocr).getNextStartedActivity());
		assertEquals("您的账号暂时无此功能权限！", StandIn.dialogText());

		UserConfig config = new UserConfig(RuntimeEnvironment.getApplication());
		User trial = config.getCurrentUser();
		// Giving the saved user the camera right with user_type 3 is still refused.
		trial.setCamera(1);
		trial.setUser_type(3);
		config.saveUser(trial);
		ocr = results(intent);
		ocr.findViewById(R.id.btn_notFound).performClick();
		assertNull(shadowOf(ocr).getNextStartedActivity());
		assertEquals("您的账号暂时无此功能权限！", StandIn.dialogText());

		// A user with both rights but no package gets the remaining-questions message, stays on
		// the send screen and has no question stored.
		StandIn.logIn("photo05", "ocr", "camera");
		ocr = results(intent);
		ocr.findViewById(R.id.btn_notFound).performClick();
		SendToAnswerActivity send = Robolectric.buildActivity(SendToAnswerActivity.class, shadowOf(ocr).getNextStartedActivity()).setup().get();
		chooseAndSend(send, 5, 2);
		StandIn.waitFor(() -> "您的套餐（未开通套餐）剩余题量不足，请到用户中心充值".equals(StandIn.dialogText()));
		assertFalse(send.isFinishing());
		assertEquals("", StandIn.get("/stand-in/questions?user=photo05"));
	}

	@Test
	public void searchThatCannotReachTheServerSaysSoUnlessTheScreenWasLeft() throws Exception {
		File marked = new File(Environment.getExternalStorageDirectory() + DrawImageActivity.MARKED_IMAGE);
		shoot("photos/photo01.png", marked);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class).putExtra("imagePath", marked.getPath());
		StandIn.logIn("photo06", "ocr");
		// ocrServer is swapped and restored in finally, so later tests search the usual server; an
		// unreachable host shows the failure dialog, whose left button finishes the screen.
		String server = SystemConfig.ocrServer;
		SystemConfig.ocrServer = "http://nowhere.example/SearchClient/";
		try {
			OcrResultActivity ocr = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
			StandIn.waitFor(() -> "搜索失败,请您重新发送".equals(StandIn.dialogText()));
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
			assertTrue(ocr.isFinishing());

			// The port of a local socket that never answers goes into the search URL, so the
			// search stays in progress while its ProgressDialog shows.
			ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			SystemConfig.ocrServer = "http://ocr.example:" + slow.getLocalPort() + "/SearchClient/";
			OcrResultActivity left = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
			StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
			// After back is pressed, closing the socket ends the search; each SearchTask thread is
			// joined and the looper idled, so its result has been handled. The screen has
			// finished, and no failure dialog is shown because the screen was left.
			left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			slow.close();
			for (Thread search : Thread.getAllStackTraces().keySet()) {
				if (search instanceof OcrResultActivity.SearchTask) {
					search.join();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(left.isFinishing());
			assertNull(StandIn.dialogText());
		} finally {
			SystemConfig.ocrServer = server;
		}
	}
}
