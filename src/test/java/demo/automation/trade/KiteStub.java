package demo.automation.trade;

import com.zerodhatech.kiteconnect.KiteConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Test helper: starts stubs/KiteServer.java once, on a free port and with a prices file of the tests' own,
 * and points the Kite client at it with the settings of trade.properties
 * */
public class KiteStub {

	public static Path prices;
	public static Path settings;

	static {
		try {
			prices = Files.createTempFile("prices", ".csv");
			// Written before the server starts, so its first request already finds a market.
			setPrices("NSE:INFY,1500");
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream("trade.properties")) {
				properties.load(in);
			}
			int port;
			// Port 0 lets the system pick a free port. The socket is closed so the server can bind
			// it.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// Replaces the port from trade.properties, so the client's HTTPS traffic goes to this
			// server.
			properties.setProperty("https.proxyPort", String.valueOf(port));
			settings = Files.createTempFile("trade", ".properties");
			try (OutputStream out = new FileOutputStream(settings.toFile())) {
				properties.store(out, null);
			}
			// Set here as well, so tests that never start TradeHome still get the key, the token
			// and the proxy.
			System.getProperties().putAll(properties);
			Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"stubs/KiteServer.java", String.valueOf(port), prices.toString()).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			//it says so once it listens
			BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// If the server exits first, readLine gives null and the class fails to load.
			while (!output.readLine().startsWith("KiteServer:")) {
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The market: one INSTRUMENT,LAST_PRICE a line, beside NIFTY 50 and SENSEX
	 * */
	public static void setPrices(String lines) throws IOException {
		// Each call replaces the whole file, keeping NIFTY 50 and SENSEX.
		Files.writeString(prices, "NSE:NIFTY 50,22000.5\nBSE:SENSEX,73000.25\n" + lines + "\n");
	}

	/**
	 * KiteConnect built as TradeHome builds it
	 * */
	public static KiteConnect kiteConnect() {
		KiteConnect kiteConnect = new KiteConnect(System.getProperty("apiKey"));
		kiteConnect.setAccessToken(System.getProperty("accessToken"));
		return kiteConnect;
	}

}
