package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (not served by any registry): WeChat's answer to a request,
 * errCode 0 when it was done.
 */
public class BaseResp {

	public static final int ERR_OK = 0;

	public int errCode;
	public String transaction;
}
