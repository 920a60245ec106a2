/*
 * Holds an email address as a display title, a local part and a host, and renders it in two ways.
 * toString joins the raw fields into "title <user@host>" or "user@host", and drops the title part
 * when the title is null. toRFCString builds the same shape, but it passes the title through
 * toStringPersonal, which MIME-encodes and quotes it, and the user through toStringLocal, which
 * backslash-escapes characters outside the allowed local-part set. The host is appended unchanged
 * in both forms. The no-argument constructor and the setters let the fields be filled one at a
 * time, and no field is checked for null or format.
 */
package com.jallenix.ea3.bean;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

public class EA3EmailAddress implements Serializable {
	private static final long serialVersionUID = 652165165165416L;
	/**
	 * toStringPersonal scans for these: any of them in the encoded title adds surrounding double
	 * quotes. The quote and backslash in this set are caught first by the escaping check.
	 */
	private static final String RFC822_SPECIAL_CHARS = "()<>@,;:\\\".[]";
	private static final char DOUBLE_QUOTE_CHAR = 0x22;   		// '"'
	private static final char TAB_CHAR = 0x09;					// 'tab'
	private static final char UPPER_A_CHAR = 0x41;	    		// 'A'
	private static final char UPPER_Z_CHAR = 0x5a;	    		// 'Z'
	private static final char BANG_CHAR = 0x21;   				// '!'
	private static final char HASH_CHAR = 0x23;					//'#'
	private static final char APOSTROPHE_CHAR = 0x27;			//'
	private static final char STAR_CHAR = 0x2a;					//*
	private static final char NINE_CHAR = 0x39;					//9
	private static final char EQUAL_CHAR = 0x3d;				// =
	private static final char QUESTION_CHAR = 0x3f;				// ?
	private static final char CARET_CHAR = 0x5e;  				// ^
	private static final char TILDA_CHAR = 0x7e;				// ~
	private static final char LF_CHAR = 0x0a;					// LF
	private static final char CR_CHAR = 0x0d;					// CR
	private static final char BACKSLASH_CHAR = 0x5c;    		// '\'
	private static final char SPACE_CHAR = 0x20;    			// ' '
	private static final char PLUS_CHAR = 0x2b;					// +
	private static final char MINUS_CHAR = 0x2d;				// -	
	
    private String host;
    private String user;
    private String title;

	public EA3EmailAddress() {
	}

	public EA3EmailAddress(String title, String user, String host) {
		this.title = title;
		this.user = user;
		this.host = host;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

    /**
     * Picks the bracketed form only when a title is set, so the one-argument overload is asked to
     * render the title only when one exists.
     */
    public String toRFCString() throws UnsupportedEncodingException {
        if(title == null) {
            return toRFCString(false);
        } else {
            return toRFCString(true);
        }
    }

    public String toRFCString(boolean includeTitle) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        
        if (includeTitle) {
            buffer.append(toStringPersonal(title));
            buffer.append(" <");  
        }
        buffer.append(toStringLocal(user));
        buffer.append("@");
        buffer.append(host);
        if (includeTitle) {
            buffer.append(">");  
        }
        
        return buffer.toString();
    }
    
    public String toString() {
        if(title == null) {
            return toString(false);
        } else {
            return toString(true);
        }
    }
    
    /**
     * Same layout as toRFCString(boolean), but with no encoding or escaping, so quotes or specials
     * in the fields appear as they are.
     */
    public String toString(boolean includeTitle) {
        StringBuffer buffer = new StringBuffer();
        
        if (includeTitle) {
            buffer.append(title);
            buffer.append(" <");  
        }
        buffer.append(user);
        buffer.append("@");
        buffer.append(host);
        if (includeTitle) {
            buffer.append(">");  
        }
        
        return buffer.toString();
    }
	
