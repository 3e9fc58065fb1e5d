/*
 * Robolectric tests for helper classes. The SOAP caller is tested against a local HttpServer that
 * adds two numbers, the HTTP request helpers against the app server started through Backend, and
 * date formatting on its own. responder also serves a plain-text endpoint used to force a parse
 * failure. Both tests that start their own HttpServer stop it at the end.
 */
package com.valletia.haiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.sun.net.httpserver.HttpServer;
import com.valletia.update.SoapUtils;
import com.valletia.util.DateUtil;
import com.valletia.util.HttpUtils;

import net.tsz.afinal.http.AjaxParams;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private static final String NS = "http://tempuri.org/";

	// answers <a>x</a><b>y</b> with their sum, anything else with a soap:Fault; /text answers plain text
	private static HttpServer responder() throws Exception {
		// Port 0 lets the system pick a free port; the tests read it back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/soap", ex -> {
			// The pattern needs a and b adjacent and in that order; anything else gets the fault
			// body with status 500.
			Matcher m = Pattern.compile("<a>(\\d+)</a><b>(\\d+)</b>")
					.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean ok = m.find();
			// For 19 and 23 the body is an addResponse element in namespace NS holding a sum of
			// 42.
			String body = ok ? "<r:addResponse xmlns:r=\"" + NS + "\"><sum>"
					+ (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))) + "</sum></r:addResponse>"
					: "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>bad</faultstring></soap:Fault>";
			byte[] out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ok ? 200 : 500, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.createContext("/text", ex -> {
			// The declared length 4 matches the four bytes of busy, a body that is not JSON.
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("busy".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void soapCallsReturnTheComputedAnswerOrNull() throws Exception {
		HttpServer server = responder();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/soap";
		HashMap<String, Object> sum = new HashMap<String, Object>();
		sum.put("a", 19);
		sum.put("b", 23);
		// A success comes back as a SoapObject named after the response element, with the sum as
		// its first property; commonStr's result prints as the same value.
		SoapObject reply = SoapUtils.common("add", sum, NS, url, null);
		assertEquals("addResponse", reply.getName());
		assertEquals("42", reply.getProperty(0).toString());
		assertEquals("42", SoapUtils.commonStr("add", sum, NS, url, null).toString());

		HashMap<String, Object> half = new HashMap<String, Object>();
		half.put("a", 1);
		// Only a is sent, so the pattern fails and the server answers with a fault; both calls
		// must return null instead of throwing.
		assertNull(SoapUtils.common("add", half, NS, url, null));
		assertNull(SoapUtils.commonStr("add", half, NS, url, null));
		server.stop(0);
		// Once the server is stopped, the connection fails, and both calls are again expected to
		// return null.
		assertNull(SoapUtils.common("add", sum, NS, url, null));
		assertNull(SoapUtils.commonStr("add", sum, NS, url, null));
	}

	@Test
	public void requestHelpersLandTheParsedReply() throws Exception {
		Backend.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The phone number varies with the clock. nanoTime % 100000000 = 42 gives 100000042;
		// dropping the first digit keeps eight digits with their zeros, so the number is
		// 13900000042.
		String phone = "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
		AjaxParams reg = new AjaxParams();
		reg.put("username", "张三");
		reg.put("telphone", phone);
		reg.put("pwd", "123456");
		AjaxParams station = new AjaxParams();
		station.put("czbh", "4");
		HttpUtils.getObjectData(HttpUtils.url + "memberAction!regMember.action", reg, activity);
		// Keeps the dialog from the first call, because the second call may leave a different
		// dialog in the field; both must end up hidden.
		Dialog first = HttpUtils.mLoadingDialog;
		List<Object> purposes = HttpUtils.getListObjectData(HttpUtils.url + "purposeAction!getPurposes.action", station, activity);
		// waitFor idles the main looper until the parsed reply and the list have arrived, and
		// fails after 15 seconds.
		Backend.waitFor(() -> HttpUtils.jsonPage != null && !purposes.isEmpty());
		assertEquals("注册成功", HttpUtils.jsonPage.getMsg());
		// Entries in the list are maps, so a field is read by key.
		assertEquals("三亚", ((Map<?, ?>) purposes.get(1)).get("zdmc"));
		assertFalse(first.isShowing());
		assertFalse(HttpUtils.mLoadingDialog.isShowing());

		// The login reuses the registration params, so it signs in with the phone and password
		// just registered, and the returned member must carry that phone.
		HttpUtils.getLoginData(HttpUtils.url + "memberAction!login.action", reg, activity);
		Backend.waitFor(() -> HttpUtils.loginPage != null);
		assertTrue(HttpUtils.loginPage.isSuccess());
		assertEquals(phone, HttpUtils.loginPage.getObject().getTelphone());

		HttpServer server = responder();
		String text = "http://127.0.0.1:" + server.getAddress().getPort() + "/text";
		// Plain text cannot be parsed. The call returns null at once, a toast reports the failure,
		// and jsonPage must be null, so the reply from the earlier request cannot still be there.
		assertNull(HttpUtils.getObjectData(text, null, activity));
		Backend.waitFor(() -> "解析数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(HttpUtils.jsonPage);
		server.stop(0);
	}

	@Test
	public void dateFormatFallsBackToDefaultPattern() {
		Date date = new Date(0);
		// The expected day is computed with SimpleDateFormat, not hard-coded.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
		assertEquals(day, DateUtil.format(date, "yyyy-MM-dd"));
		// An HH:mm pattern and the one-argument overload must both give the date-only form.
		assertEquals(day, DateUtil.format(date, "HH:mm"));
		assertEquals(day, DateUtil.format(date));
		LocalDate today = LocalDate.now();
		// getDates(3) must list today and the next two days as yyyy-MM-dd strings.
		assertEquals(Arrays.asList(today.toString(), today.plusDays(1).toString(), today.plusDays(2).toString()),
				DateUtil.getDates(3));
	}
}
