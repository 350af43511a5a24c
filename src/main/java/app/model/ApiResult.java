package app.model;

/**
 * Reply of the account server: rspcode (1 = OK) and rspmsg.
 */
public class ApiResult {
	/**
	 * Holds rspcode; only 1 means success.
	 */
	private int code;
	private String message;

	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
