/*
 * Parses a payment result string of key={value} parts joined by ';', keeping resultStatus and
 * result. Both stay null for empty input or when a key is absent; a ';' inside a value splits it.
 */
package com.quararia.pay;

import android.text.TextUtils;

//支付宝支付结果: resultStatus={..};memo={..};result={..}
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between the prefix and the last '}': "result={abc}" has prefix length 8
		// and '}' at 11, giving "abc"; with no closing brace the rest after the prefix is
		// returned.
		int end = content.lastIndexOf("}");
		if (end < prefix.length())
			return content.substring(prefix.length());
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