    /**
     * Turns a display name into a phrase ready for a header; a null name gives null.
     */
    private String toStringPersonal(String str) throws UnsupportedEncodingException {
	    char c = 0;
	    boolean needQuoteEscaping = false;
	    boolean needOuterQuotes = false;
	    
	    //if null then return null
	    if (str == null) {
	    	return null;
	    }
	    
	    //need to encode before checking for escapes
	    str = MimeUtility.encodeWord(str, "UTF-8", "B");
	    
	    // Look for any escapes to quotes
	    for (int i = 0; i < str.length(); i++) {
	    	c = str.charAt(i);
    		if ((c == DOUBLE_QUOTE_CHAR) || (c == BACKSLASH_CHAR)) {
    			needQuoteEscaping = true;
    			break;
    		}
	    	if ((c < SPACE_CHAR && c != CR_CHAR && c != LF_CHAR && c != TAB_CHAR) || c >= 127) {
	    		needOuterQuotes = true; continue;
	    	}
    		if (RFC822_SPECIAL_CHARS.indexOf(c) >= 0) { 
    			needOuterQuotes = true; continue;
    		}
	    }
	    
	    // Need quotes for escaping
	    if (needQuoteEscaping) {
	    	StringBuffer s = new StringBuffer(str.length() + 3);
	    	s.append(DOUBLE_QUOTE_CHAR);
    
		    for (int i = 0; i < str.length(); i++) {
		    	char ch = str.charAt(i);
				if (ch == DOUBLE_QUOTE_CHAR || ch == BACKSLASH_CHAR) {
				    s.append(BACKSLASH_CHAR);
				}
				s.append(ch);
		    }
		    s.append(DOUBLE_QUOTE_CHAR);
		    str = s.toString();
	    }
	    
	    // Need outer quotes for special or control characters, unless the escaping put them on
	    if (needOuterQuotes && !needQuoteEscaping) {
	    	StringBuffer s = new StringBuffer(str.length() + 2);
	    	s.append(DOUBLE_QUOTE_CHAR);
	    	s.append(str);
	    	s.append(DOUBLE_QUOTE_CHAR);
	    	str = s.toString();
	    }
    
	    return str;
    }

    /**
     * Escapes the local part of the address; a null input gives null.
     */
    private String toStringLocal(String src) {
        boolean inq = false;
        char dst[];

        if (src == null) {
        	return null;
        }
        char[] c = src.toCharArray();
        // Each input character yields at most two output characters (a backslash and itself), so
        // twice the input length always fits. j counts the characters written.
        dst = new char[c.length * 2];
        
        int j = 0;
        for (int i = 0; i < c.length; i++, j++) {
	    	boolean needQuote = false;
        	// A double quote toggles the in-quotes state and is copied as it is; nothing inside
        	// quotes is escaped.
        	if (c[i] == DOUBLE_QUOTE_CHAR) {
            	if (inq) {
            		inq = false;
            	} else {
            	    inq = true;
            	}
		    } else if (!inq && !(
	    		 c[i] == BANG_CHAR || (c[i] >= HASH_CHAR && c[i] <= APOSTROPHE_CHAR) || c[i] == STAR_CHAR || c[i] == PLUS_CHAR || //!, #, $, %, &, 'and *, +
	    		 (c[i] >= MINUS_CHAR && c[i] <= NINE_CHAR)|| c[i] == EQUAL_CHAR ||				// -,.,/,0-9 and =
	    		 c[i] == QUESTION_CHAR || (c[i] >= UPPER_A_CHAR && c[i] <= UPPER_Z_CHAR) ||					//?,A-Z
	    		 (c[i] >= CARET_CHAR && c[i] <= TILDA_CHAR) //^,_,`,a-z,{,|,} and ~
	    	)) {
        	    // Reached for a character outside quotes that is not in the allowed set listed
        	    // above. It gets a backslash unless the previous input character was a backslash.
        	    // Example: john doe becomes john\ doe, and a@b becomes a\@b.
        	    char prev = i == 0 ? 0 : c[i - 1];
        	    if (prev == BACKSLASH_CHAR) {
		    		needQuote = false;        	    	
        	    } else {
		    		needQuote = true;
        	    }
	    	}
            if(needQuote) {
            	dst[j] = BACKSLASH_CHAR;
            	j++;
            }
            dst[j] = c[i];
        }
        // Only the first j characters are kept, which drops the unused tail of the buffer.
        return new String(dst, 0, j);
    }
}
