/*
 * Serializable holder for the details of one Facebook post: text fields for the post and page ids,
 * names and message, three counts and a creation date, each set and read through a plain getter
 * and setter that does no checks.
 */
package com.jallenix.ea3.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds post details kept on a header bean for Facebook content.
 */
public class FacebookInfo implements Serializable {
	/**
	 * Kept at 1L. Changing it makes streams written under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String pageId;
	private String username;
	private String pageName;
	private String message;
	/**
	 * The counts are plain longs and read 0 until they are set.
	 */
	private long commentCount;
	private long likeCount;
	private long fanCount;
	/**
	 * The setter stores the Date reference it is given and the getter hands back that same
	 * reference, so a caller that later changes the Date also changes this field.
	 */
	private Date dateCreated;

	/**
	 * Leaves every String and the date null and all three counts 0.
	 */
	public FacebookInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getFanCount() {
		return fanCount;
	}

	public void setFanCount(long fanCount) {
		this.fanCount = fanCount;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
}
