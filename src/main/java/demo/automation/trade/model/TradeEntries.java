/*
 * Carries one stock's order settings into GetQuote and TriggerOrder: the name, quantity and how
 * the stored price of the placed order is worked out.
 */
package demo.automation.trade.model;

import java.io.Serializable;

public class TradeEntries implements Serializable{

	/**
	 * Must have the form "EXCHANGE:SYMBOL", because TriggerOrder splits it on the colon and reads
	 * both parts.
	 */
	private String stockName;
	private String stockProduct;
	/**
	 * Copied straight into the stop-loss order's quantity.
	 */
	private Integer stockQuantity;
	/**
	 * True means userPriceValue is stored as the price. False means the fill average is rounded to
	 * roundValue and executedPriceValue is added.
	 */
	private boolean isUserPrice;
	/**
	 * Unboxed on every placement, so it must be non-null even when isUserPrice is false.
	 */
	private Double userPriceValue;
	/**
	 * Added after rounding, so 2.0 on a rounded 100 gives 102.0. It is unboxed only when
	 * isUserPrice is false and must then be non-null.
	 */
	private Double executedPriceValue;
	
	/**
	 * Rounding step: 5 turns an average of 101.3 into 100. Null throws on unboxing, and 0 makes
	 * the rounded part 0.
	 */
	private Integer roundValue;
	private Double modifyPriceValue;
	private String stockType;
	
	public TradeEntries() {
		super();
	}

	/**
	 * All arguments are positional, and the three Doubles sit close together, so their order must
	 * match userPriceValue, executedPriceValue, then modifyPriceValue.
	 */
	public TradeEntries(String stockName, String stockProduct, Integer stockQuantity, boolean isUserPrice,
			Double userPriceValue, Double executedPriceValue, Integer roundValue, Double modifyPriceValue, String stockType) {
		super();
		this.stockName = stockName;
		this.stockProduct = stockProduct;
		this.stockQuantity = stockQuantity;
		this.isUserPrice = isUserPrice;
		this.userPriceValue = userPriceValue;
		this.executedPriceValue = executedPriceValue;
		this.roundValue = roundValue;
		this.modifyPriceValue = modifyPriceValue;
		this.stockType = stockType;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockProduct() {
		return stockProduct;
	}

	public void setStockProduct(String stockProduct) {
		this.stockProduct = stockProduct;
	}

	public Integer getStockQuantity() {
		return stockQuantity;
	}

	public void setStockQuantity(Integer stockQuantity) {
		this.stockQuantity = stockQuantity;
	}

	public boolean isUserPrice() {
		return isUserPrice;
	}

	/**
	 * The property is named userPrice, so the boolean's getter is isUserPrice and its setter
	 * setUserPrice.
	 */
	public void setUserPrice(boolean isUserPrice) {
		this.isUserPrice = isUserPrice;
	}

	public Double getUserPriceValue() {
		return userPriceValue;
	}

	public void setUserPriceValue(Double userPriceValue) {
		this.userPriceValue = userPriceValue;
	}

	public Double getExecutedPriceValue() {
		return executedPriceValue;
	}

	public void setExecutedPriceValue(Double executedPriceValue) {
		this.executedPriceValue = executedPriceValue;
	}

	public Integer getRoundValue() {
		return roundValue;
	}

	public void setRoundValue(Integer roundValue) {
		this.roundValue = roundValue;
	}

	public Double getModifyPriceValue() {
		return modifyPriceValue;
	}

	public void setModifyPriceValue(Double modifyPriceValue) {
		this.modifyPriceValue = modifyPriceValue;
	}

	public String getStockType() {
		return stockType;
	}

	public void setStockType(String stockType) {
		this.stockType = stockType;
	}

	@Override
	public String toString() {
		return "TradeEntries [stockName=" + stockName + ", stockProduct=" + stockProduct + ", stockQuantity="
				+ stockQuantity + ", isUserPrice=" + isUserPrice + ", userPriceValue=" + userPriceValue
				+ ", executedPriceValue=" + executedPriceValue + ", roundValue=" + roundValue + ", modifyPriceValue="
				+ modifyPriceValue + ", stockType=" + stockType + "]";
	}
	
}
