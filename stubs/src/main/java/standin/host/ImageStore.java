// Stand-in of the paired server plugin's image store (own code; console line "server images"): an HTTP
// store on 127.0.0.1 that keeps each uploaded PNG under a new id and serves it back to requests
// carrying the token.
package standin.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageStore {
	private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
	private static final AtomicInteger IDS = new AtomicInteger();
	private static String line;

	private ImageStore() {
	}

	/** Starts the store once; returns the MPA1 chat line announcing its address and token. */
	public static synchronized String start() {
		if (line != null) {
			return line;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				try {
					String path = exchange.getRequestURI().getPath();
					byte[] body = new byte[0];
					int status = 200;
					if (!token.equals(exchange.getRequestHeaders().getFirst("X-MinePhone-Token"))) {
						status = 403;
					} else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
						String id = "img" + IDS.incrementAndGet();
						IMAGES.put(id, exchange.getRequestBody().readAllBytes());
						body = id.getBytes(StandardCharsets.UTF_8);
					} else if (path.startsWith("/image/") && IMAGES.containsKey(path.substring(7))) {
						body = IMAGES.get(path.substring(7));
					} else {
						status = 404;
					}
					exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
					exchange.getResponseBody().write(body);
				} finally {
					exchange.close();
				}
			});
			server.start();
			line = "\u0002MPA1|http://127.0.0.1:" + server.getAddress().getPort() + "|" + token;
			return line;
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
