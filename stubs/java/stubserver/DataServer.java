// Stands in for the app's data servers (radar-data.example and status-server.example): serves the
// files of a folder by URL path on a loopback port. The app reaches it as its HTTP proxy
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so http://radar-data.example/data/x is answered
// with the file <folder>/data/x. No canned answers: a missing file is a 404.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DataServer {

	private final File root;

	private HttpServer server;

	public DataServer(File root) {
		this.root = root;
	}

	/** Starts on an ephemeral port; returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		// Through a proxy the request URI is absolute (http://host/data/x): only its path counts.
		File file = new File(root, exchange.getRequestURI().getPath());
		try {
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} finally {
			exchange.close();
		}
	}
}
