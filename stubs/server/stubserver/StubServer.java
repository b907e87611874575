// Stand-in for the two outside services the app calls, using the JDK only:
// - the weather service's current-weather address, GET /weather?q=City[,CC], answered from cities.txt
//   beside this file (404 with the service's city-not-found body for any other city);
// - the more-apps portal, POST /apps with the form field packagename, answered with {"data":[...]}
//   from apps.txt beside this file; each AppIcon points at /icon.png, a placeholder image served here.
// Run from the project's root: java stubs/server/stubserver/StubServer.java 8080
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
	static final Path DIR = Paths.get("stubs", "server", "stubserver");

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/weather", StubServer::weather);
		server.createContext("/apps", StubServer::apps);
		server.createContext("/icon.png",
				exchange -> reply(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("icon.png"))));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.out.println("Stand-in server: weather.url=" + base + "/weather apps.url=" + base + "/apps");
	}

	/** The rows of a data file beside this one, split at "|"; lines starting with # are comments. */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|"));
			}
		}
		return rows;
	}

	static void weather(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String city = "";
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("q=")) {
				// Only the city part of q is kept and any country code after the comma is dropped,
				// so a city is matched by name alone, case-insensitively. The real service also
				// uses the country code to choose among cities of the same name.
				city = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8).split(",")[0].trim();
			}
		}
		// No other query parameter, such as an API key, is read, so any request for a listed city
		// succeeds. The real service refuses requests without a valid key.
		for (String[] c : rows("cities.txt")) {
			if (c[0].equalsIgnoreCase(city)) {
				String json = "{\"name\":\"" + c[0] + "\",\"sys\":{\"country\":\"" + c[1] + "\",\"sunrise\":" + c[9]
						+ ",\"sunset\":" + c[10] + "},\"weather\":[{\"description\":\"" + c[3] + "\",\"icon\":\""
						+ c[4] + "\"}],\"main\":{\"temp\":" + c[2] + ",\"pressure\":" + c[5] + ",\"humidity\":"
						+ c[6] + "},\"clouds\":{\"all\":" + c[7] + "},\"wind\":{\"speed\":" + c[8] + "},\"cod\":200}";
				reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		reply(exchange, 404, "application/json",
				"{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes(StandardCharsets.UTF_8));
	}

	static void apps(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String icon = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icon.png";
		List<String> data = new ArrayList<>();
		for (String[] app : rows("apps.txt")) {
			data.add("{\"AppName\":\"" + app[0] + "\",\"PkgName\":\"" + app[1] + "\",\"AppIcon\":\"" + icon + "\"}");
		}
		reply(exchange, 200, "application/json",
				("{\"data\":[" + String.join(",", data) + "]}").getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
