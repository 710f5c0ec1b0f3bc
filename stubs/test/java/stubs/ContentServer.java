/*
 * Serves files from stubs/content, by the request path's last segment, on local port 38917; other
 * names give 404.
 */
package stubs;

import com.sun.net.httpserver.*;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

// Stand-in for the content server, not rebuilt here: serves stubs/content as it is, on settings.json's port.
public class ContentServer {

	private static HttpServer sServer;

	public static synchronized void start() throws IOException {
		if (sServer != null)
			return;
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 38917), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File("stubs/content", new File(exchange.getRequestURI().getPath()).getName());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		sServer.start();
	}
}
