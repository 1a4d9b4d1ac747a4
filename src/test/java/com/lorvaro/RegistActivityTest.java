package com.lorvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravoRix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	private RegistActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
	}

	/**
	 * Fills the first page with the same password typed twice, then the phone number, and the user
	 * name last.
	 */
	private void fillFirstPage(String name, String phone) {
		type(R.id.reg_password, "abc123");
		type(R.id.reg_password2, "abc123");
		type(R.id.reg_phonenumber, phone);
		type(R.id.reg_username, name);
	}

	private void type(int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		// Makes the activity report this field as its current focus, so any app code that reads
		// getCurrentFocus sees the field being typed into.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** Taps "get code" and returns the six digits that the stand-in's SMS gateway received. */
	private String requestCode(String phone) throws Exception {
		activity.findViewById(R.id.reg_btn_getCode).performClick();
		// The button turning disabled is taken as the sign that the request has gone through and
		// the text has been recorded.
		StandIn.waitFor(() -> !activity.findViewById(R.id.reg_btn_getCode).isEnabled());
		// Captures the six digits between a full-width colon and a comma in the recorded text.
		Matcher m = Pattern.compile("：(\\d{6}),").matcher(StandIn.get("/stand-in/text?phone=" + phone));
		assertTrue(m.find());
		return m.group(1);
	}

	private String error(int id) {
		CharSequence e = ((EditText) activity.findViewById(id)).getError();
		// Null when the field shows no error, so callers can poll it inside waitFor.
		return e == null ? null : e.toString();
	}

	@Test
	public void registersAnAccountWithGradeAndTextbooks() throws Exception {
		fillFirstPage("student01", "13800138001");
		String code = requestCode("13800138001");
		type(R.id.reg_code, code);
		activity.findViewById(R.id.reg_next_step).performClick();
		// Passing the code check swaps pages: the grade layout turns visible while the first page
		// is GONE.
		StandIn.waitFor(() -> activity.findViewById(R.id.selectGradeLay).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.registFirstPagelay).getVisibility());

		((Spinner) activity.findViewById(R.id.spinner_grade)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinner_shuxue)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinner_wuli)).setSelection(2);
		// With grade index 1, the stored user is expected to have grade=8 and schoolLevel
		// junior_high; textbook spinners at indices 1 and 2 are both expected as the same stored
		// list.
		activity.findViewById(R.id.reg_submit).performClick();
		StandIn.waitFor(activity::isFinishing);

		assertEquals("注册成功，可以登录体验了!", ShadowToast.getTextOfLatestToast());
		String user = StandIn.get("/stand-in/user?name=student01");
		assertTrue(user, user.contains("grade=8\n"));
		assertTrue(user, user.contains("schoolLevel=junior_high\n"));
		assertTrue(user, user.contains("sxjc=北师大版,人教版\n"));
		assertTrue(user, user.contains("wljc=北师大版,人教版\n"));
		assertTrue(user, user.contains("passwordMd5=e9a5b934db6905019371cfe0d9a9ede8\n"));
	}

	@Test
	public void primarySchoolGradesCountFromOne() throws Exception {
		fillFirstPage("pupil0001", "13800138004");
		type(R.id.reg_code, requestCode("13800138004"));
		activity.findViewById(R.id.reg_next_step).performClick();
		StandIn.waitFor(() -> activity.findViewById(R.id.selectGradeLay).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.check_xiaoxue).performClick();
		// Choosing primary leaves the isshow view INVISIBLE (not GONE) and six grades; index 2 is
		// then stored as grade=3, so primary grades start at 1.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.isshow).getVisibility());
		Spinner grade = (Spinner) activity.findViewById(R.id.spinner_grade);
		assertEquals(6, grade.getCount());
		grade.setSelection(2);
		activity.findViewById(R.id.reg_submit).performClick();
		StandIn.waitFor(activity::isFinishing);
		String user = StandIn.get("/stand-in/user?name=pupil0001");
		// Matching the following key as well pins the value as exactly 3, not the start of a
		// longer number.
		assertTrue(user, user.contains("grade=3\nsxjc"));
		assertTrue(user, user.contains("schoolLevel=primary\n"));
	}

	@Test
	public void takenUserNameIsRefused() throws Exception {
		// Registers the name through the web page first, so the app's name check finds it in use.
		assertEquals("success", StandIn.get("/new/user_saveforphone.asp?action=add_save&UserName=taken0001&Password=abc123&HomePhone=13800138002"));
		fillFirstPage("taken0001", "13900139000");
		activity.findViewById(R.id.reg_next_step).performClick();
		StandIn.waitFor(() -> error(R.id.reg_username) != null);
		assertEquals("用户名已经被占用了", error(R.id.reg_username));
		assertEquals(View.GONE, activity.findViewById(R.id.selectGradeLay).getVisibility());
	}

	@Test
	public void phoneAlreadyUsedGetsNoCode() throws Exception {
		assertEquals("success", StandIn.get("/new/user_saveforphone.asp?action=add_save&UserName=owner0001&Password=abc123&HomePhone=13800138005"));
		fillFirstPage("newname01", "13800138005");
		activity.findViewById(R.id.reg_btn_getCode).performClick();
		StandIn.waitFor(() -> error(R.id.reg_phonenumber) != null);
		assertEquals("该手机号码已经使用过了！", error(R.id.reg_phonenumber));
		assertNull(StandIn.get("/stand-in/text?phone=13800138005"));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		fillFirstPage("student02", "13800138003");
		String code = requestCode("13800138003");
		// Changes only the first digit so the typed code always differs: 482913 becomes 982913,
		// 912345 becomes 012345.
		String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
		type(R.id.reg_code, wrong);
		activity.findViewById(R.id.reg_next_step).performClick();
		StandIn.waitFor(() -> error(R.id.reg_code) != null);
		assertEquals("验证码不正确", error(R.id.reg_code));
		assertEquals(View.GONE, activity.findViewById(R.id.selectGradeLay).getVisibility());
		// assertNotNull separates a non-200 answer from a wrong body; the name check must still
		// answer 0 after the refused step.
		assertNotNull(StandIn.get("/new/chekUserNameExist.asp?userName=student02"));
		assertEquals("0", StandIn.get("/new/chekUserNameExist.asp?userName=student02"));
	}
}
