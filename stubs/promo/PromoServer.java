/*
 * Stand-in for the promotion server promo.example, which can't be had here. It serves the files
 * of one folder (stubs/promo/files unless told otherwise) by their URL path, on 127.0.0.1:
 * /themesStat (the new-themes counts), /themes/promote.xml (the promoted themes) and the
 * thumbnails beside it. The app's URLs stay as they are: the JVM's http.proxyHost/http.proxyPort
 * send every plain-http request here, whatever host it names.
 * Run: java stubs/promo/PromoServer.java [port [folder]]
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PromoServer implements HttpHandler {

	private final HttpServer server;

	private final File root;

	private PromoServer(int port, File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts serving root on the port (0 picks a free one). */
	public static PromoServer start(int port, File root) throws IOException {
		return new PromoServer(port, root);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// A proxied request names the whole URL; only its path picks the file.
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path).getCanonicalFile();
		byte[] body = null;
		if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
			body = Files.readAllBytes(file.toPath());
		}
		if (body == null || !"GET".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String name = file.getName();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml"
				: name.endsWith(".png") ? "image/png" : "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File root = new File(args.length > 1 ? args[1] : "stubs/promo/files");
		PromoServer server = start(port, root);
		System.out.println("promo stand-in on 127.0.0.1:" + server.getPort() + " serving " + root
				+ "; start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ server.getPort());
	}
}
