/*
 * Holds details of one status post: its id, user, text, retweet data, several counts, creation
 * date and a source string. Everything except getSourceName is a plain accessor.
 */
package com.jallenix.ea3.bean;

import java.io.Serializable;
import java.util.Date;

public class TwitterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long statusId;
	private String username;
	private String status;
	private boolean isRetweet;
	private String retweetFrom;
	private long followerCount;
	private Date dateCreated;
	private String source;
	private long reach;
	private long retweetCount;
	private long influenceCount;

	public TwitterInfo() {
	}

	/**
	 * Takes the text between the first '>' and the next '<' of the source. Example: <a
	 * href="x">Web</a> splits on '>' into <a href="x" and Web</a, and cutting the second piece at
	 * '<' gives Web. A null source, or one with no text after a '>', gives null. If the second
	 * piece starts with '<', the result is an empty string.
	 */
	public String getSourceName() {
		String name = null;
		
		if (source != null) {
			String[] cut = source.split(">");
			if (cut.length >= 2) {
				name = cut[1].split("<")[0];
			}
		}
		
		return name;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getStatusId() {
		return this.statusId;
	}

	public void setStatusId(long statusId) {
		this.statusId = statusId;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isRetweet() {
		return this.isRetweet;
	}

	public void setRetweet(boolean isRetweet) {
		this.isRetweet = isRetweet;
	}

	public String getRetweetFrom() {
		return this.retweetFrom;
	}

	public void setRetweetFrom(String retweetFrom) {
		this.retweetFrom = retweetFrom;
	}

	public long getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(long followerCount) {
		this.followerCount = followerCount;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public long getReach() {
		return reach;
	}

	public void setReach(long reach) {
		this.reach = reach;
	}

	public long getRetweetCount() {
		return retweetCount;
	}

	public void setRetweetCount(long retweetCount) {
		this.retweetCount = retweetCount;
	}

	public long getInfluenceCount() {
		return influenceCount;
	}

	public void setInfluenceCount(long influenceCount) {
		this.influenceCount = influenceCount;
	}
}
