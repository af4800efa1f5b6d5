/*
 * Serves the app's HTTP calls from in-memory static collections that load() rebuilds from the seed
 * file. start() loads the seed, binds the port and starts the dispatcher from a daemon thread; if
 * the port is already bound, it switches to remote mode and asks the serving copy to reset over
 * HTTP instead. Each request passes from Handler to answer(), which is synchronized on the class
 * like load(), so requests and resets run one at a time against the shared state. answer() handles
 * the /stub and /img paths and any injected failure first, then picks a handler by the last path
 * segment. Before dispatching, api() resolves the member, which registers an unseen number even
 * for calls that never use it. The single nextId counter numbers messages, bookings and uploaded
 * file names alike.
 */
package com.alsaza.goodpark.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Stand-in for the parking server: answers every /api/... call the app makes, from in-memory state loaded from
 * stubs/server/seed.json (members, plates, parks, orders, bookings, messages, recharge cards, coupons, invoices,
 * complaints, problem reports, appeals, uploaded images). Each answer is computed from that state and the request.
 * The leaguer id the app sends (leagureId / leaguerId / msgSource) is the member's phone number; a number not seen
 * yet becomes a new member. Plain results are JSON strings ("success", "fail", "hadBind", ...), times are
 * yyyy-MM-dd HH:mm:ss, money is yuan with at least one decimal ("5.0"), order photos are small PNGs it draws itself
 * under /img/, WeChat prepay is XML (the billing stand-ins never pay). Listens on 127.0.0.1 at the port of
 * -Dgoodpark.server (default http://127.0.0.1:8390); GET /stub/reset reloads the seed; GET /stub/fail?name=X&code=N
 * makes the next call of endpoint X (e.g. getOrderList.do) answer with status N; N < 0 drops the connection of every
 * call to X (HTTP clients retry a dropped GET) until N = 0 or the next reset.
 */
public class StubServer {
	private static final String DEFAULT = "http://127.0.0.1:8390";
	private static final int PAGE = 10;
	private static final double NEAR_METERS = 5000;

	private static HttpServer server;
	/** another class loader's copy already serves the port: reset goes over HTTP */
	private static boolean remote;

	static class Member { String tel, name, sex, autoPay, avatar; double balance; }
	static class Plate { String plate, owner, bindingSta; }
	static class Park { String code, name, address; double lat, lng, price; int freeMinutes, spaceNum, occupied; }
	static class Order { String orderNo, member, plate, park, space, state; long in, out; double paid; int photos; }
	static class Booking { int bookId, arriveMinutes; String member, park, plate, space, state; long time; }
	static class Mess { int id; String member, type, title, content, isLook; long time; boolean deleted; }
	static class Card { String accountId, state, owner, autoFee; }
	static class Coupon { String couponId, member, name; double value; long end; boolean used; }
	static class Invoice { String member, yearMonth, title, detail, receiver, phone, addr; double sum; long time; }

	private static Map<String, Member> members;
	private static List<Plate> plates;
	private static Map<String, Park> parks;
	private static Map<String, Order> orders;
	private static List<Booking> bookings;
	private static List<Mess> messages;
	private static List<Card> cards;
	private static List<Coupon> coupons;
	private static List<Invoice> invoices;
	private static List<String> complaints, problems, appeals;
	private static Map<String, byte[]> uploads;
	private static Map<String, Integer> failing = new HashMap<String, Integer>();
	private static int nextId;

	public static synchronized void start() {
		if (server != null || remote) return;
		try {
			load();
			final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
			s.createContext("/", new Handler());
			s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			}));
			// the dispatcher thread takes the daemon flag of the thread that starts it
			Thread starter = new Thread(new Runnable() {
				public void run() {
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (BindException e) {
			remote = true;
			resetOverHttp();
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	/** Reloads the seed state (in this class loader, or over HTTP in the copy that serves the port). */
	public static synchronized void reset() {
		if (server == null && !remote) {
			start();
		} else if (server != null) {
			load();
		} else {
			resetOverHttp();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on " + base() + (remote ? " (already running)" : ""));
		while (true) {
			Thread.sleep(60000);
		}
	}

	private static String base() {
		String s = System.getProperty("goodpark.server", DEFAULT);
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	private static int port() {
		int p = URI.create(base()).getPort();
		return p == -1 ? 80 : p;
	}

	private static void resetOverHttp() {
		try {
			InputStream in = new URL(base() + "/stub/reset").openStream();
			readAll(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("port " + port() + " is taken and does not answer /stub/reset", e);
		}
	}

	// ---------------------------------------------------------------- seed

	/** Loads stubs/server/seed.json; its keys are the field names below, times are minutes/days from now. */
	private static synchronized void load() {
		try {
			File f = new File(System.getProperty("user.dir"), "stubs/server/seed.json");
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			long now = System.currentTimeMillis();
			members = new LinkedHashMap<String, Member>();
			plates = new ArrayList<Plate>();
			parks = new LinkedHashMap<String, Park>();
			orders = new LinkedHashMap<String, Order>();
			bookings = new ArrayList<Booking>();
			messages = new ArrayList<Mess>();
			cards = new ArrayList<Card>();
			coupons = new ArrayList<Coupon>();
			invoices = new ArrayList<Invoice>();
			complaints = new ArrayList<String>();
			problems = new ArrayList<String>();
			appeals = new ArrayList<String>();
			uploads = new HashMap<String, byte[]>();
			failing.clear();
			nextId = 100;
			for (JSONObject j : items(seed, "members")) fill(newMember(j.getString("tel")), j);
			for (JSONObject j : items(seed, "plates")) plates.add(fill(new Plate(), j));
			for (JSONObject j : items(seed, "parks")) {
				Park k = fill(new Park(), j);
				parks.put(k.code, k);
			}
			for (JSONObject j : items(seed, "orders")) {
				Order o = fill(new Order(), j);
				o.in = now - j.getLong("minutesAgo") * 60000;
				o.out = j.has("outMinutesAgo") ? now - j.getLong("outMinutesAgo") * 60000 : 0;
				if ("1103".equals(o.state) || "1104".equals(o.state)) o.paid = fee(o, now);
				orders.put(o.orderNo, o);
			}
			for (JSONObject j : items(seed, "bookings")) {
				Booking b = fill(new Booking(), j);
				b.time = now - j.getLong("minutesAgo") * 60000;
				bookings.add(b);
			}
			for (JSONObject j : items(seed, "messageGroups")) {
				for (int n = 1; n <= j.getInt("count"); n++) {
					Mess m = new Mess();
					m.id = ++nextId;
					m.member = j.getString("member");
					m.type = j.getString("type");
					m.title = String.format(j.getString("title"), n);
					m.content = String.format(j.getString("content"), n);
					m.isLook = n <= j.getInt("unread") ? "0102" : "0101";
					m.time = now - (j.getLong("minutesAgo") + (n - 1) * j.getLong("step")) * 60000;
					messages.add(m);
				}
			}
			for (JSONObject j : items(seed, "cards")) cards.add(fill(new Card(), j));
			for (JSONObject j : items(seed, "coupons")) {
				Coupon c = fill(new Coupon(), j);
				c.end = now + j.getLong("daysLeft") * 86400000L;
				coupons.add(c);
			}
			for (JSONObject j : items(seed, "invoices")) {
				Invoice v = fill(new Invoice(), j);
				Order o = orders.get(j.getString("order"));
				v.yearMonth = new SimpleDateFormat("yyyy-MM").format(new Date(o.out));
				v.sum = o.paid;
				v.phone = v.member;
				v.time = o.out + 86400000L;
				invoices.add(v);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stub server seed: " + e, e);
		}
	}

	private static List<JSONObject> items(JSONObject seed, String key) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
		return list;
	}

	/** Sets the fields named like the seed's keys. */
	private static <T> T fill(T t, JSONObject j) throws Exception {
		for (Field f : t.getClass().getDeclaredFields()) {
			String k = f.getName();
			if (j.has(k)) {
				Class<?> c = f.getType();
				f.set(t, c == int.class ? j.getInt(k) : c == long.class ? j.getLong(k) : c == double.class
						? j.getDouble(k) : c == boolean.class ? j.getBoolean(k) : j.getString(k));
			}
		}
		return t;
	}

	private static Member newMember(String tel) {
		Member m = new Member();
		m.tel = tel;
		m.sex = "2303";
		m.autoPay = "0102";
		members.put(tel, m);
		return m;
	}

	// ---------------------------------------------------------------- HTTP

	static class Reply {
		int code = 200;
		String type = "application/json;charset=UTF-8";
		byte[] data;

		Reply(String body) {
			data = body.getBytes(StandardCharsets.UTF_8);
		}
	}

	static class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			Reply r;
			try {
				byte[] body = readAll(ex.getRequestBody());
				r = answer(ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()), body,
						ex.getRequestHeaders().getFirst("Content-Type"));
				if (r.code < 0) {
					ex.close();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = new Reply(String.valueOf(e));
				r.code = 500;
				r.type = "text/plain;charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.code, r.data.length == 0 ? -1 : r.data.length);
			OutputStream out = ex.getResponseBody();
			out.write(r.data);
			out.close();
		}
	}

	/** Query parameters; the app sends some of them unencoded (Chinese plates), the request line then holds UTF-8 bytes. */
	private static Map<String, String> params(String raw) {
		Map<String, String> p = new HashMap<String, String>();
		if (raw == null) return p;
		raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			String v = pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				// keep it as sent
			}
			p.put(pair.substring(0, eq), v.trim());
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static synchronized Reply answer(String path, Map<String, String> p, byte[] body, String contentType)
			throws Exception {
		if (path.equals("/stub/reset")) {
			load();
			return new Reply(str("success"));
		}
		if (path.equals("/stub/fail")) {
			int code = Integer.parseInt(val(p, "code"));
			if (code == 0) failing.remove(val(p, "name"));
			else failing.put(val(p, "name"), code);
			return new Reply(str("success"));
		}
		if (path.startsWith("/img/")) return image(path.substring(5));
		if (!path.startsWith("/api/")) return notFound();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Integer failure = failing.get(name);
		if (failure != null) {
			if (failure > 0) failing.remove(name);
			Reply r = new Reply(failure < 0 ? "" : "failure");
			r.code = failure;
			return r;
		}
		if (name.equals("addLeagureImg.do")) return upload(body, contentType);
		if (name.equals("weixinPay.do")) {
			Reply r = new Reply(weixinPay(p));
			r.type = "text/xml;charset=UTF-8";
			return r;
		}
		if (name.equals("queryLeagureInvoiceFee.do")) {
			Reply r = new Reply(invoiceFee(p));
			r.type = "text/plain;charset=UTF-8";
			return r;
		}
		String json = api(name, p, System.currentTimeMillis());
		return json == null ? notFound() : new Reply(json);
	}

	private static Reply notFound() {
		Reply r = new Reply("not found");
		r.code = 404;
		r.type = "text/plain;charset=UTF-8";
		return r;
	}

	// ---------------------------------------------------------------- the API

	private static String api(String name, Map<String, String> p, long now) throws JSONException {
		Member m = member(p);
		if (name.equals("queryNearPark.do")) return nearParks(p);
		Order o = orders.get(val(p, "orderNo"));
		if (name.equals("getInfoOrderNo.do")) return o == null ? str("fail") : orderJson(o, now).toString();
		if (name.equals("getOrderImgList.do")) return photos(o);
		if (name.equals("queryLeagureOrderFee.do")) return o == null ? str("fail") : orderFee(o, p, now);
		if (name.equals("payTheOrder.do")) return o == null ? str("fail") : pay(o, p, now);
		if (name.equals("deleteParkCarRecord.do")) {
			if (o == null || !"1103".equals(o.state)) return str("fail");
			o.state = "1104";
			return str("success");
		}
		if (name.equals("addLeagureCorrectProblem.do")) {
			String key = val(p, "orderNo") + "#" + val(p, "problemId");
			if (o == null || val(p, "problemId").isEmpty()) return str("fail");
			if (problems.contains(key)) return str("repeat");
			problems.add(key);
			return str("success");
		}
		if (name.equals("updateBookSpaceState.do")) return bookingState(p);
		if (name.startsWith("updateLeagureMess") || name.equals("deleteManyMessage.do")) {
			return messageState(name, p);
		}
		if (m == null) return name.endsWith("List.do") || name.equals("currPosition.do") ? "[]" : str("fail");
		if (name.equals("queryLeagureAllInfo.do")) return memberInfo(m);
		if (name.equals("updateLeagureName.do")) {
			if (val(p, "leagureName").isEmpty()) return str("fail");
			m.name = val(p, "leagureName");
			if (val(p, "leagureSex").matches("230[123]")) m.sex = val(p, "leagureSex");
			if (!val(p, "leagureImg").isEmpty()) m.avatar = val(p, "leagureImg");
			return str("success");
		}
		if (name.equals("updateLeagureAutoPayState.do")) {
			if (!val(p, "autoPay").matches("010[12]")) return str("fail");
			m.autoPay = val(p, "autoPay");
			return str("success");
		}
		if (name.equals("leagureBindPlateList.do")) {
			JSONArray a = new JSONArray();
			for (Plate pl : plates) {
				if (pl.owner.equals(m.tel)) {
					a.put(new JSONObject().put("licensePlate", pl.plate).put("bindingSta", pl.bindingSta));
				}
			}
			return a.toString();
		}
		if (name.equals("queryLeagureBindPlateNo.do")) {
			JSONArray a = new JSONArray();
			for (Plate pl : plates) {
				if (pl.owner.equals(m.tel) && "2901".equals(pl.bindingSta)) a.put(pl.plate);
			}
			return a.toString();
		}
		if (name.equals("addBindPlate.do") || name.equals("updateBindState.do") || name.equals("deleteBindPlate.do")
				|| name.equals("callBackMyPlateNo.do")) {
			return plate(name, m, p);
		}
		if (name.startsWith("leagBindAccount") || name.equals("updateLeagureBindaccountAuto.do")) {
			return card(name, m, p);
		}
		if (name.equals("getOrderList.do") || name.equals("parkCarRecord.do") || name.equals("currPosition.do")) {
			return orderList(name, m, p, now);
		}
		if (name.equals("queryMyBookSpace.do")) return bookingList(m);
		if (name.equals("addLeagureBookSpace.do")) return book(m, p, now);
		if (name.equals("queryLeagureMessList.do")) return messageList(m, p);
		if (name.equals("addComplaints.do")) {
			if (val(p, "msgContent").isEmpty()) return str("fail");
			complaints.add(m.tel + ": " + val(p, "msgContent"));
			return str("success");
		}
		if (name.equals("queryInvoiceList.do")) {
			JSONArray a = new JSONArray();
			for (Invoice v : invoices) {
				if (v.member.equals(m.tel)) {
					a.put(new JSONObject().put("invoiceTime", fmt(v.time)).put("yearMonth", v.yearMonth)
							.put("invoiceTitle", v.title).put("invoiceDetail", v.detail)
							.put("invoiceReceiver", v.receiver).put("invoiceReceiverphone", v.phone)
							.put("invoiceReceiveaddr", v.addr).put("invoiceSum", money(v.sum)));
				}
			}
			return a.toString();
		}
		if (name.equals("addInvoiceInfo.do")) return addInvoice(m, p, now);
		if (name.equals("queryLeagureCoupon.do")) {
			JSONArray a = new JSONArray();
			for (Coupon c : coupons) {
				if (c.member.equals(m.tel) && !c.used && c.end > now) {
					a.put(new JSONObject().put("couponId", c.couponId).put("couponValue", money(c.value))
							.put("endTime", fmt(c.end)).put("couponName", c.name));
				}
			}
			return a.toString();
		}
		return null;
	}

	/** The member named by the request (leagureId, leaguerId or msgSource); an unseen number becomes a new member. */
	private static Member member(Map<String, String> p) {
		String tel = val(p, "leagureId");
		if (tel.isEmpty()) tel = val(p, "leaguerId");
		if (tel.isEmpty()) tel = val(p, "msgSource");
		if (tel.isEmpty()) return null;
		Member m = members.get(tel);
		return m != null ? m : newMember(tel);
	}

	private static String memberInfo(Member m) throws JSONException {
		String plate = null;
		for (Plate pl : plates) {
			if (plate == null && pl.owner.equals(m.tel) && "2901".equals(pl.bindingSta)) plate = pl.plate;
		}
		String sex = "2301".equals(m.sex) ? "男" : "2302".equals(m.sex) ? "女" : "保密";
		return new JSONObject().put("leaguerTel", m.tel).put("leaguerName", nul(m.name)).put("leaguerSex", sex)
				.put("licensePlate", nul(plate)).put("currSum", money(m.balance)).put("autoPay", m.autoPay)
				.put("leaguerImg", nul(m.avatar == null ? null : base() + "/img/" + m.avatar)).toString();
	}

	// ---------------------------------------------------------------- plates

	private static Plate findPlate(String plate, String owner) {
		for (Plate pl : plates) if (pl.plate.equals(plate) && pl.owner.equals(owner)) return pl;
		return null;
	}

	/** Another member holds the plate bound. */
	private static boolean boundByOther(String plate, String tel) {
		for (Plate pl : plates) {
			if (pl.plate.equals(plate) && !pl.owner.equals(tel) && "2901".equals(pl.bindingSta)) return true;
		}
		return false;
	}

	/** The plate has a left-but-unpaid order (of another member when other is set). */
	private static boolean unpaidOrder(String plate, String otherThan) {
		for (Order o : orders.values()) {
			if (o.plate.equals(plate) && "1102".equals(o.state) && (otherThan == null || !o.member.equals(otherThan))) {
				return true;
			}
		}
		return false;
	}

	private static String plate(String name, Member m, Map<String, String> p) {
		String plate = val(p, "plateNo");
		Plate mine = findPlate(plate, m.tel);
		if (name.equals("callBackMyPlateNo.do")) {
			String license = val(p, "licenseImg"), photo = val(p, "leagureImg");
			if (plate.isEmpty() || !uploads.containsKey(license) || !uploads.containsKey(photo)) return str("fail");
			appeals.add(m.tel + " " + plate + " " + license + " " + photo);
			return str("success");
		}
		if (plate.isEmpty()) return str("fail");
		if (name.equals("deleteBindPlate.do")) return str(mine != null && plates.remove(mine) ? "success" : "fail");
		String sta = name.equals("addBindPlate.do") ? "2901" : val(p, "bindingSta");
		if (sta.equals("2902")) {
			if (mine == null) return str("fail");
			if (unpaidOrder(plate, null)) return str("noUnbindByOrder");
			mine.bindingSta = "2902";
			return str("success");
		}
		if (!sta.equals("2901") || (mine == null && name.equals("updateBindState.do"))) return str("fail");
		if (boundByOther(plate, m.tel)) return str("hadBind");
		if (unpaidOrder(plate, m.tel)) return str("noUnbindByOrder");
		if (mine == null) {
			mine = new Plate();
			mine.plate = plate;
			mine.owner = m.tel;
			plates.add(mine);
		} else if ("2901".equals(mine.bindingSta) && name.equals("addBindPlate.do")) {
			return str("fail");
		}
		mine.bindingSta = "2901";
		return str("success");
	}

	// ---------------------------------------------------------------- recharge cards

	private static Card cardOf(String tel) {
		for (Card c : cards) if (tel.equals(c.owner)) return c;
		return null;
	}

	private static String card(String name, Member m, Map<String, String> p) throws JSONException {
		Card mine = cardOf(m.tel);
		if (name.equals("leagBindAccountList.do")) {
			return mine == null ? "" : new JSONObject().put("accountId", mine.accountId).put("accountType", "1201")
					.put("isAutoFee", mine.autoFee).toString();
		}
		if (name.equals("updateLeagureBindaccountAuto.do")) {
			if (mine == null || !mine.accountId.equals(val(p, "accountId")) || !val(p, "autoState").matches("010[12]")) {
				return str("fail");
			}
			mine.autoFee = val(p, "autoState");
			return str("success");
		}
		Card c = null;
		for (Card k : cards) {
			if (k.accountId.equals(val(p, "accountId"))) c = k;
		}
		if (c == null) return str("notHaveCard");
		if (!"normal".equals(c.state)) return str("notNormal");
		if (c.owner != null) return str("hadBind");
		if (mine != null) return str("fail");
		c.owner = m.tel;
		c.autoFee = "0102";
		return str("success");
	}

	// ---------------------------------------------------------------- parks and orders

	private static String nearParks(Map<String, String> p) throws JSONException {
		final double lat = num(val(p, "latitude"), 39.915), lng = num(val(p, "longitude"), 116.404);
		List<Park> near = new ArrayList<Park>();
		for (Park k : parks.values()) {
			if (distance(lat, lng, k.lat, k.lng) <= NEAR_METERS) near.add(k);
		}
		Collections.sort(near, new Comparator<Park>() {
			public int compare(Park a, Park b) {
				return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
			}
		});
		JSONArray a = new JSONArray();
		for (Park k : near) {
			a.put(new JSONObject().put("parkCode", k.code).put("parkName", k.name).put("address", k.address)
					.put("latitude", k.lat).put("longitude", k.lng).put("price", money(k.price))
					.put("freeSpaceNum", String.valueOf(freeSpaces(k))).put("spaceNum", String.valueOf(k.spaceNum)));
		}
		return a.toString();
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Spaces less the other cars, the members' parked cars and the open bookings. */
	private static int freeSpaces(Park k) {
		int used = k.occupied;
		for (Order o : orders.values()) {
			if (o.park.equals(k.code) && "1101".equals(o.state)) used++;
		}
		for (Booking b : bookings) {
			if (b.park.equals(k.code) && "1701".equals(b.state)) used++;
		}
		return Math.max(0, k.spaceNum - used);
	}

	private static int minutes(Order o, long now) {
		return (int) (((o.out > 0 ? o.out : now) - o.in) / 60000);
	}

	/** Price per hour for every hour begun after the free minutes. */
	private static double fee(Order o, long now) {
		Park k = parks.get(o.park);
		int over = minutes(o, now) - k.freeMinutes;
		return over <= 0 ? 0 : k.price * ((over + 59) / 60);
	}

	/** Seconds of free time left for a parked car. */
	private static long freeLeft(Order o, long now) {
		if (!"1101".equals(o.state)) return 0;
		return Math.max(0, parks.get(o.park).freeMinutes * 60L - (now - o.in) / 1000);
	}

	private static JSONObject orderJson(Order o, long now) throws JSONException {
		long left = freeLeft(o, now);
		return new JSONObject().put("orderNo", o.orderNo).put("orderState", o.state).put("parkCode", o.park)
				.put("parkName", parks.get(o.park).name).put("spaceCode", o.space).put("plateNo", o.plate)
				.put("timeIn", fmt(o.in)).put("timeOut", nul(o.out > 0 ? fmt(o.out) : null))
				.put("currDate", fmt(now)).put("timeNow", fmt(now)).put("parkInv", String.valueOf(minutes(o, now)))
				.put("isTimeOut", String.valueOf(left == 0)).put("timeOutSeconds", String.valueOf(left))
				.put("consAll", money(fee(o, now))).put("payFeeTotal", money(o.paid));
	}

	private static String orderList(String name, Member m, Map<String, String> p, long now) throws JSONException {
		List<Order> list = new ArrayList<Order>();
		Calendar c = Calendar.getInstance();
		for (Order o : orders.values()) {
			if (!o.member.equals(m.tel)) continue;
			c.setTimeInMillis(o.in);
			if (name.equals("getOrderList.do") && ("1101".equals(o.state) || "1102".equals(o.state))
					|| name.equals("currPosition.do") && "1101".equals(o.state)
					|| name.equals("parkCarRecord.do") && "1103".equals(o.state)
							&& (val(p, "year").isEmpty() || val(p, "year").equals(String.valueOf(c.get(Calendar.YEAR))))
							&& (val(p, "month").isEmpty() || val(p, "month").equals(String.valueOf(c.get(Calendar.MONTH) + 1)))) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<Order>() {
			public int compare(Order a, Order b) {
				return Long.compare(b.in, a.in);
			}
		});
		JSONArray a = new JSONArray();
		for (Order o : list) {
			if (name.equals("currPosition.do")) {
				Park k = parks.get(o.park);
				a.put(new JSONObject().put("park_pos_lat", String.valueOf(k.lat))
						.put("park_pos_long", String.valueOf(k.lng)).put("park_name", k.name).put("plate_no", o.plate)
						.put("space_code", o.space).put("time_in", fmt(o.in)));
			} else {
				a.put(orderJson(o, now));
			}
		}
		return a.toString();
	}

	/** The order's photos as a compact ["url","url"] (written by hand: org.json would escape the slashes). */
	private static String photos(Order o) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 1; o != null && i <= o.photos; i++) {
			b.append(i > 1 ? "," : "").append('"').append(base()).append("/img/").append(o.orderNo).append('_').append(i)
					.append(".png\"");
		}
		return b.append(']').toString();
	}

	/** An unused, unexpired coupon of the order's member, or null. */
	private static Coupon coupon(String id, Order o, long now) {
		for (Coupon c : coupons) {
			if (c.couponId.equals(id) && c.member.equals(o.member) && !c.used && c.end > now) return c;
		}
		return null;
	}

	private static String orderFee(Order o, Map<String, String> p, long now) throws JSONException {
		Coupon c = coupon(val(p, "couponId"), o, now);
		double real = fee(o, now) - o.paid - (c == null ? 0 : c.value);
		long left = freeLeft(o, now);
		String desc = null;
		if ("1101".equals(o.state)) {
			desc = left > 0 ? "免费时间剩余" + (left + 59) / 60 + "分钟"
					: "已超出免费时间" + (minutes(o, now) - parks.get(o.park).freeMinutes) + "分钟";
		}
		Member m = members.get(o.member);
		return new JSONObject().put("orderNo", o.orderNo).put("consAll", money(fee(o, now))).put("realFee", money(real))
				.put("payFeeTotal", money(o.paid)).put("couponValue", money(c == null ? 0 : c.value))
				.put("outDesc", nul(desc)).put("currSum", m == null ? JSONObject.NULL : money(m.balance)).toString();
	}

	/** Pays the order from the member's balance (recharge card pay, 1201). */
	private static String pay(Order o, Map<String, String> p, long now) {
		if ("1103".equals(o.state) || "1104".equals(o.state)) return str("overOrder");
		Member m = members.get(o.member);
		if (cardOf(o.member) == null) return str("notHaveCard");
		Coupon c = coupon(val(p, "couponId"), o, now);
		double cover = c == null ? 0 : c.value;
		double due = Math.max(0, fee(o, now) - o.paid - cover);
		if (fee(o, now) - o.paid <= 0) return str("fail");
		if (m.balance + 0.001 < due) return str("notSufficientFunds");
		m.balance = round(m.balance - due);
		o.paid = round(o.paid + due + cover);
		if (c != null) c.used = true;
		if ("1102".equals(o.state)) o.state = "1103";
		return str("success");
	}

	private static String weixinPay(Map<String, String> p) {
		long now = System.currentTimeMillis();
		double amount = num(val(p, "rechargeMoney"), 0);
		Order o = orders.get(val(p, "orderNo"));
		if (o != null) {
			Coupon c = coupon(val(p, "couponId"), o, now);
			amount = Math.max(0, fee(o, now) - o.paid - (c == null ? 0 : c.value));
		}
		String nonce = Long.toHexString(now);
		return "<root><appid>wx_stub_app</appid><partnerid>1900000001</partnerid><prepayid>wx" + now
				+ "</prepayid><package>Sign=WXPay</package><noncestr>" + nonce + "</noncestr><timestamp>" + now / 1000
				+ "</timestamp><total_fee>" + Math.round(amount * 100) + "</total_fee><sign>"
				+ Integer.toHexString((nonce + amount).hashCode()).toUpperCase() + "</sign></root>";
	}

	// ---------------------------------------------------------------- bookings

	private static String bookingList(Member m) throws JSONException {
		List<Booking> list = new ArrayList<Booking>(bookings);
		Collections.sort(list, new Comparator<Booking>() {
			public int compare(Booking a, Booking b) {
				return Long.compare(b.time, a.time);
			}
		});
		JSONArray a = new JSONArray();
		for (Booking b : list) {
			if (b.member.equals(m.tel)) {
				String stateName = "1701".equals(b.state) ? "已预订" : "1702".equals(b.state) ? "已取消" : "已到达";
				a.put(new JSONObject().put("bookId", String.valueOf(b.bookId)).put("parkName", parks.get(b.park).name)
						.put("spaceCode", b.space).put("plateNo", b.plate).put("bookTime", fmt(b.time))
						.put("arrivedTime", fmt(b.time + b.arriveMinutes * 60000L)).put("bookState", b.state)
						.put("bookStateName", stateName));
			}
		}
		return a.toString();
	}

	private static String book(Member m, Map<String, String> p, long now) {
		Park k = parks.get(val(p, "parkCode"));
		Plate pl = findPlate(val(p, "plateNo"), m.tel);
		if (k == null || pl == null || !"2901".equals(pl.bindingSta) || !val(p, "bookArrivedTime").matches("\\d+")) {
			return str("fail");
		}
		if (freeSpaces(k) == 0) return str("notHaveSpaceCode");
		Booking b = new Booking();
		b.bookId = ++nextId;
		b.member = m.tel;
		b.park = k.code;
		b.plate = pl.plate;
		b.space = k.code + "-" + (k.spaceNum - freeSpaces(k) + 1);
		b.state = "1701";
		b.time = now;
		b.arriveMinutes = Integer.parseInt(val(p, "bookArrivedTime"));
		bookings.add(b);
		return str("success");
	}

	private static String bookingState(Map<String, String> p) {
		String state = val(p, "state");
		for (Booking b : bookings) {
			if (String.valueOf(b.bookId).equals(val(p, "bookId"))) {
				if (!"1701".equals(b.state) || !(state.equals("1702") || state.equals("1708"))) return str("fail");
				b.state = state;
				return str("success");
			}
		}
		return str("fail");
	}

	// ---------------------------------------------------------------- messages

	private static String messageList(Member m, Map<String, String> p) throws JSONException {
		String type = val(p, "messType");
		int page = (int) Math.max(1, num(val(p, "currPage"), 1));
		List<Mess> list = new ArrayList<Mess>();
		for (Mess s : messages) {
			boolean kind = type.equals("2401") ? s.type.matches("240[123]") : s.type.equals(type) || type.isEmpty();
			if (s.member.equals(m.tel) && !s.deleted && kind) list.add(s);
		}
		Collections.sort(list, new Comparator<Mess>() {
			public int compare(Mess a, Mess b) {
				return Long.compare(b.time, a.time);
			}
		});
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
			Mess s = list.get(i);
			a.put(new JSONObject().put("recordId", String.valueOf(s.id)).put("messType", s.type)
					.put("messSendTime", fmt(s.time)).put("messTitle", s.title).put("messContent", s.content)
					.put("isLook", s.isLook));
		}
		return a.toString();
	}

	private static String messageState(String name, Map<String, String> p) {
		List<String> ids = name.equals("deleteManyMessage.do") ? Arrays.asList(val(p, "ids").split(","))
				: Collections.singletonList(val(p, "recordId"));
		boolean found = false;
		for (Mess s : messages) {
			if (!s.deleted && ids.contains(String.valueOf(s.id))) {
				found = true;
				if (name.equals("updateLeagureMessState.do")) {
					s.isLook = "0101";
				} else {
					s.deleted = true;
				}
			}
		}
		return str(found ? "success" : "fail");
	}

	// ---------------------------------------------------------------- invoices

	/** What the member paid for the orders that ended in the month ("2015-8" or "2015-08"). */
	private static double monthPaid(String tel, String yearMonth) {
		String[] ym = yearMonth.split("-");
		if (ym.length != 2 || !ym[0].matches("\\d{4}") || !ym[1].matches("\\d{1,2}")) return 0;
		Calendar c = Calendar.getInstance();
		double sum = 0;
		for (Order o : orders.values()) {
			c.setTimeInMillis(o.out);
			if (o.member.equals(tel) && o.out > 0 && c.get(Calendar.YEAR) == Integer.parseInt(ym[0])
					&& c.get(Calendar.MONTH) + 1 == Integer.parseInt(ym[1])) {
				sum += o.paid;
			}
		}
		return round(sum);
	}

	/** The month's fee as plain text ("25.0"), empty when nothing was paid that month. */
	private static String invoiceFee(Map<String, String> p) {
		Member m = member(p);
		double sum = m == null ? 0 : monthPaid(m.tel, val(p, "yearMonth"));
		return sum > 0 ? money(sum) : "";
	}

	private static String addInvoice(Member m, Map<String, String> p, long now) {
		String ym = val(p, "yearMonth");
		double sum = num(val(p, "invoiceSum"), 0);
		if (val(p, "invoiceTitle").isEmpty() || val(p, "invoiceDetail").isEmpty() || val(p, "invoiceReceiveaddr").isEmpty()
				|| sum <= 0 || !ym.matches("\\d{4}-\\d{1,2}")) {
			return str("fail");
		}
		ym = ym.length() == 6 ? ym.replace("-", "-0") : ym;
		for (Invoice v : invoices) if (v.member.equals(m.tel) && v.yearMonth.equals(ym)) return str("had");
		if (sum > monthPaid(m.tel, ym) + 0.001) return str("gtMoney");
		Invoice v = new Invoice();
		v.member = m.tel;
		v.yearMonth = ym;
		v.sum = sum;
		v.title = val(p, "invoiceTitle");
		v.detail = val(p, "invoiceDetail");
		v.receiver = val(p, "invoiceReceiver");
		v.phone = val(p, "invoiceReceiverphone");
		v.addr = val(p, "invoiceReceiveaddr");
		v.time = now;
		invoices.add(v);
		return str("success");
	}

	// ---------------------------------------------------------------- images

	/** Stores the file of a multipart upload (field "file"); answers its new name in quotes. */
	private static Reply upload(byte[] body, String contentType) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) return bad();
		String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		int end = head < 0 ? -1 : indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), head + 4);
		if (end < 0) return bad();
		String headers = new String(body, 0, head, StandardCharsets.UTF_8).toLowerCase();
		String ext = headers.contains(".jpg\"") || headers.contains(".jpeg\"") ? ".jpg" : ".png";
		String name = "upload_" + (++nextId) + ext;
		uploads.put(name, Arrays.copyOfRange(body, head + 4, end));
		return new Reply(str(name));
	}

	private static Reply bad() {
		Reply r = new Reply(str("fail"));
		r.code = 400;
		return r;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** An uploaded file, or a drawn PNG for an order photo (GP0001_1.png) or a member's avatar. */
	private static Reply image(String name) throws IOException {
		byte[] data = uploads.get(name);
		boolean known = false;
		for (Order o : orders.values()) {
			for (int i = 1; i <= o.photos; i++) known |= name.equals(o.orderNo + "_" + i + ".png");
		}
		for (Member m : members.values()) known |= name.equals(m.avatar);
		if (data == null && !known) return notFound();
		Reply r = new Reply("");
		r.data = data != null ? data : png(name);
		r.type = name.endsWith(".jpg") ? "image/jpeg" : "image/png";
		return r;
	}

	/** A small 96x72 PNG in a colour taken from the name, with a darker band so photos differ. */
	private static byte[] png(String name) throws IOException {
		int w = 96, h = 72, rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, Math.abs(x - y - 12) < 8 ? (rgb >> 1) & 0x7f7f7f : rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- small helpers

	private static String val(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v;
	}

	private static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** A plain result as the app expects it: a JSON string, quotes included. */
	private static String str(String s) {
		return "\"" + s + "\"";
	}

	private static Object nul(Object o) {
		return o == null ? JSONObject.NULL : o;
	}

	private static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	private static double round(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Yuan with one or two decimals: 5.0, 2.5, 2.25. */
	private static String money(double d) {
		BigDecimal b = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return (b.scale() < 1 ? b.setScale(1) : b).toPlainString();
	}
}
