/*
 * Holds the order status strings that TriggerOrder compares, ignoring case, with the status field
 * of orders returned by the Kite API. getOpenOrderNames picks the subset that counts as an order
 * still in progress.
 */
package demo.automation.trade.actions;

import java.util.ArrayList;

public class OrderStatuses {

	/**
	 * Values are compared with equalsIgnoreCase, so the case of the API's status text does not
	 * matter.
	 */
	public static final String orderComplete = "COMPLETE";
	public static final String orderRejected = "REJECTED";
	public static final String orderCancelled = "CANCELLED";
	public static final String orderOpen = "OPEN";
	public static final String orderRequestReceived = "PUT ORDER REQUEST RECEIVED";
	public static final String orderValidationPending = "VALIDATION PENDING";
	public static final String orderModifyPending = "MODIFY PENDING";
	public static final String orderModifyValPending = "MODIFY VALIDATION PENDING";
	public static final String orderCancelPending = "CANCEL PENDING";
	public static final String orderAfterMrktReqReceived = "AFTER MARKET ORDER REQ RECEIVED";
	public static final String orderTriggerPending = "TRIGGER PENDING";
	
	/**
	 * Get open order names
	 * */
	public static ArrayList<String> getOpenOrderNames(){
		

		//Define category orders to list
		ArrayList<String> validOrders = new ArrayList<>();
		// A new list is built on each call, so callers may change it freely. COMPLETE, REJECTED,
		// CANCELLED, CANCEL PENDING and AFTER MARKET ORDER REQ RECEIVED are left out, so orders in
		// those states never count as open.
		validOrders.add(OrderStatuses.orderOpen);
		validOrders.add(OrderStatuses.orderRequestReceived);
		validOrders.add(OrderStatuses.orderValidationPending);
		validOrders.add(OrderStatuses.orderModifyPending);
		validOrders.add(OrderStatuses.orderModifyValPending);
		validOrders.add(OrderStatuses.orderTriggerPending);
		
		return validOrders;
	}

}
