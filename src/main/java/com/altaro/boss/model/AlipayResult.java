package com.altaro.boss.model;

/**
 * The result string Alipay's PayTask.pay() returns, in the form
 * resultStatus={9000};memo={...};result={...}, split into its three values. A value that is
 * missing from the string stays null.
 */
public class AlipayResult {

	private String resultStatus;
	private String memo;
	private String result;

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		memo = valueOf(rawResult, "memo");
		result = valueOf(rawResult, "result");
	}

	/**
	 * The text between "key={" and the "}" that closes it: the one before the next ";" or, for
	 * the last value, the last "}" of the string.
	 */
	private static String valueOf(String rawResult, String key) {
		String prefix = key + "={";
		int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix);
		if (start < 0) {
			return null;
		}
		start = rawResult.indexOf(prefix, start) + prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf('}');
		}
		return end >= start ? rawResult.substring(start, end) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
