package app.model;

import java.io.Serializable;

/**
 * Same shape as ScoreRecord: code and total are readable and message can only be written.
 */
public class SessionRecord implements Serializable{
	private int code;
	private int total;
	private String message;
	
	public int getCode() {
		return code;
	}
	public int getTotal() {
		return total;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
