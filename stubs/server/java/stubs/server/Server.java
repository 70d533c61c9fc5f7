/*
 * Stand-in for the shop's API server (mapi.ticketapp.example) and its picture hosts (img.example,
 * api.example/pic.aspx, pimg.ticketapp.example), which can't be had here. Answers each call the app
 * makes from stubs/server/data.json (or -Dstubs.server.data=FILE) and in-memory state: accounts,
 * login keys, addresses, orders, wallet balances, push tokens. Listens on 127.0.0.1:80; the app's
 * JVM reaches it by -Djdk.net.hosts.file=stubs/hosts. GET query or POST form, names any case.
 * A test may set the next reply to one path in {@link #once}; nothing else does.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Every request goes through handle. A test's queued reply in once wins, then synthetic pictures,
 * then api under the server's own lock, so the in-memory maps, order list and counters change one
 * request at a time. Order ids start at 10000001. Address ids and user codes continue past the
 * highest seeded value.
 */
public class Server {
	/** Set once this JVM has the server running; shared by every class loader (Robolectric has several). */
	static final String STARTED = "stubs.server.started";

	/** Test hook: path (lower case, e.g. "/peraddr.aspx") -> body of its next reply; "" answers 500. */
	public static final Map<String, String> once = new ConcurrentHashMap<>();

	// Seed data, as data.json holds it.
	static class City { int i; String n, PinYin; double lat, lng; }
	static class Cat { int i; String n; }
	static class Venue { long i; int city; String n, addr; double lat, lng; }
	static class Price { long i; double p; int s; }
	static class Sess { String n; int lsum; List<Price> l; }
	static class Show { long i, v; String n, sum, desc; int c, sales; List<Sess> f; List<Integer> dm; }
	static class Artist { long i; String n; List<Long> shows; }
	static class Area { int id; String name; List<Area> c; }
	static class Addr { long PKID; int r; String UserName, Phone, Province, City, Region, Regoin, Address; }
	static class Account {
		String account, pwd, nick, mobile, email, payPwd, authCode;
		long code;
		double balance;
		int integral;
		List<Addr> addresses = new ArrayList<>();
	}
	static class Deliv { int id; String name, msg; double fee; boolean vcard; }
	static class Pay { int id; String name; List<Integer> dm; }
	static class Data {
		List<City> cities; List<Cat> categories; List<Venue> venues; List<Show> shows; List<Artist> artists;
		List<Area> areas; List<Account> accounts; List<Deliv> delivery; List<Pay> pay;
	}
	static class Order {
		long id; Account acc; Show show; Sess sess; Price price; int sum; Deliv dm; Pay pay;
		String name, phone, addr, card;
		Date time = new Date();
		boolean paid;
	}

	/** An error answer: code 200 gives {os:false, error}, other codes that HTTP status. */
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	static final Pattern PIC = Pattern.compile("/(?:perform/project/(\\d+)/|(artist|venue|desc)/)(\\d+)(_n)?\\.jpg");
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Data d;
	final Map<String, Account> keys = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final List<Order> orders = new ArrayList<>();
	long nextOrder = 10000001, nextAddr = 1, nextCode = 1;

	Server(Path data) throws IOException {
		d = gson.fromJson(Files.readString(data), Data.class);
		for (Account a : d.accounts) {
			nextCode = Math.max(nextCode, a.code + 1);
			for (Addr x : a.addresses) {
				place(x);
				nextAddr = Math.max(nextAddr, x.PKID + 1);
			}
		}
	}

