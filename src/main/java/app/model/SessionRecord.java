package app.model;

import java.io.Serializable;

/**
 * Same shape as ScoreRecord: count and total are readable and label can only be written.
 */
public class SessionRecord implements Serializable{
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
