/*
 * Stand-in for the publisher's web server, which is not part of this project: it serves the news
 * feed and takes newsletter sign-ups, on 127.0.0.1 only.
 */
package net.prirolix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.util.crypto.TimeEncrypter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublisherServer {

	private final HttpServer _server;

	private final Path _feedFile;

	private final List<String[]> _subscribers = Collections.synchronizedList(new ArrayList<String[]>());

	/** Binds to 127.0.0.1 on port, or on any free port when port is 0; call start to serve. */
	public PublisherServer(int port, Path feedFile) throws IOException {
		_feedFile = feedFile;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/n/news.rss", new HttpHandler() {

			@Override
			public void handle(HttpExchange ex) throws IOException {
				serveFeed(ex);
			}
		});
		_server.createContext("/subscribe.aspx", new HttpHandler() {

			@Override
			public void handle(HttpExchange ex) throws IOException {
				subscribe(ex);
			}
		});
	}

	public void start() {
		_server.start();
	}

	public void stop() {
		_server.stop(0);
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The subscribers taken so far, each as its lines: first, last, email, zip, source. */
	public List<String[]> subscribers() {
		synchronized (_subscribers) {
			return Collections.unmodifiableList(new ArrayList<String[]>(_subscribers));
		}
	}

	private void serveFeed(HttpExchange ex) throws IOException {
		if (!"GET".equals(ex.getRequestMethod()) || !"/n/news.rss".equals(ex.getRequestURI().getPath())) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		// The file is read on each request, so edits show on the next fetch.
		byte[] body;
		try {
			if (_feedFile == null)
				throw new NoSuchFileException("no feed file");
			body = Files.readAllBytes(_feedFile);
		} catch (NoSuchFileException e) {
			send(ex, 404, "text/plain", "not found");
			return;
		} catch (IOException e) {
			send(ex, 500, "text/plain", "cannot read the feed");
			return;
		}
		send(ex, 200, "application/rss+xml", body);
	}

	private void subscribe(HttpExchange ex) throws IOException {
		if (!"GET".equals(ex.getRequestMethod()) || !"/subscribe.aspx".equals(ex.getRequestURI().getPath())) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		// The app appends the encrypted data right after "?d=", so the raw query is used as is.
		String query = ex.getRequestURI().getRawQuery();
		String plain = null;
		if (query != null && query.startsWith("d="))
			plain = TimeEncrypter.Decrypt(query.substring(2));
		if (plain == null) {
			send(ex, 200, "text/plain", "error");
			return;
		}
		_subscribers.add(plain.split("\n", -1));
		send(ex, 200, "text/plain", "ok");
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
			ex.close();
		}
	}

	/** Usage: PublisherServer [port (default 8080)] [feed file]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path feed = args.length > 1 ? Paths.get(args[1]) : null;
		PublisherServer server = new PublisherServer(port, feed);
		server.start();
		System.out.println(server.baseUrl());
		System.out.println("feed:      " + server.baseUrl() + "/n/news.rss (AutolaunchActivity.twitterRss)");
		System.out.println("subscribe: " + server.baseUrl() + "/subscribe.aspx?d= (Constants.SUBSCRIBE_URL)");
	}

}
