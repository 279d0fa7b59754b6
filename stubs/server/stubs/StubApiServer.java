package stubs;

/*
 * Stands in for the app's API server (StringManager.apiUrl, reached through the stored API address
 * ApiDomainHelper.apiServerAddress). JDK only. Serves every URL of the StringManager contract by
 * path, whatever the host, and computes each answer from the request and the data files in
 * stubs/data (dishes.json, caidan.json, banner.json): word search, paging, meal type, dish and
 * menu by code, favourites kept in memory while it runs. Answers come in the envelope that
 * plug.basic.InternetCallback unwraps: {"code":"0","data":...,"msg":""}; errors have code "1".
 * The data files MainMore fetches are src/main/assets/{home,dish_class,class_foot}.txt. Images
 * (img/<name>.png) are plain PNGs made here. Image URLs in answers point back at this server.
 * Files are found under the project root: system property "stub.root", else the working directory.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubApiServer {
	private static final int PAGE_SIZE = 10;

	private final HttpServer server;
	private final ExecutorService pool;
	private final File root;
	private final List<Map<String, Object>> dishes;
	private final List<Map<String, Object>> menus;
	private final List<Map<String, Object>> banners;
	/** 收藏：code -> {code,name,imgurl}，最新的在最后 */
	private final LinkedHashMap<String, Map<String, Object>> favs = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	private StubApiServer(int port) throws IOException {
		root = new File(System.getProperty("stub.root", "."));
		File data = new File(root, "stubs/data");
		dishes = (List<Map<String, Object>>) Json.parse(read(new File(data, "dishes.json")));
		menus = (List<Map<String, Object>>) Json.parse(read(new File(data, "caidan.json")));
		banners = (List<Map<String, Object>>) Json.parse(read(new File(data, "banner.json")));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	/** port 0 = 任一空闲端口 */
	public static StubApiServer start(int port) throws IOException {
		StubApiServer s = new StubApiServer(port);
		s.server.start();
		return s;
	}

	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stub API server at " + s.baseUrl());
	}

	// ---------------------------------------------------------------- 请求分发

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> p = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null ? baseUrl() : "http://" + host + "/";
			switch (path) {
			case "v2/dish/info": dishInfo(ex, base, p); break;
			case "v2/dish/fav": favChange(ex, p); break;
			case "v2/caidan/info": menuInfo(ex, base, p); break;
			case "v2/dish/search": dishSearch(ex, base, p); break;
			case "v2/search": search(ex, base, p); break;
			case "v2/dish/time": timeDishes(ex, base, p); break;
			case "v2/home/caidan": homeMenus(ex, base, p); break;
			case "v2/home/banner": homeBanners(ex, base); break;
			case "v2/fav/list": favList(ex, p); break;
			case "v2/fav/action": favAction(ex, p); break;
			case "v2/fav/sync": favSync(ex, p); break;
			case "data/home": case "data/dish_class": case "data/class_foot": dataFile(ex, path.substring(5)); break;
			case "dish/share": dishShare(ex, base, p); break;
			case "web/ad": adPage(ex, base); break;
			case "app/download": download(ex); break;
			default:
				if (path.startsWith("img/") && path.endsWith(".png")) {
					send(ex, 200, "image/png", png(path));
				} else {
					send(ex, 404, "application/json;charset=utf-8", error("接口不存在：" + path));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=utf-8", error("服务器错误：" + e));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- 菜谱

	/** code -> 菜谱详情（DishDetail、DishDeailHead、DishStepView、DishOtherView 读的键） */
	private void dishInfo(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		Map<String, Object> d = dish(p.get("code"));
		if (d == null) {
			ok(ex, null, "菜谱不存在");
			return;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", d.get("code"));
		m.put("name", d.get("name"));
		m.put("img", dishImg(base, d));
		m.put("info", d.get("info"));
		m.put("all_click", str(d.get("browse")));
		m.put("favorites", str(d.get("collection")));
		m.put("burden", d.get("burden"));
		List<Map<String, Object>> makes = new ArrayList<>();
		List<?> steps = (List<?>) d.get("makes");
		for (int i = 0; i < steps.size(); i++) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("num", String.valueOf(i + 1));
			s.put("info", steps.get(i));
			s.put("img", base + "img/dish_" + d.get("code") + "_" + (i + 1) + ".png");
			makes.add(s);
		}
		m.put("makes", makes);
		m.put("remark", d.get("remark"));
		synchronized (favs) {
			m.put("is_collection", favs.containsKey(d.get("code")) ? "2" : "1");
		}
		ok(ex, List.of(m), "");
	}

	/** 精品菜单：code -> 菜单及其菜谱（CaiDanDish） */
	private void menuInfo(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		Map<String, Object> menu = null;
		for (Map<String, Object> m : menus)
			if (m.get("code").equals(p.get("code")))
				menu = m;
		if (menu == null) {
			ok(ex, null, "菜单不存在");
			return;
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Object code : (List<?>) menu.get("dishs"))
			list.add(listItem(base, dish((String) code), "collection", "browse"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", menu.get("code"));
		m.put("name", menu.get("name"));
		m.put("alias", menu.get("alias"));
		m.put("info", menu.get("info"));
		m.put("img", base + "img/caidan_" + menu.get("code") + ".png");
		m.put("dishs", list);
		ok(ex, List.of(m), "");
	}

	/** keyword（JSON 数组，任一词命中）、sort（2 = 按浏览量）、page、size（WeekDish） */
	private void dishSearch(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		List<String> words = new ArrayList<>();
		String kw = p.getOrDefault("keyword", "").trim();
		if (kw.startsWith("[")) {
			for (Object w : (List<?>) Json.parse(kw))
				words.add(String.valueOf(w));
		} else if (!kw.isEmpty()) {
			words.add(kw);
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> d : dishes) {
			boolean hit = words.isEmpty();
			for (String w : words)
				hit |= matches(d, w);
			if (hit)
				found.add(d);
		}
		if ("2".equals(p.get("sort")))
			found.sort(Comparator.comparingLong((Map<String, Object> d) -> num(d.get("browse"))).reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> d : page(found, p.get("page"), p.get("size")))
			out.add(listItem(base, d, "collection", "browse"));
		ok(ex, out, "");
	}

	/** word、pg（SeachListManager），按名称、用料、标签搜索 */
	private void search(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		String word = p.getOrDefault("word", "").trim();
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> d : dishes)
			if (!word.isEmpty() && matches(d, word))
				found.add(d);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> d : page(found, p.get("pg"), null)) {
			Map<String, Object> m = listItem(base, d, "favorites", "all_click");
			List<String> names = new ArrayList<>();
			for (Object b : (List<?>) d.get("burden"))
				names.add(String.valueOf(((Map<?, ?>) b).get("name")));
			m.put("burdens", String.join("、", names));
			m.put("uri", "DishDetail.app?code=" + d.get("code"));
			out.add(m);
		}
		ok(ex, out, "");
	}

	/** timeType（1 早餐 2 午餐 3 晚餐）、page（TimeView、TimePageFragment） */
	private void timeDishes(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		long type = num(p.get("timeType"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> d : dishes)
			for (Object t : (List<?>) d.get("mealTypes"))
				if (num(t) == type)
					found.add(d);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> d : page(found, p.get("page"), null)) {
			Map<String, Object> m = listItem(base, d, "favorites", "all_click");
			// 图标位放计数文字：AdapterSimple 见非空文字时显示布局自带的图标
			m.put("favorImg", m.get("favorites"));
			m.put("clickImg", m.get("all_click"));
			out.add(m);
		}
		ok(ex, out, "");
	}

	// ---------------------------------------------------------------- 首页

	/** 精品菜单列表：page、size（MainHomePageNew，HomeNormalView 读 code/name/img/num） */
	private void homeMenus(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> menu : page(menus, p.get("page"), p.get("size"))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", menu.get("code"));
			m.put("name", menu.get("name"));
			m.put("info", menu.get("info"));
			m.put("img", base + "img/caidan_" + menu.get("code") + ".png");
			m.put("num", String.valueOf(((List<?>) menu.get("dishs")).size()));
			out.add(m);
		}
		ok(ex, out, "");
	}

	/** 三餐 banner，按早、午、晚排列（HomeHeaderViewManager 按下标读 img） */
	private void homeBanners(HttpExchange ex, String base) throws IOException {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> b : banners) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("timeType", str(b.get("timeType")));
			m.put("name", b.get("name"));
			m.put("img", base + b.get("img"));
			out.add(m);
		}
		ok(ex, out, "");
	}

	// ---------------------------------------------------------------- 收藏（本次运行内有效）

	/** DishDetail：type 1 收藏、2 取消；code、name、imgurl */
	private void favChange(HttpExchange ex, Map<String, String> p) throws IOException {
		String type = p.get("type");
		if ("1".equals(type)) {
			addFav(p.get("code"), p.get("name"), p.get("imgurl"));
			ok(ex, "", "收藏成功");
		} else if ("2".equals(type)) {
			synchronized (favs) {
				favs.remove(p.get("code"));
			}
			ok(ex, "", "已取消");
		} else {
			ok(ex, null, "type 参数错误");
		}
	}

	/** UserFav：type 1 收藏（code、name、imgurl）、2 删除一条（code）、3 清空 */
	private void favAction(HttpExchange ex, Map<String, String> p) throws IOException {
		String type = p.get("type");
		if ("3".equals(type)) {
			synchronized (favs) {
				favs.clear();
			}
			ok(ex, "", "");
		} else {
			favChange(ex, p);
		}
	}

	/** UserFav：p 页码、pNum 每页条数；data 为 [{"list":[{code,name,imgurl}]}]，最新的在前 */
	private void favList(HttpExchange ex, Map<String, String> p) throws IOException {
		List<Map<String, Object>> all;
		synchronized (favs) {
			all = new ArrayList<>(favs.values());
		}
		Collections.reverse(all);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("list", page(all, p.get("p"), p.get("pNum")));
		m.put("count", String.valueOf(all.size()));
		ok(ex, List.of(m), "");
	}

	/** FavorManager：dish 为 [{code,name,imgurl}] 的 JSON 文本 */
	private void favSync(HttpExchange ex, Map<String, String> p) throws IOException {
		List<?> list = (List<?>) Json.parse(p.getOrDefault("dish", "[]"));
		for (Object o : list) {
			Map<?, ?> d = (Map<?, ?>) o;
			addFav(str(d.get("code")), str(d.get("name")), str(d.get("imgurl")));
		}
		ok(ex, "", "同步成功");
	}

	private void addFav(String code, String name, String imgurl) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("name", name == null ? "" : name);
		m.put("imgurl", imgurl == null ? "" : imgurl);
		synchronized (favs) {
			favs.remove(code);
			favs.put(code, m);
		}
	}

	// ---------------------------------------------------------------- 数据文件与页面

	/**
	 * MainMore 的“更新数据”：内容即 assets 中的同名文件。InternetCallback 会拆 API 地址上的每个
	 * 回答，所以文件装在信封的 data 里（JSON 原样嵌入，否则作字符串），拆出后正是文件内容。
	 */
	private void dataFile(HttpExchange ex, String name) throws IOException {
		File f = new File(root, "src/main/assets/" + name + ".txt");
		if (!f.isFile()) {
			send(ex, 404, "application/json;charset=utf-8", error("文件不存在：" + name));
			return;
		}
		String text = read(f);
		Object data;
		try {
			data = Json.parse(text);
		} catch (RuntimeException e) {
			data = text;
		}
		ok(ex, data, "");
	}

	/** 分享出去的菜谱页：code */
	private void dishShare(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		Map<String, Object> d = dish(p.get("code"));
		if (d == null) {
			send(ex, 404, "text/html;charset=utf-8", html("菜谱不存在", "<p>没有这道菜谱。</p>"));
			return;
		}
		StringBuilder b = new StringBuilder();
		b.append("<img src=\"").append(dishImg(base, d)).append("\" width=\"100%\">");
		b.append("<p>").append(esc(d.get("info"))).append("</p><h3>用料</h3><ul>");
		for (Object o : (List<?>) d.get("burden")) {
			Map<?, ?> bu = (Map<?, ?>) o;
			b.append("<li>").append(esc(bu.get("name"))).append(" ").append(esc(bu.get("content"))).append("</li>");
		}
		b.append("</ul><h3>做法</h3><ol>");
		for (Object s : (List<?>) d.get("makes"))
			b.append("<li>").append(esc(s)).append("</li>");
		b.append("</ol><p>小贴士：").append(esc(d.get("remark"))).append("</p>");
		b.append("<p><a href=\"").append(base).append("app/download\">下载煲汤食谱</a></p>");
		send(ex, 200, "text/html;charset=utf-8", html(d.get("name") + "的做法", b.toString()));
	}

	/** 更多页的活动页：列出精品菜单 */
	private void adPage(HttpExchange ex, String base) throws IOException {
		StringBuilder b = new StringBuilder("<p>本周精品菜单</p><ul>");
		for (Map<String, Object> m : menus)
			b.append("<li>").append(esc(m.get("name"))).append("：").append(esc(m.get("info"))).append("</li>");
		b.append("</ul><p><a href=\"").append(base).append("app/download\">下载煲汤食谱</a></p>");
		send(ex, 200, "text/html;charset=utf-8", html("精品推荐", b.toString()));
	}

	/** 推荐给好友的下载地址：一个小文本文件（测试服务器没有安装包） */
	private void download(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"baotangshipu.txt\"");
		send(ex, 200, "text/plain;charset=utf-8", "煲汤食谱\n这是测试服务器，没有安装包。\n".getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- 工具

	private Map<String, Object> dish(String code) {
		for (Map<String, Object> d : dishes)
			if (d.get("code").equals(code))
				return d;
		return null;
	}

	private static String dishImg(String base, Map<String, Object> d) {
		return base + "img/dish_" + d.get("code") + ".png";
	}

	/** 列表条目：code、name、info、img，收藏数与浏览数放在调用方读的键里 */
	private static Map<String, Object> listItem(String base, Map<String, Object> d, String favKey, String clickKey) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", d.get("code"));
		m.put("name", d.get("name"));
		m.put("info", d.get("info"));
		m.put("img", dishImg(base, d));
		m.put(favKey, str(d.get("collection")));
		m.put(clickKey, str(d.get("browse")));
		return m;
	}

	private static boolean matches(Map<String, Object> d, String word) {
		if (String.valueOf(d.get("name")).contains(word))
			return true;
		for (Object b : (List<?>) d.get("burden"))
			if (String.valueOf(((Map<?, ?>) b).get("name")).contains(word))
				return true;
		for (Object t : (List<?>) d.get("tags"))
			if (String.valueOf(t).contains(word))
				return true;
		return false;
	}

	/** 第 page 页（从 1 起），每页 size 条（缺省 10） */
	private static <T> List<T> page(List<T> all, String page, String size) {
		int pg = (int) Math.max(1, num(page));
		int sz = size == null || num(size) <= 0 ? PAGE_SIZE : (int) num(size);
		int from = Math.min(all.size(), (pg - 1) * sz);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + sz)));
	}

	private static long num(Object o) {
		try {
			return (long) Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return o == null ? null : String.valueOf(o);
	}

	/** key=value&...；值按 UTF-8 解码，不是合法编码时原样保留（调用方有时直接发中文与引号） */
	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0)
				continue;
			into.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** data 为 null 时回答错误信封 */
	private static void ok(HttpExchange ex, Object data, String msg) throws IOException {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", data == null ? "1" : "0");
		m.put("data", data == null ? "" : data);
		m.put("msg", msg);
		send(ex, 200, "application/json;charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] error(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", "1");
		m.put("data", "");
		m.put("msg", msg);
		return Json.write(m).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- PNG

	private static final int[] COLORS = { 0xF4A261, 0xE76F51, 0x2A9D8F, 0xE9C46A, 0x8AB17D, 0xD98E73, 0x6D9DC5, 0xC8A2C8 };

	/** 400x300 的纯色 PNG，颜色由路径决定 */
	static byte[] png(String path) throws IOException {
		int w = 400, h = 300, rgb = COLORS[Math.floorMod(path.hashCode(), COLORS.length)];
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0; // 行过滤：无
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater def = new Deflater();
		def.setInput(raw);
		def.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!def.finished())
			z.write(buf, 0, def.deflate(buf));
		def.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		byte[] ihdr = { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---------------------------------------------------------------- JSON（读写 Map/List/String/Double/Boolean/null）

	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.i != j.s.length())
				throw new IllegalArgumentException("JSON 结尾多余内容，位置 " + j.i);
			return v;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private Object value() {
			ws();
			if (i >= s.length())
				throw new IllegalArgumentException("JSON 不完整");
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
					if (s.charAt(i++) == '}')
						return m;
					if (s.charAt(i - 1) != ',')
						throw new IllegalArgumentException("JSON 缺少逗号，位置 " + i);
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i++) == ']')
						return l;
					if (s.charAt(i - 1) != ',')
						throw new IllegalArgumentException("JSON 缺少逗号，位置 " + i);
				}
			}
			if (c == '"')
				return string();
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			if (start == i)
				throw new IllegalArgumentException("JSON 无法识别，位置 " + i);
			return Double.parseDouble(s.substring(start, i));
		}

		private void expect(char c) {
			if (i >= s.length() || s.charAt(i) != c)
				throw new IllegalArgumentException("JSON 应为 " + c + "，位置 " + i);
			i++;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"')
					return b.toString();
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o == null) {
				b.append("null");
			} else if (o instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					if (!first)
						b.append(',');
					first = false;
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				boolean first = true;
				for (Object v : (List<?>) o) {
					if (!first)
						b.append(',');
					first = false;
					write(v, b);
				}
				b.append(']');
			} else if (o instanceof Double) {
				b.append(str(o));
			} else if (o instanceof Boolean) {
				b.append(o);
			} else {
				String s = String.valueOf(o);
				b.append('"');
				for (int k = 0; k < s.length(); k++) {
					char c = s.charAt(k);
					switch (c) {
					case '"': b.append("\\\""); break;
					case '\\': b.append("\\\\"); break;
					case '\n': b.append("\\n"); break;
					case '\r': b.append("\\r"); break;
					case '\t': b.append("\\t"); break;
					default:
						if (c < 0x20)
							b.append(String.format("\\u%04x", (int) c));
						else
							b.append(c);
					}
				}
				b.append('"');
			}
		}
	}
}
