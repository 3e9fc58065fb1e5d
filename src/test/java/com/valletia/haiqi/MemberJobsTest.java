/*
 * Robolectric tests that drive the login, registration, member-centre and profile-edit screens
 * against the server reached over local HTTP. They check toasts, started activities and the member
 * row the app keeps in the local "haiqi" FinalDb. Most tests first register a fresh number from
 * phone() on the server through post(), then type into the real views with type() and press
 * buttons with click(). Server replies arrive asynchronously, so assertions that depend on them
 * wait through Backend.waitFor. only() then requires the local table to hold exactly one member.
 * The last test calls StringUtil.isPid directly.
 */
package com.valletia.haiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valletia.model.LoginPage;
import com.valletia.model.MemberPage;
import com.valletia.util.HttpUtils;
import com.valletia.util.StringUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
	/**
	 * Identity number that StringUtil.isPid accepts (asserted in isPidChecksCodeAndLength), so it
	 * gets past the registration and edit checks.
	 */
	static final String PID = "11010519491231002X";
	/**
	 * Shared counter added to the clock in phone() so that two calls within the same microsecond
	 * still give different numbers.
	 */
	static final AtomicInteger SEQ = new AtomicInteger();
	FinalDb db;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// Opens the same database name the app uses, so rows the app saves on login are visible
		// here and rows seeded here are seen by the screens.
		db = FinalDb.create(RuntimeEnvironment.getApplication(), "haiqi", true);
	}

	@Test
	public void loginSavesMemberAndWrongPasswordShowsServerMsg() throws Exception {
		String tel = phone();
		post("regMember", "username=王五&telphone=" + tel + "&pwd=pw1&cred_card=" + PID);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields are empty here, and below only the user field is filled; both cases give the
		// same incomplete-input toast before any request is made.
		click(a, R.id.login_login_btn);
		assertEquals("请输入完整内容", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_user_edit, tel);
		click(a, R.id.login_login_btn);
		assertEquals("请输入完整内容", ShadowToast.getTextOfLatestToast());

		type(a, R.id.login_passwd_edit, "bad");
		click(a, R.id.login_login_btn);
		// A wrong password reaches the server, and its message is shown as the toast; nothing is
		// stored locally and the screen stays open.
		Backend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(db.findAll(MemberPage.class).isEmpty());
		assertFalse(a.isFinishing());

		type(a, R.id.login_passwd_edit, "pw1");
		click(a, R.id.login_login_btn);
		// The screen finishes only after a successful login, and by then the server's member has
		// been written to the local table with all the registered fields.
		Backend.waitFor(a::isFinishing);
		MemberPage m = only();
		assertEquals("王五", m.getUsername());
		assertEquals(tel, m.getTelphone());
		assertEquals("pw1", m.getPwd());
		assertEquals(PID, m.getCred_card());
	}

	@Test
	public void registrationLogsInAndOpensMain() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String tel = fillRegister(a);
		click(a, R.id.sure);
		// peek leaves the start queued, so the getNextStartedActivity below can still read and
		// consume it.
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(tel, only().getTelphone());
		assertEquals("pw", only().getPwd());
	}

	@Test
	public void registrationFromLoginScreenFinishesInstead() throws Exception {
		// Opening the login screen with the "buyticket" extra changes where registration leads:
		// built from the intent the login screen starts, RegisterActivity finishes instead of
		// starting MainActivity.
		Intent buy = new Intent().putExtra("buyticket", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, buy).setup().get();
		click(login, R.id.login_register_btn);
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		String tel = fillRegister(a);
		click(a, R.id.sure);
		Backend.waitFor(a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(tel, only().getTelphone());
	}

	@Test
	public void registrationValidationBranches() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each expect() press shows the first check that fails, in this order: name, phone, email,
		// identity number, password, matching passwords.
		expect(a, R.id.sure, "请输入您的姓名");
		type(a, R.id.username, "赵六");
		// Only ten digits, so the phone check fails even though the name is now set.
		type(a, R.id.login_user_edit, "1390000000");
		expect(a, R.id.sure, "请输入正确的手机号码");
		type(a, R.id.login_user_edit, phone());
		type(a, R.id.mailbox_edit, "zl@163");
		expect(a, R.id.sure, "请输入正确的邮箱");
		type(a, R.id.mailbox_edit, "zl@163.com");
		// Differs from PID only in its last character, which is enough for the identity check to
		// fail.
		type(a, R.id.shenfengzheng, "110105194912310021");
		expect(a, R.id.sure, "请输入正确的身份证号");
		type(a, R.id.shenfengzheng, PID);
		expect(a, R.id.sure, "请输入密码");
		type(a, R.id.login_passwd_edit, "a1");
		type(a, R.id.login_passwd_edit2, "a2");
		expect(a, R.id.sure, "两次输入的密码不一致，请重新输入");
		// A mismatch also clears both password fields, as well as showing the toast.
		assertEquals("", text(a, R.id.login_passwd_edit));
		assertEquals("", text(a, R.id.login_passwd_edit2));

		type(a, R.id.login_passwd_edit, "a1");
		type(a, R.id.login_passwd_edit2, "a1");
		// HttpUtils.url is static and shared by every screen, so it is saved here and put back in
		// finally; otherwise later tests would post to the wrong address.
		String url = HttpUtils.url;
		// the update server answers with the package, not JSON
		HttpUtils.url = "http://www.update.example/download/haiqi.apk?";
		try {
			click(a, R.id.sure);
			// With all checks passed, the request goes out, and a reply that is not JSON gives the
			// parse-error toast.
			Backend.waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			HttpUtils.url = url;
		}
	}

	@Test
	public void memberCentreShowsStoredValuesAndLogOutDeletesRow() throws Exception {
		// Gson parses leniently by default, so the unquoted keys and single-quoted strings are
		// accepted; the row is seeded without logging in.
		db.save(new Gson().fromJson("{uid:7,username:'孙七',telphone:'13900000007',score:120,gold:35}", MemberPage.class));
		ActivityController<PersonActivity> c = Robolectric.buildActivity(PersonActivity.class).setup();
		PersonActivity a = c.get();
		assertEquals("孙七", text(a, R.id.username));
		assertEquals("13900000007", text(a, R.id.phone));
		assertEquals("120", text(a, R.id.jifen));
		assertEquals("35", text(a, R.id.gold));
		// rows and opens are parallel arrays: clicking rows[i] must start opens[i].
		// getNextStartedActivity consumes each start, so each check sees only the start from its
		// own click.
		int[] rows = { R.id.dingdan, R.id.xinxi, R.id.zadan, R.id.choujiang, R.id.version };
		Class<?>[] opens = { DingDanActivity.class, XiuGaiInformation.class, ZaDanActivity.class,
				ChouJiangActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		MemberPage m = only();
		m.setGold(85);
		db.update(m);
		// The gold value was changed in the database after the screen was drawn; showing 85 after
		// a restart proves the screen rereads the stored row on the way back to resumed.
		c.pause().stop().restart().start().resume();
		assertEquals("85", text(a, R.id.gold));

		// Logging out deletes the local member row, shows a toast and starts MainActivity.
		click(a, R.id.exit);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(db.findAll(MemberPage.class).isEmpty());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedEditUpdatesStoredRow() throws Exception {
		String tel = loggedIn();
		XiuGaiInformation a = Robolectric.buildActivity(XiuGaiInformation.class).setup().get();
		assertEquals("钱八", text(a, R.id.name));
		assertEquals(tel, text(a, R.id.phone));
		assertEquals(PID, text(a, R.id.sfz));
		type(a, R.id.name, "钱九");
		type(a, R.id.oldpassword, "pw");
		type(a, R.id.newpassword, "np");
		type(a, R.id.newpassword2, "np");
		click(a, R.id.commit);
		Backend.waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("钱九", only().getUsername());
		assertEquals("np", only().getPwd());
		// The server accepts the new password and returns the new name, so the edit reached the
		// server and was not only saved locally.
		assertTrue(post("login", "telphone=" + tel + "&pwd=np").contains("钱九"));
	}

	@Test
	public void editRefusesBadPasswordsAndKeepsPasswordWhenNewIsEmpty() throws Exception {
		String tel = loggedIn();
		XiuGaiInformation a = Robolectric.buildActivity(XiuGaiInformation.class).setup().get();
		// Nothing typed yet: the old password is checked first, before the new passwords are
		// compared.
		expect(a, R.id.commit, "请输入旧密码");
		type(a, R.id.oldpassword, "pw");
		type(a, R.id.newpassword, "n1");
		type(a, R.id.newpassword2, "n2");
		expect(a, R.id.commit, "两次输入的密码不一致");

		type(a, R.id.name, "周十");
		// Wrong old password with both new fields empty: the server rejects it, and the stored
		// name keeps the value from loggedIn().
		type(a, R.id.oldpassword, "wrong");
		type(a, R.id.newpassword, "");
		type(a, R.id.newpassword2, "");
		click(a, R.id.commit);
		Backend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("钱八", only().getUsername());

		type(a, R.id.oldpassword, "pw");
		click(a, R.id.commit);
		Backend.waitFor(a::isFinishing);
		assertEquals("周十", only().getUsername());
		// Empty new-password fields leave the password as "pw" while the name change still goes
		// through, both locally and on the server.
		assertEquals("pw", only().getPwd());
		assertTrue(post("login", "telphone=" + tel + "&pwd=pw").contains("周十"));
	}

	@Test
	public void isPidChecksCodeAndLength() {
		// Two 18-character values and one 15-character value pass. Changing the final character of
		// the second one, dropping a character, or adding one makes it fail, as does a
		// 15-character value ending in X.
		assertTrue(StringUtil.isPid(PID));
		assertTrue(StringUtil.isPid("440524188001010014"));
		assertTrue(StringUtil.isPid("110105491231002"));
		assertFalse(StringUtil.isPid("440524188001010015"));
		assertFalse(StringUtil.isPid("44052418800101001"));
		assertFalse(StringUtil.isPid("4405241880010100140"));
		assertFalse(StringUtil.isPid("11010549123100X"));
	}

	/**
	 * Registers a member named 钱八 on the server with PID and password "pw", logs in there, and
	 * saves the returned member locally, so the edit screen opens as logged in. Returns the phone
	 * number used.
	 */
	String loggedIn() throws Exception {
		String tel = phone();
		post("regMember", "username=钱八&telphone=" + tel + "&pwd=pw&Email=q@b.cn&cred_card=" + PID);
		MemberPage m = new Gson().fromJson(post("login", "telphone=" + tel + "&pwd=pw"), LoginPage.class).getObject();
		db.save(m);
		return tel;
	}

	String fillRegister(Activity a) {
		String tel = phone();
		type(a, R.id.username, "吴一");
		type(a, R.id.login_user_edit, tel);
		type(a, R.id.shenfengzheng, PID);
		type(a, R.id.login_passwd_edit, "pw");
		type(a, R.id.login_passwd_edit2, "pw");
		return tel;
	}

	/**
	 * Fails the test unless the local table holds exactly one member, then returns that member.
	 */
	MemberPage only() {
		List<MemberPage> all = db.findAll(MemberPage.class);
		assertEquals(1, all.size());
		return all.get(0);
	}

	static String phone() {
		// Microseconds from the clock plus the counter, kept to the last eight digits and
		// zero-padded. For example, 123456789012 µs plus 1 gives 123456789013, modulo 100000000
		// that is 56789013, so the result is "13956789013".
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000);
	}

	static String post(String action, String form) throws Exception {
		URL url = new URL("http://127.0.0.1:" + Backend.server.getPort() + "/AppServer/memberAction!" + action + ".action");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			// The whole form is URL-encoded, then the encoded "=" and "&" are turned back, so only
			// names and values stay escaped. For example, "a=b c" encodes to "a%3Db+c" and is sent
			// as "a=b+c". Any "=" or "&" inside a value is sent unescaped as well.
			out.write(URLEncoder.encode(form, "UTF-8").replace("%3D", "=").replace("%26", "&").getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream sends the request and returns the reply body decoded as UTF-8.
		return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Presses the button and requires the latest toast to be the given text; this fits only checks
	 * that answer without waiting for the server.
	 */
	static void expect(Activity a, int button, String toast) {
		click(a, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