	/** Starts the server once per JVM; fails loudly when 127.0.0.1:80 can't be had. */
	public static void ensureStarted() {
		// Locks on System.class because every class loader sees that one object, so two loaders
		// racing here cannot both try to bind port 80.
		synchronized (System.class) {
			if (System.getProperty(STARTED) != null)
				return;
			if (System.getProperty("java.awt.headless") == null)
				System.setProperty("java.awt.headless", "true");
			Path f = Path.of(System.getProperty("stubs.server.data", "stubs/server/data.json"));
			String host = System.getProperty("stubs.server.host", "127.0.0.1"); // the address stubs/hosts gives
			HttpServer s;
			Server api;
			try {
				api = new Server(f);
			} catch (IOException e) {
				throw new UncheckedIOException("stand-in API server: cannot read " + f.toAbsolutePath(), e);
			}
			try {
				s = HttpServer.create(new InetSocketAddress(host, 80), 50);
			} catch (BindException e) {
				throw new IllegalStateException("stand-in API server: cannot bind " + host + ":80 (" + e.getMessage()
						+ "): the port is held by another process, not by this JVM (or binding port 80 needs root)", e);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			s.createContext("/", api::handle);
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-api-server");
				t.setDaemon(true);
				return t;
			}));
			Thread t = new Thread(s::start); // a daemon starts it, so its dispatcher never keeps a test JVM alive
			t.setDaemon(true);
			t.start();
			try {
				// Joining the daemon means HttpServer.start has returned before STARTED is set and
				// callers begin sending requests.
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			System.setProperty(STARTED, host + ":80");
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("stand-in API server listening on " + System.getProperty(STARTED));
		Thread.currentThread().join();
	}

