/*
 * Quantity and price pair with plain accessors; price is a double, so sums can carry binary
 * rounding.
 */
package app.model;

public class PriceItem {
	private int quantity;
	private double price;
	
	public int getQuantity() {
		return quantity;
	}
	public double getPrice() {
		return price;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setPrice(double price) {
		this.price = price;
	}
}
