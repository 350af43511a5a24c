package app.model;

/**
 * Plain holder; code, message, coinCount and userId all have getters and setters and start as 0 or null.
 */
public class TransferInfo {
	private int code;
	private String message;
	private int coinCount;
	private String userId;
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public int getCoinCount() {
		return coinCount;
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
	public void setCoinCount(int coinCount) {
		this.coinCount = coinCount;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
