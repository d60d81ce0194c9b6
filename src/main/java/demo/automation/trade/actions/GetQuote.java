/*
 * Decides for one stock whether to place a new stop-loss order or keep tracking the existing open
 * one. The result goes in the static openOrder, which the TriggerOrder subclass reads and returns.
 */
package demo.automation.trade.actions;

import com.zerodhatech.kiteconnect.KiteConnect;

import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

public class GetQuote {
	
	/**
	 * Shared by every caller and starts as null.
	 */
	static OpenOrderDetails openOrder;
	
	/**
	 * Place Single Order
	 * */
	public static void placeSingleOrder(KiteConnect kiteConnect, TradeEntries tradeEntries) {
		
		TriggerOrder triggerOrder = new TriggerOrder();
		boolean isStockOpen = triggerOrder.isOrderByNameOpen(kiteConnect, tradeEntries.getStockName());
		// With no open order for the name, placeStockOrder is given the current openOrder, and
		// while that is null it returns null without placing anything.
		if(!isStockOpen) {
			
			//Place Order of the same
			openOrder = triggerOrder.placeStockOrder(kiteConnect, openOrder, tradeEntries);
		
		}else {
			
			System.out.println("Previous order not yet complete!");
			// openOrder keeps its previous value if the live order list has no match.
			openOrder = triggerOrder.getOpenOrderDetail(kiteConnect, tradeEntries.getStockName());
			
		}
		
	}

	/**
	 * Check if an order of the stock is rejected
	 * */
	public static boolean checkIfOrderRejected(KiteConnect kiteConnect, TradeEntries tradeEntries) {
		
		// True when any order for this name, past or present, has status REJECTED.
		boolean isRejected = false;
		
		TriggerOrder triggerOrder = new TriggerOrder();
		boolean isStockRejected = triggerOrder.isOrderRejected(kiteConnect, tradeEntries.getStockName());
		if(isStockRejected) {
			isRejected = true;
		}
		
		return isRejected;
		
	}

}
