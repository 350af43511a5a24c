package app.model;

/**
 * Plain holder; code, title, count and userId all have getters and setters and start as 0 or null.
 */
public class TransferInfo {
	private int code;
	private String title;
	private int count;
	private String userId;
	
	public int getCode() {
		return code;
	}
	public String getTitle() {
		return title;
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
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
