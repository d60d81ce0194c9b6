/*
 * Runs a JavaFX window that trades through Kite Connect: start loads a settings file into the
 * system properties, builds a KiteConnect and a TradeEntries from them, shows NIFTY 50 and SENSEX
 * fields and a Trades button, then starts two repeating jobs. Every Kite call, whether from the
 * button or the jobs, goes through the one scheduled thread, so the calls run one at a time in
 * queue order.
 */
package demo.automation.trade;

import com.zerodhatech.kiteconnect.KiteConnect;

import demo.automation.trade.actions.GetNiftySensexPrices;
import demo.automation.trade.actions.GetQuote;
import demo.automation.trade.actions.TriggerOrder;
import demo.automation.trade.model.GlobalMarketPrices;
import demo.automation.trade.model.TradeEntries;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class TradeHome extends Application {

	protected static GlobalMarketPrices globalMarketPrices = new GlobalMarketPrices();
	protected static Text niftyTxt;
	protected static Text sensexTxt;

	//One thread for every Kite call: the client is not thread-safe
	private ScheduledExecutorService kiteThread = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Start: the settings file may be the first argument
	 * */
	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * Read the settings, show the window and start watching Kite
	 * */
	@Override
	public void start(Stage stage) throws Exception {

		List<String> args = getParameters().getRaw();
		// Loading into the system properties rather than a private Properties object also lets
		// JVM-wide keys in the file take effect, such as the https proxy settings that KiteStub
		// writes.
		try (InputStream in = new FileInputStream(args.isEmpty() ? "trade.properties" : args.get(0))) {
			System.getProperties().load(in);
		}

		KiteConnect kiteConnect = new KiteConnect(System.getProperty("apiKey"));
		kiteConnect.setAccessToken(System.getProperty("accessToken"));
		// A missing or malformed number key throws here, before the window shows, while a missing
		// isUserPrice reads as false.
		TradeEntries tradeEntries = new TradeEntries(System.getProperty("stockName"), System.getProperty("stockProduct"),
				Integer.valueOf(System.getProperty("stockQuantity")), Boolean.parseBoolean(System.getProperty("isUserPrice")),
				Double.valueOf(System.getProperty("userPriceValue")), Double.valueOf(System.getProperty("executedPriceValue")),
				Integer.valueOf(System.getProperty("roundValue")), Double.valueOf(System.getProperty("modifyPriceValue")),
				System.getProperty("stockType"));
		Double delay = Double.valueOf(System.getProperty("delay"));

		niftyTxt = new Text();
		sensexTxt = new Text();
		Button tradesBtn = new Button("Trades");
		// The handler runs on the JavaFX thread, and queueing the call on kiteThread keeps the
		// window responsive while Kite answers.
		tradesBtn.setOnAction(e -> kiteThread.execute(() -> TriggerOrder.getTrades(kiteConnect)));

		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(10));
		grid.addRow(0, new Label("NIFTY 50"), niftyTxt);
		grid.addRow(1, new Label("SENSEX"), sensexTxt);
		grid.addRow(2, tradesBtn);
		stage.setScene(new Scene(grid, 300, 120));
		stage.setTitle("Trade " + tradeEntries.getStockName());
		stage.show();

		// Delay is in seconds, so 1.5 gives 1500 ms. The cast truncates, so 0.0005 gives 0, and
		// scheduleWithFixedDelay then throws IllegalArgumentException.
		long millis = (long) (delay * 1000);
		schedule(() -> GetNiftySensexPrices.getPrices(kiteConnect, delay), millis);
		schedule(() -> {
			if(GetQuote.checkIfOrderRejected(kiteConnect, tradeEntries)) {
				System.out.println("Order of " + tradeEntries.getStockName() + " is rejected!");
			}else {
				GetQuote.placeSingleOrder(kiteConnect, tradeEntries);
			}
		}, millis);
	}

	/**
	 * Run a task every delay on the Kite thread; one failing does not stop the others
	 * */
	private void schedule(Runnable task, long millis) {
		// Each run starts millis after the previous one ends. The catch matters because a task
		// that throws loses all its later runs. An Error still ends it.
		kiteThread.scheduleWithFixedDelay(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 0, millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Closing the window ends the program
	 * */
	@Override
	public void stop() {
		// This also interrupts a running job. The executor's thread is not a daemon, so without
		// this the JVM would outlive the window.
		kiteThread.shutdownNow();
	}

}
