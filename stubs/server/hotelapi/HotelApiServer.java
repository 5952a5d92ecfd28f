// Stand-in for the zhuna (住哪) hotel API server (every *.example host the app calls), Google's reverse geocoder
// (ditu.google.cn/maps/api/geocode/json) and the cell-location service (cellgeo.example/servlet/GetLocal),
// for development and tests. The app reaches it with no URL changed: with http.proxyHost/http.proxyPort set to it,
// every HttpURLConnection request arrives with the whole URL and is dispatched on its path (the host is ignored).
// Answers follow the app's parsers (tools/Readxml.java, ReadJson.java, Connection.java, PlaceService.java).
// The data set is read from ./data at start; users,
// saved hotels, orders, reviews, uploaded pictures and feedback live in memory only.
// Run from the project root:  java stubs/server/hotelapi/HotelApiServer.java [port [dataDir]]
// Tests: HotelApiServer.start(0) (data dir from -Dhotelapi.data, default stubs/server/hotelapi/data), then stop(0).
package hotelapi;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class HotelApiServer implements HttpHandler {
	static final String IMG = "http://img.hotels.example/pic/", SALT = "SALT_PLACEHOLDER", RELOGIN = "登录已失效，请重新登录";
	static final int PAGE_SIZE = 10, REVIEW_PAGE = 5, MAX_NIGHTS = 30, LANDMARK_RADIUS = 5000;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Pattern NUM = Pattern.compile("-?\\d+");
	static final byte[] PNG = png();
	static boolean verbose;

	public static void main(String[] args) throws IOException {
		verbose = true;
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, args.length > 1 ? Path.of(args[1]) : dataDir());
		System.out.println("hotelapi: listening on 127.0.0.1:" + s.getAddress().getPort() + " (use it as the HTTP proxy)");
	}

	static Path dataDir() {
		return Path.of(System.getProperty("hotelapi.data", "stubs/server/hotelapi/data"));
	}

	/** Starts a server with a fresh state on 127.0.0.1:port (0 = any free port); stop it with stop(0). */
	public static HttpServer start(int port) throws IOException {
		return start(port, dataDir());
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s.createContext("/", new HotelApiServer(data));
		s.start();
		return new Front(s, port);
	}

	/**
	 * The JDK server answers 400 before any handler to a request line holding raw UTF-8 with a byte 0x80-0x9F (almost every
	 * Chinese character) and cuts its URI at a raw space; a request line the app builds
	 * from unencoded text can hold them. This front takes the connections on the server's port, percent-encodes those bytes of the
	 * request line, asks for Connection: close (so every request line passes here) and relays the rest both ways.
	 */
	static class Front extends HttpServer {
		final HttpServer inner;
		final ServerSocket socket;

		Front(HttpServer inner, int port) throws IOException {
			this.inner = inner;
			socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			daemon(() -> {
				while (!socket.isClosed()) try {
					Socket c = socket.accept();
					daemon(() -> relay(c));
				} catch (IOException e) { // closed by stop()
				}
			});
		}

		void relay(Socket c) {
			try (c; Socket b = new Socket(inner.getAddress().getAddress(), inner.getAddress().getPort())) {
				InputStream in = c.getInputStream();
				String l = line(in);
				int a = l.indexOf(' ') + 1, z = Math.max(a, l.lastIndexOf(' '));
				StringBuilder r = new StringBuilder(l.substring(0, a));
				for (char ch : l.substring(a, z).toCharArray()) r.append(ch > ' ' && ch < 0x7f ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
				b.getOutputStream().write((r + l.substring(z) + "\r\nConnection: close\r\n").getBytes(ISO_8859_1));
				daemon(() -> {
					try {
						in.transferTo(b.getOutputStream());
					} catch (IOException e) { // the exchange is over
					}
				});
				c.getOutputStream().write((line(b.getInputStream()) + "\r\nConnection: close\r\n").getBytes(ISO_8859_1)); // the client must not reuse it
				b.getInputStream().transferTo(c.getOutputStream());
			} catch (IOException e) { // the client went away
			}
		}

		static String line(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int ch; (ch = in.read()) >= 0 && ch != '\n'; ) line.write(ch);
			return line.toString(ISO_8859_1).trim();
		}

		static void daemon(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
		}

		@Override public void bind(InetSocketAddress addr, int backlog) { throw new UnsupportedOperationException(); }
		@Override public void start() { }
		@Override public void setExecutor(Executor e) { inner.setExecutor(e); }
		@Override public Executor getExecutor() { return inner.getExecutor(); }
		@Override public HttpContext createContext(String path, HttpHandler h) { return inner.createContext(path, h); }
		@Override public HttpContext createContext(String path) { return inner.createContext(path); }
		@Override public void removeContext(String path) { inner.removeContext(path); }
		@Override public void removeContext(HttpContext c) { inner.removeContext(c); }
		@Override public InetSocketAddress getAddress() { return (InetSocketAddress) socket.getLocalSocketAddress(); }

		@Override public void stop(int delay) {
			try {
				socket.close();
			} catch (IOException e) { // already closed
			}
			inner.stop(delay);
		}
	}

	static class City { String id, name, district, street, post, province; double lat, lng; }
	static class Hotel { String id, city, name, xingji, address, area, phone, traffic, service, canyin, card, zhinan, content; double lat, lng;
		List<String[]> photos = new ArrayList<>(), userPhotos = new ArrayList<>(); List<Room> rooms = new ArrayList<>(); }
	static class Room { String rid, title, area, floor, adsl, bed, notes; List<Plan> plans = new ArrayList<>(); }
	static class Plan { String pid, name, menshi, addvalues, start = "", end = ""; int price, weekend, jiangjin, status, norule, romms; Set<Integer> full = new HashSet<>(); }
	static class Review { String hid, user, time, haoping, xinghao, yinxiang, jiangjin, text; int id; }
	static class Landmark { String city, name; double lat, lng; }
	static class User { String uid, mobile, password, referrer, regTime; int money; Set<String> keys = new HashSet<>();
		Map<String, String[]> saved = new LinkedHashMap<>(); } // saved hotel id -> record id, note
	static class Order { String id, key, uid, guest, mobile, latetime, card; Hotel hotel; Room room; Plan plan; LocalDate tm1, tm2; int rooms, total, jiangjin;
		List<String> daily = new ArrayList<>(); boolean reviewed; }

	final Map<String, City> cities = new LinkedHashMap<>();
	final Map<String, Hotel> hotels = new LinkedHashMap<>();
	final Map<String, String> chains = new LinkedHashMap<>();
	final List<Landmark> landmarks = new ArrayList<>();
	final List<Review> reviews = new ArrayList<>();
	final List<String[]> faqs, notices, cells, feedback = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Order> orders = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Random random = new Random();
	int seq;

	HotelApiServer(Path dir) throws IOException {
		for (String[] r : rows(dir, "cities.txt")) {
			City c = new City();
			c.id = r[0]; c.name = r[1]; c.lat = dbl(r[2]); c.lng = dbl(r[3]); c.district = r[4]; c.street = r[5]; c.post = r[6]; c.province = r[7];
			cities.put(c.id, c);
		}
		for (String[] r : rows(dir, "hotels.txt")) {
			Hotel h = new Hotel();
			h.id = r[0]; h.city = r[1]; h.name = r[2]; h.xingji = r[3]; h.lat = dbl(r[4]); h.lng = dbl(r[5]); h.address = r[6]; h.area = r[7]; h.phone = r[8];
			h.traffic = r[9]; h.service = r[10]; h.canyin = r[11]; h.card = r[12]; h.zhinan = r[13]; h.content = r[15];
			for (String t : r[14].split(";")) {
				String name = IMG + "h" + h.id + "_" + (h.photos.size() + 1);
				if (!t.isBlank()) h.photos.add(new String[] {name + "s.png", name + "b.png", t});
			}
			hotels.put(h.id, h);
		}
		for (String[] r : rows(dir, "rooms.txt")) {
			Room m = new Room();
			m.rid = r[1]; m.title = r[2]; m.area = r[3]; m.floor = r[4]; m.adsl = r[5]; m.bed = r[6]; m.notes = r[7];
			hotels.get(r[0]).rooms.add(m);
		}
		for (String[] r : rows(dir, "plans.txt")) {
			Plan p = new Plan();
			p.pid = r[2]; p.name = r[3]; p.menshi = r[4]; p.price = num(r[5], 0); p.weekend = num(r[6], 0); p.jiangjin = num(r[7], 0); p.addvalues = r[8];
			String[] c = (r[9] + ",0,0,,").split(",", -1);
			p.status = num(c[0], 0); p.norule = num(c[1], 0); p.romms = num(c[2], 0); p.start = c[3]; p.end = c[4];
			for (String d : r[10].split(",")) if (!d.equals("-")) p.full.add(num(d, 0));
			room(hotels.get(r[0]), r[1]).plans.add(p);
		}
		for (String[] r : rows(dir, "chains.txt")) chains.put(r[0], r[1]);
		for (String[] r : rows(dir, "landmarks.txt")) {
			Landmark l = new Landmark();
			l.city = r[0]; l.name = r[1]; l.lat = dbl(r[2]); l.lng = dbl(r[3]);
			landmarks.add(l);
		}
		for (String[] r : rows(dir, "reviews.txt")) {
			Review v = new Review();
			v.hid = r[0]; v.user = r[1]; v.time = r[2]; v.haoping = r[3]; v.xinghao = r[4]; v.yinxiang = r[5]; v.jiangjin = r[6]; v.text = r[7]; v.id = 500 + reviews.size() + 1;
			reviews.add(v);
		}
		faqs = rows(dir, "faq.txt");
		notices = rows(dir, "notices.txt");
		cells = rows(dir, "cells.txt");
	}

	static List<String[]> rows(Path dir, String file) throws IOException {
		List<String[]> l = new ArrayList<>();
		for (String s : Files.readAllLines(dir.resolve(file), UTF_8)) if (!s.isBlank() && !s.startsWith("#")) l.add(s.split("\\|", -1));
		return l;
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		boolean multipart = ct != null && ct.toLowerCase().startsWith("multipart/");
		Map<String, String> q = new HashMap<>();
		params(ex.getRequestURI().getRawQuery(), q, true);
		if (!multipart) params(new String(body, ISO_8859_1), q, false); // the order POST sends its parameters in the body
		int code = 200;
		String type = path.endsWith("json.php") || path.endsWith("/json") || path.endsWith("GetLocal") ? "application/json; charset=utf-8" : "text/xml; charset=utf-8";
		byte[] out;
		try {
			if (path.startsWith("/pic/")) {
				// Any picture URL that was not uploaded here gets the same blank PNG, never a real
				// hotel photo.
				out = uploads.getOrDefault(path.substring(5), PNG);
				type = out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
			} else {
				String r = switch (path) {
					case "/utf-8/search.asp" -> search(q);
					case "/utf-8/hotelinfo.asp" -> hotelInfo(q);
					case "/e/json.php" -> rooms(q);
					case "/utf-8/pinglun.asp" -> reviewList(q);
					case "/utf-8/chain.asp" -> chainList();
					case "/utf-8/mapkey.asp" -> mapKey(q);
					case "/utf-8/faq.php" -> faq();
					case "/utf-8/u.gongGao.php" -> notices();
					case "/utf-8/u.login.php" -> login(q);
					case "/index.php/hotel/hotel/user" -> register(q);
					case "/utf-8/u.getpass.php" -> password(q);
					case "/utf-8/u.myhotel.php" -> savedHotels(q);
					case "/utf-8/u.addmyhotel.php" -> saveHotel(q, true);
					case "/utf-8/u.delmyhotel.php" -> saveHotel(q, false);
					case "/utf-8/u.myOrder.php" -> myOrders(q);
					case "/utf-8/u.myOrder2.php" -> orderState(q);
					case "/utf-8/u.dianping.php" -> review(q);
					case "/user/u.upload.asp" -> upload(q, body, ct);
					case "/index.php/hotel/hotel/orders" -> placeOrder(q);
					case "/index.php/hotel/hotel/feedback" -> feedback(q);
					case "/maps/api/geocode/json" -> geocode(q);
					case "/servlet/GetLocal" -> cell(q);
					default -> null;
				};
				if (r == null) {
					code = 404;
					r = "not found: " + path;
					type = "text/plain; charset=utf-8";
				}
				out = r.getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(UTF_8);
		}
		if (verbose) System.out.println(ex.getRequestMethod() + " " + path + (q.isEmpty() ? "" : " " + q) + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// ---- hotels -------------------------------------------------------------------------------------------

	String search(Map<String, String> q) {
		LocalDate[] stay = stay(q.get("tm1"), q.get("tm2"));
		String cid = v(q, "cityid"); // absent: all cities; given but without hotels: none
		City city = cities.get(cid);
		String hn = v(q, "hn"), key = v(q, "key"), vname = "";
		int min = num(v(q, "minprice"), -1), max = num(v(q, "maxprice"), -1), rank = num(v(q, "rank"), 0), px = num(v(q, "px"), -1);
		int pg = Math.min(Math.max(1, num(v(q, "pg"), 1)), 100000);
		double[] at = null;
		double radius = 0;
		if (!v(q, "x").isEmpty() && !v(q, "y").isEmpty()) { // nearby: x = longitude*1e5, y = latitude*1e5, maybe E-notation
			at = new double[] {dbl(v(q, "y")) / 1e5, dbl(v(q, "x")) / 1e5};
			radius = num(v(q, "juli"), 3000);
		} else if (!key.isEmpty()) {
			Landmark l = landmark(city, key);
			if (l != null) {
				at = new double[] {l.lat, l.lng};
				radius = LANDMARK_RADIUS;
				vname = l.name;
			}
		}
		List<Object[]> hits = new ArrayList<>(); // hotel, lowest price, metres (-1 = no reference point)
		for (Hotel h : hotels.values()) {
			if (!cid.isEmpty() && !h.city.equals(cid) || !h.name.contains(hn)) continue;
			if (!key.isEmpty() && at == null && !(h.name + h.address + h.area).contains(key)) continue; // keyword is no landmark: text match
			double m = at == null ? -1 : metres(at[0], at[1], h.lat, h.lng);
			int price = lowest(h, stay), star = num(h.xingji, 0);
			if (m > radius || (min >= 0 || max >= 0) && (price == 0 || price < min || max >= 0 && price > max)) continue;
			if (rank == 2 && star > 2 || rank > 2 && star != rank) continue;
			hits.add(new Object[] {h, price, m});
		}
		if (px == 2) hits.sort(Comparator.comparingInt(o -> (int) o[1] == 0 ? Integer.MAX_VALUE : (int) o[1]));
		else if (px == 4) hits.sort(Comparator.comparingInt(o -> -stats((Hotel) o[0])[3] * 1000 - stats((Hotel) o[0])[0]));
		else if (px < 0 && at != null) hits.sort(Comparator.comparingDouble(o -> (double) o[2]));
		StringBuilder b = new StringBuilder("<list" + a("totalput", hits.size(), "PageSize", PAGE_SIZE) + ">\n");
		for (Object[] o : hits.subList(Math.min(hits.size(), (pg - 1) * PAGE_SIZE), Math.min(hits.size(), pg * PAGE_SIZE))) {
			Hotel h = (Hotel) o[0];
			double m = (double) o[2];
			// exactly one text node (the newline) before the 12 elements: readhotel only takes hotels with 13 child nodes
			b.append("<hotel").append(a("ID", h.id, "Name", h.name, "xingji", h.xingji, "mjiage", o[1])).append(">\n")
				.append("<Address").append(a("v", h.address)).append("/>").append(place(h))
				.append("<JuLi").append(a("v", m < 0 ? "" : String.format(Locale.ROOT, "%.2f", m / 1000), "vname", m < 0 ? "" : vname)).append("/>")
				.append("<shangyequ").append(a("v", h.area)).append("/><Picture").append(a("v", IMG + "h" + h.id + ".png")).append("/>")
				.append(el("Traffic", h.traffic)).append(el("Service", h.service)).append(el("Canyin", h.canyin)).append(el("Card", h.card))
				.append(haoping(h)).append(el("Content", h.content)).append("</hotel>\n");
		}
		return doc("", b.append("</list>"));
	}

	String hotelInfo(Map<String, String> q) {
		Hotel h = hotels.get(v(q, "hid"));
		if (h == null) return doc("", el("error", "酒店不存在"));
		return doc("", "<hotelinfo" + a("id", h.id, "HotelName", h.name, "xingji", h.xingji) + ">" + "<Address" + a("v", h.address) + "/>" + place(h)
			+ "<shangyequ" + a("v", h.area) + "/><Picture" + pictures(h.photos) + "/><UserPicture" + pictures(h.userPhotos) + "/>"
			+ el("Traffic", h.traffic) + el("Service", h.service) + haoping(h) + el("Canyin", h.canyin) + el("Card", h.card)
			+ el("Content", h.content) + el("Traffic_zhinan", h.zhinan) + "</hotelinfo>");
	}

	/** Rooms, plans and nightly prices: one wrapper character + one ASCII-only object + one wrapper character (Connection temp 6). */
	String rooms(Map<String, String> q) {
		Hotel h = hotels.get(v(q, "hid"));
		LocalDate[] stay = stay(q.get("tm1"), q.get("tm2"));
		StringJoiner rooms = new StringJoiner(",");
		for (Room r : h == null ? List.<Room>of() : h.rooms) {
			StringJoiner plans = new StringJoiner(",");
			for (Plan p : r.plans) {
				StringJoiner days = new StringJoiner(",");
				int total = 0;
				boolean full = false;
				for (LocalDate d = stay[0]; d.isBefore(stay[1]); d = d.plusDays(1)) {
					int price = price(p, d);
					full |= price == 0;
					total += price;
					days.add("{\"day\":" + js(DAY.format(d)) + ",\"price\":" + js(price == 0 ? "×" : String.valueOf(price)) + "}");
				}
				plans.add("{\"planid\":" + js(p.pid) + ",\"planname\":" + js(p.name) + ",\"menshi\":" + js(p.menshi) + ",\"status\":" + js(full ? "1" : "0")
					+ ",\"jiangjin\":" + p.jiangjin + ",\"totalprice\":" + total + ",\"description\":{\"addvalues\":" + js(p.addvalues) + "}"
					+ ",\"carrule\":{\"status\":" + p.status + ",\"norule\":" + p.norule + ",\"romms\":" + p.romms
					+ (p.start.isEmpty() ? "" : ",\"stattime\":" + js(p.start) + ",\"endtime\":" + js(p.end)) + "},\"dates\":[" + days + "]}");
			}
			rooms.add("{\"rid\":" + js(r.rid) + ",\"title\":" + js(r.title) + ",\"area\":" + js(r.area) + ",\"floor\":" + js(r.floor) + ",\"adsl\":" + js(r.adsl)
				+ ",\"bed\":" + js(r.bed) + ",\"notes\":" + js(r.notes) + ",\"planlist\":[" + plans + "]}");
		}
		return "[{\"rooms\":[" + rooms + "]}]";
	}

	String reviewList(Map<String, String> q) {
		Hotel h = hotels.get(v(q, "hid"));
		List<Review> l = new ArrayList<>();
		for (Review r : reviews) if (h != null && r.hid.equals(h.id)) l.add(r);
		l.sort((x, y) -> x.time.equals(y.time) ? y.id - x.id : y.time.compareTo(x.time));
		int pg = Math.min(Math.max(1, num(v(q, "pg"), 1)), 100000);
		StringBuilder b = new StringBuilder("<dplist" + a("maxpage", (l.size() + REVIEW_PAGE - 1) / REVIEW_PAGE) + ">\n");
		for (Review r : l.subList(Math.min(l.size(), (pg - 1) * REVIEW_PAGE), Math.min(l.size(), pg * REVIEW_PAGE)))
			b.append("<Content").append(a("yonghu", r.user, "addtime", r.time, "haopingid", r.id, "haoping", r.haoping, "hid", r.hid, "hotelname", h.name,
				"xingji", h.xingji, "xinghao", r.xinghao, "yinxiang", r.yinxiang, "jiangjin", r.jiangjin)).append(">").append(x(r.text)).append("</Content>\n");
		return doc("", b.append("</dplist>"));
	}

	String chainList() {
		StringBuilder b = new StringBuilder("\n");
		chains.forEach((id, name) -> b.append("<liansuo").append(a("id", id, "name", name, "picurl", IMG + "chain" + id + ".png",
			"num", hotels.values().stream().filter(h -> h.name.contains(name)).count())).append("/>\n"));
		return doc("", b);
	}

	String mapKey(Map<String, String> q) {
		String k = v(q, "k"), c = v(q, "c");
		City city = null;
		for (City t : cities.values()) if (!c.isEmpty() && c.startsWith(t.name)) city = t;
		StringBuilder b = new StringBuilder();
		for (Landmark l : landmarks)
			if ((city == null || l.city.equals(city.id)) && l.name.contains(k)) b.append("<key").append(a("name", l.name, "strlatlon", l.lat + "," + l.lng)).append("/>");
		return doc(a("k", k, "c", c), b);
	}

	String faq() {
		Map<String, StringBuilder> types = new LinkedHashMap<>();
		for (String[] r : faqs) types.computeIfAbsent(r[0], t -> new StringBuilder()).append("<faq").append(a("q", r[1])).append(">").append(x(r[2])).append("</faq>\n");
		StringBuilder b = new StringBuilder("\n");
		types.forEach((t, f) -> b.append("<faqs").append(a("type", t)).append(">\n").append(f).append("</faqs>\n"));
		return doc("", b);
	}

	String notices() {
		StringBuilder b = new StringBuilder();
		for (String[] r : notices) b.append("<item").append(a("title", r[0])).append(">").append(x(r[1])).append("</item>");
		return doc("", b);
	}

	// ---- members ------------------------------------------------------------------------------------------

	String login(Map<String, String> q) {
		User u = users.get(v(q, "mobile"));
		if (u == null || !u.password.equals(q.getOrDefault("password", "")))
			return doc("", "<userinfo>" + el("uid", "") + el("username", "") + el("RealName", "") + el("RegTime", "") + el("Money", "") + el("txMoney", "")
				+ el("error", "手机号或密码错误") + "</userinfo>");
		String key = newKey();
		u.keys.add(key);
		return doc("", "<userinfo>" + el("uid", u.uid) + el("username", u.mobile) + el("RealName", u.mobile) + el("RegTime", u.regTime) + el("Money", u.money)
			+ el("txMoney", u.money) + el("key", key) + el("error", "") + "</userinfo>");
	}

	String register(Map<String, String> q) {
		String m = v(q, "mobile"), pw = q.getOrDefault("password", ""), ref = v(q, "realname"), uid = "", key = "";
		String err = !m.matches("1\\d{10}") ? "手机号码格式不正确" : pw.isEmpty() ? "密码不能为空" : !md5(m + SALT + pw).equalsIgnoreCase(v(q, "code")) ? "注册校验码错误"
			: users.containsKey(m) ? "该手机号已注册" : "";
		if (err.isEmpty()) {
			User u = new User();
			u.uid = uid = String.valueOf(10001 + users.size());
			u.mobile = m; u.password = pw; u.referrer = ref; u.regTime = TIME.format(LocalDateTime.now());
			u.keys.add(key = newKey());
			users.put(m, u);
		}
		return doc("", el("mobile", m.isEmpty() ? "-" : m) + el("realname", ref.isEmpty() ? "-" : ref) + el("password", "******")
			+ el("agent_id", v(q, "u").isEmpty() ? "-" : v(q, "u")) + el("uid", uid) + el("key", key) + el("error", err));
	}

	String password(Map<String, String> q) {
		String m = v(q, "mobile");
		User u = users.get(m);
		String err = !md5(SALT + m).equalsIgnoreCase(v(q, "code")) ? "校验码错误" : u == null ? "该手机号未注册" : "";
		// No text message is sent: the password is only printed to this server's console, although
		// the reply still reports it as sent.
		if (err.isEmpty()) System.out.println("hotelapi SMS to " + m + ": 【住哪】您的登录密码是" + u.password);
		return doc("", "<sms>" + el("mobile", err.isEmpty() ? m : "") + el("issend", err.isEmpty() ? "1" : "") + el("error", err) + "</sms>");
	}

	String savedHotels(Map<String, String> q) {
		User u = user(q);
		Map<String, StringBuilder> byCity = new LinkedHashMap<>();
		if (u != null) u.saved.forEach((hid, rec) -> {
			Hotel h = hotels.get(hid);
			long stays = orders.stream().filter(o -> u.uid.equals(o.uid) && o.hotel == h).count();
			byCity.computeIfAbsent(h.city, c -> new StringBuilder()).append("<hotel>").append(el("ID", rec[0])).append(el("hotelid", h.id)).append(el("HotelName", h.name))
				.append(el("Address", h.address)).append(el("Content", h.content)).append(el("Picture", IMG + "h" + h.id + ".png")).append(el("CBD", h.area))
				.append(el("Xingji", h.xingji)).append(el("hnum", stays)).append(rec[1].isEmpty() ? "" : el("note", rec[1])).append("</hotel>\n");
		});
		StringBuilder b = new StringBuilder("\n");
		byCity.forEach((c, l) -> b.append("<city").append(a("id", c, "name", cities.containsKey(c) ? cities.get(c).name : c)).append(">\n").append(l).append("</city>\n"));
		return doc("", b);
	}

	String saveHotel(Map<String, String> q, boolean add) {
		User u = user(q);
		Hotel h = hotels.get(v(q, "hotelid"));
		String note = v(q, "note"), tag = add ? "addmyhotel" : "delmyhotel";
		String err = u == null ? RELOGIN : h == null ? "酒店不存在" : add && u.saved.containsKey(h.id) ? "该酒店已在常住酒店中"
			: !add && !u.saved.containsKey(h.id) ? "该酒店不在常住酒店中" : "";
		if (err.isEmpty() && add) u.saved.put(h.id, new String[] {String.valueOf(++seq), note});
		if (err.isEmpty() && !add) note = u.saved.remove(h.id)[1];
		return doc("", "<" + tag + ">" + (err.isEmpty() ? el("uid", u.uid) + el("hotelid", h.id) + el("note", note) : "") + el("error", err) + "</" + tag + ">");
	}

	String myOrders(Map<String, String> q) {
		User u = user(q);
		StringBuilder b = new StringBuilder("\n");
		for (int i = orders.size() - 1; i >= 0; i--) if (u != null && u.uid.equals(orders.get(i).uid)) b.append(orderXml(orders.get(i))).append("\n");
		return doc("", b);
	}

	String orderState(Map<String, String> q) {
		String key = v(q, "key");
		for (Order o : orders) {
			User owner = owner(o);
			if (o.id.equals(v(q, "fid")) && !key.isEmpty() && (o.key.equals(key) || owner != null && owner.keys.contains(key))) return doc("", orderXml(o));
		}
		return doc("", "");
	}

	String review(Map<String, String> q) {
		User u = user(q);
		Order o = usersOrder(u, v(q, "orderid"));
		int haoping = num(v(q, "haoping"), 9);
		String note = v(q, "note");
		String err = u == null ? RELOGIN : o == null ? "订单不存在" : o.reviewed ? "该订单已点评" : !status(o).equals("已入住") ? "入住后才能点评该订单"
			: haoping < -1 || haoping > 1 ? "请选择总体评价" : note.isEmpty() ? "请填写点评内容" : "";
		if (err.isEmpty()) {
			StringBuilder words = new StringBuilder();
			for (String w : v(q, "yinxiang").split(",")) if (!w.isBlank()) words.append(w.trim().replace("$", "")).append("$");
			Review r = new Review();
			r.hid = o.hotel.id; r.user = u.mobile.substring(0, 3) + "****" + u.mobile.substring(7); r.time = TIME.format(LocalDateTime.now());
			r.haoping = String.valueOf(haoping); r.xinghao = o.room.title; r.yinxiang = words.toString(); r.jiangjin = String.valueOf(o.jiangjin); r.text = note;
			r.id = 500 + reviews.size() + 1;
			reviews.add(r);
			o.reviewed = true;
			u.money += o.jiangjin;
		}
		return doc("", "<dianping>" + el("msgbox", err.isEmpty() ? "点评成功，奖金" + o.jiangjin + "元将返还到您的账户" : err) + "</dianping>");
	}

	String upload(Map<String, String> q, byte[] body, String contentType) {
		User u = user(q);
		Order o = usersOrder(u, v(q, "formid"));
		byte[] img = filePart(body, contentType);
		String text = v(q, "text_uploadfile").replace(',', '，').replaceAll("\\s+", " "), url = "";
		String err = u == null ? "上传失败：" + RELOGIN : o == null ? "上传失败：订单不存在" : status(o).equals("新订单") ? "上传失败：入住后才能上传照片"
			: img == null ? "上传失败：没有收到JPEG或PNG图片" : "";
		if (err.isEmpty()) {
			String name = "u" + Long.toString(System.currentTimeMillis(), 36) + (++seq); // unique: the app caches pictures by file name
			uploads.put(name + "s.jpg", img);
			uploads.put(name + "b.jpg", img);
			o.hotel.userPhotos.add(new String[] {IMG + name + "s.jpg", url = IMG + name + "b.jpg", text});
		}
		return doc("", "<upload" + a("FormID", v(q, "formid"), "uid", v(q, "uid"), "key", err.isEmpty() ? v(q, "key") : "", "msg", err.isEmpty() ? "上传成功" : err,
			"picurl", url, "title", err.isEmpty() ? text : "") + "/>");
	}

	String placeOrder(Map<String, String> q) {
		Hotel h = hotels.get(v(q, "hid"));
		Room r = h == null ? null : room(h, v(q, "rid"));
		Plan p = null;
		for (Plan t : r == null ? List.<Plan>of() : r.plans) if (t.pid.equals(v(q, "pid"))) p = t;
		LocalDate t1 = date(v(q, "tm1")), t2 = date(v(q, "tm2"));
		User u = user(q);
		int rm = num(v(q, "rm"), 1);
		String guest = v(q, "guest").replaceAll("\\s*,\\s*", ",").replaceAll("^,+|,+$", ""), mobile = v(q, "mobile"), card = v(q, "pucardno"), rules = "";
		String err = u == null && !(v(q, "uid") + v(q, "key")).isEmpty() ? RELOGIN : h == null ? "酒店不存在" : p == null ? "房型或价格计划不存在"
			: t1 == null || t2 == null || !t2.isAfter(t1) ? "入住或离店日期有误" : t1.until(t2, ChronoUnit.DAYS) > MAX_NIGHTS ? "最多可连续预订" + MAX_NIGHTS + "晚"
			: guest.isEmpty() ? "请填写入住人姓名" : !mobile.matches("1\\d{10}") ? "请填写正确的联系手机号" : rm < 1 || rm > 9 ? "预订间数有误"
			: h.name.contains("7天") && v(q, "puidno").isEmpty() ? "7天连锁酒店预订需填写入住人身份证号" : "";
		for (LocalDate d = t1; err.isEmpty() && d.isBefore(t2); d = d.plusDays(1))
			if (price(p, d) == 0) err = "该房型" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日已满房，请选择其他房型或日期";
		if (err.isEmpty() && card.isEmpty() && guarantee(p, rm, v(q, "latetime"))) {
			err = "该房型需要信用卡担保"; // "担保" makes the app ask for the card; never answered once a card is given
			rules = rules(p);
		} else if (err.isEmpty() && !card.isEmpty()) err = cardError(q);
		if (!err.isEmpty()) return doc("", "<order>" + el("error", err) + el("orderid", "") + el("key", "") + el("rules", rules) + "</order>");
		Order o = new Order();
		o.id = "Z" + DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now()) + String.format("%03d", orders.size() + 1);
		o.key = newKey(); o.uid = u == null ? null : u.uid; o.hotel = h; o.room = r; o.plan = p; o.tm1 = t1; o.tm2 = t2; o.rooms = rm; o.guest = guest; o.mobile = mobile;
		o.latetime = v(q, "latetime"); o.card = card.isEmpty() ? "" : "****" + card.substring(card.length() - 4);
		for (LocalDate d = t1; d.isBefore(t2); d = d.plusDays(1)) {
			o.daily.add(DAY.format(d) + ":" + price(p, d));
			o.total += price(p, d) * rm;
			o.jiangjin += p.jiangjin * rm;
		}
		orders.add(o);
		return doc("", "<order>" + el("error", "") + el("orderid", o.id) + el("key", o.key) + el("rules", "") + "</order>");
	}

	String feedback(Map<String, String> q) {
		boolean ok = !v(q, "mobile").isEmpty() && !v(q, "Content").isEmpty();
		if (ok) feedback.add(new String[] {v(q, "lx"), v(q, "mobile"), v(q, "Content"), v(q, "device"), v(q, "channel"), TIME.format(LocalDateTime.now())});
		return doc("", "<results" + a("v", ok ? 1 : 0) + "/>" + el("error", ok ? "" : "请填写手机号和反馈内容"));
	}

	// ---- outside services ---------------------------------------------------------------------------------

	/** Google reverse geocoding, to the nearest city of the data set. */
	String geocode(Map<String, String> q) {
		// Unlike Google's geocoder, which resolves the actual address, the answer here is the data
		// set's city nearest to the point, with that city's stored district, street and postcode.
		String[] ll = v(q, "latlng").split(",");
		City c = null;
		try {
			double lat = dbl(ll[0]), lng = dbl(ll[1]);
			for (City t : cities.values()) if (c == null || metres(lat, lng, t.lat, t.lng) < metres(lat, lng, c.lat, c.lng)) c = t;
		} catch (RuntimeException e) {
			return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
		}
		return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":" + js("中国" + c.name + c.district + c.street) + ",\"address_components\":["
			+ part(c.street, "route") + "," + part(c.district, "sublocality", "political") + "," + part(c.name, "locality", "political") + ","
			+ part(c.province, "administrative_area_level_1", "political") + "," + part("中国", "country", "political") + "]},"
			+ "{\"formatted_address\":" + js("中国" + c.name + " " + c.post) + ",\"address_components\":[" + part(c.post, "postal_code") + "]}]}";
	}

	String cell(Map<String, String> q) {
		int mcc = num(v(q, "mcc"), -1), mnc = num(v(q, "mnc"), -1);
		// Only towers listed in cells.txt are known here; any other cell gets ret 0, where the
		// real service has its own tower database.
		for (String[] c : cells)
			if (c[2].equals(v(q, "lac")) && c[3].equals(v(q, "cellid")) && (mcc < 0 || mcc == num(c[0], 0)) && (mnc < 0 || mnc == num(c[1], 0)))
				return "{\"ret\":1,\"lon\":" + js(c[5]) + ",\"lat\":" + js(c[4]) + ",\"b_area\":" + js(c[6]) + ",\"s_area\":" + js(c[7]) + ",\"Address\":" + js(c[8]) + "}";
		return "{\"ret\":0}";
	}

	// ---- rules --------------------------------------------------------------------------------------------

	/** Nightly price of a plan, 0 when sold out that night (Fri and Sat nights cost the weekend extra). */
	static int price(Plan p, LocalDate d) {
		if (p.full.contains(d.getDayOfWeek().getValue())) return 0;
		return p.price + (d.getDayOfWeek() == DayOfWeek.FRIDAY || d.getDayOfWeek() == DayOfWeek.SATURDAY ? p.weekend : 0);
	}

	/** Lowest nightly price of any plan bookable for every night of the stay, 0 if none. */
	static int lowest(Hotel h, LocalDate[] stay) {
		int low = 0;
		for (Room r : h.rooms)
			for (Plan p : r.plans) {
				int min = Integer.MAX_VALUE;
				for (LocalDate d = stay[0]; d.isBefore(stay[1]) && min > 0; d = d.plusDays(1)) min = Math.min(min, price(p, d));
				if (min > 0 && (low == 0 || min < low)) low = min;
			}
		return low;
	}

	/** The plan's carrule: always, from romms rooms on, or an arrival in [stattime, endtime] (the window may cross midnight). */
	static boolean guarantee(Plan p, int rooms, String latetime) {
		if (p.status != 1) return false;
		if (p.norule == 1 || p.romms > 0 && rooms >= p.romms) return true;
		if (p.start.isEmpty()) return false;
		int s = minutes(p.start), e = minutes(p.end), t = minutes(latetime.replaceAll("[^0-9:]", ""));
		if (t < 0) t = 18 * 60;
		if (latetime.contains("次日") || t < 12 * 60) t += 24 * 60; // arrivals run 15:00 .. next day 06:00; the app cuts "次日"
		if (e <= s) e += 24 * 60;
		return s <= t && t <= e;
	}

	static String rules(Plan p) {
		List<String> l = new ArrayList<>();
		if (p.norule == 1) l.add("该房型任何时间到店均需信用卡担保");
		if (p.norule != 1 && p.romms > 0) l.add("预订" + p.romms + "间及以上需信用卡担保");
		if (p.norule != 1 && !p.start.isEmpty())
			l.add("最晚到店时间在" + p.start + "至" + (minutes(p.end) <= minutes(p.start) ? "次日" : "") + p.end + "之间需信用卡担保");
		return String.join("；", l) + "。担保金额为首晚房费，按时入住不扣款，未入住且未取消将扣除首晚房费。";
	}

	static String cardError(Map<String, String> q) {
		int year = num(v(q, "puyear"), 0), month = num(v(q, "pumonth"), 0);
		return !v(q, "pucardno").matches("\\d{13,19}") ? "信用卡卡号有误" : !v(q, "pucode").matches("\\d{3}") ? "信用卡验证码(CVV2)有误"
			: month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now()) ? "信用卡有效期有误"
			: v(q, "puname").isEmpty() ? "请填写持卡人姓名" : v(q, "puidno").isEmpty() ? "请填写持卡人证件号码" : "";
	}

	/** 新订单 until the arrival day has passed, then 已入住 (reviewable, photos allowed), 已点评 once reviewed. */
	static String status(Order o) {
		return o.reviewed ? "已点评" : o.tm1.isBefore(LocalDate.now()) ? "已入住" : "新订单";
	}

	String orderXml(Order o) {
		String st = status(o);
		return "<order" + a("isdp", st.equals("已入住") ? 1 : 0, "uploadpic", st.equals("新订单") ? 0 : 1) + ">" + el("id", o.id) + el("hotelid", o.hotel.id)
			+ el("hotelname", o.hotel.name) + el("telphone", o.hotel.phone) + el("address", o.hotel.address) + el("roomid", o.room.rid) + el("xinghao", o.room.title)
			+ el("rooms", o.rooms) + el("z_price", o.total) + el("rzname", o.guest) + el("rzmobile", o.mobile) + el("rztm1", DAY.format(o.tm1))
			+ el("rztm2", DAY.format(o.tm2)) + el("daily_price", String.join("$", o.daily)) + el("orderstatus", st) + el("formid", o.id)
			+ el("jiangjin", o.jiangjin) + el("confirmtype", "短信确认") + el("istel", 0) + el("yuanyin", "") + "</order>";
	}

	// ---- lookups ------------------------------------------------------------------------------------------

	User user(Map<String, String> q) {
		for (User u : users.values()) if (u.uid.equals(v(q, "uid")) && u.keys.contains(v(q, "key"))) return u;
		return null;
	}

	User owner(Order o) {
		for (User u : users.values()) if (u.uid.equals(o.uid)) return u;
		return null;
	}

	Order usersOrder(User u, String id) {
		for (Order o : orders) if (u != null && u.uid.equals(o.uid) && o.id.equals(id)) return o;
		return null;
	}

	static Room room(Hotel h, String rid) {
		for (Room r : h.rooms) if (r.rid.equals(rid)) return r;
		return null;
	}

	/** The city's landmark named key (exact match first, then by substring); city null = any city. */
	Landmark landmark(City city, String key) {
		Landmark near = null;
		for (Landmark l : landmarks) {
			if (city != null && !l.city.equals(city.id)) continue;
			if (l.name.equals(key)) return l;
			if (near == null && (l.name.contains(key) || key.contains(l.name))) near = l;
		}
		return near;
	}

	int[] stats(Hotel h) { // good, neutral, bad, score (% good)
		int[] s = new int[4];
		for (Review r : reviews) if (r.hid.equals(h.id)) s[r.haoping.equals("1") ? 0 : r.haoping.equals("0") ? 1 : 2]++;
		int n = s[0] + s[1] + s[2];
		s[3] = n == 0 ? 0 : Math.round(100f * s[0] / n);
		return s;
	}

	String haoping(Hotel h) {
		int[] s = stats(h);
		return "<haoping" + a("scores", s[3], "haoping", s[0], "zhongping", s[1], "chaping", s[2]) + "/>";
	}

	String place(Hotel h) {
		return "<mapbz" + a("x", Math.round(h.lng * 1e5), "y", Math.round(h.lat * 1e5), "lat", h.lat, "lng", h.lng) + "/><cityinfo"
			+ a("cityid", h.city, "cityname", cities.containsKey(h.city) ? cities.get(h.city).name : "") + "/>";
	}

	static String pictures(List<String[]> l) {
		StringJoiner min = new StringJoiner(","), max = new StringJoiner(","), txt = new StringJoiner(",");
		for (String[] p : l) { min.add(p[0]); max.add(p[1]); txt.add(p[2]); }
		return a("hpicnum", l.size(), "hpicmin", min, "hpicmax", max, "hpictxt", txt);
	}

	String newKey() {
		return String.format("%010x", random.nextLong() & 0xFFFFFFFFFFL);
	}

	// ---- parsing and formatting ---------------------------------------------------------------------------

	/** Query-string parsing that survives raw spaces and UTF-8, percent-encoding, '+', "&&" and empty values. */
	static void params(String raw, Map<String, String> into, boolean replace) {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = decode(i < 0 ? kv : kv.substring(0, i)), val = i < 0 ? "" : decode(kv.substring(i + 1));
			if (replace) into.put(k, val);
			else into.putIfAbsent(k, val);
		}
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') b.write(' ');
			else if (c < 256) b.write(c); // raw bytes arrive as ISO-8859-1 characters
			else b.writeBytes(String.valueOf(c).getBytes(UTF_8));
		}
		byte[] bytes = b.toByteArray();
		try {
			return UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, Charset.forName("GBK"));
		}
	}

	static String v(Map<String, String> q, String k) {
		String s = q.getOrDefault(k, "").trim();
		return s.equals("null") ? "" : s;
	}

	static int num(String s, int def) {
		Matcher m = NUM.matcher(s == null ? "" : s);
		try {
			return m.find() ? Integer.parseInt(m.group()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double dbl(String s) {
		return Double.parseDouble(s.trim());
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return p.length == 2 && p[0].matches("\\d{1,2}") && p[1].matches("\\d{2}") ? Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) : -1;
	}

	/** Lenient date: yyyy-M-d or yyyy/M/d, no padding, day or month overflow rolls forward (2012-1-32 = 2012-2-1). */
	static LocalDate date(String s) {
		String[] p = s == null ? new String[0] : s.trim().split("[-/.]");
		try {
			return LocalDate.of(Integer.parseInt(p[0].trim()), 1, 1).plusMonths(Integer.parseInt(p[1].trim()) - 1).plusDays(Integer.parseInt(p[2].trim()) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** [tm1, tm2) for pricing: today and one night when missing or backwards, at most MAX_NIGHTS. */
	static LocalDate[] stay(String tm1, String tm2) {
		LocalDate a = date(tm1), b = date(tm2);
		if (a == null) a = LocalDate.now();
		if (b == null || !b.isAfter(a)) b = a.plusDays(1);
		if (a.until(b, ChronoUnit.DAYS) > MAX_NIGHTS) b = a.plusDays(MAX_NIGHTS);
		return new LocalDate[] {a, b};
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, h = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The file of a multipart body (the app's boundary is "*****" with no Content-Type line in the part); JPEG or PNG only. */
	static byte[] filePart(byte[] body, String contentType) {
		int i = contentType == null ? -1 : contentType.indexOf("boundary=");
		String boundary = i < 0 ? "*****" : contentType.substring(i + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, ISO_8859_1); // one char per byte, so indexes are byte offsets
		int first = s.indexOf("--" + boundary), start = first < 0 ? -1 : s.indexOf("\r\n\r\n", first), end = s.lastIndexOf("\r\n--" + boundary);
		if (start < 0 || end < start + 4) return null;
		byte[] f = Arrays.copyOfRange(body, start + 4, end);
		return f.length > 8 && (f[0] == (byte) 0xFF && f[1] == (byte) 0xD8 || f[0] == (byte) 0x89 && f[1] == 'P') ? f : null;
	}

	static String doc(String rootAttributes, CharSequence body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root" + rootAttributes + ">" + body + "</root>";
	}

	static String el(String name, Object text) {
		return "<" + name + ">" + x(text) + "</" + name + ">";
	}

	static String a(Object... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append(' ').append(kv[i]).append("=\"").append(x(kv[i + 1])).append('"');
		return b.toString();
	}

	static String x(Object o) {
		return String.valueOf(o).replaceAll("[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f]", "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** JSON string in ASCII only; '/' becomes fullwidth, '<' and control characters are escaped, so the app's removal of "<br>", tabs and newlines finds nothing. */
	static String js(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '/') c = '／';
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e || c == '<') b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	static String part(String name, String... types) {
		StringJoiner t = new StringJoiner(",");
		for (String s : types) t.add(js(s));
		return "{\"long_name\":" + js(name) + ",\"short_name\":" + js(name) + ",\"types\":[" + t + "]}";
	}

	/** A small blank (white) PNG, served for every picture URL the server hands out. */
	static byte[] png() {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < 16; y++) {
			raw.write(0);
			for (int i = 0; i < 16 * 3; i++) raw.write(255);
		}
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
