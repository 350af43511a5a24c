/*
 * Serializable count and total pair plus a label. Count and total can be read, but label has a
 * setter only.
 */
package app.model;

import java.io.Serializable;

public class ScoreRecord implements Serializable{
	private int count;
	private int total;
	private String label;
	
	public int getCount() {
		return count;
	}
	public int getTotal() {
		return total;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
}
