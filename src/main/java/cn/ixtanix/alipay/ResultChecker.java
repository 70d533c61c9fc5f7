/*
 * Takes the text between "resultStatus={" and the next "}" and compares it with 9000.
 */
package cn.ixtanix.alipay;

/**
 * Reads a secure-pay answer such as resultStatus={9000};memo={...};result={...}.
 */
public class ResultChecker {

	String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/** 9000 means the order is paid. */
	public boolean isPayOk() {
		String key = "resultStatus={";
		int start = mContent.indexOf(key);
		if (start < 0) {
			return false;
		}
		start += key.length();
		int end = mContent.indexOf("}", start);
		// For resultStatus={9000};memo={} the slice is 9000 and the result is true.
		// resultStatus={} gives end equal to start and returns false, as does a missing closing
		// brace, where end is -1.
		return end > start && "9000".equals(mContent.substring(start, end));
	}
}
