// Stands in for the app's backend (not a real server): the in-memory store behind server.Api,
// seeded from stubs/server/seed.json. Tables are lists of records (plain maps).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Store {

	/** One row of a table. */
	public static class Rec extends LinkedHashMap<String, Object> {
		public String s(String k) {
			Object v = get(k);
			if (v instanceof Double && (Double) v == Math.rint((Double) v)) return "" + ((Double) v).longValue();
			return v == null ? "" : v.toString();
		}

		public long l(String k) {
			Object v = get(k);
			if (v instanceof Number) return ((Number) v).longValue();
			try {
				return Long.parseLong(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public double d(String k) {
			Object v = get(k);
			if (v instanceof Number) return ((Number) v).doubleValue();
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private final Map<String, List<Rec>> tables = new HashMap<>();
	public final Map<String, String> smsCodes = new HashMap<>();
	public final Map<String, String> pushCodes = new HashMap<>();
	public final Map<String, Long> tokens = new HashMap<>();
	public final Map<String, byte[]> images = new HashMap<>();
	public String version = "";
	public String versionUrl = "";
	private long nextId = 10000;
	private final Random random = new SecureRandom();

	public Store(File seed) throws Exception {
		JsonObject root = GSON.fromJson(Files.readString(seed.toPath()), JsonObject.class);
		long now = System.currentTimeMillis();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			if (!e.getValue().isJsonArray()) continue;
			List<Rec> rows = GSON.fromJson(e.getValue(), new TypeToken<List<Rec>>() {}.getType());
			for (Rec r : rows) {
				ago(r, "ago", "time", now);
				ago(r, "completeAgo", "completeTime", now);
			}
			tables.put(e.getKey(), rows);
		}
		JsonObject v = root.getAsJsonObject("version");
		version = v.get("version").getAsString();
		versionUrl = v.get("url").getAsString();
		// type-0 questions made from a template, so that the list has a second page
		Rec tpl = GSON.fromJson(root.get("questionTemplate"), Rec.class);
		List<?> contents = (List<?>) tpl.get("contents");
		List<Rec> owners = t("consumers"), cars = t("cars");
		for (int i = 0; i < tpl.l("count"); i++) {
			Rec q = rec("id", 400L + i, "type", tpl.l("type"), "consumerId", owners.get(i % owners.size()).l("id"),
					"carId", cars.get(i % cars.size()).l("id"), "carKm", 5000L + 3500L * i,
					"content", contents.get(i % contents.size()), "photo", "",
					"time", now - (tpl.l("startAgo") + tpl.l("stepAgo") * i) * 60000);
			t("questions").add(q);
		}
		for (Rec q : t("questions"))
			for (Rec r : t("replies"))
				if (r.l("questionId") == q.l("id") && r.l("time") > q.l("replyTime")) q.put("replyTime", r.l("time"));
		// every picture name in the seed is served as a generated picture
		for (List<Rec> rows : tables.values())
			for (Rec r : rows)
				for (Object o : r.values())
					if (o instanceof String)
						for (String n : ((String) o).split(","))
							if (n.matches("[\\w.-]+\\.(png|jpg)")) images.put(n, picture(n));
	}

	private static void ago(Rec r, String from, String to, long now) {
		if (r.containsKey(from)) r.put(to, now - r.l(from) * 60000);
		r.remove(from);
	}

	static Rec rec(Object... kv) {
		Rec r = new Rec();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	public synchronized List<Rec> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public synchronized List<Rec> where(String table, Predicate<Rec> p) {
		List<Rec> out = new ArrayList<>();
		for (Rec r : t(table)) if (p.test(r)) out.add(r);
		return out;
	}

	public synchronized Rec find(String table, long id) {
		for (Rec r : t(table)) if (r.l("id") == id) return r;
		return null;
	}

	/** The last record added to a table (e.g. "feedback", "saves", "replies"), or null. */
	public synchronized Rec last(String table) {
		List<Rec> rows = t(table);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/** Adds a record with a new id and the current time. */
	public synchronized Rec add(String table, Object... kv) {
		Rec r = rec(kv);
		r.put("id", ++nextId);
		r.put("time", System.currentTimeMillis());
		t(table).add(r);
		return r;
	}

	public synchronized Rec techByPhone(String number) {
		for (Rec r : t("technicians")) if (r.s("number").equals(number)) return r;
		return null;
	}

	public synchronized Rec techByToken(String token) {
		Long id = token == null ? null : tokens.get(token);
		return id == null ? null : find("technicians", id);
	}

	public synchronized String issueToken(Rec tech) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(tech.l("id"));
		tokens.put(token, tech.l("id"));
		return token;
	}

	/** A random 4-6 digit code. */
	public synchronized String newCode() {
		int digits = 4 + random.nextInt(3);
		int low = (int) Math.pow(10, digits - 1);
		return "" + (low + random.nextInt(9 * low));
	}

	public synchronized String saveImage(byte[] bytes, String ext, String suffix) {
		String name = "u" + (++nextId) + suffix + "." + ext;
		images.put(name, bytes);
		return name;
	}

	/** A plain coloured square for a seeded picture name. */
	static byte[] picture(String name) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		return png(img);
	}

	/** A smaller copy of an uploaded picture; the bytes as they are if they are not a picture. */
	static byte[] thumbnail(byte[] bytes) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
			if (src == null) return bytes;
			int w = Math.min(200, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			return png(img);
		} catch (Exception e) {
			return bytes;
		}
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
