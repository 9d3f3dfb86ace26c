package com.zendarix.yewuzhizhu.android.util;

/**
 * 支付宝支付结果
 * <p>
 * Reads the SDK's result text "resultStatus={9000};memo={...};result={...}". A missing field or a
 * null text gives an empty status.
 * </p>
 */
public class PayResult {

	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	/**
	 * "9000" 支付成功，"8000" 支付结果确认中，其他值为支付失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length())
			return "";
		return content.substring(prefix.length(), end);
	}
}
