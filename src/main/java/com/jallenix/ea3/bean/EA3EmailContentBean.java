/*
 * Adds the body of a message to the header bean: HTML and plain-text versions, embedded images
 * keyed by string, and a list of attachments. The getters return the live map and list, so callers
 * fill them directly or through addAttachment.
 */
package com.jallenix.ea3.bean;

import com.jallenix.java.mail.EmailMessageParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Part;

public class EA3EmailContentBean extends EA3EmailHeaderBean {
	private static final long serialVersionUID = 584654695478L;

	/**
	 * Keeps image bytes as base64 text next to their content type, so the holder stays
	 * serializable.
	 */
	public static class EmbeddedImage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String contentType;
		public String base64EncodedData;
		public EmbeddedImage(String contentType, String base64EncodedData) {
			this.contentType = contentType;
			this.base64EncodedData = base64EncodedData;
		}
	}
	
	private Map<String, EmbeddedImage> embeddedImages = new HashMap<String, EmbeddedImage>();
	private ArrayList<EA3EmailAttachment> attachments = new ArrayList<EA3EmailAttachment>();
	private String htmlContent;
	private String textContent;

    /**
     * An inner, non-static class: an attachment can only be created through an enclosing content
     * bean. It keeps a reference to that bean, which is serialized along with it.
     */
    public class EA3EmailAttachment implements Serializable {
        private static final long serialVersionUID = 1L;
        EmailMessageParser.ContentType contentType;
        /** Not serializable, so it is left out when the bean is stored. */
        transient Part part;

        public EmailMessageParser.ContentType getContentType() {
            return contentType;
        }

        public void setContentType(EmailMessageParser.ContentType contentType) {
            this.contentType = contentType;
        }

        public Part getPart() {
            return part;
        }

        public void setPart(Part part) {
            this.part = part;
        }
        
    }
	
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}
	
	public String getHtmlContent() {
		return htmlContent;
	}
	
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	
	public String getTextContent() {
		return textContent;
	}
	
	public Map<String, EmbeddedImage> getEmbeddedImages() {
		return embeddedImages;
	}
	
	public ArrayList<EA3EmailAttachment> getAttachments() {
		return attachments;
	}
	
	/**
	 * Appends to whatever list is current, including one passed to setAttachments.
	 */
	public void addAttachment(EA3EmailAttachment attachment) {
		attachments.add(attachment);
	}
	
	public void setAttachments(ArrayList<EA3EmailAttachment> attachments) {
		this.attachments = attachments;
	}
}
