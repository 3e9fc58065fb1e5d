package com.valletia.haiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletia.model.MemberPage;
import com.valletia.model.Purpose;
import com.valletia.model.ScheduledBusModel;
import com.valletia.util.HttpUtils;
import com.valletia.util.PingYinUtil;
import com.valletia.util.SoapUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketSearchTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void searchFormSendsItsChoicesToTheBusList() throws Exception {
		BuyTicketOne one = loadedForm();
		Button dest = one.findViewById(R.id.destination);
		assertEquals("海口东站", text(one, R.id.start_site));
		assertEquals("省际总站", dest.getText().toString());
		assertEquals(day(0), text(one, R.id.date));
		Intent i = search(one);
		assertEquals(BuyTicketTwo.class.getName(), i.getComponent().getClassName());
		assertEquals("4|省际总站|" + day(0) + "|00:00|24:00|hainanzz1", extras(i));

		pick(one, R.id.start_site, 2);
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("三亚", text(one, R.id.start_site));
		Purpose first = FinalDb.create(one, "haiqi", true).findAll(Purpose.class).get(0);
		assertEquals("6", first.getCzbh());
		assertEquals("6|" + first.getZdmc() + "|" + day(0) + "|00:00|24:00|" + first.getZmbh(), extras(search(one)));
		one.findViewById(R.id.date).performClick();
		assertEquals(5, list(ShadowDialog.getLatestDialog(), R.id.dialog_list).getCount());
		ShadowDialog.getLatestDialog().dismiss();
		pick(one, R.id.date, 2);
		pick(one, R.id.time, 3);
		assertEquals("07:00-09:00", text(one, R.id.time));
		dest.performClick();
		Intent picker = shadowOf(one).getNextStartedActivityForResult().intent;
		assertEquals(DesitationActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(one).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", "临高").putExtra("code", "hailingao"));
		i = search(one);
		assertEquals("6|临高|" + day(2) + "|07:00|09:00|hailingao", extras(i));
		ListView lv = busList(Robolectric.buildActivity(BuyTicketTwo.class, i).setup().get());
		assertEquals(day(2) + " 09:00", col(lv, (ScheduledBusModel b) -> b.getFCRQ() + " " + b.getFCSJ()));

		shadowOf(one).clearNextStartedActivities();
		dest.setText("请选择");
		one.findViewById(R.id.search).performClick();
		assertEquals("请输入到达城市！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void pickerGroupsByLetterSearchesAndReturnsTheChoice() throws Exception {
		BuyTicketOne one = loadedForm();
		one.findViewById(R.id.destination).performClick();
		Intent i = shadowOf(one).getNextStartedActivityForResult().intent;
		ActivityController<DesitationActivity> dc = Robolectric.buildActivity(DesitationActivity.class, i).setup();
		DesitationActivity d = dc.get();
		ListView lv = d.findViewById(R.id.list_view);
		assertEquals(20, lv.getCount());
		assertEquals("S|-|L|B|-|-|Q|C|D|H|-|L|-|N|T|W|-|-|G|Q", headers(lv));

		View bar = d.findViewById(R.id.MyLetterListView01);
		assertTrue(bar.getHeight() > 0);
		float y = bar.getHeight() * 2.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, lv.getFirstVisiblePosition());

		EditText et = d.findViewById(R.id.search_et);
		et.setText("sy");
		assertEquals("三亚", col(lv, null));
		et.setText("口");
		d.findViewById(R.id.search_bt).performClick();
		assertEquals("海口南站 港口东站", col(lv, null));
		et.setText("");
		assertEquals("请输入查询关键字或拼音首字母！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getCount());

		et.setText("wn");
		lv.performItemClick(null, 0, 0);
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("万宁|hainanwn", shadowOf(d).getResultIntent().getStringExtra("name") + "|"
				+ shadowOf(d).getResultIntent().getStringExtra("code"));
		View overlay = null;
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			overlay = root instanceof TextView ? root : overlay;
		}
		assertTrue(overlay != null);
		dc.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(overlay));
	}

	@Test
	public void busListHidesFreeBusesAndATapNeedsAMemberAndADestination() throws Exception {
		BuyTicketOne one = loadedForm();
		BuyTicketTwo two = Robolectric.buildActivity(BuyTicketTwo.class, search(one)).setup().get();
		ListView lv = busList(two);
		assertEquals(day(0), text(two, R.id.out_bus_search_date));
		assertEquals("06:30 09:00 13:30 17:20", col(lv, ScheduledBusModel::getFCSJ));
		assertEquals(String.join(" ", day(0), day(0), day(0), day(0)), col(lv, ScheduledBusModel::getFCRQ));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("￥20", ((TextView) row.findViewById(R.id.FullPrice)).getText().toString());
		assertEquals("40", ((TextView) row.findViewById(R.id.FreeSeats)).getText().toString());

		lv.performItemClick(null, 1, 0);
		Intent i = shadowOf(two).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("buyticket"));

		FinalDb db = FinalDb.create(two, "haiqi", true);
		db.save(new MemberPage());
		lv.performItemClick(null, 1, 0);
		i = shadowOf(two).getNextStartedActivity();
		assertEquals(BuyTicketThree.class.getName(), i.getComponent().getClassName());
		assertEquals("hainanzz1|4", i.getStringExtra("zmbh") + "|" + i.getStringExtra("czbh"));
		assertEquals("K4-00-0900", ((ScheduledBusModel) i.getSerializableExtra("scheduledBusModel")).getCCBH());

		db.deleteByWhere(Purpose.class, null);
		lv.performItemClick(null, 1, 0);
		assertEquals("该班次暂不支持购票", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(two).getNextStartedActivity());

		String url = HttpUtils.url;
		// the update server answers with the package, not JSON
		HttpUtils.url = "http://www.update.example/download/haiqi.apk?";
		try {
			busList(Robolectric.buildActivity(BuyTicketTwo.class, busIntent(day(0))).setup().get());
		} finally {
			HttpUtils.url = url;
		}
		assertEquals("返回数据解析出错！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dayButtonsRequeryOneDayOnButNeverBeforeToday() throws Exception {
		BuyTicketTwo two = Robolectric.buildActivity(BuyTicketTwo.class, busIntent(day(0))).setup().get();
		ListView lv = busList(two);
		two.findViewById(R.id.up_day_btn).performClick();
		assertEquals("不能查询今天以前的班次！", ShadowToast.getTextOfLatestToast());
		assertEquals(day(0), text(two, R.id.out_bus_search_date));

		two.findViewById(R.id.next_day_btn).performClick();
		busList(two);
		assertEquals(day(1), text(two, R.id.out_bus_search_date));
		assertEquals(String.join(" ", day(1), day(1), day(1), day(1)), col(lv, ScheduledBusModel::getFCRQ));
		two.findViewById(R.id.up_day_btn).performClick();
		busList(two);
		assertEquals(day(0), text(two, R.id.out_bus_search_date));
		assertEquals("06:30 09:00 13:30 17:20", col(lv, ScheduledBusModel::getFCSJ));
	}

	@Test
	public void sortButtonsOrderNumericallyAndFlipWithTheirMarkers() throws Exception {
		BuyTicketTwo two = Robolectric.buildActivity(BuyTicketTwo.class, busIntent(day(1))).setup().get();
		ListView lv = busList(two);
		String[] seats = { "5", "45", "12", "100" }, fares = { "35", "9", "120", "20" };
		for (int n = 0; n < 4; n++) {
			((ScheduledBusModel) lv.getItemAtPosition(n)).setYPZS(seats[n]);
			((ScheduledBusModel) lv.getItemAtPosition(n)).setPJ(fares[n]);
		}
		View seatBtn = two.findViewById(R.id.full_ticket_btn), fareBtn = two.findViewById(R.id.full_price_btn);
		seatBtn.performClick();
		assertEquals("5 12 45 100", col(lv, ScheduledBusModel::getYPZS));
		assertEquals("▲---", markers(two));
		seatBtn.performClick();
		assertEquals("100 45 12 5", col(lv, ScheduledBusModel::getYPZS));
		assertEquals("-▼--", markers(two));
		fareBtn.performClick();
		assertEquals("9 20 35 120", col(lv, ScheduledBusModel::getPJ));
		assertEquals("--▲-", markers(two));
		fareBtn.performClick();
		assertEquals("120 35 20 9", col(lv, ScheduledBusModel::getPJ));
		assertEquals("---▼", markers(two));
		assertEquals("￥120", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.FullPrice)).getText().toString());
		seatBtn.performClick();
		two.findViewById(R.id.next_day_btn).performClick();
		busList(two);
		assertEquals("▲--- 30 35 40 45", markers(two) + " " + col(lv, ScheduledBusModel::getYPZS));
	}

	@Test
	public void parserAndPinyin() throws Exception {
		List<ScheduledBusModel> buses = SoapUtils.parserScheduledBusXml("<root><record><CCBH>K1</CCBH><PJ>30</PJ>"
				+ "<MDZMC>三亚</MDZMC></record><record><CCBH>K2</CCBH><YPZS>7</YPZS><FCSJ>08:00</FCSJ></record></root>");
		assertEquals(2, buses.size());
		assertEquals("K1|30|三亚|null", buses.get(0).getCCBH() + "|" + buses.get(0).getPJ() + "|" + buses.get(0).getMDZMC()
				+ "|" + buses.get(0).getYPZS());
		assertEquals("K2|7|08:00", buses.get(1).getCCBH() + "|" + buses.get(1).getYPZS() + "|" + buses.get(1).getFCSJ());
		boolean failed = false;
		try {
			SoapUtils.parserScheduledBusXml("<root><record><CCBH>K1</record>");
		} catch (Exception e) {
			failed = true;
		}
		assertTrue(failed);

		assertEquals("wn,mn", PingYinUtil.converterToFirstSpell("万宁"));
		assertEquals("sjzz,xjzz", PingYinUtil.converterToFirstSpell("省际总站"));
		assertEquals("K8ld", PingYinUtil.getFirstSpell("K8乐东"));
	}

	private static BuyTicketOne loadedForm() throws Exception {
		BuyTicketOne one = Robolectric.buildActivity(BuyTicketOne.class).setup().get();
		Backend.waitFor(() -> !"请选择".equals(text(one, R.id.destination)));
		return one;
	}

	private static Intent busIntent(String date) {
		return new Intent(RuntimeEnvironment.getApplication(), BuyTicketTwo.class).putExtra("czbh", "4").putExtra("ddzm", "三亚")
				.putExtra("fcrq", date).putExtra("fcsj_b", "00:00").putExtra("fcsj_e", "24:00").putExtra("zmbh", "hnsanya");
	}

	private static ListView busList(Activity a) throws Exception {
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a.findViewById(R.id.out_sellable_lv);
	}

	private static Intent search(BuyTicketOne one) {
		one.findViewById(R.id.search).performClick();
		return shadowOf(one).getNextStartedActivity();
	}

	private static void pick(Activity a, int button, int position) {
		a.findViewById(button).performClick();
		list(ShadowDialog.getLatestDialog(), R.id.dialog_list).performItemClick(null, position, 0);
	}

	private static ListView list(Dialog d, int id) {
		return d.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String day(int d) {
		return LocalDate.now().plusDays(d).toString();
	}

	private static String extras(Intent i) {
		String s = "";
		for (String k : new String[] { "czbh", "ddzm", "fcrq", "fcsj_b", "fcsj_e", "zmbh" }) {
			s += (s.isEmpty() ? "" : "|") + i.getStringExtra(k);
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	private static <T> String col(ListView lv, Function<T, String> f) {
		List<String> out = new ArrayList<String>();
		for (int n = 0; n < lv.getCount(); n++) {
			Object o = lv.getItemAtPosition(n);
			out.add(f == null ? ((Purpose) o).getZdmc() : f.apply((T) o));
		}
		return String.join(" ", out);
	}

	private static String headers(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int n = 0; n < lv.getCount(); n++) {
			TextView alpha = lv.getAdapter().getView(n, null, lv).findViewById(R.id.alpha);
			out.add(alpha.getVisibility() == View.VISIBLE ? alpha.getText().toString() : "-");
		}
		return String.join("|", out);
	}

	private static String markers(Activity a) {
		String s = "";
		for (int id : new int[] { R.id.full_ticket_up_bg, R.id.full_ticket_down_bg, R.id.full_price_up_bg, R.id.full_price_down_bg }) {
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? text(a, id) : "-";
		}
		return s;
	}
}
