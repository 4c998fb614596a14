// Stand-in for the ad server that com.drarivio talks to, which can't be had: a small HTTP server on
// this machine. It serves ads.json beside it (config and the bells, grid and wall lists) at
// /config, the images beside it at /img/NAME, and keeps each event sent to /event.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	/** The query string of each event received, oldest first. */
	public static final List<String> events = new CopyOnWriteArrayList<String>();
	private static HttpServer server;

	/** Serves the files of dir on the loopback port; a second call keeps the running server. */
	public static synchronized void start(int port, final File dir) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = null;
				if (path.equals("/config")) {
					file = new File(dir, "ads.json");
				} else if (path.startsWith("/img/")) {
					file = new File(dir, new File(path).getName());
				} else if (path.equals("/event")) {
					events.add(exchange.getRequestURI().getRawQuery());
				}
				byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file == null || file.isFile() ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}
}
