/*
 * Stand-in for the maker's monitor server, which can't be had here. It listens on 127.0.0.1 at the
 * port given as its argument and takes what the agent's report listeners post:
 * - a body of Content-type application/x-java-serialized-object holds one Java-serialized object,
 *   an ArrayList of reports or the String "END". It prints one line for each report,
 *   "<post number> <path> <class> <property>=<value> ...", and answers the line 2 (accepted), or 0
 *   when it could not read the body;
 * - a POST to a path ending in /eiga or /eigh holds the form field JSONINFO=<a JSON array>. It
 *   prints "<post number> <path> <element>" for each element and answers {"result":"OK"}.
 */
package monitor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class MonitorServer {

	private static int posts = 0;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", MonitorServer::handle);
		server.start();
		System.out.println("monitor server listening on 127.0.0.1:" + port);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String prefix = ++posts + " " + path + " ";
		String answer = path.endsWith("/eiga") || path.endsWith("/eigh") ? readJson(prefix, body) : readObject(prefix, body);
		byte[] bytes = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String readObject(String prefix, byte[] body) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
			Object object = in.readObject();
			List<?> reports = object instanceof List ? (List<?>) object : Collections.singletonList(object);
			for (Object report : reports) {
				System.out.println(prefix + describe(report));
			}
			return "2";
		} catch (Exception e) {
			System.out.println(prefix + "unreadable: " + e);
			return "0";
		}
	}

	/** A String as it is; any other object as its class name and its bean properties. */
	private static String describe(Object report) throws Exception {
		if (report instanceof String) {
			return (String) report;
		}
		StringBuilder text = new StringBuilder(report.getClass().getSimpleName());
		for (PropertyDescriptor property : Introspector.getBeanInfo(report.getClass(), Object.class).getPropertyDescriptors()) {
			if (property.getReadMethod() != null) {
				text.append(' ').append(property.getName()).append('=').append(property.getReadMethod().invoke(report));
			}
		}
		return text.toString();
	}

	private static String readJson(String prefix, byte[] body) {
		String form = new String(body, StandardCharsets.UTF_8);
		try {
			if (!form.startsWith("JSONINFO=")) {
				throw new IllegalArgumentException("no JSONINFO field");
			}
			for (JsonElement element : JsonParser.parseString(URLDecoder.decode(form.substring(9), "UTF-8")).getAsJsonArray()) {
				System.out.println(prefix + element);
			}
			return "{\"result\":\"OK\"}";
		} catch (Exception e) {
			System.out.println(prefix + "unreadable: " + e);
			return "{\"result\":\"ERROR\"}";
		}
	}
}
