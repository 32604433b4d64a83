/*
 * Holds one forum comment. Its fields are set once through the constructor, except the praise
 * count and the user's own praise flag, which have setters so a praise toggle can update the
 * object in place.
 */
package com.selvebex.mamasecret.data;

/**
 * One comment under a forum post. commentedName and commentedUid name the author of the comment
 * this one replies to; both are empty/0 for a plain comment.
 */
public class YmtcCommentData {

	/**
	 * postId is a long, while the comment and user ids are ints.
	 */
	private long postId;
	private int commentId;
	private int uuid;
	private String nickname;
	private String content;
	private String createTime;
	private String deleteTime;
	private boolean deleted;
	private boolean myself;
	private int ratings;
	private String commentedName;
	private int commentedId;
	private boolean myselfRatinged;
	private boolean hot;
	private int commentedUid;

	/**
	 * The arguments are positional and several neighbours share a type, for example the ints
	 * commentedId and commentedUid. A swapped pair still compiles.
	 */
	public YmtcCommentData(long postId, int commentId, int uuid, String nickname, String content,
			String createTime, String deleteTime, boolean deleted, boolean myself, int ratings,
			String commentedName, int commentedId, boolean myselfRatinged, boolean hot, int commentedUid) {
		this.postId = postId;
		this.commentId = commentId;
		this.uuid = uuid;
		this.nickname = nickname;
		this.content = content;
		this.createTime = createTime;
		this.deleteTime = deleteTime;
		this.deleted = deleted;
		this.myself = myself;
		this.ratings = ratings;
		this.commentedName = commentedName;
		this.commentedId = commentedId;
		this.myselfRatinged = myselfRatinged;
		this.hot = hot;
		this.commentedUid = commentedUid;
	}

	public long getPostId() {
		return postId;
	}

	public int getCommentId() {
		return commentId;
	}

	public int getUuid() {
		return uuid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean isMyself() {
		return myself;
	}

	public String getCommentedName() {
		return commentedName;
	}

	public int getCommentedUid() {
		return commentedUid;
	}

	public int getRatings() {
		return ratings;
	}

	/**
	 * Lets the praise count change without rebuilding the comment. It is paired with
	 * setMyselfRatinged.
	 */
	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

	public boolean isMyselfRatinged() {
		return myselfRatinged;
	}

	public void setMyselfRatinged(boolean myselfRatinged) {
		this.myselfRatinged = myselfRatinged;
	}
}
