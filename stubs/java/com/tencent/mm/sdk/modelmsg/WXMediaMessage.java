package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK (not served by any registry): a shared message as WeChat shows
 * it, a title, a description and a thumbnail over the shared object.
 */
public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * Holds only a web page; the SDK's field takes any IMediaObject.
	 */
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
