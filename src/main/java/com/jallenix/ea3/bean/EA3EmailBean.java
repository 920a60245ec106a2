/*
 * Carries the envelope-level facts about one received item: addresses, sender domain and IP,
 * receive date, id, subject, Received header lines, an md5 string and a content type that defaults
 * to Email. Nearly every member is a plain getter or setter. getCanonicalHostName is the only one
 * with logic: it picks a host name for the sender from senderFromIpAddress, senderFromDomain and
 * senderHost. Setters store the references they are given, so lists, dates and addresses are
 * shared with the caller.
 */
package com.jallenix.ea3.bean;

import com.jallenix.java.util.UUID;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;

public class EA3EmailBean implements Serializable {
	private static final long serialVersionUID = 85165217816518L;
	private EA3EmailAddress deliveredToAddress;
	private EA3EmailAddress receivedAddress;
	private EA3EmailAddress fromAddress;
	private String senderFromDomain;
	private String senderFromIpAddress;
	private InetAddress senderHost;
	private Date dateReceived;
	private UUID uuid;
	private String subject;
	private List<String> receivedHeaders;
	private String md5;
	/**
	 * Starts as Email, so a bean whose type is never set still reports one.
	 */
	private EmailBeanContentType beanContentType = EmailBeanContentType.Email;
	public enum EmailBeanContentType {
		Email,
		Twitter,
		Facebook		
	}
	
	public EA3EmailBean() {
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	
	public UUID getUuid() {
		return uuid;
	}

	public void setFromAddress(EA3EmailAddress sender) {
		this.fromAddress = sender;
	}
	
	public EA3EmailAddress getFromAddress() {
		return fromAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setDateReceived(Date dateReceived) {
		this.dateReceived = dateReceived;
	}
	
	public Date getDateReceived() {
		return dateReceived;
	}

	public void setDeliveredToAddress(EA3EmailAddress deliveredToAddress) {
		this.deliveredToAddress = deliveredToAddress;
	}
	
	public EA3EmailAddress getDeliveredToAddress() {
		return deliveredToAddress;
	}

	public void setReceivedAddress(EA3EmailAddress receivedAddress) {
		this.receivedAddress = receivedAddress;
	}
	
	public EA3EmailAddress getReceivedAddress() {
		return receivedAddress;
	}

	public void setSenderHost(InetAddress senderHost) {
		this.senderHost = senderHost;
	}
	
	public InetAddress getSenderHost() {
		return senderHost;
	}

	public void setSenderFromDomain(String senderFromDomain) {
		this.senderFromDomain = senderFromDomain;
	}
	
	public String getSenderFromDomain() {
		return senderFromDomain;
	}

	public void setSenderFromIpAddress(String senderFromIpAddress) {
		this.senderFromIpAddress = senderFromIpAddress;
	}
	
	public String getSenderFromIpAddress() {
		return senderFromIpAddress;
	}

	public List<String> getReceivedHeaders() {
		return receivedHeaders;
	}

	public void setReceivedHeaders(List<String> receivedHeaders) {
		this.receivedHeaders = receivedHeaders;
	}

	/**
	 * Returns the IP string by default. Only when senderFromDomain is set does it probe senderHost
	 * with isReachable, waiting up to 250 ms. If the host is reachable, the reverse-resolved
	 * canonical name is used; if not, and no IP is stored, the domain is used instead. Any
	 * exception, including one from a null senderHost, is swallowed, and the IP string (possibly
	 * null) is returned.
	 */
	public String getCanonicalHostName() {
		String hostname = senderFromIpAddress;
		if(senderFromDomain != null) {
			try {
				if(getSenderHost().isReachable(250)) {
					hostname = getSenderHost().getCanonicalHostName();
				} else if(senderFromIpAddress == null) {
					hostname = senderFromDomain;
				}
			} catch (Exception e) {}
		}
		return hostname;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setBeanContentType(EmailBeanContentType beanContentType) {
		this.beanContentType = beanContentType;
	}

	public EmailBeanContentType getBeanContentType() {
		return this.beanContentType;
	}
}
