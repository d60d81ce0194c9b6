/*
 * Serializable holder for one order's exchange, symbol, id, product, side, status, time and price,
 * all set once by the constructor and read only through getters. Quantity and price are kept as
 * text, so callers compare strings such as "1507.5".
 */
package demo.automation.trade.model;

import java.io.Serializable;
import java.util.Date;

public class OpenOrderDetails implements Serializable{

	private String exchange;
	private String stockName;
	private String orderId;
	private String product;
	private String quantity;
	private String accountId;
	private String transactionType;
	private String status;
	private Date exchangeTimestamp;
	private String price;

	/**
	 * Nine of the ten parameters are Strings, so swapped arguments still compile; pass them in the
	 * declared order.
	 */
	public OpenOrderDetails(String exchange, String stockName, String orderId, String product, String quantity,
			String accountId, String transactionType, String status, Date exchangeTimestamp, String price) {
		super();
		this.exchange = exchange;
		this.stockName = stockName;
		this.orderId = orderId;
		this.product = product;
		this.quantity = quantity;
		this.accountId = accountId;
		this.transactionType = transactionType;
		this.status = status;
		this.exchangeTimestamp = exchangeTimestamp;
		this.price = price;
	}

	public String getExchange() {
		return exchange;
	}

	public String getStockName() {
		return stockName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProduct() {
		return product;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public String getPrice() {
		return price;
	}

}
