package app.model;

/**
 * Plain holder; code, message, count and userId all have getters and setters and start as 0 or null.
 */
public class TransferInfo {
	private int code;
	private String message;
	private int count;
	private String userId;
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public int getCount() {
		return count;
	}
	public String getUserId() {
		return userId;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
