package pay;

import java.util.Map;

/**
 * The result map of PayTask.payV2; parse() reads its resultStatus ("9000" paid, "8000" pending,
 * "6001" cancelled).
 */
public class PayResult {
	private Map<String, String> rawResult;
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		this.rawResult = rawResult;
	}

	public void parse() {
		// Must run before getResultStatus, which is null until then, or when the key is absent.
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
