/*
 * Stand-in for the app's REST backend (the endpoints of services/ApiService.java), which can't be had
 * here. Keeps everything in memory, seeded from seed-data.json beside this file, and computes every
 * answer from that data and from the request.
 */
package newsbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsBackend {

	static final int PAGE_SIZE = 10;
	static final int TOP_SIZE = 5;

	private static final DateTimeFormatter DATE =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	private static final Pattern CATEGORY_NEWS = Pattern.compile("/v1/news/category/([^/]+)");
	private static final Pattern USER_PATH =
			Pattern.compile("/v1/users/([^/]+)/(bookmark|category|source|notification)(?:/([^/]+))?");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private final HttpServer server;
	private final ExecutorService executor;
	private volatile boolean available = true;

	private final Map<Integer, JsonObject> languages = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> sources = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> news = new HashMap<>();
	private final List<JsonObject> newestFirst = new ArrayList<>();
	private final Map<Integer, Integer> views = new HashMap<>();
	private final List<JsonObject> versions = new ArrayList<>();
	private final Map<Integer, User> users = new HashMap<>();
	private final Map<String, Integer> userIds = new HashMap<>();
	private final Map<String, String> guestIds = new HashMap<>();
	private final List<Bookmark> bookmarks = new ArrayList<>();
	private int guestCount;
	private int bookmarkCount;

	private static class User {
		final int id;
		String deviceToken;
		List<Integer> favourites = new ArrayList<>();
		List<Integer> disabledSources = new ArrayList<>();
		boolean notification = true;

		User(int id) {
			this.id = id;
		}
	}

	private static class Bookmark {
		final int id, user, news;
		final String date;

		Bookmark(int id, int user, int news, String date) {
			this.id = id;
			this.user = user;
			this.news = news;
			this.date = date;
		}
	}

	private static class Reply {
		final int status;
		final JsonElement body;

		Reply(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}
	}

	private static class HttpError extends RuntimeException {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private NewsBackend(HttpServer server) {
		this.server = server;
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "news-backend");
			t.setDaemon(true);
			return t;
		});
		reset();
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static NewsBackend start(int port) throws IOException {
		NewsBackend backend = new NewsBackend(HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
		backend.server.start();
		return backend;
	}

	public static void main(String[] args) throws IOException {
		NewsBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(backend.baseUrl());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public synchronized void reset() {
		JsonObject seed;
		try {
			seed = loadSeed();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		languages.clear();
		categories.clear();
		sources.clear();
		news.clear();
		newestFirst.clear();
		views.clear();
		versions.clear();
		users.clear();
		userIds.clear();
		guestIds.clear();
		bookmarks.clear();
		guestCount = 0;
		bookmarkCount = 0;
		for (JsonElement e : seed.getAsJsonArray("languages")) languages.put(id(e), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("categories")) categories.put(id(e), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("sources")) sources.put(id(e), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("news")) {
			news.put(id(e), e.getAsJsonObject());
			newestFirst.add(e.getAsJsonObject());
			views.put(id(e), e.getAsJsonObject().get("views_amount").getAsInt());
		}
		newestFirst.sort(Comparator.comparingLong(NewsBackend::seconds).thenComparingInt(NewsBackend::id).reversed());
		for (JsonElement e : seed.getAsJsonArray("versions")) versions.add(e.getAsJsonObject());
	}

	public synchronized void addAndroidVersion(String versionNumber, boolean isMajor) {
		JsonObject version = new JsonObject();
		version.addProperty("version_number", versionNumber);
		version.addProperty("is_major", isMajor);
		for (JsonObject platform : versions)
			if (platform.get("platform").getAsString().equals("Android")) platform.getAsJsonArray("versions").add(version);
	}

	public synchronized List<Integer> favouriteCategories(int userId) {
		User user = users.get(userId);
		return user == null ? new ArrayList<>() : new ArrayList<>(user.favourites);
	}

	public synchronized List<Integer> disabledSources(int userId) {
		User user = users.get(userId);
		return user == null ? new ArrayList<>() : new ArrayList<>(user.disabledSources);
	}

	public synchronized String deviceToken(int userId) {
		User user = users.get(userId);
		return user == null ? null : user.deviceToken;
	}

	public synchronized Integer userIdForToken(String userToken) {
		return userIds.get(userToken);
	}

	/** 0 for an unknown news id. */
	public synchronized int views(int newsId) {
		return views.getOrDefault(newsId, 0);
	}

	/** News ids of the user's bookmarks, newest bookmark first. */
	public synchronized List<Integer> bookmarkedNews(int userId) {
		List<Integer> ids = new ArrayList<>();
		for (Bookmark b : userBookmarks(userId)) ids.add(b.news);
		return ids;
	}

	/** The default (true) for an unknown user. */
	public synchronized boolean notification(int userId) {
		User user = users.get(userId);
		return user == null || user.notification;
	}

	private static JsonObject loadSeed() throws IOException {
		InputStream in = NewsBackend.class.getResourceAsStream("/seed-data.json");
		if (in == null) in = Files.newInputStream(Paths.get("stubs/server/seed-data.json"));
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Reply reply;
			try {
				if (!available) throw new HttpError(503, "Service unavailable.");
				String path = exchange.getRequestURI().getPath();
				if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
				reply = route(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()),
						exchange.getRequestBody().readAllBytes());
			} catch (HttpError e) {
				reply = new Reply(e.status, detail(e.getMessage()));
			} catch (RuntimeException e) {
				reply = new Reply(500, detail(String.valueOf(e)));
			}
			byte[] bytes = reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
			if (reply.body != null) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized Reply route(String method, String path, Map<String, String> q, byte[] body) {
		switch (path) {
			case "/v1/news":
				only(method, "GET");
				return ok(feed(q));
			case "/v1/top-news":
				only(method, "GET");
				return ok(topNews());
			case "/v1/users/languages":
				only(method, "GET");
				JsonArray langs = new JsonArray();
				for (int id : languages.keySet()) langs.add(languageJson(id));
				return ok(langs);
			case "/v1/news/counter":
				only(method, "POST");
				return ok(countView(json(body)));
			case "/v1/news/category":
				only(method, "GET");
				return ok(categoriesJson(null));
			case "/v1/categories":
				only(method, "GET");
				return ok(categoriesJson(ids(q.get("langs"))));
			case "/v1/sources":
				only(method, "GET");
				JsonArray all = new JsonArray();
				for (int id : sources.keySet()) all.add(sourceJson(id));
				return ok(all);
			case "/v2/sources":
				only(method, "GET");
				return ok(sourcesByLanguage());
			case "/v1/users/login":
				only(method, "POST");
				return ok(login(json(body)));
			case "/v1/users/guest":
				only(method, "POST");
				return ok(guest(json(body)));
			case "/v1/search":
				only(method, "GET");
				return ok(search(q));
			case "/v1/versions":
				only(method, "GET");
				return ok(versionsJson());
		}
		Matcher m = CATEGORY_NEWS.matcher(path);
		if (m.matches()) {
			only(method, "GET");
			return ok(categoryNews(m.group(1), q.get("page")));
		}
		m = USER_PATH.matcher(path);
		if (m.matches()) {
			User user = user(m.group(1));
			String what = m.group(2);
			if (m.group(3) != null) {
				if (!what.equals("bookmark")) throw new HttpError(404, "Not found.");
				only(method, "DELETE");
				deleteBookmark(user, m.group(3));
				return new Reply(204, null);
			}
			switch (what) {
				case "bookmark":
					if (method.equals("POST")) return new Reply(201, addBookmark(user, json(body)));
					only(method, "GET");
					JsonArray list = new JsonArray();
					for (Bookmark b : userBookmarks(user.id)) list.add(bookmarkJson(b));
					return ok(list);
				case "category":
					only(method, "POST");
					user.favourites = read(json(body), "categories", NewsBackend::intList);
					return new Reply(204, null);
				case "source":
					only(method, "POST");
					user.disabledSources = read(json(body), "sources", NewsBackend::intList);
					return new Reply(204, null);
				default:
					if (method.equals("PATCH")) {
						user.notification = read(json(body), "notification", e -> {
							if (!e.getAsJsonPrimitive().isBoolean()) throw new IllegalArgumentException();
							return e.getAsBoolean();
						});
					} else {
						only(method, "GET");
					}
					JsonObject settings = new JsonObject();
					settings.addProperty("notification", user.notification);
					return ok(settings);
			}
		}
		throw new HttpError(404, "Not found.");
	}

	private JsonObject feed(Map<String, String> q) {
		Set<Integer> cats = ids(q.get("categories"));
		Set<Integer> disabled = ids(q.get("disabled_sources"));
		Set<Integer> langs = ids(q.get("langs"));
		List<JsonObject> matching = new ArrayList<>();
		for (JsonObject n : newestFirst) {
			JsonObject source = sources.get(n.get("source").getAsInt());
			boolean inCategory = cats == null;
			if (cats != null) {
				for (JsonElement c : n.getAsJsonArray("categories")) inCategory |= cats.contains(c.getAsInt());
			}
			if (inCategory && (disabled == null || !disabled.contains(id(source)))
					&& (langs == null || langs.contains(source.get("language").getAsInt()))) {
				matching.add(n);
			}
		}
		int from = 0;
		String cursor = q.get("cursor");
		if (cursor != null && !cursor.isEmpty()) {
			long[] key = decodeCursor(cursor);
			while (from < matching.size() && !after(matching.get(from), key)) from++;
		}
		int to = Math.min(from + PAGE_SIZE, matching.size());
		String next = null;
		if (to < matching.size()) {
			StringBuilder url = new StringBuilder(baseUrl()).append("v1/news/?");
			for (String name : new String[] {"categories", "disabled_sources", "langs"}) {
				if (q.containsKey(name)) url.append(name).append('=').append(encode(q.get(name))).append('&');
			}
			JsonObject last = matching.get(to - 1);
			String key = seconds(last) + "." + id(last);
			next = url.append("cursor=").append(Base64.getUrlEncoder().withoutPadding()
					.encodeToString(key.getBytes(StandardCharsets.US_ASCII))).toString();
		}
		return newsList(matching.size(), next, null, matching.subList(from, to));
	}

	/** Whether n comes after the cursor key (seconds, id) in newest-first order. */
	private static boolean after(JsonObject n, long[] key) {
		long s = seconds(n);
		return s < key[0] || s == key[0] && id(n) < key[1];
	}

	private static long[] decodeCursor(String cursor) {
		try {
			String[] parts = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.US_ASCII).split("\\.");
			return new long[] {Long.parseLong(parts[0]), Long.parseLong(parts[1])};
		} catch (RuntimeException e) {
			throw new HttpError(400, "Invalid cursor.");
		}
	}

	private JsonObject search(Map<String, String> q) {
		String text = q.getOrDefault("q", "");
		String needle = text.toLowerCase(Locale.ROOT);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject n : newestFirst) {
			if (n.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)
					|| n.get("short_description").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
				found.add(n);
			}
		}
		return numberedPage(found, q.get("page"), page -> baseUrl() + "v1/search/?page=" + page + "&q=" + encode(text));
	}

	private JsonObject categoryNews(String categoryId, String page) {
		int id = number(categoryId, 404);
		if (!categories.containsKey(id)) throw new HttpError(404, "Not found.");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject n : newestFirst) {
			for (JsonElement c : n.getAsJsonArray("categories")) {
				if (c.getAsInt() == id) found.add(n);
			}
		}
		return numberedPage(found, page, p -> baseUrl() + "v1/news/category/" + id + "?page=" + p);
	}

	private JsonObject numberedPage(List<JsonObject> all, String pageParam, IntFunction<String> url) {
		int page = pageParam == null ? 1 : number(pageParam, 400);
		int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		if (page < 1 || page > pages) throw new HttpError(404, "Invalid page.");
		return newsList(all.size(), page < pages ? url.apply(page + 1) : null, page > 1 ? url.apply(page - 1) : null,
				all.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, all.size())));
	}

	private JsonObject newsList(int count, String next, String previous, List<JsonObject> items) {
		JsonObject list = new JsonObject();
		list.addProperty("count", count);
		list.addProperty("next", next);
		list.addProperty("previous", previous);
		JsonArray results = new JsonArray();
		for (JsonObject n : items) results.add(newsJson(n));
		list.add("results", results);
		return list;
	}

	private JsonArray topNews() {
		List<JsonObject> sorted = new ArrayList<>(newestFirst);
		sorted.sort(Comparator.<JsonObject>comparingInt(n -> views.get(id(n))).thenComparingInt(NewsBackend::id).reversed());
		JsonArray top = new JsonArray();
		for (JsonObject n : sorted.subList(0, Math.min(TOP_SIZE, sorted.size()))) top.add(newsJson(n));
		return top;
	}

	private JsonObject countView(JsonObject body) {
		int id = read(body, "news_id", e -> Integer.parseInt(e.getAsString()));
		if (!news.containsKey(id)) throw new HttpError(404, "No such news.");
		views.put(id, views.get(id) + 1);
		JsonObject reply = new JsonObject();
		reply.addProperty("views", String.valueOf(views.get(id)));
		return reply;
	}

	private JsonArray categoriesJson(Set<Integer> langs) {
		JsonArray list = new JsonArray();
		for (JsonObject c : categories.values()) {
			if (langs == null || langs.contains(c.get("language").getAsInt())) list.add(categoryJson(id(c)));
		}
		return list;
	}

	private JsonArray sourcesByLanguage() {
		JsonArray groups = new JsonArray();
		for (int langId : languages.keySet()) {
			List<JsonObject> own = new ArrayList<>();
			for (JsonObject s : sources.values()) {
				if (s.get("language").getAsInt() == langId) own.add(s);
			}
			own.sort(Comparator.comparing((JsonObject s) -> !s.get("is_local").getAsBoolean()).thenComparingInt(NewsBackend::id));
			JsonArray set = new JsonArray();
			for (JsonObject s : own) set.add(sourceJson(id(s)));
			JsonObject group = new JsonObject();
			group.addProperty("id", langId);
			group.add("language", languages.get(langId).get("language"));
			group.add("source_set", set);
			groups.add(group);
		}
		return groups;
	}

	private JsonObject login(JsonObject body) {
		String token = read(body, "user_token", JsonElement::getAsString);
		String deviceToken = optional(body, "device_token");
		Integer id = userIds.get(token);
		if (id == null) {
			id = users.size() + 1;
			userIds.put(token, id);
			users.put(id, new User(id));
		}
		User user = users.get(id);
		if (deviceToken != null) user.deviceToken = deviceToken;
		JsonObject reply = new JsonObject();
		reply.addProperty("id", user.id);
		reply.addProperty("device_id", "device-" + user.id);
		reply.addProperty("name", "User " + user.id);
		return reply;
	}

	/** Same device token, same guest id; a request without one gets a new id. */
	private JsonObject guest(JsonObject body) {
		String token = optional(body, "device_token");
		String id = token == null ? null : guestIds.get(token);
		if (id == null) {
			id = "guest-" + ++guestCount;
			if (token != null) guestIds.put(token, id);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("device_id", id);
		return reply;
	}

	private JsonObject addBookmark(User user, JsonObject body) {
		int newsId = read(body, "news", JsonElement::getAsInt);
		if (!news.containsKey(newsId)) throw new HttpError(404, "No such news.");
		for (Bookmark b : bookmarks) {
			if (b.user == user.id && b.news == newsId) return bookmarkJson(b);
		}
		Bookmark b = new Bookmark(++bookmarkCount, user.id, newsId, DATE.format(Instant.now()));
		bookmarks.add(b);
		return bookmarkJson(b);
	}

	private void deleteBookmark(User user, String bookmarkId) {
		int id = number(bookmarkId, 404);
		if (!bookmarks.removeIf(b -> b.id == id && b.user == user.id)) throw new HttpError(404, "No such bookmark.");
	}

	private List<Bookmark> userBookmarks(int userId) {
		List<Bookmark> list = new ArrayList<>();
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			if (bookmarks.get(i).user == userId) list.add(bookmarks.get(i));
		}
		return list;
	}

	private JsonArray versionsJson() {
		JsonArray list = new JsonArray();
		for (JsonObject platform : versions) {
			JsonArray items = platform.getAsJsonArray("versions");
			JsonObject p = new JsonObject();
			p.add("platform", platform.get("platform"));
			p.add("versions", items.deepCopy());
			p.add("latest_version", items.size() == 0 ? null : items.get(items.size() - 1).deepCopy());
			list.add(p);
		}
		return list;
	}

	private User user(String userId) {
		User user = users.get(number(userId, 404));
		if (user == null) throw new HttpError(404, "No such user.");
		return user;
	}

	private JsonObject languageJson(int id) {
		JsonObject language = new JsonObject();
		language.addProperty("id", id);
		language.add("language", languages.get(id).get("language"));
		return language;
	}

	private JsonObject categoryJson(int id) {
		JsonObject c = categories.get(id).deepCopy();
		c.remove("language");
		c.addProperty("is_favorite", false);
		return c;
	}

	private JsonObject sourceJson(int id) {
		JsonObject s = sources.get(id).deepCopy();
		s.add("language", languageJson(s.get("language").getAsInt()));
		return s;
	}

	private JsonObject newsJson(JsonObject n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id(n));
		o.add("title", n.get("title"));
		o.add("short_description", n.get("short_description"));
		o.add("source", sourceJson(n.get("source").getAsInt()));
		o.add("link", n.get("link"));
		o.addProperty("views_amount", views.get(id(n)));
		o.add("pub_date", n.get("pub_date"));
		JsonArray cats = new JsonArray();
		for (JsonElement c : n.getAsJsonArray("categories")) cats.add(categoryJson(c.getAsInt()));
		o.add("categories", cats);
		o.add("files", urls(n.getAsJsonArray("files")));
		o.add("videos", urls(n.getAsJsonArray("videos")));
		return o;
	}

	private JsonObject bookmarkJson(Bookmark b) {
		JsonObject o = new JsonObject();
		o.addProperty("id", b.id);
		o.add("news", newsJson(news.get(b.news)));
		o.addProperty("date", b.date);
		o.addProperty("user", b.user);
		return o;
	}

	private static JsonArray urls(JsonArray paths) {
		JsonArray list = new JsonArray();
		for (JsonElement path : paths) {
			JsonObject file = new JsonObject();
			file.add("url", path);
			list.add(file);
		}
		return list;
	}

	private static int id(JsonElement e) {
		return e.getAsJsonObject().get("id").getAsInt();
	}

	private static long seconds(JsonObject n) {
		return Instant.parse(n.get("pub_date").getAsString()).getEpochSecond();
	}

	private static JsonObject detail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("detail", message);
		return o;
	}

	private static Reply ok(JsonElement body) {
		return new Reply(200, body);
	}

	private static void only(String method, String allowed) {
		if (!method.equals(allowed)) throw new HttpError(405, "Method not allowed.");
	}

	private static int number(String s, int status) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new HttpError(status, "Not a number: " + s);
		}
	}

	/** A |-joined id list from the query; null (no filter) when absent or "0". */
	private static Set<Integer> ids(String value) {
		if (value == null || value.isEmpty() || value.equals("0")) return null;
		Set<Integer> ids = new HashSet<>();
		for (String s : value.split("\\|")) ids.add(number(s, 400));
		return ids;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		try {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			throw new HttpError(400, "Bad query.");
		}
		return q;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static JsonObject json(byte[] body) {
		try {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new HttpError(400, "Bad JSON body.");
		}
	}

	private static <T> T read(JsonObject body, String name, Function<JsonElement, T> as) {
		JsonElement e = body.get(name);
		try {
			if (e != null && !e.isJsonNull()) return as.apply(e);
		} catch (RuntimeException ignored) {
		}
		throw new HttpError(400, "Bad or missing \"" + name + "\".");
	}

	private static String optional(JsonObject body, String name) {
		return body.has(name) && !body.get(name).isJsonNull() ? read(body, name, JsonElement::getAsString) : null;
	}

	private static List<Integer> intList(JsonElement e) {
		List<Integer> list = new ArrayList<>();
		for (JsonElement item : e.getAsJsonArray()) list.add(item.getAsInt());
		return list;
	}
}
