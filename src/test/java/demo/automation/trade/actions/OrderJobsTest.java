/*
 * Drives GetQuote and TriggerOrder against the KiteStub server. That server applies its fill rules
 * to every pending order on each request, so even listing orders can complete them. order() places
 * a one-lot NSE MIS day order directly, and orders() lists one symbol's orders in placement order.
 * GetQuote.openOrder is static, so it outlives a test.
 */
package demo.automation.trade.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.utils.Constants;
import com.zerodhatech.models.Order;
import com.zerodhatech.models.OrderParams;

import demo.automation.trade.KiteStub;
import demo.automation.trade.model.TradeEntries;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class OrderJobsTest {

	/**
	 * The first use of KiteStub runs its static setup, so the stub server is listening before any
	 * test calls Kite.
	 */
	KiteConnect kiteConnect = KiteStub.kiteConnect();

	@Test
	void placesTheStopLossOnceTheOrderCompletes() throws Throwable {
		// Quantity 2, no user price, executed offset -2.5, rounding 5, SELL.
		TradeEntries tradeEntries = new TradeEntries("NSE:TCS", "MIS", 2, false, 0.0, -2.5, 5, 0.0, "SELL");
		KiteStub.setPrices("NSE:TCS,1500");
		//no order yet: none to guard
		GetQuote.openOrder = null;
		GetQuote.placeSingleOrder(kiteConnect, tradeEntries);
		// A SELL limit at 1505 stays OPEN while the last price is 1500, because the stub fills it
		// only once last >= 1505. The next call places nothing while it is open.
		order("SELL", "TCS", Constants.ORDER_TYPE_LIMIT, 1505.0);
		GetQuote.placeSingleOrder(kiteConnect, tradeEntries);
		assertEquals(1, orders("TCS").size());

		// At 1508 the SELL limit is met, so the stub completes it on the next request and the call
		// then places the stop-loss.
		KiteStub.setPrices("NSE:TCS,1508");
		GetQuote.placeSingleOrder(kiteConnect, tradeEntries);
		Order stopLoss = orders("TCS").get(1);
		assertEquals(Constants.ORDER_TYPE_SLM, stopLoss.orderType);
		assertEquals(Constants.TRANSACTION_TYPE_BUY, stopLoss.transactionType);
		assertEquals("2", stopLoss.quantity);
		//it filled at 1508: rounded to 5 and offset by -2.5, the next trigger
		assertEquals(stopLoss.orderId, GetQuote.openOrder.getOrderId());
		assertEquals("1507.5", GetQuote.openOrder.getPrice());

		GetQuote.placeSingleOrder(kiteConnect, new TradeEntries("NSE:TCS", "MIS", 2, true, 1490.0, -2.5, 5, 0.0, "SELL"));
		assertEquals("1507.5", orders("TCS").get(2).triggerPrice);
		assertEquals("1490.0", GetQuote.openOrder.getPrice());
		//the stop-loss waits for its trigger: TRIGGER PENDING counts as open
		GetQuote.placeSingleOrder(kiteConnect, tradeEntries);
		assertEquals(3, orders("TCS").size());

		//orders that can't be fetched place nothing
		KiteConnect offline = new KiteConnect("key", new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)), false);
		assertThrows(RuntimeException.class, () -> GetQuote.placeSingleOrder(offline, tradeEntries));
	}

	@Test
	void reportsOnlyTheRejectedStock() throws Throwable {
		KiteStub.setPrices("NSE:WIPRO,500");
		// NOSUCH is not in the prices file, so the stub rejects it on the next request. The WIPRO
		// BUY limit at 400 stays OPEN because it fills only once last <= 400.
		order("BUY", "NOSUCH", Constants.ORDER_TYPE_LIMIT, 10.0);
		order("BUY", "WIPRO", Constants.ORDER_TYPE_LIMIT, 400.0);
		assertTrue(GetQuote.checkIfOrderRejected(kiteConnect, new TradeEntries("NSE:NOSUCH", "MIS", 1, false, 0.0, 0.0, 1, 0.0, "BUY")));
		assertFalse(GetQuote.checkIfOrderRejected(kiteConnect, new TradeEntries("NSE:WIPRO", "MIS", 1, false, 0.0, 0.0, 1, 0.0, "BUY")));
	}

	@Test
	void printsTheFilledTrade() throws Throwable {
		KiteStub.setPrices("NSE:SBIN,601.5");
		// The stub fills a MARKET order at the last price, 601.5, which averagePrice must show.
		order("BUY", "SBIN", Constants.ORDER_TYPE_MARKET, null);
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TriggerOrder.getTrades(kiteConnect);
		} finally {
			System.setOut(console);
		}
		// Falls back to the whole output so that a failed assertion shows everything that was
		// printed.
		String line = printed.toString().lines().filter(l -> l.startsWith("Name=SBIN|")).findFirst().orElse(printed.toString());
		assertTrue(line.contains("|quantity=1|") && line.endsWith("|averagePrice=601.5"), line);
	}

	void order(String transactionType, String symbol, String orderType, Double price) throws Throwable {
		OrderParams orderParams = new OrderParams();
		orderParams.exchange = "NSE";
		orderParams.tradingsymbol = symbol;
		orderParams.transactionType = transactionType;
		orderParams.orderType = orderType;
		orderParams.quantity = 1;
		orderParams.price = price;
		orderParams.product = Constants.PRODUCT_MIS;
		orderParams.validity = Constants.VALIDITY_DAY;
		kiteConnect.placeOrder(orderParams, Constants.VARIETY_REGULAR);
	}

	List<Order> orders(String symbol) throws Throwable {
		return kiteConnect.getOrders().stream().filter(o -> o.tradingSymbol.equals(symbol)).collect(Collectors.toList());
	}

}
