/*
 * Mutable holder for the two latest index values. Both are boxed Doubles left null until set, so
 * String.valueOf on an unset value yields "null".
 */
package demo.automation.trade.model;

public class GlobalMarketPrices {

	private Double niftyValue;
	private Double sensexValue;
	
	public GlobalMarketPrices() {
		super();
	}

	public GlobalMarketPrices(Double niftyValue, Double sensexValue) {
		super();
		this.niftyValue = niftyValue;
		this.sensexValue = sensexValue;
	}

	public Double getNiftyValue() {
		return niftyValue;
	}

	public void setNiftyValue(Double niftyValue) {
		this.niftyValue = niftyValue;
	}

	public Double getSensexValue() {
		return sensexValue;
	}

	public void setSensexValue(Double sensexValue) {
		this.sensexValue = sensexValue;
	}

	@Override
	public String toString() {
		return "GlobalMarketPrices [niftyValue=" + niftyValue + ", sensexValue=" + sensexValue + "]";
	}
	
}
