// Stand-in for the app's back-end (http://server.example:8088/AppServer/...) and its update server
// (http://www.update.example/...): a small in-memory JDK HttpServer on 127.0.0.1, not the real servers.
// Reached directly or as an HTTP proxy (http.proxyHost/http.proxyPort). Run:
// java stubs/server/stubserver/AppServer.java [port, default 8088] [verCode, default 2]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
	static final String[] CZBH = { "4", "5", "6" };
	static final String[] CZMC = { "海口东站", "海口南站", "三亚" };
	static final String[][] DEST = { { "hainanzz1", "省际总站", "ZZ" }, { "hnsanya", "三亚", "SY" },
			{ "hailingao", "临高", "LG" }, { "hainanbas", "八所", "BAS" }, { "hainanbs", "白沙", "BS" },
			{ "hainanbt", "保亭", "BT" }, { "hainanchz", "琼中", "QZ" }, { "hainancm1", "澄迈", "CM" },
			{ "hainandan", "定安", "DAN" }, { "hainanhkd", "海口东站", "HK" }, { "hainanhkn", "海口南站", "HK" },
			{ "hainanhl2", "黄流", "HL" }, { "hainanld", "乐东", "LD" }, { "hainanls", "陵水", "LS" },
			{ "hainannd1", "那大", "ND" }, { "hainantc", "屯昌", "TC" }, { "hainanwch", "文昌", "WCH" },
			{ "hainanwn", "万宁", "WN" }, { "hainanwzs", "五指山", "WZS" }, { "hkgkz", "港口东站", "XG" },
			{ "hnqiongha", "琼海", "QH" } };
	static final String[] TIMES = { "06:30", "09:00", "13:30", "17:20", "21:00" };
	static final int SEATS = 45;
	static final byte[] APK = new byte[64 * 1024];
	static {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) (i * 31 + (i >> 8));
		}
	}

	static class Member {
		int uid, score, gold, dig_egg_count = 3;
		String username = "", telphone = "", pwd = "", cred_card = "", email = "";

		Map<String, Object> json() {
			return obj("uid", uid, "username", username, "telphone", telphone, "pwd", pwd, "cred_card", cred_card,
					"email", email, "score", score, "gold", gold, "dig_egg_count", dig_egg_count);
		}
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private volatile int verCode = 2;
	private final Random random = new Random();
	private final Map<Integer, Member> members = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	private final Map<String, Integer> orderOwner = new HashMap<>();
	private final Map<String, Integer> sold = new HashMap<>();
	private final Map<Integer, Map<String, Object>> ticketUsers = new LinkedHashMap<>();
	private final List<Map<String, Object>> drawCodes = new ArrayList<>();
	private final List<Integer> drawCodeOwner = new ArrayList<>();
	private int nextUid = 1, nextTuid = 1, nextOid = 1, nextTn = 1, nextCode = 1;

	public AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		AppServer s = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		if (args.length > 1) {
			s.setVerCode(Integer.parseInt(args[1]));
		}
		System.out.println("AppServer stand-in on 127.0.0.1:" + s.getPort() + " verCode " + s.verCode);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			if (path.equals("/download/haiqi.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", APK);
				return;
			}
			String reply = null;
			if (path.equals("/index.php") && "getVer".equals(p.get("a"))) {
				reply = json(obj("verCode", String.valueOf(verCode), "verReplain", "新版本说明：修复已知问题，优化购票体验。",
						"filepath", "download/haiqi.apk"));
			} else if (path.startsWith("/AppServer/")) {
				synchronized (this) {
					reply = action(path.substring("/AppServer/".length()), p);
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			try {
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				p.put(k, v);
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private String action(String a, Map<String, String> p) {
		switch (a) {
		case "memberAction!regMember.action": return regMember(p);
		case "memberAction!login.action": return login(p);
		case "memberAction!updateMember.action": return updateMember(p);
		case "memberAction!updateMemberCoin.action": return updateMemberCoin(p);
		case "purposeAction!getPurposes.action": return getPurposes(p);
		case "queryScheduledAction!queryScheduled.action": return queryScheduled(p);
		case "orderAction!createOrder.action": return createOrder(p);
		case "orderAction!getPayTn.action": return getPayTn(p);
		case "orderAction!updateDdzt.action": return updateDdzt(p);
		case "orderAction!getMemberOrder.action": return getMemberOrder(p);
		case "ticketUserAction!saveUser.action": return saveUser(p);
		case "ticketUserAction!getUser.action": return getUser(p);
		case "ticketUserAction!delUser.action": return delUser(p);
		case "drawCodeAction!addDrawCode.action": return addDrawCode(p);
		case "drawCodeAction!getDrawCode.action": return getDrawCode(p);
		default: return null;
		}
	}

	// ---- members ----

	private Member byPhone(String tel) {
		for (Member m : members.values()) {
			if (m.telphone.equals(tel)) {
				return m;
			}
		}
		return null;
	}

	private String regMember(Map<String, String> p) {
		if (byPhone(str(p, "telphone")) != null) {
			return page(false, "该手机号已注册", null);
		}
		Member m = new Member();
		m.uid = nextUid++;
		m.username = str(p, "username");
		m.telphone = str(p, "telphone");
		m.pwd = str(p, "pwd");
		m.email = str(p, "Email");
		m.cred_card = str(p, "cred_card");
		members.put(m.uid, m);
		return page(true, "注册成功", null);
	}

	private String login(Map<String, String> p) {
		Member m = byPhone(str(p, "telphone"));
		if (m == null || !m.pwd.equals(str(p, "pwd"))) {
			return json(obj("success", false, "msg", "用户名或密码错误"));
		}
		return json(obj("success", true, "msg", "登录成功", "object", m.json()));
	}

	private String updateMember(Map<String, String> p) {
		Member m = members.get(num(p.get("uid")));
		if (m == null) {
			return page(false, "会员不存在", null);
		}
		if (!m.pwd.equals(str(p, "oldpwd"))) {
			return page(false, "原密码错误", null);
		}
		m.telphone = str(p, "telphone");
		m.username = str(p, "username");
		m.pwd = str(p, "pwd");
		m.cred_card = str(p, "cred_card");
		m.email = str(p, "email");
		return page(true, "修改成功", null);
	}

	private String updateMemberCoin(Map<String, String> p) {
		Member m = byPhone(str(p, "telphone"));
		Integer gold = num(p.get("gold")), eggs = num(p.get("dig_egg_count"));
		if (m == null || gold == null || eggs == null) {
			return page(false, "更新失败", null);
		}
		m.gold = gold;
		m.dig_egg_count = eggs;
		return page(true, "更新成功", null);
	}

	// ---- stations, timetable ----

	private static int station(String czbh) {
		for (int i = 0; i < CZBH.length; i++) {
			if (CZBH[i].equals(czbh)) {
				return i;
			}
		}
		return -1;
	}

	private static List<Integer> dests(int si) {
		List<Integer> list = new ArrayList<>();
		for (int j = 0; si >= 0 && j < DEST.length; j++) {
			if (!DEST[j][1].equals(CZMC[si])) {
				list.add(j);
			}
		}
		return list;
	}

	private String getPurposes(Map<String, String> p) {
		int si = station(p.get("czbh"));
		List<Object> list = new ArrayList<>();
		for (int j : dests(si)) {
			list.add(obj("zmbh", DEST[j][0], "zdmc", DEST[j][1], "zmsr", DEST[j][2], "sssf", "海南", "czbh", CZBH[si]));
		}
		return json(list);
	}

	private static LocalDate date(String s) {
		try {
			LocalDate d = LocalDate.parse(s);
			return d.isBefore(LocalDate.now()) ? null : d;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Map<String, String> bus(int si, int j, int t, LocalDate d) {
		String ccbh = "K" + CZBH[si] + "-" + String.format("%02d", j) + "-" + TIMES[t].replace(":", "");
		Map<String, String> b = new LinkedHashMap<>();
		b.put("CCBH", ccbh);
		b.put("CZMC", CZMC[si]);
		b.put("XLMC", CZMC[si] + "-" + DEST[j][1]);
		b.put("QDZMC", CZMC[si]);
		b.put("XLZDZMC", DEST[j][1]);
		b.put("MDZMC", DEST[j][1]);
		b.put("FCRQ", d.toString());
		b.put("FCSJ", TIMES[t]);
		b.put("CXMC", "大型高一");
		b.put("YPZS", String.valueOf(SEATS - 5 * t - sold.getOrDefault(ccbh + "|" + d, 0)));
		b.put("LC", String.valueOf(40 + 12 * j));
		b.put("PJ", t == TIMES.length - 1 ? "0" : String.valueOf(20 + 3 * j));
		b.put("PJMC", "全票");
		for (int k = 1; k <= 4; k++) {
			b.put("PJF" + k, "0");
		}
		return b;
	}

	private String queryScheduled(Map<String, String> p) {
		int si = station(p.get("czbh"));
		LocalDate d = date(p.get("fcrq"));
		String from = p.getOrDefault("fcsj_b", "00:00"), to = p.getOrDefault("fcsj_e", "24:00");
		StringBuilder xml = new StringBuilder("<root>");
		for (int j : dests(si)) {
			for (int t = 0; d != null && DEST[j][1].equals(p.get("ddzm")) && t < TIMES.length; t++) {
				if (TIMES[t].compareTo(from) >= 0 && TIMES[t].compareTo(to) <= 0) {
					xml.append("<record>");
					for (Map.Entry<String, String> e : bus(si, j, t, d).entrySet()) {
						xml.append('<').append(e.getKey()).append('>').append(xmlEsc(e.getValue()))
								.append("</").append(e.getKey()).append('>');
					}
					xml.append("</record>");
				}
			}
		}
		return page(true, xml.append("</root>").toString(), null);
	}

	private Map<String, String> findBus(int si, String ccbh, LocalDate d) {
		for (int j : dests(si)) {
			for (int t = 0; d != null && t < TIMES.length; t++) {
				Map<String, String> b = bus(si, j, t, d);
				if (b.get("CCBH").equals(ccbh)) {
					return b;
				}
			}
		}
		return null;
	}

	// ---- orders ----

	private String createOrder(Map<String, String> p) {
		Map<String, String> b = findBus(station(p.get("stationId")), p.get("ccbh"), date(p.get("openDate")));
		if (b == null) {
			return page(false, "班次不存在", null);
		}
		Integer n = num(p.get("gpzs"));
		int left = Integer.parseInt(b.get("YPZS"));
		if (n == null || n < 1) {
			return page(false, "购票张数有误", null);
		}
		if (n > left) {
			return page(false, "余票不足，剩余" + left + "张", null);
		}
		Member m = byPhone(str(p, "tel"));
		if (m == null) {
			return page(false, "会员不存在，请先登录", null);
		}
		String key = b.get("CCBH") + "|" + b.get("FCRQ");
		int first = sold.getOrDefault(key, 0);
		sold.put(key, first + n);
		StringBuilder zwbh = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			zwbh.append(i > 1 ? "," : "").append(first + i);
		}
		int oid = nextOid++, pj = Integer.parseInt(b.get("PJ"));
		String ddh = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", oid);
		Map<String, Object> o = obj("ddh", ddh, "ccbh", b.get("CCBH"), "xm", str(p, "bookingName"),
				"zjlx", str(p, "bookingZjlx"), "zjhm", str(p, "bookingIdCard"), "fcsj", b.get("FCRQ") + " " + b.get("FCSJ"),
				"qdzm", b.get("QDZMC"), "cxmc", b.get("CXMC"), "mdzm", b.get("MDZMC"), "spsj", "", "ddzt", 0, "dyzt", "0",
				"czmc", b.get("CZMC"), "mem_status", 1, "oid", oid, "qpmm", String.valueOf(100000 + random.nextInt(900000)),
				"gddh", "", "sjhm", str(p, "bookingPhone"), "lxdz", "",
				"dpsj", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
				"gpzs", String.valueOf(n), "zpk", pj * n, "dlf", 0, "ph", "", "zwbh", zwbh.toString(), "dysj", "",
				"pj", pj, "pjmc", b.get("PJMC"), "fjf1", 0, "fjf2", 0, "fjf3", 0, "fjf4", 0, "xlmc", b.get("XLMC"));
		orders.put(ddh, o);
		orderOwner.put(ddh, m.uid);
		return page(true, "下单成功", obj("ddh", ddh, "zwbh", zwbh.toString()));
	}

	private String getPayTn(Map<String, String> p) {
		Map<String, Object> o = orders.get(str(p, "ddh"));
		if (o == null || !o.get("ddzt").equals(0)) {
			return json(obj("b", false, "resultMsg", "订单不存在或已支付"));
		}
		String tn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				+ String.format("%04d", nextTn++);
		return json(obj("tn", tn, "ddh", o.get("ddh"), "resultMsg", "", "b", true));
	}

	private String updateDdzt(Map<String, String> p) {
		Map<String, Object> o = orders.get(str(p, "ddh"));
		if (o == null) {
			return page(false, "订单不存在", null);
		}
		o.put("ddzt", 1);
		return page(true, "支付成功", null);
	}

	private String getMemberOrder(Map<String, String> p) {
		Member m = byPhone(str(p, "telphone"));
		String f = str(p, "dyzt");
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> o : orders.values()) {
			if (m != null && orderOwner.get(o.get("ddh")) == m.uid && (f.isEmpty() || f.equals(o.get("ddzt").toString()))) {
				list.add(o);
			}
		}
		return json(list);
	}

	// ---- passengers, draw codes ----

	private String saveUser(Map<String, String> p) {
		Integer uid = num(p.get("uid"));
		if (!members.containsKey(uid)) {
			return page(false, "会员不存在", null);
		}
		int tuid = nextTuid++;
		ticketUsers.put(tuid, obj("tuid", tuid, "uid", uid, "cert_name", str(p, "cert_name"),
				"cert_type", str(p, "cert_type"), "cert_num", str(p, "cert_num")));
		return page(true, "保存成功", null);
	}

	private String getUser(Map<String, String> p) {
		Integer uid = num(p.get("uid"));
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> u : ticketUsers.values()) {
			if (u.get("uid").equals(uid)) {
				list.add(u);
			}
		}
		return json(list);
	}

	private String delUser(Map<String, String> p) {
		boolean ok = ticketUsers.remove(num(p.get("tuid"))) != null;
		return page(ok, ok ? "删除成功" : "常用旅客不存在", null);
	}

	private String addDrawCode(Map<String, String> p) {
		Member m = members.get(num(p.get("uid")));
		Integer n = num(p.get("count"));
		if (m == null) {
			return page(false, "会员不存在", null);
		}
		if (n == null || n < 1) {
			return page(false, "兑换数量有误", null);
		}
		if (m.gold < 50 * n) {
			return page(false, "金币不足", null);
		}
		m.gold -= 50 * n;
		for (int i = 0; i < n; i++) {
			drawCodes.add(obj("code", String.valueOf(10000000 + nextCode++), "status", "0", "info", "金币兑换",
					"codefrom", str(p, "codefrom")));
			drawCodeOwner.add(m.uid);
		}
		return page(true, "兑换成功", null);
	}

	private String getDrawCode(Map<String, String> p) {
		Integer uid = num(p.get("uid"));
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < drawCodes.size(); i++) {
			if (drawCodeOwner.get(i).equals(uid)) {
				list.add(drawCodes.get(i));
			}
		}
		return json(list);
	}

	// ---- helpers ----

	private static String str(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	private static Integer num(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String page(boolean ok, String msg, Map<String, Object> map) {
		return json(obj("success", ok, "msg", msg, "map", map == null ? obj() : map));
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	private static String xmlEsc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
