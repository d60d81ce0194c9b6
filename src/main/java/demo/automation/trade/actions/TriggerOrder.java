/*
 * Places a stop-loss market order on the opposite side of a tracked order and looks up order state
 * by a stock name of the form "EXCHANGE:SYMBOL". placeStockOrder sends the order, waits, then
 * rebuilds the tracked order from its history. getOpenOrderDetail, isOrderRejected and
 * isOrderByNameOpen scan the day's order list for that name. Order lookups store their result in,
 * or return, the openOrder static inherited from GetQuote.
 */
package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;
import com.zerodhatech.kiteconnect.kitehttp.exceptions.KiteException;
import com.zerodhatech.kiteconnect.utils.Constants;
import com.zerodhatech.models.Order;
import com.zerodhatech.models.OrderParams;
import com.zerodhatech.models.Trade;

import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TriggerOrder extends GetQuote {

	/**
	 * Pattern: two-digit day, abbreviated month name, four-digit year and 24-hour time with
	 * seconds.
	 */
	public static SimpleDateFormat exchangeDateTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	
	/**
	 * Current status of the stock
	 * */
	public static HashMap<String, String> currentStockStatus(String stockName){
		
		// The map always reports a BUY with status COMPLETE, whatever the real order state.
		HashMap<String, String> stockInfoHash = new HashMap<String, String>();
		stockInfoHash.put("stockName", stockName);
		stockInfoHash.put("stockType", Constants.TRANSACTION_TYPE_BUY);
		stockInfoHash.put("stockStatus", OrderStatuses.orderComplete);
		
		return stockInfoHash;
	}
	
	/**
	 * Place trigger order!
	 * StopLoss Order
	 * */
	public static OpenOrderDetails placeStockOrder(KiteConnect kiteConnect, OpenOrderDetails openOrder, TradeEntries tradeEntries) {
		
		// Without a tracked order there is nothing to protect, so null goes straight back to the
		// caller.
		if(openOrder == null) {
			return openOrder;
		}
		
		OrderParams orderParams = new OrderParams();
		orderParams.quantity = tradeEntries.getStockQuantity();
		orderParams.orderType = Constants.ORDER_TYPE_SLM;
		orderParams.tradingsymbol = openOrder.getStockName();
		orderParams.product = openOrder.getProduct();
		orderParams.exchange = openOrder.getExchange();
		// Flips the side: a tracked BUY (in any case) gets a SELL stop-loss, and every other value
		// gets a BUY.
		orderParams.transactionType = openOrder.getTransactionType().equalsIgnoreCase(Constants.TRANSACTION_TYPE_BUY) ? Constants.TRANSACTION_TYPE_SELL : Constants.TRANSACTION_TYPE_BUY;
		orderParams.validity = Constants.VALIDITY_DAY;
		// The stored price string becomes the trigger price, and a non-numeric string throws
		// NumberFormatException, which the catch below does not cover.
		orderParams.triggerPrice = Double.valueOf(openOrder.getPrice());
		
		try {
			
			String orderId = kiteConnect.placeOrder(orderParams, Constants.VARIETY_REGULAR).orderId;
			
			try {
				// History is read after a fixed 3-second pause; an interrupt only prints a trace
				// and the read still happens.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			List<Order> orders = kiteConnect.getOrderHistory(orderId);
			
			// Each history entry replaces openOrder, so the last entry in the list wins.
			for(int i = 0; i < orders.size(); i++) {
				
				//Present price
				double avgPrice = tradeEntries.getUserPriceValue();
				// userPriceValue is unboxed above even when unused, so it must not be null. When
				// isUserPrice is true, that fixed value is stored as the price.
				if(!tradeEntries.isUserPrice()) {
					// Rounds the fill average to the nearest multiple of roundValue, then adds
					// executedPriceValue: 101.3 with step 5 gives 20.26, rounded to 20, times 5 is
					// 100, and plus 2.0 that is 102.0. A step of 0 makes the rounded part 0.
					double roundedValue = tradeEntries.getRoundValue() * Math.round(Double.valueOf(orders.get(i).averagePrice) / tradeEntries.getRoundValue());
					avgPrice = roundedValue + tradeEntries.getExecutedPriceValue();
				}
				
				//Get Order in the process
				openOrder = new OpenOrderDetails(orders.get(i).exchange, orders.get(i).tradingSymbol, orders.get(i).orderId, orders.get(i).product, orders.get(i).quantity, orders.get(i).accountId, orders.get(i).transactionType, orders.get(i).status, orders.get(i).exchangeTimestamp, String.valueOf(avgPrice));

			}
			
			return openOrder;
			
		} catch (JSONException | IOException | KiteException e) {
			e.printStackTrace();
		}
		
		// Reached only after a caught API error, returning the order that was passed in.
		return openOrder;

	}
	
	/**
	 * getting order details for current stock, if it fails return the last known order
	 * */
	public static OpenOrderDetails getOpenOrderDetail(KiteConnect kiteConnect, String stockName) {
		
		// "NSE:INFY" gives exchange "NSE" and symbol "INFY". A name without a colon throws
		// ArrayIndexOutOfBoundsException before any API call.
		String [] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim(); 
		String name = stockNames[1].trim();
		
		//Define category orders to list
		List<String> openOrderNames = OrderStatuses.getOpenOrderNames();
		
		try {
			
			List<Order> orders = kiteConnect.getOrders();
			for(int i = 0; i < orders.size(); i++) {
				
				// When several orders match, the last one in the list is the one kept.
				if((exchange.equalsIgnoreCase(orders.get(i).exchange)) && (name.equalsIgnoreCase(orders.get(i).tradingSymbol))) {
					for(int j = 0; j < openOrderNames.size(); j++) {
						if(openOrderNames.get(j).equalsIgnoreCase(orders.get(i).status)){
							
							//Get Order in the process
							openOrder = new OpenOrderDetails(orders.get(i).exchange, orders.get(i).tradingSymbol, orders.get(i).orderId, orders.get(i).product, orders.get(i).quantity, orders.get(i).accountId, orders.get(i).transactionType, orders.get(i).status, orders.get(i).exchangeTimestamp, orders.get(i).averagePrice);
							
						}

					}
				}
				
			}
			
		} catch (JSONException|IOException|KiteException e) {
		}
		
		// Returns the shared static, so after no match or a swallowed error the caller gets the
		// previously tracked order.
		return openOrder;
		
	}
	
	/**
	 * isOrderRejected - Check if the order is rejected
	 * */
	public static boolean isOrderRejected(KiteConnect kiteConnect, String stockName) {
		
		String [] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim(); 
		String name = stockNames[1].trim();
		boolean isRejected = false;
		
		try {
			
			List<Order> orders = kiteConnect.getOrders();
			for(int i = 0; i < orders.size(); i++) {
				
				// One rejected order for the name is enough, even if a later order for it is open;
				// API errors give false.
				if((exchange.equalsIgnoreCase(orders.get(i).exchange)) && (name.equalsIgnoreCase(orders.get(i).tradingSymbol)) && (OrderStatuses.orderRejected.equalsIgnoreCase(orders.get(i).status))) {
						
					isRejected = true;
						
				}
				
			}
			
		} catch (JSONException|IOException|KiteException e) {
		}
		
		return isRejected;
		
	}
		
	/**
	 * isOrderByNameOpen - Check if the order by name is open?
	 * */
	public static boolean isOrderByNameOpen(KiteConnect kiteConnect, String stockName) {
		
		String [] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim(); 
		String name = stockNames[1].trim();
		boolean isOpen = false;
		
		
		//Define category orders to list
		List<String> openOrderNames = OrderStatuses.getOpenOrderNames();
		
		try {
			
			List<Order> orders = kiteConnect.getOrders();
			for(int i = 0; i < orders.size(); i++) {
				
				if((exchange.equalsIgnoreCase(orders.get(i).exchange)) && (name.equalsIgnoreCase(orders.get(i).tradingSymbol))) {
					for(int j = 0; j < openOrderNames.size(); j++) {
						if(openOrderNames.get(j).equalsIgnoreCase(orders.get(i).status)){
							
							isOpen = true;
							
						}

					}
				}
				
			}
			
		} catch (JSONException|IOException|KiteException e) {
			// Unlike the other lookups, API errors here are rethrown unchecked and reach
			// placeSingleOrder's caller.
			throw new RuntimeException(e);
		}
		
		return isOpen;
		
	}
	
	/**
	 * Print the day's trades
	 * */
	public static void getTrades(KiteConnect kiteConnect) {
		
		try {
			// Prints one pipe-separated line per fill of the day; errors only print a trace.
			List<Trade> trades = kiteConnect.getTrades();
			
			for(int i = 0; i < trades.size(); i++) {
				
				System.out.println("Name="+trades.get(i).tradingSymbol+
						"|exchange="+trades.get(i).exchange+
						"|orderId="+trades.get(i).orderId+
						"|product="+trades.get(i).product+
						"|quantity="+trades.get(i).quantity+
						"|tradeId="+trades.get(i).tradeId+
						"|transactionType="+trades.get(i).transactionType+
						"|fillTimestamp="+trades.get(i).fillTimestamp+
						"|exchangeTimestamp="+trades.get(i).exchangeTimestamp+
						"|averagePrice="+trades.get(i).averagePrice
						);
				
			}
		} catch (JSONException | IOException | KiteException e) {
			e.printStackTrace();
		}
		
	}
	
}
