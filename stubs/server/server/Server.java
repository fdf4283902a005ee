// Stands in for the app's backend (not a real server): plain HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 (certificate for www.carport.example, www.carapp.example, www.service.example and
// www.app.example from stubs/carport.p12), one handler for every host name, routing on the path.
// Run by hand (from the project root, or give it as the argument):
//   java -cp <classes>:<gson.jar> server.Server [project-root]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
	private static Store store;
	private static Api api;

	/** Optional argument: the project root (default: found from the working directory). */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) System.setProperty("server.base", args[0]);
		start();
		System.out.println("[backend stand-in] listening on http://127.0.0.1:80 and https://127.0.0.1:443");
	}

	/** Starts the server once per JVM and returns its store. */
	public static synchronized Store start() throws Exception {
		if (store != null) return store;
		File base = base();
		Store s = new Store(new File(base, "stubs/server/seed.json"));
		api = new Api(s);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", Server::handle);
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(base, "stubs/carport.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", Server::handle);
		store = s;
		http.start();
		https.start();
		return s;
	}

	/** The project root: -Dserver.base, else the first directory holding stubs/server/seed.json upwards. */
	private static File base() throws Exception {
		if (System.getProperty("server.base") != null) return new File(System.getProperty("server.base"));
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile())
			if (new File(d, "stubs/server/seed.json").isFile()) return d;
		throw new IllegalStateException("stubs/server/seed.json not found; run from the project root");
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/car/image/")) {
				byte[] img;
				synchronized (store) {
					img = store.images.get(path.substring("/car/image/".length()));
				}
				if (img == null) send(ex, 404, "text/plain", "no such image".getBytes());
				else send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
			} else if (path.startsWith("/car/apk/")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path));
			} else {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Object out;
				synchronized (store) {
					if (path.equals("/car/api/upload") || path.equals("/car/api/uploadSum"))
						out = upload(path.endsWith("Sum"), files(type, body));
					else out = dispatch(path, ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));
				}
				int status = out == null ? 404 : 200;
				if (out == null) out = Api.fail(404, "no such endpoint: " + path);
				send(ex, status, "application/json; charset=utf-8", Store.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", Store.GSON.toJson(Api.fail(500, "" + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Form fields as sent by loopj's RequestParams.toString(): k=v&k2=v2, not percent-encoded. */
	private static Object dispatch(String path, String query, String body) {
		Map<String, String> p = new HashMap<>();
		if (query != null)
			for (String kv : query.split("&"))
				put(p, URLDecoder.decode(kv, StandardCharsets.UTF_8));
		if (body.startsWith("json=")) {
			// CarPort/Find/getData: json={"what":..,"param":{..}}
			Store.Rec json = Store.GSON.fromJson(body.substring(5), Store.Rec.class);
			Store.Rec param = Store.GSON.fromJson(Store.GSON.toJson(json.get("param")), Store.Rec.class);
			if (param != null)
				for (String k : param.keySet()) p.put(k, param.s(k));
			return path.equals("/CarPort/Find/getData") ? api.call(json.s("what"), p) : null;
		}
		for (String kv : body.split("&"))
			put(p, kv);
		return path.equals("/CarPort/Find/getData") ? null : api.call(path, p);
	}

	private static void put(Map<String, String> p, String kv) {
		int i = kv.indexOf('=');
		if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
	}

	private static Object upload(boolean many, List<Object[]> files) {
		if (files.isEmpty())
			return many ? Api.m("error_code", 1, "error_message", "没有收到图片", "data", List.of(), "small", List.of())
					: Api.fail(1, "没有收到图片");
		if (!many) return Api.ok("上传成功", store.saveImage((byte[]) files.get(0)[1], (String) files.get(0)[0], ""));
		List<String> names = new ArrayList<>(), small = new ArrayList<>();
		for (Object[] f : files) {
			names.add(store.saveImage((byte[]) f[1], (String) f[0], ""));
			small.add(store.saveImage(Store.thumbnail((byte[]) f[1]), (String) f[0], "_s"));
		}
		return Api.m("error_code", 0, "error_message", "上传成功", "data", names, "small", small);
	}

	/** The file parts of a multipart/form-data body as {extension, bytes}; a non-multipart body is one file. */
	static List<Object[]> files(String type, byte[] body) {
		List<Object[]> out = new ArrayList<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!b.find()) {
			if (body.length > 0) out.add(new Object[] {"jpg", body});
			return out;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
		for (String part : all.split(Pattern.quote(delim))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head).toLowerCase();
			Matcher name = Pattern.compile("filename=\"[^\"]*\\.(\\w+)\"").matcher(headers);
			Matcher ct = Pattern.compile("content-type:\\s*([\\w/.+-]+)").matcher(headers);
			boolean hasType = ct.find();
			if (!headers.contains("filename=") && (!hasType || ct.group(1).startsWith("text/"))) continue;
			String ext = name.find() ? name.group(1) : hasType && ct.group(1).endsWith("png") ? "png" : "jpg";
			String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			out.add(new Object[] {ext, data.getBytes(StandardCharsets.ISO_8859_1)});
		}
		return out;
	}

	/** The update package that latestTechnicianVersion's url points to: a zip naming its version. */
	private static byte[] apk(String path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in update package " + path.substring(path.lastIndexOf('/') + 1)
					+ " served by the backend stand-in.\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
