package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (not served by any registry): a request the app hands to
 * WeChat, named by its transaction.
 */
public abstract class BaseReq {

	public String transaction;
}
