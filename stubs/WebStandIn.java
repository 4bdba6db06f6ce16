/*
 * Stand-in web server for the two web services that the plugins call and that cannot be reached
 * from here: YouTube's video data API (YouTubePlugin) and the DeepSearch engine (DeepSearchPlugin).
 * The plugins reach it through the JVM's proxy setting (-Dhttp.proxyHost, -Dhttp.proxyPort), so a
 * request carries the whole URL and is answered by its host. Videos come from videos.tsv and
 * sentences from corpus.txt, beside this file.
 *
 * Start: java stubs/WebStandIn.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class WebStandIn {

	static final Path HERE = Path.of(System.getProperty("stubs.dir", "stubs"));

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", WebStandIn::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = uri.getPath();
		if (host.equals("gdata.youtube.com") && path.startsWith("/feeds/api/videos/"))
			video(exchange, path.substring("/feeds/api/videos/".length()));
		else if (host.equals("deepsearch.example") && path.equals("/engine/search"))
			search(exchange, parameter(uri.getRawQuery(), "sql"));
		else
			send(exchange, 404, "text/plain", "no such service");
	}

	/** The Atom entry of a video of the catalogue: id, title, duration in seconds, keywords. */
	static void video(HttpExchange exchange, String id) throws IOException {
		for (String line : Files.readAllLines(HERE.resolve("videos.tsv"), StandardCharsets.UTF_8)) {
			String[] video = line.split("\t");
			if (video.length == 4 && video[0].equals(id)) {
				send(exchange, 200, "application/atom+xml; charset=UTF-8",
						"<?xml version='1.0' encoding='UTF-8'?>"
						+ "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
						+ " xmlns:yt='http://gdata.youtube.com/schemas/2007'>"
						+ "<id>http://gdata.youtube.com/feeds/api/videos/" + escape(id) + "</id>"
						+ "<updated>2008-01-01T00:00:00.000Z</updated>"
						+ "<category scheme='http://schemas.google.com/g/2005#kind' term='http://gdata.youtube.com/schemas/2007#video'/>"
						+ "<title type='text'>" + escape(video[1]) + "</title>"
						+ "<media:group><media:keywords>" + escape(video[3]) + "</media:keywords>"
						+ "<yt:duration seconds='" + Integer.parseInt(video[2]) + "'/></media:group></entry>");
				return;
			}
		}
		send(exchange, 404, "text/plain", "Video not found");
	}

	/** A page with the first sentence of the corpus that holds the query, its words marked. */
	static void search(HttpExchange exchange, String query) throws IOException {
		String corpus = Files.readString(HERE.resolve("corpus.txt"), StandardCharsets.UTF_8);
		StringBuilder page = new StringBuilder("<html><body>\n<h1>Results for ").append(escape(query)).append("</h1>\n");
		if (!query.isBlank())
			for (String sentence : corpus.split("(?<=[.!?])\\s+"))
				if (sentence.toLowerCase().contains(query.toLowerCase())) {
					String marked = escape(sentence.trim()).replaceAll("(?i)(" + java.util.regex.Pattern.quote(escape(query)) + ")", "<b>$1</b>");
					page.append("<p><span class=\"sent\">").append(marked).append("</span></p>\n");
					break;
				}
		send(exchange, 200, "text/html; charset=UTF-8", page.append("</body></html>\n").toString());
	}

	static String parameter(String query, String name) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
