/*
 * Robolectric tests of the ticket-order flow: the BuyTicketThree form with its count, price and
 * checks, picking and adding saved passengers, paying in BuyTicketFour through the PayActivity
 * plugin, its countdown, JARActivity and the notice page. setUp registers and logs in a member on
 * the server and saves it in the local "haiqi" database, so the screens see a logged-in user.
 * form() queries today's schedule and opens the form on the first bus returned. Results that pass
 * between activities are moved by hand: started() waits for and consumes the next for-result
 * start, answer() runs the plugin and delivers its result, and pick() chooses from a list dialog.
 * Afterwards post() queries the server to check what was stored.
 */
package com.valletia.haiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.unionpay.uppay.PayActivity;
import com.valletia.model.JsonPage;
import com.valletia.model.LoginPage;
import com.valletia.model.MemberPage;
import com.valletia.model.ScheduledBusModel;
import com.valletia.unionpayplug.JARActivity;
import com.valletia.util.HttpUtils;
import com.valletia.util.SoapUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderPaymentTest {
	/**
	 * Identity number used for the member, for saved passengers, and as a valid form entry; the
	 * form's own check accepts it.
	 */
	static final String ID = "460100199001011234";
	MemberPage member;
	ScheduledBusModel bus;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// The last eight digits of the nanosecond clock, zero-padded, give each setUp a different
		// phone number to register.
		String tel = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		post("memberAction!regMember.action", "username", "张三", "telphone", tel, "pwd", "pw", "cred_card", ID);
		member = new Gson().fromJson(post("memberAction!login.action", "telphone", tel, "pwd", "pw"), LoginPage.class).getObject();
		// The local member row is what the form reads for its name and phone fields, and what
		// "下一步" requires; the refusal test deletes it to show that.
		FinalDb.create(RuntimeEnvironment.getApplication(), "haiqi", true).save(member);
	}

	@Test
	public void orderForTwoTicketsOpensPayment() throws Exception {
		// The form starts at one ticket and shows the member's name and phone.
		BuyTicketThree a = form("4");
		assertEquals("张三", text(a, R.id.order_user_name));
		assertEquals(member.getTelphone(), text(a, R.id.order_user_phone));
		float pj = Float.parseFloat(bus.getPJ());
		click(a, "＋");
		assertEquals("2", text(a, R.id.zs));
		// The total is the count times the float price, formatted with String.valueOf. For
		// example, a price of "45" gives 2 × 45.0 = 90.0, shown as "90.0".
		assertEquals(String.valueOf(2 * pj), text(a, R.id.ze));
		click(a, "－");
		assertEquals(String.valueOf(pj), text(a, R.id.ze));
		// From one ticket, four presses reach 5 and the fifth is refused with the limit toast,
		// leaving the count at 5. Three presses of "－" then bring it back to 2.
		for (int i = 0; i < 5; i++) {
			click(a, "＋");
		}
		assertEquals("5", text(a, R.id.zs));
		assertEquals("每次车票最多购买5张", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++) {
			click(a, "－");
		}
		// Item 1 of the document-type dialog sets the type field, and that type is sent with the
		// order.
		pick(a, R.id.zjlx, 1);
		assertEquals("军官证", text(a, R.id.zjlx));

		Intent pay = next(a);
		String ddh = pay.getStringExtra("ddh");
		// Two tickets give two comma-separated seat numbers; the total and ticket count passed to
		// payment match the form.
		assertEquals(2, pay.getStringExtra("zwh").split(",").length);
		assertEquals(String.valueOf(2 * pj), pay.getStringExtra("zhongjia"));
		assertEquals("2", pay.getStringExtra("ps"));
		assertEquals(bus.getCCBH(), pay.getStringExtra("bcmc"));
		String orders = post("orderAction!getMemberOrder.action", "telphone", member.getTelphone());
		// The server's order list for the member's phone must contain the order number that was
		// passed on, and the chosen document type.
		assertTrue(orders.contains("\"ddh\":\"" + ddh + "\"") && orders.contains("\"zjlx\":\"军官证\""));
	}

	@Test
	public void nextRefusesEachBadInputAndShowsServerRefusal() throws Exception {
		// form() always queries with "4"; the argument only goes into the intent's "czbh" extra.
		// So "9" opens a real bus under a code the server later refuses.
		BuyTicketThree a = form("9");
		// Each row holds the phone, name and identity number to type, followed by the toast
		// expected. Rows go in the order the form checks: phone empty, phone format, name,
		// identity empty, identity format, then the unticked agreement box.
		String[][] cases = { { "", "张三", ID, "请输入联系电话！" }, { "139x", "张三", ID, "请输入正确的电话号码！" },
				{ "13900000000", "", ID, "请输入购票人姓名！" }, { "13900000000", "张三", "", "请输入证件号码！" },
				{ "13900000000", "张三", "12345", "请输入正确的证件号码！" },
				{ "13900000000", "张三", ID, "请先阅读同意购票须知后再继续购票" } };
		for (String[] c : cases) {
			((TextView) a.findViewById(R.id.order_user_phone)).setText(c[0]);
			((TextView) a.findViewById(R.id.order_user_name)).setText(c[1]);
			((TextView) a.findViewById(R.id.order_user_zjhm)).setText(c[2]);
			click(a, "下一步");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) a.findViewById(R.id.box)).setChecked(true);
		click(a, "下一步");
		// With every check passed, the server's refusal becomes a toast and no payment screen
		// starts.
		Backend.waitFor(() -> "班次不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());

		// With no local member, the form refuses before any request and sends the user to
		// LoginActivity.
		FinalDb.create(RuntimeEnvironment.getApplication(), "haiqi", true).deleteByWhere(MemberPage.class, null);
		BuyTicketThree out = form("4");
		click(out, "下一步");
		assertEquals("请先登入！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedPassengerFillsTheForm() throws Exception {
		// Saves a passenger on the server with cert_type "3", which the form later shows as 护照.
		post("ticketUserAction!saveUser.action", "uid", "" + member.getUid(), "cert_name", "李四", "cert_type", "3",
				"cert_num", "E12345678");
		BuyTicketThree a = form("4");
		click(a, "常用旅客");
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// Request code 1 comes back into the form's result handling, which fills name, number and
		// type from the chosen passenger.
		assertEquals(1, req.requestCode);
		PeopleInfoActivity people = Robolectric.buildActivity(PeopleInfoActivity.class, req.intent).setup().get();
		ListView list = people.findViewById(R.id.list_view);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Clicking a row sets the result and finishes the picker; that result is delivered by hand
		// with receiveResult, because Robolectric does not route it between separately built
		// activities.
		list.performItemClick(null, 0, 0);
		assertTrue(people.isFinishing());
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(people).getResultIntent());
		assertEquals("李四", text(a, R.id.order_user_name));
		assertEquals("E12345678", text(a, R.id.order_user_zjhm));
		assertEquals("护照", text(a, R.id.zjlx));
		next(a);
		assertTrue(post("orderAction!getMemberOrder.action", "telphone", member.getTelphone()).contains("\"zjlx\":\"护照\""));
	}

	@Test
	public void addPassengerChecksInputAndSavesOfficerCard() throws Exception {
		synchronized (Backend.server) { // the stand-in answers nothing while this is held: the load stays pending
			ActivityController<PeopleInfoActivity> left = Robolectric.buildActivity(PeopleInfoActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			// A loading dialog shows while the passenger list is pending; destroying the activity
			// must dismiss it.
			assertTrue(loading.isShowing());
			left.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
		PeopleInfoActivity people = Robolectric.buildActivity(PeopleInfoActivity.class).setup().get();
		// With no saved passengers, the list load ends in the empty-data toast.
		Backend.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		click(people, "添加");
		IntentForResult req = shadowOf(people).getNextStartedActivityForResult();
		assertEquals(8, req.requestCode);
		OutChangYongLvKeActivity add = Robolectric.buildActivity(OutChangYongLvKeActivity.class, req.intent).setup().get();
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("请填写旅客姓名", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.order_user_name)).setText("王五");
		((TextView) add.findViewById(R.id.order_user_zjhm)).setText("  ");
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("请填写证件号码", ShadowToast.getTextOfLatestToast());
		// Item 1 of the type dialog is stored on the server as cert_type "2", as the getUser check
		// below shows.
		pick(add, R.id.zjlx, 1);
		((TextView) add.findViewById(R.id.order_user_zjhm)).setText("JG2024001");
		add.findViewById(R.id.sure_btn).performClick();
		Backend.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(post("ticketUserAction!getUser.action", "uid", "" + member.getUid())
				.contains("\"cert_name\":\"王五\",\"cert_type\":\"2\",\"cert_num\":\"JG2024001\""));
		// Delivering the add screen's OK result makes the list reload, and it then shows the new
		// passenger.
		shadowOf(people).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView list = people.findViewById(R.id.list_view);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void deleteModeShowsDeleteButtonsAndDeletesThatPassenger() throws Exception {
		for (String name : new String[] { "甲", "乙" }) {
			post("ticketUserAction!saveUser.action", "uid", "" + member.getUid(), "cert_name", name, "cert_type", "1",
					"cert_num", ID);
		}
		PeopleInfoActivity people = Robolectric.buildActivity(PeopleInfoActivity.class).setup().get();
		ListView list = people.findViewById(R.id.list_view);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// row() builds a fresh row view from the adapter, so it reflects the current mode; the
		// delete button stays invisible until "删除" is pressed.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.delete_btn).getVisibility());
		click(people, "删除");
		View row = row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_btn).getVisibility());
		row.findViewById(R.id.delete_btn).performClick();
		// Deleting row 1 removes 乙 both from the list and on the server, leaving 甲 at row 0.
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("甲", ((TextView) row(list, 0).findViewById(R.id.tx)).getText().toString());
		assertFalse(post("ticketUserAction!getUser.action", "uid", "" + member.getUid()).contains("乙"));
	}

	@Test
	public void paymentFailsByDefaultAndSuccessMarksOrderPaid() throws Exception {
		Intent pay = next(form("4"));
		String ddh = pay.getStringExtra("ddh");
		BuyTicketFour four = Robolectric.buildActivity(BuyTicketFour.class, pay).setup().get();
		pay(four);
		// The plugin's result is set through PayActivity.setPayResult; under the default "fail",
		// payment shows the failure dialog and the order is not among paid orders.
		assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(paidOrders().contains(ddh));
		PayActivity.setPayResult("success");
		try {
			pay(four);
		} finally {
			// Reset in finally because the plugin's result setting is static and would carry over
			// into later tests.
			PayActivity.setPayResult("fail");
		}
		// A successful payment opens the order list, closes the payment screen, and marks the
		// order so the dyzt=1 query returns it.
		started(four, DingDanActivity.class);
		assertTrue(four.isFinishing());
		assertTrue(paidOrders().contains(ddh));
	}

	@Test
	public void countdownTimesOutAndPayThenGoesBackToSearch() throws Exception {
		BuyTicketFour four = Robolectric.buildActivity(BuyTicketFour.class).setup().get();
		// 301 seconds of main-looper time is enough for the countdown to reach zero, showing zero
		// time left and the timeout toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		assertEquals("剩余时间：0分0秒", text(four, R.id.timenum));
		assertEquals("订单超时，请重新选择班次", ShadowToast.getTextOfLatestToast());
		// After the timeout, the pay button leads back to BuyTicketOne instead of starting the
		// plugin.
		four.findViewById(R.id.paybtn).performClick();
		assertTrue(four.isFinishing());
		assertEquals(BuyTicketOne.class.getName(), shadowOf(four).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void jarActivityStartsPluginForItsTn() throws Exception {
		// Without a "tn" extra, nothing is started.
		assertNull(shadowOf(Robolectric.buildActivity(JARActivity.class).setup().get()).getNextStartedActivityForResult());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JARActivity.class).putExtra("tn", "201601010001");
		JARActivity jar = Robolectric.buildActivity(JARActivity.class, i).setup().get();
		// The page must contain a text that starts with the guide label, or text() returns null.
		assertTrue(text(jar.getWindow().getDecorView(), "接入指南") != null);
		IntentForResult req = shadowOf(jar).getNextStartedActivityForResult();
		// The plugin is started with request code 10 and the same tn, and the plugin's default
		// "fail" result comes back as a toast.
		assertEquals(10, req.requestCode);
		assertEquals("201601010001", req.intent.getStringExtra("tn"));
		answer(jar, req);
		assertEquals("fail", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticeOpensWebViewWithItsTitle() throws Exception {
		BuyTicketThree a = form("4");
		a.findViewById(R.id.out_notice).performClick();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("购票须知", text(web, R.id.title));
		// The notice opens WebViewActivity with the notice title and loads this page; the back
		// button finishes it.
		assertEquals("http://www.bus-tickets.example/hainan/qr/notice.html",
				shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		web.findViewById(R.id.btn_back).performClick();
		assertTrue(web.isFinishing());
	}

	private BuyTicketThree form(String czbh) throws Exception {
		// Queries today's schedule for the whole day (00:00 to 24:00), parses the XML carried in
		// the reply's msg, and keeps the first bus; throws if none is returned. bus is saved in a
		// field so tests can compare price and bus number.
		JsonPage page = new Gson().fromJson(post("queryScheduledAction!queryScheduled.action", "czbh", "4", "ddzm", "琼海",
				"fcrq", LocalDate.now().toString(), "fcsj_b", "00:00", "fcsj_e", "24:00"), JsonPage.class);
		bus = SoapUtils.parserScheduledBusXml(page.getMsg()).get(0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyTicketThree.class)
				.putExtra("scheduledBusModel", bus).putExtra("czbh", czbh).putExtra("zmbh", "hnqiongha");
		return Robolectric.buildActivity(BuyTicketThree.class, i).setup().get();
	}

	private static Intent next(BuyTicketThree a) throws Exception {
		((CheckBox) a.findViewById(R.id.box)).setChecked(true);
		click(a, "下一步");
		// Ticks the agreement box, submits, and returns the intent that starts BuyTicketFour once
		// the order is created.
		return started(a, BuyTicketFour.class).intent;
	}

	private static void pay(BuyTicketFour four) throws Exception {
		four.findViewById(R.id.paybtn).performClick();
		IntentForResult req = started(four, PayActivity.class);
		assertEquals(10, req.requestCode);
		answer(four, req);
	}

	private static IntentForResult started(Activity a, Class<?> c) throws Exception {
		// Waits until the next queued for-result start targets class c. peek does not remove it,
		// so getNextStartedActivityForResult below then consumes exactly that start.
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null
				&& c.getName().equals(shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void answer(Activity a, IntentForResult req) {
		// Builds the plugin from the request intent, then hands its result code and data back to
		// the caller as if the plugin had returned.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, req.intent).setup().get();
		shadowOf(a).receiveResult(req.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	private String paidOrders() throws Exception {
		// Same order query with dyzt "1", so only orders in that state are returned; payment tests
		// look for the order number here.
		return post("orderAction!getMemberOrder.action", "telphone", member.getTelphone(), "dyzt", "1");
	}

	private static void pick(Activity a, int button, int item) {
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.dialog_list)).performItemClick(null, item, 0);
		assertFalse(d.isShowing());
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text starts with prefix.
	 * Returns null if none matches; a view that is not a ViewGroup runs the loop zero times.
	 */
	private static TextView text(View v, String prefix) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = text(((ViewGroup) v).getChildAt(i), prefix);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Activity a, String label) {
		// Clicks by label instead of id. The first match in tree order wins, and a missing label
		// throws NullPointerException.
		text(a.getWindow().getDecorView(), label).performClick();
	}

	static String post(String action, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv holds name, value pairs, so it must have an even length; an odd length throws at kv[i
		// + 1]. Only values are URL-encoded, so names must already be plain.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtils.url + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
