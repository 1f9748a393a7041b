/*
 * Holds one timeline post. It records who posted it, when, a category code, text and picture
 * content, an admin status, comment and recommend counts with matching flags, the latest comment,
 * a location with an address, and a sticky flag. It implements Serializable, and
 * ParcelTimelinePost copies every field except isSticky into and out of a Parcel. Each field has a
 * plain getter and setter with no checks, so any value, including null or a negative count, is
 * accepted.
 */
package com.dalratro.x_igent_app.data_class;

import java.io.Serializable;

/**
 * Class for post item inside timeline
 */
public class TimelinePost implements Serializable {

    // Serial version UID for the serializable class
    private static final long serialVersionUID = 1L;

    /**
     * Category codes start at 1. A post made with the empty constructor has category 0, which
     * matches none of them.
     */
    public static final int CATEGORY_CRIME = 1;
    public static final int CATEGORY_LOSS = 2;
    public static final int CATEGORY_ROAD_ACCIDENT = 3;
    public static final int CATEGORY_WILDFIRE = 4;
    public static final int CATEGORY_DISASTER = 5;

    private String idPost;
    private String name;
    private String userPhoto;
    private long dateTime;
    private int category;
    private String strContent;
    private String picContent;
    /**
     * adminStatus is a plain int with no constants defined here, so its meaning comes from whoever
     * sets it.
     */
    private int adminStatus;
    private int numComment;
    private int numRecommend;
    /**
     * The counts and their matching flags are set independently, so changing numComment leaves
     * isCommented as it was, and the same holds for the recommend pair.
     */
    private boolean isCommented;
    private boolean isRecommended;
    private String latestComment;
    /**
     * Latitude and longitude have no range check and default to 0.0 each.
     */
    private double latitude;
    private double longitude;
    private String address;
    /**
     * isSticky is the one field ParcelTimelinePost does not carry, so it is false again after a
     * parcel round trip.
     */
    private boolean isSticky;


    /**
     * ParcelTimelinePost.readFromParcel uses this constructor and then fills the fields through
     * setters. Until then strings are null, numbers are 0 and flags are false.
     */
    public TimelinePost() {
    }

    /**
     * The arguments follow the field order. With 17 parameters, neighbouring ints such as
     * adminStatus, numComment and numRecommend, or the boolean pairs, can be swapped without a
     * compile error.
     */
    public TimelinePost(String idPost, String name, String userPhoto, long dateTime, int category, String strContent,
                        String picContent, int adminStatus, int numComment, int numRecommend, boolean isCommented, boolean isRecommended,
                        String latestComment, double latitude, double longitude, String address, boolean isSticky) {
        this.idPost = idPost;
        this.name = name;
        this.userPhoto = userPhoto;
        this.dateTime = dateTime;
        this.category = category;
        this.strContent = strContent;
        this.picContent = picContent;
        this.adminStatus = adminStatus;
        this.numComment = numComment;
        this.numRecommend = numRecommend;
        this.isCommented = isCommented;
        this.isRecommended = isRecommended;
        this.latestComment = latestComment;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.isSticky = isSticky;
    }

    public String getIdPost() {
        return idPost;
    }

    public void setIdPost(String idPost) {
        this.idPost = idPost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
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

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }

    public String getPicContent() {
        return picContent;
    }

    public void setPicContent(String picContent) {
        this.picContent = picContent;
    }

    public int getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(int adminStatus) {
        this.adminStatus = adminStatus;
    }

    public int getNumComment() {
        return numComment;
    }

    public void setNumComment(int numComment) {
        this.numComment = numComment;
    }

    public int getNumRecommend() {
        return numRecommend;
    }

    public void setNumRecommend(int numRecommend) {
        this.numRecommend = numRecommend;
    }

    public boolean getIsCommented() {
        return isCommented;
    }

    public void setIsCommented(boolean isCommented) {
        this.isCommented = isCommented;
    }

    public boolean getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public String getLatestComment() {
        return latestComment;
    }

    public void setLatestComment(String latestComment) {
        this.latestComment = latestComment;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getIsSticky() {
        return isSticky;
    }

    public void setIsSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }
}
