/*
 * Robolectric tests of the member's order list and order details, the gold-egg game and the
 * lottery screen. setUp registers a new phone number with password "123456" on the server for each
 * test. Tests log in with login() and save the member to the local "haiqi" database, so the
 * screens see a logged-in user. stored() reads the local row and login() reads the server's copy,
 * so most checks compare the two after an action. Messages shown in the app's own dialogs are read
 * through dialogText().
 */
package com.valletia.haiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valletia.model.JsonPage;
import com.valletia.model.LoginPage;
import com.valletia.model.MemberPage;
import com.valletia.model.OrderToMember;
import com.valletia.util.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersRewardsTest {
	/**
	 * Starts from the last eight digits of the clock and goes up by one per setUp, so each test
	 * registers an unused number.
	 */
	private static long seq = System.nanoTime() % 100000000L;
	private FinalDb db;
	private String tel;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		db = FinalDb.create(RuntimeEnvironment.getApplication(), "haiqi", true);
		tel = "139" + String.format("%08d", seq++ % 100000000L);
		post("memberAction!regMember.action", "username", "王五", "telphone", tel, "pwd", "123456");
	}

	@Test
	public void orderTabsListTheMembersOrdersAndOpenDetails() throws Exception {
		db.save(login());
		// One unpaid order: it appears in the first two tabs, while the third tab hides its list
		// and shows the empty message.
		String unpaid = order("K4-01-0630");
		DingDanActivity first = Robolectric.buildActivity(DingDanActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) first.findViewById(R.id.viewpager);
		assertEquals(1, tab(pager, 0).getAdapter().getCount());
		assertEquals(1, tab(pager, 1).getAdapter().getCount());
		ListView empty = tab(pager, 2);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, ((View) empty.getParent()).findViewById(R.id.msg).getVisibility());

		String paid = order("K4-01-0900");
		// Getting a pay number and then updating the order state makes this order paid; afterwards
		// the first tab lists both orders, with the newer one at row 1.
		post("orderAction!getPayTn.action", "ddh", paid);
		post("orderAction!updateDdzt.action", "ddh", paid);
		DingDanActivity act = Robolectric.buildActivity(DingDanActivity.class).setup().visible().get();
		pager = (ViewPager) act.findViewById(R.id.viewpager);
		ListView all = tab(pager, 0);
		assertEquals(2, all.getAdapter().getCount());
		View row = all.getAdapter().getView(1, null, all);
		assertEquals("海口东站-三亚", text(row, R.id.line));
		assertEquals("K4-01-0900", text(row, R.id.checi));
		assertEquals("1张", text(row, R.id.num));

		// Tapping the first row of a tab starts OrderToMemberActivity with the order in the "bean"
		// extra; tab 1 holds the unpaid order and tab 2 the paid one.
		Intent details = tap(act, tab(pager, 1));
		assertEquals(unpaid, ((OrderToMember) details.getSerializableExtra("bean")).getDdh());
		OrderToMemberActivity shown = Robolectric.buildActivity(OrderToMemberActivity.class, details).setup().get();
		assertEquals("订票未支付", text(shown.getWindow().getDecorView(), R.id.ddzt));
		assertEquals("未取票", text(shown.getWindow().getDecorView(), R.id.dyzt));

		details = tap(act, tab(pager, 2));
		OrderToMember bean = (OrderToMember) details.getSerializableExtra("bean");
		assertEquals(paid, bean.getDdh());
		// The collected state is only changed in the bean passed to the details screen, to show
		// that it reads dyzt from the extra.
		bean.setDyzt("1");
		details.putExtra("bean", bean);
		shown = Robolectric.buildActivity(OrderToMemberActivity.class, details).setup().get();
		assertEquals("订单已付款出票", text(shown.getWindow().getDecorView(), R.id.ddzt));
		assertEquals("已取票", text(shown.getWindow().getDecorView(), R.id.dyzt));
		assertEquals("K4-01-0900", text(shown.getWindow().getDecorView(), R.id.ccbh));
	}

	@Test
	public void eggGivesGoldFailureGivesTheChanceBackAndNoneLeftIsRefused() throws Exception {
		db.save(login());
		ZaDanActivity act = Robolectric.buildActivity(ZaDanActivity.class).setup().get();
		String url = HttpUtils.url;
		// Pointing at an unknown path makes the request fail. The cracked-egg image shows at once,
		// and the one-second idle lets the delayed request run.
		HttpUtils.url = url.replace("AppServer", "Gone");
		try {
			act.findViewById(R.id.egglay).performClick();
			assertEquals(R.drawable.img_4, shadowOf(act.findViewById(R.id.egg).getBackground()).getCreatedFromResId());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络异常"));
		} finally {
			HttpUtils.url = url;
		}
		// The failed request gives the chance back, so the local count stays at 3.
		assertEquals(3, stored().getDig_egg_count());
		MemberPage row = stored();
		// A phone number the server does not know makes the update fail with its own toast; the
		// real number is put back afterwards.
		row.setTelphone("10000000000");
		db.update(row);
		act.findViewById(R.id.egglay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.waitFor(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		row.setTelphone(tel);
		db.update(row);

		act.findViewById(R.id.egglay2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A win adds between 1 and 10 gold and uses one chance. The server, the local row and the
		// screen's gold and chance counters must all agree.
		Backend.waitFor(() -> String.valueOf(dialogText()).startsWith("您获得了"));
		int gold = stored().getGold();
		assertTrue(gold >= 1 && gold <= 10);
		assertEquals("您获得了" + gold + "个金币", dialogText());
		assertEquals("确定", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.updateBtn));
		assertEquals(2, stored().getDig_egg_count());
		MemberPage server = login();
		assertEquals(gold, server.getGold());
		assertEquals(2, server.getDig_egg_count());
		assertEquals(String.valueOf(gold), text(act.getWindow().getDecorView(), R.id.jinbinum));
		assertEquals("2", text(act.getWindow().getDecorView(), R.id.choujiangnum));
		ImageView egg = (ImageView) act.findViewById(R.id.egg2);
		assertEquals(R.drawable.eggs_bg, shadowOf(egg.getBackground()).getCreatedFromResId());

		// Two eggs pressed before the delay runs use up only one chance, going from 2 to 1 both
		// locally and on the server.
		act.findViewById(R.id.egglay).performClick();
		act.findViewById(R.id.egglay3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.waitFor(() -> stored().getDig_egg_count() < 2);
		assertEquals(1, stored().getDig_egg_count());
		assertEquals(1, login().getDig_egg_count());
		assertEquals(stored().getGold(), login().getGold());

		row = stored();
		// With no chances in the local row, pressing an egg is refused at once with a dialog, and
		// no request is needed.
		row.setDig_egg_count(0);
		db.update(row);
		act.findViewById(R.id.egglay3).performClick();
		assertEquals("您今天已经没有砸金蛋的机会了", dialogText());
		assertEquals(View.VISIBLE, act.findViewById(R.id.chuizi3).getVisibility());
	}

	@Test
	public void lotteryShowsGoldAndTicketsChecksTheCountAndExchanges() throws Exception {
		// Sets gold to 170 and adds one draw code; the screen then shows 120, so each code costs
		// 50 gold. Exchanging 2 more below leaves 120 − 100 = 20.
		post("memberAction!updateMemberCoin.action", "telphone", tel, "gold", "170", "dig_egg_count", "3");
		post("drawCodeAction!addDrawCode.action", "uid", login().getUid() + "", "count", "1", "codefrom", "1");
		db.save(login());
		ChouJiangActivity act = Robolectric.buildActivity(ChouJiangActivity.class).setup().get();
		View screen = act.getWindow().getDecorView();
		ListView lv = (ListView) act.findViewById(R.id.lv);
		Backend.waitFor(() -> lv.getAdapter() != null);
		assertEquals("120", text(screen, R.id.numtv));
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("未开奖", text(row, R.id.status));
		assertEquals("金币兑换", text(row, R.id.codefrom));

		act.findViewById(R.id.duihuan).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.duihuanlay).getVisibility());
		// Each row holds the count to type and the dialog text expected. Three codes would cost
		// 150, more than 120. A count too large for an int still gets the insufficient-gold
		// message, not the not-a-number one.
		String[][] refused = { { "a", "兑换抽奖券数量请输入数字" }, { "", "兑换抽奖券数量请输入数字" },
				{ "0", "兑换抽奖券数量必须为正整数" }, { "3", "您的金币数不足" }, { "12345678901", "您的金币数不足" } };
		for (String[] r : refused) {
			((TextView) act.findViewById(R.id.numet)).setText(r[0]);
			act.findViewById(R.id.sure).performClick();
			assertEquals(r[1], dialogText());
		}

		((TextView) act.findViewById(R.id.numet)).setText("2");
		act.findViewById(R.id.sure).performClick();
		// A successful exchange adds two codes to the list, making 3. The gold shown, the local
		// gold and the server's gold all drop to 20.
		Backend.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("恭喜你兑换成功", dialogText());
		assertEquals("20", text(screen, R.id.numtv));
		assertEquals(20, stored().getGold());
		assertEquals(20, login().getGold());
	}

	private ListView tab(ViewPager pager, int i) throws Exception {
		pager.setCurrentItem(i);
		// Idling the looper lets the pager create the fragment for that position; instantiateItem
		// then returns that existing fragment, and the wait for its progress bar to hide means its
		// orders have loaded.
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
		Backend.waitFor(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return (ListView) page.findViewById(R.id.dingpiaolist);
	}

	private static Intent tap(DingDanActivity act, ListView list) {
		list.performItemClick(null, 0, 0);
		return shadowOf(act).getNextStartedActivity();
	}

	private String order(String ccbh) throws IOException {
		String reply = post("orderAction!createOrder.action", "stationId", "4", "ccbh", ccbh, "openDate",
				LocalDate.now().toString(), "gpzs", "1", "tel", tel, "bookingName", "王五", "bookingZjlx", "身份证",
				"bookingIdCard", "460100199001011234", "bookingPhone", tel);
		// The new order number is read from the "ddh" entry of the reply's map.
		return (String) new Gson().fromJson(reply, JsonPage.class).getMap().get("ddh");
	}

	private MemberPage login() throws IOException {
		String reply = post("memberAction!login.action", "telphone", tel, "pwd", "123456");
		return new Gson().fromJson(reply, LoginPage.class).getObject();
	}

	private MemberPage stored() {
		return db.findAll(MemberPage.class).get(0);
	}

	private static String dialogText() {
		// Walks every shown dialog and keeps the text of the last one that has a message view.
		// Returns null if none has one, which is why callers wrap it in String.valueOf before
		// calling startsWith.
		String text = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = (TextView) d.findViewById(R.id.update_replain);
			text = t == null ? text : t.getText().toString();
		}
		return text;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String post(String action, String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		// Same encoding as the other tests: pairs of name and value, with only the values escaped.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtils.url + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
