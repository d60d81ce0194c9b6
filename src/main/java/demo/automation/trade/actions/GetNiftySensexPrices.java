/*
 * Reads the latest NIFTY 50 and SENSEX prices through the Kite OHLC call and stores them in the
 * inherited globalMarketPrices holder. It then hands the on-screen update to the JavaFX thread.
 */
package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;

import demo.automation.trade.TradeHome;

import java.io.IOException;

import javafx.application.Platform;

import org.json.JSONException;

public class GetNiftySensexPrices extends TradeHome{
	
	/**
	 * Method to get Nifty & Sensex live values
	 * */
	public static void getPrices(KiteConnect kiteConnect, Double delay) {
		
		try {
			String [] items = {"NSE:NIFTY 50","BSE:SENSEX"};
			// Any API or JSON error is swallowed, so the holder keeps its earlier values.
			globalMarketPrices.setNiftyValue(kiteConnect.getOHLC(items).get("NSE:NIFTY 50").lastPrice);
			globalMarketPrices.setSensexValue(kiteConnect.getOHLC(items).get("BSE:SENSEX").lastPrice);
		} catch (JSONException | IOException | KiteException e) {
		}

		// This runs even after a failed fetch, so the fields show the last stored values, or
		// "null" if none was ever set.
		Platform.runLater(new Runnable() {
		    @Override
		    public void run() {
		    	GetNiftySensexPrices.niftyTxt.setText(String.valueOf(globalMarketPrices.getNiftyValue()));
		    	GetNiftySensexPrices.sensexTxt.setText(String.valueOf(globalMarketPrices.getSensexValue()));
		    }
		});

	}
	
}
