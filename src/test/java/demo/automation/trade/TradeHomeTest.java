/*
 * Launches the real TradeHome with the KiteStub settings on its own thread, since launch blocks
 * until JavaFX exits. It polls up to 200 times at 100 ms each for SENSEX to show, then checks both
 * indices.
 */
package demo.automation.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.application.Application;
import javafx.application.Platform;

import org.junit.jupiter.api.Test;

public class TradeHomeTest {

	@Test
	void showsNiftyAndSensexOfThePricesFile() throws Exception {
		new Thread(() -> Application.launch(TradeHome.class, KiteStub.settings.toString())).start();
		for (int i = 0; i < 200 && (TradeHome.sensexTxt == null || !"73000.25".equals(TradeHome.sensexTxt.getText())); i++) {
			Thread.sleep(100);
		}
		assertEquals("22000.5", TradeHome.niftyTxt.getText());
		assertEquals("73000.25", TradeHome.sensexTxt.getText());
		Platform.exit();
	}

}
