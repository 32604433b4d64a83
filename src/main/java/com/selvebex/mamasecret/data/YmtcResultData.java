/*
 * Holds two values set at construction: whether the reply was an error, and an int error type.
 */
package com.selvebex.mamasecret.data;

/** What CommonUtil.handleYmtcResult makes of a forum reply. */
public class YmtcResultData {

	private boolean isError;
	private int error_type;

	public YmtcResultData(boolean isError, int error_type) {
		this.isError = isError;
		this.error_type = error_type;
	}

	public boolean isError() {
		return isError;
	}

	public int getError_type() {
		return error_type;
	}
}
