package app.model;

/**
 * Plain holder; code, title, count and url all have getters and setters and start as 0 or null.
 */
public class TransferInfo {
	private int code;
	private String title;
	private int count;
	private String url;
	
	public int getCode() {
		return code;
	}
	public String getTitle() {
		return title;
	}
	public int getCount() {
		return count;
	}
	public String getUrl() {
		return url;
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
	public void setUrl(String url) {
		this.url = url;
	}
}
