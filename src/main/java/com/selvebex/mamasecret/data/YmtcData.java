/*
 * Holds one forum post and makes it Parcelable so it can pass between screens through an intent.
 * The setters for praise and comment state let lists update a post in place after an action. The
 * parcel format is the fixed order in writeToParcel, which CREATOR reads back field by field.
 */
package com.selvebex.mamasecret.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One forum post as the timelines and the detail screen hold it. Type 0 is a user's post, 1 an
 * editorial post and 2 an advert, whose picUrls is one URL instead of a JSON array.
 */
public class YmtcData implements Parcelable {

	private long postId;
	private int uuid;
	private String content;
	private String city;
	private String createTime;
	private String deleteTime;
	private boolean deleted;
	private boolean commented;
	private boolean ratinged;
	private boolean hot;
	private int ratings;
	private int comments;
	private String picUrls;
	private int type;
	private boolean recommend;
	private String buttonName;

	/**
	 * Leaves every field at its default: null strings, 0 numbers, false flags.
	 */
	public YmtcData() {
	}

	public YmtcData(long postId, int uuid, String content, String city, String createTime, String deleteTime,
			boolean deleted, boolean commented, boolean ratinged, boolean hot, int ratings, int comments,
			String picUrls, int type, boolean recommend, String buttonName) {
		this.postId = postId;
		this.uuid = uuid;
		this.content = content;
		this.city = city;
		this.createTime = createTime;
		this.deleteTime = deleteTime;
		this.deleted = deleted;
		this.commented = commented;
		this.ratinged = ratinged;
		this.hot = hot;
		this.ratings = ratings;
		this.comments = comments;
		this.picUrls = picUrls;
		this.type = type;
		this.recommend = recommend;
		this.buttonName = buttonName;
	}

	public long getPostId() {
		return postId;
	}

	public int getUuid() {
		return uuid;
	}

	public String getContent() {
		return content;
	}

	public String getCity() {
		return city;
	}

	public String getPicUrls() {
		return picUrls;
	}

	public int getType() {
		return type;
	}

	public int getRatings() {
		return ratings;
	}

	/**
	 * Together with setRatinged, lets a list show a praise without fetching the post again.
	 */
	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

	public boolean isRatinged() {
		return ratinged;
	}

	public void setRatinged(boolean ratinged) {
		this.ratinged = ratinged;
	}

	public int getComments() {
		return comments;
	}

	/**
	 * Together with setCommented, updates the post after the user comments.
	 */
	public void setComments(int comments) {
		this.comments = comments;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	@Override
	public int describeContents() {
		// 0, because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the format. createFromParcel must read the same types in the
		// same order, or every later field is misread.
		dest.writeLong(postId);
		dest.writeInt(uuid);
		dest.writeString(content);
		dest.writeString(city);
		dest.writeString(createTime);
		dest.writeString(deleteTime);
		// The five flags travel as one array in the order deleted, commented, ratinged, hot,
		// recommend. The reader must use that order and a length of 5.
		dest.writeBooleanArray(new boolean[] { deleted, commented, ratinged, hot, recommend });
		dest.writeInt(ratings);
		dest.writeInt(comments);
		dest.writeString(picUrls);
		dest.writeInt(type);
		dest.writeString(buttonName);
	}

	public static final Parcelable.Creator<YmtcData> CREATOR = new Parcelable.Creator<YmtcData>() {
		@Override
		public YmtcData createFromParcel(Parcel in) {
			long postId = in.readLong();
			int uuid = in.readInt();
			String content = in.readString();
			String city = in.readString();
			String createTime = in.readString();
			String deleteTime = in.readString();
			// The array length must match the 5 written, or readBooleanArray fails.
			boolean[] flags = new boolean[5];
			in.readBooleanArray(flags);
			int ratings = in.readInt();
			int comments = in.readInt();
			String picUrls = in.readString();
			int type = in.readInt();
			String buttonName = in.readString();
			// The constructor's order differs from the array's: recommend, flags[4], comes after
			// type, not next to hot.
			return new YmtcData(postId, uuid, content, city, createTime, deleteTime, flags[0], flags[1], flags[2],
					flags[3], ratings, comments, picUrls, type, flags[4], buttonName);
		}

		@Override
		public YmtcData[] newArray(int size) {
			return new YmtcData[size];
		}
	};
}
