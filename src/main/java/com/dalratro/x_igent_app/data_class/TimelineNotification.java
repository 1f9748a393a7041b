/*
 * Holds one notification shown in the timeline: its own id, the id of the post it refers to, an
 * array of names, a photo, a timestamp, text content and a read flag. The empty constructor leaves
 * strings and the array null, the timestamp 0 and the flag false, ready to be filled through the
 * setters.
 */
package com.dalratro.x_igent_app.data_class;

/**
 * Class for notification item inside timeline
 */
public class TimelineNotification {

	private String idNotification;
	private String idPost;
	/**
	 * Names are kept as an array, not a single string. The getter and setter hand over the same
	 * array reference, so changing its elements also changes this notification.
	 */
	private String[] name;
	private String userPhoto;
	private long dateTime;
	private String strContent;
	private boolean isRead;

	public TimelineNotification() {
	}

	/**
	 * Stores the names array by reference instead of copying it.
	 */
	public TimelineNotification(String idNotification, String idPost, String[] name, String userPhoto, long dateTime,
			String strContent, boolean isRead) {
		this.idNotification = idNotification;
		this.idPost = idPost;
		this.name = name;
		this.userPhoto = userPhoto;
		this.dateTime = dateTime;
		this.strContent = strContent;
		this.isRead = isRead;
	}

	public String getIdNotification() {
		return idNotification;
	}

	public void setIdNotification(String idNotification) {
		this.idNotification = idNotification;
	}

	public String getIdPost() {
		return idPost;
	}

	public void setIdPost(String idPost) {
		this.idPost = idPost;
	}

	public String[] getName() {
		return name;
	}

	public void setName(String[] name) {
		this.name = name;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	/**
	 * The accessor keeps the field's name, so it is getIsRead rather than isRead.
	 */
	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

}
