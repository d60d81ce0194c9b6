/*
 * Stand-in for the Kite Connect API server (api.kite.trade), which can't be reached here; not part of the program.
 * Start it from the project root: java stubs/KiteServer.java PORT stubs/prices.csv
 * It is the HTTPS proxy on 127.0.0.1:PORT that trade.properties names: it answers CONNECT, then serves the
 * program's routes over TLS. Orders fill against the prices file, read again on each request.
 */

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class KiteServer {

	static final String KEYSTORE = "stubs/kite-stub.p12";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static Path pricesFile;
	static final List<Map<String, Object>> orders = new ArrayList<>();
	static final Map<Object, List<Map<String, Object>>> history = new LinkedHashMap<>();
	static final List<Map<String, Object>> trades = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		pricesFile = Path.of(args[1]);
		if (!Files.exists(Path.of(KEYSTORE))) {
			new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "kite", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.kite.trade",
					"-ext", "SAN=dns:api.kite.trade", "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", "changeit")
					.inheritIO().start().waitFor();
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("KiteServer: proxy for api.kite.trade on 127.0.0.1:" + port + ", prices from " + pricesFile);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, tls.getSocketFactory())).start();
		}
	}

	/** One client connection: the CONNECT request, then HTTP/1.1 requests over TLS, kept alive */
	static void serve(Socket socket, SSLSocketFactory tls) {
		try (socket) {
			InputStream in = socket.getInputStream();
			String connect = readLine(in);
			if (connect == null || !connect.startsWith("CONNECT ")) {
				return;
			}
			while (!readLine(in).isEmpty()) {
			}
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Socket secure = tls.createSocket(socket, null, true);
			in = new BufferedInputStream(secure.getInputStream());
			OutputStream out = secure.getOutputStream();
			String requestLine;
			while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
				int length = 0;
				// Every header except Content-Length is ignored, so no Authorization token is
				// checked, while the real Kite API rejects calls without a valid token.
				for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
					String name = header.substring(0, header.indexOf(':')).trim().toLowerCase();
					String value = header.substring(header.indexOf(':') + 1).trim();
					if (name.equals("content-length")) {
						length = Integer.parseInt(value);
					}
				}
				String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
				String[] request = requestLine.split(" ");
				int code = 200;
				String reply;
				try {
					synchronized (orders) {
						reply = json(Map.of("status", "success", "data", answer(request[0], request[1], body)));
					}
				} catch (RuntimeException e) {
					//an unknown route, else input that can't be read
					code = e instanceof UnsupportedOperationException ? 404 : 400;
					reply = json(Map.of("status", "error", "error_type", code == 404 ? "GeneralException" : "InputException", "message", String.valueOf(e.getMessage())));
				}
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.1 " + code + " OK\r\nContent-Type: application/json\r\nContent-Length: "
						+ bytes.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(bytes);
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("KiteServer: connection closed: " + e);
		}
	}

	/** The data of a reply, after checking every order against the prices file */
	static Object answer(String method, String target, String body) throws IOException {
		Map<String, Double> prices = readPrices();
		update(prices);
		String path = target.split("\\?")[0];
		if (method.equals("GET") && path.equals("/quote/ohlc")) {
			Map<String, Object> quotes = new LinkedHashMap<>();
			for (String instrument : params(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "").get("i")) {
				if (prices.containsKey(instrument)) {
					//the prices file holds only the last price
					double last = prices.get(instrument);
					// No instrument_token is returned, unlike the real quote endpoint.
					quotes.put(instrument, Map.of("last_price", last,
							"ohlc", Map.of("open", last, "high", last, "low", last, "close", last)));
				}
			}
			return quotes;
		}
		// Only the regular variety has a route here; the real API also takes other varieties such
		// as amo and co.
		if (method.equals("POST") && path.equals("/orders/regular")) {
			return Map.of("order_id", place(params(body)));
		}
		if (method.equals("GET") && path.equals("/orders")) {
			return orders;
		}
		if (method.equals("GET") && path.startsWith("/orders/")) {
			String orderId = path.substring("/orders/".length());
			if (!history.containsKey(orderId)) {
				throw new IllegalArgumentException("No order " + orderId);
			}
			return history.get(orderId);
		}
		if (method.equals("GET") && path.equals("/trades")) {
			return trades;
		}
		throw new UnsupportedOperationException("Route not found: " + method + " " + path);
	}

	/** Creates an order from the form fields and answers its id */
	static String place(Map<String, List<String>> form) {
		String type = first(form, "order_type", "");
		// The real API also accepts SL orders, but here they get an InputException.
		if (!List.of("MARKET", "LIMIT", "SL-M").contains(type)) {
			throw new IllegalArgumentException("Order type " + type + " is not served here");
		}
		Map<String, Object> order = new LinkedHashMap<>();
		String orderId = String.valueOf(100000 + orders.size() + 1);
		order.put("order_id", orderId);
		for (String field : new String[] { "exchange", "tradingsymbol", "transaction_type", "order_type", "product", "validity" }) {
			order.put(field, first(form, field, null));
		}
		order.put("quantity", Integer.parseInt(first(form, "quantity", "")));
		order.put("price", Double.parseDouble(first(form, "price", "0")));
		order.put("trigger_price", Double.parseDouble(first(form, "trigger_price", "0")));
		order.put("average_price", 0.0);
		order.put("exchange_timestamp", null);
		orders.add(order);
		history.put(orderId, new ArrayList<>());
		setStatus(order, type.equals("SL-M") ? "TRIGGER PENDING" : "OPEN", null);
		return orderId;
	}

	/** Applies the rules to every order still pending */
	static void update(Map<String, Double> prices) {
		for (Map<String, Object> order : orders) {
			if (!order.get("status").equals("OPEN") && !order.get("status").equals("TRIGGER PENDING")) {
				continue;
			}
			String instrument = order.get("exchange") + ":" + order.get("tradingsymbol");
			Double last = prices.get(instrument);
			boolean buy = "BUY".equals(order.get("transaction_type"));
			double price = (Double) order.get("price");
			double trigger = (Double) order.get("trigger_price");
			String type = (String) order.get("order_type");
			if (last == null) {
				setStatus(order, "REJECTED", "Instrument " + instrument + " is not traded");
			} else if (type.equals("MARKET")) {
				fill(order, last);
			} else if (type.equals("LIMIT") && (buy ? last <= price : last >= price)) {
				fill(order, price);
			} else if (type.equals("SL-M") && (buy ? last >= trigger : last <= trigger)) {
				fill(order, last);
			}
		}
	}

	/** Completes an order at a price and adds its trade */
	static void fill(Map<String, Object> order, double price) {
		String now = LocalDateTime.now().format(TIME);
		order.put("average_price", price);
		order.put("exchange_timestamp", now);
		setStatus(order, "COMPLETE", null);
		Map<String, Object> trade = new LinkedHashMap<>();
		trade.put("trade_id", String.valueOf(trades.size() + 1));
		for (String field : new String[] { "order_id", "exchange", "tradingsymbol", "product", "quantity", "average_price", "transaction_type" }) {
			trade.put(field, order.get(field));
		}
		trade.put("fill_timestamp", now);
		trade.put("exchange_timestamp", now);
		trades.add(trade);
	}

	/** Moves an order to a status and keeps that state in its history */
	static void setStatus(Map<String, Object> order, String status, String message) {
		order.put("status", status);
		order.put("status_message", message);
		history.get(order.get("order_id")).add(new LinkedHashMap<>(order));
	}

	/** INSTRUMENT,LAST_PRICE a line */
	static Map<String, Double> readPrices() throws IOException {
		Map<String, Double> prices = new LinkedHashMap<>();
		for (String line : Files.readAllLines(pricesFile)) {
			if (!line.isBlank()) {
				int comma = line.lastIndexOf(',');
				prices.put(line.substring(0, comma).trim(), Double.parseDouble(line.substring(comma + 1).trim()));
			}
		}
		return prices;
	}

	/** Percent-encoded name=value pairs; a name may repeat */
	static Map<String, List<String>> params(String text) {
		Map<String, List<String>> params = new LinkedHashMap<>();
		params.put("i", new ArrayList<>());
		for (String pair : text.split("&")) {
			if (pair.contains("=")) {
				params.computeIfAbsent(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static String first(Map<String, List<String>> params, String name, String absent) {
		return params.containsKey(name) ? params.get(name).get(0) : absent;
	}

	/** A line ending in CRLF, read a byte at a time so that nothing after it is taken; null at the end */
	static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1) {
				return line.length() == 0 ? null : line.toString();
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	/** Maps, lists, strings, numbers and null as JSON */
	static String json(Object value) {
		if (value == null || value instanceof Number) {
			return String.valueOf(value);
		}
		if (value instanceof Map) {
			List<String> members = new ArrayList<>();
			((Map<?, ?>) value).forEach((k, v) -> members.add(json(k) + ":" + json(v)));
			return "{" + String.join(",", members) + "}";
		}
		if (value instanceof List) {
			List<String> items = new ArrayList<>();
			((List<?>) value).forEach(v -> items.add(json(v)));
			return "[" + String.join(",", items) + "]";
		}
		return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

}
