/*
 * Lets a TimelinePost travel through an Android Parcel. writeToParcel flattens sixteen of the
 * post's fields in a fixed order. CREATOR builds a wrapper through the Parcel constructor, which
 * calls readFromParcel to read the fields back in the same order into a new TimelinePost. isSticky
 * is not written, so a rebuilt post keeps the default false.
 */
package com.dalratro.x_igent_app.data_class;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalratro.x_igent_app.util.StringUtil;

/**
 * Parcelable wrapper for passing a TimelinePost as an extra
 */
public class ParcelTimelinePost implements Parcelable {

	public static final String EXTRA_PARCEL_TIMELINE_POST = "extraParcelTimelinePost";

	/**
	 * Set by the first constructor or the setter, and replaced with a fresh object by
	 * readFromParcel.
	 */
	private TimelinePost timelinePost;

	public ParcelTimelinePost(TimelinePost post) {
		this.timelinePost = post;
	}

	/**
	 * Called by CREATOR. It fills the wrapper from the parcel at its current read position.
	 */
	public ParcelTimelinePost(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// timelinePost must be non-null, because its getters are called directly. The write order
		// here must match the read order in readFromParcel exactly: moving or adding a field on
		// only one side shifts every later read onto the wrong value.
		dest.writeString(this.timelinePost.getIdPost());
		dest.writeString(this.timelinePost.getName());
		// The photo, the text content and the latest comment become an empty string when
		// StringUtil.isEmpty reports them empty. The id, name, picture and address are written
		// unchanged.
		dest.writeString(StringUtil.isEmpty(this.timelinePost.getUserPhoto()) ? "" : this.timelinePost.getUserPhoto());
		dest.writeLong(this.timelinePost.getDateTime());
		dest.writeInt(this.timelinePost.getCategory());
		dest.writeString(StringUtil.isEmpty(this.timelinePost.getStrContent()) ? "" : this.timelinePost.getStrContent());
		dest.writeString(this.timelinePost.getPicContent());
		dest.writeInt(this.timelinePost.getAdminStatus());
		dest.writeInt(this.timelinePost.getNumComment());
		dest.writeInt(this.timelinePost.getNumRecommend());
		// Each boolean goes out as a single byte, 1 or 0, and readFromParcel treats any non-zero
		// byte as true.
		dest.writeByte((byte) (this.timelinePost.getIsCommented() ? 1 : 0));
		dest.writeByte((byte) (this.timelinePost.getIsRecommended() ? 1 : 0));
		dest.writeString(
				StringUtil.isEmpty(this.timelinePost.getLatestComment()) ? "" : this.timelinePost.getLatestComment());
		dest.writeDouble(this.timelinePost.getLatitude());
		dest.writeDouble(this.timelinePost.getLongitude());
		dest.writeString(this.timelinePost.getAddress());
	}

	public static final Parcelable.Creator<ParcelTimelinePost> CREATOR = new Parcelable.Creator<ParcelTimelinePost>() {

		@Override
		public ParcelTimelinePost createFromParcel(Parcel source) {
			return new ParcelTimelinePost(source);
		}

		@Override
		public ParcelTimelinePost[] newArray(int size) {
			return new ParcelTimelinePost[size];
		}
	};

	public void readFromParcel(Parcel in) {

		// Always starts from a new TimelinePost, discarding any post held before, and fills it
		// through setters.
		this.timelinePost = new TimelinePost();

		this.timelinePost.setIdPost(in.readString());
		this.timelinePost.setName(in.readString());
		this.timelinePost.setUserPhoto(in.readString());
		this.timelinePost.setDateTime(in.readLong());
		this.timelinePost.setCategory(in.readInt());
		this.timelinePost.setStrContent(in.readString());
		this.timelinePost.setPicContent(in.readString());
		this.timelinePost.setAdminStatus(in.readInt());
		this.timelinePost.setNumComment(in.readInt());
		this.timelinePost.setNumRecommend(in.readInt());
		this.timelinePost.setIsCommented(in.readByte() != 0);
		this.timelinePost.setIsRecommended(in.readByte() != 0);
		this.timelinePost.setLatestComment(in.readString());
		this.timelinePost.setLatitude(in.readDouble());
		this.timelinePost.setLongitude(in.readDouble());
		this.timelinePost.setAddress(in.readString());
	}

	public TimelinePost getTimelinePost() {
		return this.timelinePost;
	}

	public void setTimelinePost(TimelinePost timelinePost) {
		this.timelinePost = timelinePost;
	}
}
