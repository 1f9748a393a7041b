/*
 * Holds one comment of a timeline post, filled once through the constructor and read through its
 * getters.
 */
package com.dalratro.x_igent_app.data_class;

/**
 * One comment of a timeline post, with its writer and recommendation state.
 */
public class TimelinePostComment {

	private String idPost;
	private String idComment;
	private String name;
	private String userPhoto;
	/**
	 * Epoch milliseconds.
	 */
	private long dateTime;
	private String comment;
	/**
	 * The count and the flag are set separately; neither one is derived from the other.
	 */
	private int numRecommend;
	private boolean isRecommend;

	/**
	 * Stores each argument as given, with no checks, so a null name or photo is returned as null.
	 */
	public TimelinePostComment(String idPost, String idComment, String name, String userPhoto, long dateTime,
			String comment, int numRecommend, boolean isRecommend) {
		this.idPost = idPost;
		this.idComment = idComment;
		this.name = name;
		this.userPhoto = userPhoto;
		this.dateTime = dateTime;
		this.comment = comment;
		this.numRecommend = numRecommend;
		this.isRecommend = isRecommend;
	}

	public String getName() {
		return name;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public long getDateTime() {
		return dateTime;
	}

	public String getComment() {
		return comment;
	}
}
