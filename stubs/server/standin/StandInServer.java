/*
 * Stand-in for the servers the plug-in talks to, which are not on this machine: the HTTP file
 * server (GET with byte ranges), the upload CGI (POST), and the cloud server's address lookup
 * (getCtpHTTPUrl, in the path encoding of EncodingUtil.encodeUrl) and /ip. JDK only; listens on
 * 127.0.0.1 and prints one line a request.
 *
 *   java stubs/server/standin/StandInServer.java <port> <folder>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	public static final String UPLOAD_PATH = "cgi-bin/upload.cgi";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File folder;
	private HttpServer server;
	/** Bytes of the last POST body. */
	public volatile long received;

	public StandInServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/server/standin/StandInServer.java <port> <folder>");
			System.exit(2);
		}
		int port = new StandInServer(new File(args[1])).start(Integer.parseInt(args[0]));
		System.out.println("stand-in server on http://127.0.0.1:" + port + "/ serving " + args[1]);
	}

	/** Port 0 takes a free one; answers the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring(1);
		String line = exchange.getRequestMethod() + " /" + path;
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				long received = 0;
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[65536];
				for (int n; (n = in.read(buffer)) != -1;) {
					received += n;
				}
				this.received = received;
				line += " received " + received + " bytes";
				answer(exchange, 200, "ok");
			} else if (path.equals("ip")) {
				answer(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
			} else if (served(path) && new File(folder, path).isFile()) {
				line += sendFile(exchange, new File(folder, path));
			} else {
				String lookup = decode(path);
				if (lookup == null) {
					line += " -> 404";
					exchange.sendResponseHeaders(404, -1);
				} else {
					String address = resolve(lookup, exchange);
					line += " = " + lookup + " -> " + (address == null ? "refused" : address);
					answer(exchange, 200, address == null ? "refused" : encode(address));
				}
			}
		} finally {
			System.out.println(line);
			exchange.close();
		}
	}

	private boolean served(String name) {
		return name.length() > 0 && !name.contains("..") && !name.startsWith("/");
	}

	/** The address of a getCtpHTTPUrl query value that names a file or the upload path here. */
	private String resolve(String lookup, HttpExchange exchange) {
		int query = lookup.indexOf('?');
		if (!lookup.contains("getCtpHTTPUrl") || query < 0) {
			return null;
		}
		for (String pair : lookup.substring(query + 1).split("&")) {
			String name = pair.substring(pair.indexOf('=') + 1).replaceFirst("^/+", "");
			if (name.equals(UPLOAD_PATH) || (served(name) && new File(folder, name).isFile())) {
				return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/" + name;
			}
		}
		return null;
	}

	/** The inverse of EncodingUtil.encode: drop the final "=", move the last three characters to the front. */
	static String decode(String path) {
		if (path.length() < 5 || !path.endsWith("=")) {
			return null;
		}
		String text = path.substring(0, path.length() - 1);
		text = text.substring(text.length() - 3) + text.substring(0, text.length() - 3);
		try {
			return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** As EncodingUtil.encode writes it, so that EncodingUtil.decode gives text back. */
	static String encode(String text) {
		String base64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
		return base64.substring(3) + base64.substring(0, 3) + "=";
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static String sendFile(HttpExchange exchange, File file) throws IOException {
		long start = 0, end = file.length() - 1;
		int code = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		if (matcher != null && matcher.matches()) {
			start = Long.parseLong(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				end = Math.min(end, Long.parseLong(matcher.group(2)));
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
		}
		long length = Math.max(0, end - start + 1);
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[65536];
			for (long left = length; left > 0;) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				left -= n;
			}
		} finally {
			in.close();
		}
		return " -> " + code + " " + length + " bytes" + (range == null ? "" : " (" + range + ")");
	}
}