	void handle(HttpExchange x) throws IOException {
		try {
			URI u = x.getRequestURI();
			String path = u.getPath().toLowerCase(Locale.ROOT);
			Map<String, String> q = new HashMap<>();
			form(u.getRawQuery(), q);
			form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
			// A queued reply is taken before any routing, even for picture paths, and is used
			// once. An empty one answers 500 with no body.
			String o = once.remove(path);
			if (o != null) {
				send(x, o.isEmpty() ? 500 : 200, "application/json; charset=utf-8", o.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.endsWith(".jpg") || path.equals("/pic.aspx")) {
				byte[] b = path.endsWith(".jpg") ? picture(path, 0, 0)
						: picture(urlPath(s(q, "url")), (int) n(q, "w", 0), (int) n(q, "h", 0));
				send(x, b == null ? 404 : 200, b == null ? "text/plain" : "image/jpeg", b == null ? new byte[0] : b);
				return;
			}
			Object r;
			int code = 200;
			try {
				// The lock guards the unsynchronised HashMaps, order list and counters. Pictures
				// are drawn outside it.
				synchronized (this) {
					r = api(path, q);
				}
			} catch (Fail f) {
				code = f.code;
				r = m("os", false, "error", f.getMessage());
			}
			if (r instanceof String)
				send(x, code, "text/html; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
			else
				send(x, code, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	Object api(String p, Map<String, String> q) {
		return switch (p) {
			case "/ncitylist.aspx", "/citylist.aspx" -> cities();
			case "/venue/getcitybyxy.aspx" -> cityByXY(q);
			case "/projlst.aspx" -> projLst(q);
			case "/proj/hotproj.aspx" -> hotList(n(q, "cityid", 0), 5);
			case "/proj/tophot.aspx" -> hotList(0, 50);
			case "/projcat.aspx" -> projCat(q);
			case "/venue/nearvenue.aspx" -> nearVenue(q);
			case "/artist/hotartist.aspx" -> m("artist", d.artists.stream().sorted(Comparator.comparingInt(a -> -a.shows.size()))
					.map(this::artist).collect(Collectors.toList()));
			case "/artist/info.aspx" -> artistInfo(q);
			case "/nproj.aspx" -> nProj(q);
			case "/nprojdesc.aspx" -> show(q).desc;
			// the older API's description is its text: tags dropped, a paragraph a line
			case "/projdesc.aspx" -> show(q).desc.replace("</p>", "\n").replaceAll("<[^>]*>", "").trim();
			case "/user/login.aspx" -> login(q);
			case "/reg.aspx" -> reg(q);
			case "/user/alipay/walletlogin.aspx" -> walletLogin(q);
			case "/nmy.aspx" -> my(q);
			case "/peraddr.aspx" -> m("os", true, "ad", user(q).addresses);
			case "/peraddradd.aspx" -> areas(q);
			case "/peraddraddsave.aspx" -> saveAddr(q);
			case "/order/buynow.aspx" -> buyNow(q);
			case "/nodcfmbybuynow.aspx" -> create(q);
			case "/perorder.aspx" -> orderList(q);
			case "/odinfoall.aspx" -> orderInfo(q);
			case "/payorderinfo.aspx" -> payInfo(q);
			case "/damaipayorder1.aspx" -> pay(q);
			case "/message/settoken.aspx" -> {
				user(q);
				tokens.put(s(q, "loginkey"), s(q, "token"));
				yield m("os", true);
			}
			case "/wappay.aspx" -> wapPay(q);
			default -> throw new Fail(404, "接口不存在");
		};
	}

	// ---- shows, cities, venues, artists

	Object cities() {
		return d.cities.stream().map(c -> m("i", c.i, "n", c.n, "s", shows(c.i, 0).count(), "PinYin", c.PinYin, "lat", c.lat, "lng", c.lng))
				.collect(Collectors.toList());
	}

	Object cityByXY(Map<String, String> q) {
		double lat, lng;
		try {
			lat = Double.parseDouble(s(q, "lat").trim());
			lng = Double.parseDouble(s(q, "lng").trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "参数错误");
		}
		double k = Math.cos(Math.toRadians(lat));
		// Picks the nearest city by squared degree distance, with longitude scaled by cos(lat): at
		// lat 60 a degree east weighs half a degree north. An empty city list makes get() throw,
		// which gives a 500.
		City c = d.cities.stream().min(Comparator.comparingDouble(x -> Math.pow(x.lat - lat, 2) + Math.pow((x.lng - lng) * k, 2))).get();
		return m("i", c.i, "n", c.n + "市", "lat", c.lat, "lng", c.lng);
	}

	Object projLst(Map<String, String> q) {
		long v = n(q, "v", 0);
		String key = s(q, "key").trim().toLowerCase(Locale.ROOT), from = s(q, "starttime").trim(), to = s(q, "endtime").trim();
		// With ot=1, newest ids come first; otherwise shows sort by their first session's time
		// text, compared as strings. A session passes when its text is at or after starttime and
		// its first ten characters are at or before endtime, so an empty starttime passes all.
		Comparator<Show> order = n(q, "ot", 0) == 1 ? Comparator.comparingLong(s -> -s.i) : Comparator.comparing(s -> s.f.get(0).n);
		List<Show> l = shows(n(q, "cityid", 0), n(q, "mc", 0))
				.filter(s -> (v == 0 || s.v == v) && (s.n.toLowerCase(Locale.ROOT).contains(key) || venue(s.v).n.contains(key))
						&& s.f.stream().anyMatch(e -> e.n.compareTo(from) >= 0 && (to.isEmpty() || e.n.substring(0, 10).compareTo(to) <= 0)))
				.sorted(order).collect(Collectors.toList());
		// no match: no list at all, which the app's search and lists read as "nothing found"
		return m("t", l.size(), "l", l.isEmpty() ? null : page(l, q).stream().map(this::item).collect(Collectors.toList()));
	}

	Object hotList(long city, int max) {
		return m("list", shows(city, 0).sorted(Comparator.comparingInt(s -> -s.sales)).limit(max).map(this::hot).collect(Collectors.toList()));
	}

	Object projCat(Map<String, String> q) {
		long c = n(q, "cityid", 0);
		return d.categories.stream().map(k -> m("i", k.i, "n", k.n, "s", shows(c, k.i).count()))
				.filter(x -> (long) x.get("s") > 0).collect(Collectors.toList());
	}

	Object nearVenue(Map<String, String> q) {
		long c = n(q, "cityid", 0), mc = n(q, "categoryid", 0);
		return m("venue", d.venues.stream().filter(v -> c == 0 || v.city == c)
				.map(v -> m("VenueID", v.i, "Name", v.n, "AddRess", v.addr, "Pic", "http://img.example/venue/" + v.i + ".jpg",
						"Lat", v.lat, "Lng", v.lng, "c", shows(c, mc).filter(s -> s.v == v.i).count()))
				.filter(x -> (long) x.get("c") > 0).sorted(Comparator.comparingLong(x -> -(long) x.get("c"))).collect(Collectors.toList()));
	}

	Object artistInfo(Map<String, String> q) {
		long id = n(q, "id", 0);
		Artist a = d.artists.stream().filter(x -> x.i == id).findFirst().orElseThrow(() -> new Fail(404, "艺人不存在"));
		return m("os", true, "artist", artist(a), "projList", a.shows.stream().map(this::show).map(this::hot).collect(Collectors.toList()));
	}

	Object nProj(Map<String, String> q) {
		Show s = show(q);
		Venue v = venue(s.v);
		City c = city(v.city);
		return m("IsAnswer", false,
				"p", m("i", s.i, "n", s.n, "CityId", c.i, "CityName", c.n, "s", onSale(s) ? 0 : 1, "t", dates(s), "p", prices(s, "-"),
						"VenId", v.i, "VenName", v.n, "IsXuanZuo", false, "Seating", "", "IsToBeAboutTo", false,
						"IsBuyRightNow", onSale(s), "IsOpenNotice", false, "CategoryID", s.c),
				"f", s.f.stream().map(e -> m("n", e.n, "lsum", e.lsum, "l", e.l.stream()
						.map(p -> m("i", p.i, "n", num(p.p) + "元", "p", p.p, "s", p.s, "t", false)).collect(Collectors.toList())))
						.collect(Collectors.toList()));
	}

	Map<String, Object> item(Show s) {
		Venue v = venue(s.v);
		City c = city(v.city);
		return m("i", s.i, "n", s.n, "CityId", c.i, "CityName", c.n, "VenId", v.i, "VenName", v.n, "CategoryID", s.c, "Summary", s.sum,
				"d", s.sum, "t", dates(s), "time", dates(s), "p", prices(s, ","), "v", v.i + "," + v.n, "s", onSale(s) ? 0 : 1,
				"IsXuanZuo", 0, "BuySum", s.sales);
	}

	Map<String, Object> hot(Show s) {
		Venue v = venue(s.v);
		return m("ProjectID", s.i, "Name", s.n, "PriceStr", prices(s, "-"), "ShowTime", dates(s), "Summary", s.sum, "VenName", v.n,
				"VenId", v.i, "IsXuanZuo", 0, "SiteStatus", onSale(s) ? 0 : 1, "cityname", city(v.city).n,
				"typeName", d.categories.stream().filter(k -> k.i == s.c).findFirst().get().n);
	}

	Map<String, Object> artist(Artist a) {
		return m("ArtistID", a.i, "Name", a.n, "projSum", a.shows.size(), "pic", "http://img.example/artist/" + a.i + ".jpg");
	}

	/** Shows of a city (0 = all) and category (0 = all). */
	Stream<Show> shows(long city, long mc) {
		return d.shows.stream().filter(s -> (city == 0 || venue(s.v).city == city) && (mc == 0 || s.c == mc));
	}

	Show show(long id) {
		return d.shows.stream().filter(s -> s.i == id).findFirst().orElse(null);
	}

	Show show(Map<String, String> q) {
		Show s = show(n(q, "id", 0));
		if (s == null)
			throw new Fail(404, "项目不存在");
		return s;
	}

	Venue venue(long id) {
		return d.venues.stream().filter(v -> v.i == id).findFirst().orElse(null);
	}

	City city(int id) {
		return d.cities.stream().filter(c -> c.i == id).findFirst().get();
	}

	static boolean onSale(Show s) {
		return s.f.stream().anyMatch(e -> e.l.stream().anyMatch(p -> p.s == 0));
	}

	/** "2027.03.06" or "2027.03.06-2027.03.07". */
	static String dates(Show s) {
		String a = s.f.get(0).n.substring(0, 10).replace('-', '.'), b = s.f.get(s.f.size() - 1).n.substring(0, 10).replace('-', '.');
		return a.equals(b) ? a : a + "-" + b;
	}

	/** All prices "180,280,680" (sep ",") or the range "180-680" (sep "-"). */
	static String prices(Show s, String sep) {
		List<String> l = s.f.stream().flatMap(e -> e.l.stream()).map(p -> p.p).distinct().sorted().map(Server::num).collect(Collectors.toList());
		return sep.equals(",") || l.size() < 2 ? String.join(sep, l) : l.get(0) + sep + l.get(l.size() - 1);
	}

	// ---- accounts

	Object login(Map<String, String> q) {
		String a = s(q, "account").trim(), p = s(q, "pwd").trim();
		return session(d.accounts.stream().filter(x -> x.account.equalsIgnoreCase(a) && x.pwd.equals(p)).findFirst()
				.orElseThrow(() -> new Fail(200, "用户名或密码错误")));
	}

	Object walletLogin(Map<String, String> q) {
		String c = s(q, "authcode").trim();
		Map<String, Object> r = session(d.accounts.stream().filter(x -> !c.isEmpty() && c.equals(x.authCode)).findFirst()
				.orElseThrow(() -> new Fail(200, "授权码无效")));
		r.put("access_token", UUID.randomUUID().toString().replace("-", ""));
		return r;
	}

	Map<String, Object> session(Account u) {
		String k = UUID.randomUUID().toString().replace("-", "");
		keys.put(k, u);
		return m("us", 1, "os", true, "usercode", u.code, "loginkey", k, "mobile", u.mobile, "error", "");
	}

	Object reg(Map<String, String> q) {
		String a = s(q, "account").trim(), p = s(q, "pwd").trim(), nick = s(q, "nick").trim();
		if (a.isEmpty() || p.isEmpty() || nick.isEmpty())
			return m("s", 400, "message", "请填写完整的注册信息");
		if (d.accounts.stream().anyMatch(x -> x.account.equalsIgnoreCase(a)))
			return m("s", 300, "message", "该账号已被注册");
		Account u = new Account();
		u.account = a;
		u.pwd = p;
		u.nick = nick;
		u.code = nextCode++;
		if (a.contains("@"))
			u.email = a;
		else
			u.mobile = a;
		d.accounts.add(u);
		return m("s", 200, "message", "注册成功");
	}

	/** The account of the login key, else the error answer. */
	Account user(Map<String, String> q) {
		Account u = keys.get(s(q, "loginkey"));
		if (u == null)
			throw new Fail(200, "请重新登录");
		return u;
	}

	Object my(Map<String, String> q) {
		Account u = user(q);
		return m("us", 1, "usercode", u.code, "os", true, "name", u.nick, "email", u.email, "mobile", u.mobile, "integral", u.integral,
				"walletbalance", money(u.balance), "pic", "", "isactive", true,
				"laseOrderNum", orders.stream().filter(o -> o.acc == u && !o.paid).count());
	}

	// ---- addresses

	/** The area path [province, city, district] to the id, or null. */
	static List<Area> path(List<Area> l, long id) {
		for (Area a : l == null ? List.<Area>of() : l) {
			// A match starts an empty list, and each level on the way back prepends its area, so
			// the list runs from the top down to the match. A miss everywhere gives null.
			List<Area> p = a.id == id ? new ArrayList<>() : path(a.c, id);
			if (p != null) {
				p.add(0, a);
				return p;
			}
		}
		return null;
	}

	/**
	 * Needs r to name a third-level area; otherwise path gives null or fewer than three levels and
	 * this throws, even from the constructor.
	 */
	void place(Addr a) {
		List<Area> p = path(d.areas, a.r);
		a.Province = p.get(0).name;
		a.City = p.get(1).name;
		a.Region = a.Regoin = p.get(2).name;
	}

	Object areas(Map<String, String> q) {
		long aid = n(q, "aid", 0);
		List<Area> p = path(d.areas, aid), l = aid == 0 ? d.areas : p == null || p.get(p.size() - 1).c == null ? List.of() : p.get(p.size() - 1).c;
		return m("a", l.stream().map(a -> m("id", a.id, "name", a.name)).collect(Collectors.toList()));
	}

	Object saveAddr(Map<String, String> q) {
		Account u = keys.get(s(q, "loginkey"));
		if (u == null)
			return m("os", false, "s", 1, "error", "请重新登录"); // the screen opens login on s 1 with os false
		List<Area> p = path(d.areas, n(q, "r", 0));
		String name = s(q, "username").trim(), phone = s(q, "phone").trim(), full = s(q, "fulladdr").trim();
		long id = n(q, "addrpkid", 0);
		Addr a = id == 0 ? new Addr() : u.addresses.stream().filter(x -> x.PKID == id).findFirst().orElse(null);
		String err = p == null || p.size() != 3 ? "请选择所在地区" : name.isEmpty() || phone.isEmpty() || full.isEmpty() ? "请填写完整的收货信息"
				: a == null ? "地址不存在" : null;
		if (err != null)
			return m("os", true, "s", 0, "error", err);
		if (id == 0) {
			a.PKID = nextAddr++;
			u.addresses.add(a);
		}
		a.UserName = name;
		a.Phone = phone;
		a.Address = full;
		a.r = p.get(2).id;
		place(a);
		return m("os", true, "s", 1);
	}

	// ---- orders and payment

	/** Checks shared by the confirmation and the order: price on sale, count within the session limit. */
	Order draft(Map<String, String> q) {
		Order o = new Order();
		o.acc = user(q);
		long pid = n(q, "priceid", 0);
		for (Show s : d.shows)
			for (Sess e : s.f)
				for (Price p : e.l)
					if (p.i == pid) {
						o.show = s;
						o.sess = e;
						o.price = p;
					}
		if (o.price == null)
			throw new Fail(200, "票价不存在");
		if (o.price.s != 0)
			throw new Fail(200, "该票价已售完");
		// prosum wins over sum when both are sent. A missing or unparsable count reads as 0 and is
		// refused.
		o.sum = (int) n(q, q.containsKey("prosum") ? "prosum" : "sum", 0);
		if (o.sum < 1)
			throw new Fail(200, "请选择购票数量");
		if (o.sum > o.sess.lsum)
			throw new Fail(200, "每单最多购买" + o.sess.lsum + "张");
		// An unknown or missing method leaves dm null: buyNow then uses the first method offered,
		// and create refuses the order.
		long dm = n(q, "delivmethodid", n(q, "delivmeth", 0));
		o.dm = delivs(o.show).filter(x -> x.id == dm).findFirst().orElse(null);
		return o;
	}

	Stream<Deliv> delivs(Show s) {
		return d.delivery.stream().filter(x -> s.dm == null || s.dm.contains(x.id));
	}

	Stream<Pay> pays(Deliv dm) {
		return d.pay.stream().filter(p -> p.dm == null || p.dm.contains(dm.id));
	}

	Object buyNow(Map<String, String> q) {
		Order o = draft(q);
		Deliv dm = o.dm != null ? o.dm : delivs(o.show).findFirst().get();
		long aid = n(q, "deliveryaddressid", 0);
		List<Addr> adds = new ArrayList<>(o.acc.addresses);
		// The sort is stable, so only the chosen address moves to the front and the rest keep
		// their order.
		adds.sort(Comparator.comparingInt(a -> a.PKID == aid ? 0 : 1));
		Venue v = venue(o.show.v);
		double t = o.price.p * o.sum;
		return m("os", true, "us", 1, "usercode", o.acc.code, "priceId", o.price.i, "sum", o.sum, "title", o.show.n,
				"projectId", o.show.i, "projectName", o.show.n, "projectType", d.categories.stream().filter(k -> k.i == o.show.c).findFirst().get().n,
				"venueId", v.i, "venueName", v.n, "startTime", o.sess.n, "sellPrice", num(o.price.p) + "元", "isPack", false, "type", 0,
				"adds", adds, "message", "应付款:" + num(t) + "元" + (dm.fee > 0 ? "+" + num(dm.fee) + "元(运费)=" + num(t + dm.fee) + "元" : ""),
				"deliveryMethod", delivs(o.show).map(x -> m("delivMethodId", x.id, "name", x.name, "message", x.msg, "isVcard", x.vcard))
						.collect(Collectors.toList()),
				"payMethods", pays(dm).map(p -> m("payId", p.id, "name", p.name)).collect(Collectors.toList()),
				"isMessage", false, "isValidateCode", false);
	}

	Object create(Map<String, String> q) {
		Order o = draft(q);
		if (o.dm == null)
			throw new Fail(200, "请选择配送方式");
		long pay = n(q, "payid", 0);
		o.pay = pays(o.dm).filter(p -> p.id == pay).findFirst().orElseThrow(() -> new Fail(200, "请选择支付方式"));
		// Method id 1 ships to a saved address. Every other method takes the name and phone sent
		// with the order, where the text "null" counts as empty.
		if (o.dm.id == 1) {
			long aid = n(q, "addrpkid", 0);
			Addr a = o.acc.addresses.stream().filter(x -> x.PKID == aid).findFirst().orElseThrow(() -> new Fail(200, "请选择收货地址"));
			o.name = a.UserName;
			o.phone = a.Phone;
			o.addr = a.Province + a.City + a.Region + a.Address;
		} else {
			o.name = s(q, "username").trim();
			o.phone = s(q, "phone").trim();
			if (o.name.isEmpty() || o.name.equals("null") || o.phone.isEmpty() || o.phone.equals("null"))
				throw new Fail(200, "请填写取票人姓名和电话");
		}
		o.card = s(q, "cardv").trim();
		if (o.dm.vcard && (o.card.isEmpty() || o.card.equals("null")))
			throw new Fail(200, "请填写身份证号码");
		o.id = nextOrder++;
		orders.add(o);
		o.show.sales += o.sum;
		// Pay id 3 answers a link to wapPay here, id 2 a quoted parameter string with the total at
		// two decimals, and any other id an empty string.
		String parm = o.pay.id == 3 ? "http://mapi.ticketapp.example/wappay.aspx?orderid=" + o.id
				: o.pay.id == 2 ? "out_trade_no=\"" + o.id + "\"&subject=\"" + o.show.n + "\"&total_fee=\"" + money(total(o)) + "\"" : "";
		return m("os", true, "us", 1, "orderid", o.id, "PayParm", parm);
	}

	static double total(Order o) {
		return o.price.p * o.sum + o.dm.fee;
	}

	/** The key's order named by orderid, else the error answer. */
	Order mine(Map<String, String> q) {
		Account u = user(q);
		long id = n(q, "orderid", 0);
		return orders.stream().filter(o -> o.id == id && o.acc == u).findFirst().orElseThrow(() -> new Fail(200, "订单不存在"));
	}

	Object orderList(Map<String, String> q) {
		Account u = user(q);
		List<Order> l = orders.stream().filter(o -> o.acc == u).sorted(Comparator.comparingLong(o -> -o.id)).collect(Collectors.toList());
		return m("os", true, "us", 1, "usercode", u.code, "c", l.size(), "l", page(l, q).stream()
				.map(o -> m("ServerOrderID", o.id, "CreateTime", time(o), "CreateTimeTempJson", time(o), "Amount", total(o), "Quantity", o.sum,
						"OrderStatus", o.paid ? "已付款" : "未付款", "IsPay", o.paid, "p", List.of(project(o))))
				.collect(Collectors.toList()));
	}

	Object orderInfo(Map<String, String> q) {
		Order o = mine(q);
		return m("os", true, "us", 1, "usercode", o.acc.code, "ServerOrderID", o.id, "CreateTime", time(o), "CreateTimeString", time(o),
				"Amount", total(o), "PayAmount", money(total(o)), "PayStatus", o.paid ? "1" : "0", "Payment", o.pay.name,
				"DeliveryMethodId", o.dm.id, "DeliveryMethod", o.dm.name, "DeliveryPrice", o.dm.fee, "UserName", o.name,
				"Mobilephone", o.phone, "FullAdd", o.addr, "IdCard", o.card, "l", List.of(project(o)));
	}

	Map<String, Object> project(Order o) {
		Venue v = venue(o.show.v);
		return m("PlayTime", o.sess.n, "ProjectID", o.show.i, "ProjectName", o.show.n, "Quantity", o.sum, "SinglePrice", o.price.p,
				"VenueName", v.n, "VenueID", "" + v.i, "IsPack", false, "TypeName", num(o.price.p) + "元");
	}

	Object payInfo(Map<String, String> q) {
		Order o = mine(q);
		return m("os", true, "tradeNO", "" + o.id, "proname", o.show.n, "Amount", money(total(o)), "ProductAmount", money(o.price.p * o.sum),
				"Freight", money(o.dm.fee), "AccountBalance", money(o.acc.balance));
	}

	Object pay(Map<String, String> q) {
		Order o = mine(q);
		if (o.paid)
			throw new Fail(200, "该订单已支付");
		if (o.acc.payPwd == null || !o.acc.payPwd.equals(s(q, "ewalletpass")))
			throw new Fail(200, "支付密码错误");
		if (o.acc.balance < total(o))
			throw new Fail(200, "账户余额不足");
		// BigDecimal keeps, for example, 100.0 − 90.1 at 9.9 rather than 9.900000000000006.
		o.acc.balance = BigDecimal.valueOf(o.acc.balance).subtract(BigDecimal.valueOf(total(o))).doubleValue();
		o.paid = true;
		return m("os", true);
	}

	/** The page PayParm names for WAP pay: a pay gateway that can't be had, so it never pays. */
	String wapPay(Map<String, String> q) {
		long id = n(q, "orderid", 0);
		Order o = orders.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, "订单不存在"));
		return "<html><head><meta charset=\"utf-8\"><title>手机支付</title></head><body><h3>手机支付</h3><p>订单号：" + o.id + "</p><p>"
				+ o.show.n + "</p><p>应付金额：" + money(total(o)) + "元</p><p>支付状态：未支付</p></body></html>";
	}

	// ---- pictures: one solid colour per item

	byte[] picture(String path, int w, int h) throws IOException {
		Matcher x = PIC.matcher(path == null ? "" : path.toLowerCase(Locale.ROOT));
		if (!x.matches())
			return null;
		long id = Long.parseLong(x.group(3));
		String kind = x.group(2) == null ? "project" : x.group(2);
		boolean known = switch (kind) {
			// Project pictures need the folder to be id/100 and the _n suffix: show 12345 is
			// /perform/project/123/12345_n.jpg.
			case "project" -> show(id) != null && Long.parseLong(x.group(1)) == id / 100 && x.group(4) != null;
			case "artist" -> d.artists.stream().anyMatch(a -> a.i == id);
			case "venue" -> venue(id) != null;
			default -> show(id) != null;
		};
		if (!known)
			return null;
		int[] size = kind.equals("project") ? new int[] { 300, 400 } : kind.equals("artist") ? new int[] { 240, 240 } : new int[] { 480, 270 };
		BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// The hue is the fractional part of id×0.618034 plus a tenth of the kind name's length, so
		// an item gets the same colour on every request. For artist 1 it is 0.218034.
		g.setColor(Color.getHSBColor((float) ((id * 0.618034 + kind.length() * 0.1) % 1), 0.55f, 0.85f));
		g.fillRect(0, 0, size[0], size[1]);
		g.dispose();
		if (w > 0 && h > 0) {
			// A requested size is capped at 2048 per side and stretches the picture without
			// keeping its aspect ratio.
			BufferedImage scaled = new BufferedImage(Math.min(w, 2048), Math.min(h, 2048), BufferedImage.TYPE_INT_RGB);
			g = scaled.createGraphics();
			g.drawImage(img, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
			g.dispose();
			img = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// ---- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static void form(String s, Map<String, String> q) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				// Pairs with no '=' or an empty name are dropped. Names are lower-cased, so a body
				// field overrides a query field of the same name.
				if (e > 0)
					q.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
							URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
	}

	static String urlPath(String url) {
		try {
			return URI.create(url.trim()).getPath();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static String s(Map<String, String> q, String k) {
		return q.getOrDefault(k, "");
	}

	static long n(Map<String, String> q, String k, long def) {
		try {
			return Long.parseLong(s(q, k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Page p (from 1) of size ps (default 20). */
	static <T> List<T> page(List<T> l, Map<String, String> q) {
		// Example: ps=20 and p=3 over 45 items gives items 40 to 44; a page past the end gives an
		// empty list.
		int ps = (int) Math.max(1, Math.min(1000, n(q, "ps", 20))), from = (int) Math.min(l.size(), (Math.max(1, n(q, "p", 1)) - 1) * ps);
		return l.subList(from, Math.min(l.size(), from + ps));
	}

	static String num(double v) {
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String time(Order o) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.time);
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer the reply has no body.
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			x.getResponseBody().write(b);
	}
}
