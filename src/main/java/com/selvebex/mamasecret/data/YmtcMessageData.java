/*
 * Holds one forum message with fixed values from the constructor. Only the read flag changes
 * afterwards.
 */
package com.selvebex.mamasecret.data;

/**
 * One forum message: type 1 the user's post was praised, 2 it got a comment, 3 the user's comment
 * got a reply, 4 it was praised. values is the praise or comment count the row shows; createTime
 * is in seconds.
 */
public class YmtcMessageData {

	private long postId;
	private long messageId;
	private int uuid;
	private String content;
	private String createTime;
	private int type;
	private int values;
	/**
	 * Not a constructor argument, so every message starts unread until setRead is called.
	 */
	private boolean read;

	/**
	 * values and type are both ints next to each other, so the argument order matters.
	 */
	public YmtcMessageData(long postId, long messageId, int uuid, String content, String createTime, int type,
			int values) {
		this.postId = postId;
		this.messageId = messageId;
		this.uuid = uuid;
		this.content = content;
		this.createTime = createTime;
		this.type = type;
		this.values = values;
	}

	public long getPostId() {
		return postId;
	}

	public long getMessageId() {
		return messageId;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public int getValues() {
		return values;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
