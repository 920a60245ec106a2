package com.jallenix.java.text;

import com.jallenix.java.helper.IntHelper;
import com.jallenix.java.helper.StringHelper;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLCodec implements TextCodec {

  private static Pattern entityPattern = Pattern.compile("\\&\\#?([^\\;\\&]+)\\;");
  
  private static Hashtable<String, String> htmlTable = new Hashtable<String, String>();

  /**
   * Initialize the entity table. 
   */
  static {
    htmlTable.put("amp", "&");
    htmlTable.put("lt", "<");
    htmlTable.put("gt", ">");
    htmlTable.put("quot", "\"");
    htmlTable.put("aacute", Character.toString((char)225));
    htmlTable.put("acirc", Character.toString((char)226));
    htmlTable.put("acute", Character.toString((char)180));
    htmlTable.put("aelig", Character.toString((char)230));
    htmlTable.put("agrave", Character.toString((char)224));
    htmlTable.put("aring", Character.toString((char)229));
    htmlTable.put("atilde", Character.toString((char)227));
    htmlTable.put("auml", Character.toString((char)228));
    htmlTable.put("brvbar", Character.toString((char)166));
    htmlTable.put("ccedil", Character.toString((char)231));
    htmlTable.put("cedil", Character.toString((char)184));
    htmlTable.put("cent", Character.toString((char)162));
    htmlTable.put("copy", Character.toString((char)169));
    htmlTable.put("curren", Character.toString((char)164));
    htmlTable.put("deg", Character.toString((char)176));
    htmlTable.put("divide", Character.toString((char)247));
    htmlTable.put("eacute", Character.toString((char)233));
    htmlTable.put("ecirc", Character.toString((char)234));
    htmlTable.put("egrave", Character.toString((char)232));
    htmlTable.put("eth", Character.toString((char)240));
    htmlTable.put("euml", Character.toString((char)235));
    htmlTable.put("frac12", Character.toString((char)189));
    htmlTable.put("frac14", Character.toString((char)188));
    htmlTable.put("frac34", Character.toString((char)190));
    htmlTable.put("iacute", Character.toString((char)237));
    htmlTable.put("icirc", Character.toString((char)238));
    htmlTable.put("iexcl", Character.toString((char)161));
    htmlTable.put("igrave", Character.toString((char)236));
    htmlTable.put("iquest", Character.toString((char)191));
    htmlTable.put("iuml", Character.toString((char)239));
    htmlTable.put("laquo", Character.toString((char)171));
    htmlTable.put("macr", Character.toString((char)175));
    htmlTable.put("micro", Character.toString((char)181));
    htmlTable.put("middot", Character.toString((char)183));
    htmlTable.put("nbsp", Character.toString((char)160));
    htmlTable.put("not", Character.toString((char)172));
    htmlTable.put("ntilde", Character.toString((char)241));
    htmlTable.put("oacute", Character.toString((char)243));
    htmlTable.put("ocirc", Character.toString((char)244));
    htmlTable.put("ograve", Character.toString((char)242));
    htmlTable.put("ordf", Character.toString((char)170));
    htmlTable.put("ordm", Character.toString((char)186));
    htmlTable.put("oslash", Character.toString((char)248));
    htmlTable.put("otilde", Character.toString((char)245));
    htmlTable.put("ouml", Character.toString((char)246));
    htmlTable.put("para", Character.toString((char)182));
    htmlTable.put("plusmn", Character.toString((char)177));
    htmlTable.put("pound", Character.toString((char)163));
    htmlTable.put("raquo", Character.toString((char)187));
    htmlTable.put("reg", Character.toString((char)174));
    htmlTable.put("sect", Character.toString((char)167));
    htmlTable.put("shy", Character.toString((char)173));
    htmlTable.put("sup1", Character.toString((char)185));
    htmlTable.put("sup2", Character.toString((char)178));
    htmlTable.put("sup3", Character.toString((char)179));
    htmlTable.put("szlig", Character.toString((char)223));
    htmlTable.put("thorn", Character.toString((char)254));
    htmlTable.put("times", Character.toString((char)215));
    htmlTable.put("uacute", Character.toString((char)250));
    htmlTable.put("ucirc", Character.toString((char)251));
    htmlTable.put("ugrave", Character.toString((char)249));
    htmlTable.put("uml", Character.toString((char)168));
    htmlTable.put("uuml", Character.toString((char)252));
    htmlTable.put("yacute", Character.toString((char)253));
    htmlTable.put("yen", Character.toString((char)165));
    htmlTable.put("yuml", Character.toString((char)255));
  }
  
  /**
   * Encodes the string as HTML.  It will convert all non-ASCII and any HTML
   * control characters.
   *
   * @param html The HTML string to encode.
   * @return The encoded string.
   */
  public static String encodeStatic(String html) throws TextCodecException {
    return encodeStatic(html, false);
  }
  
  /**
   * Encodes the string as HTML.  It will bypass any existing HTML tags if the
   * <CODE>mixed</CODE> parameter is set to true.  It will convert all non-ASCII
   * and any HTML control characters.  
   *
   * @param html The HTML string to encode.
   * @param mixed True will bypass any existing HTML tags.
   * @return The encoded string.
   * @throws TextCodecException If the string contains mismatched HTML tags.
   */
  public static String encodeStatic(String html, boolean mixed) throws TextCodecException {
    return encodeStatic(html, mixed, false);
  }
  
  /**
   * Encodes the string as HTML.  It will bypass any existing HTML tags if the
   * <CODE>mixed</CODE> parameter is set to true.  It will convert all non-ASCII
   * and any HTML control characters.  The <CODE>lineBreakAsNL</CODE> parameter
   * is used to specify whether the line breaks should be converted to a <BR>
   * or if they should remain a new line character intact.
   *
   * @param html          The HTML string to encode.
   * @param mixed         True will bypass any existing HTML tags.
   * @param lineBreakAsNL True will convert line breaks to a new line character. 
   * @return The encoded string.
   * @throws TextCodecException If the string contains mismatched HTML tags.
   */
  public static String encodeStatic(String html, boolean mixed, boolean lineBreakAsNL) throws TextCodecException {
    int len = 0;
    char c = 0;
    int next = 0;
    int bytesUsed = 0;
    boolean inTag = false;
    boolean lastTag = false;
    
    /* If the html is null, return it without going any further. */
    if(html == null) {
      return null;
    }
    
    /* Get the length of the string. */
    len = html.length();
    
    // Count the characters that need encoding. 
    for(int x = 0; x < len; x++) {
    
      c = html.charAt(x);
      
      /* If we are doing mixed encoding, we are capable of skipping HTML tags. */
      if(mixed) {
        
        next = 0;
        
        // Check to see if this is the last character in the string. 
        if((x + 1) >= len) {
          
          next = '\0';
        }
        else {
          
          next = html.charAt(x + 1);
        }
        
        lastTag = false;
        
        /* First it must be an opened tag. */
        if(_opensTag(c, next)) {
          
          inTag = true;
        }
        
        /* 
         * Close the tag unless the next character is another tag end
         * character.
         */
        else if((inTag) && (c == '>') && (next != '>')) {
          
          inTag = false;
          lastTag = true;
        }
      }
      
      /*
       * Count the character if it needs encoding outside of a tag.
       */
      if(!mixed || !inTag) {
        
        if(!lastTag && _needsEncoding(c)) {
          
          bytesUsed++;
        }
      }
    }
    
    /*
     * This happens when we have mismatched tags. We just can't allow this to
     * happen.
     */
    if(inTag) {
      
      throw new TextCodecException("The mixed HTML content contains mismatched tags.");
    }
    
    // Create a new StringBuffer with the appropriate size. 
    StringBuffer encoded = new StringBuffer(html.length() - bytesUsed + (bytesUsed * 4));
    lastTag = false;
    inTag = false;
    
    // It is time to actually encode it. 
    for(int x = 0; x < len; x++) {
    
      c = html.charAt(x);
      
      /* If we are doing mixed encoding, we are capable of skipping HTML tags. */
      if(mixed) {
        
        lastTag = false;
        next = ((x + 1) >= len) ? '\0' : html.charAt(x + 1);
        
        // A tag is decided here as in the counting pass above.
        if(_opensTag(c, next)) {
          
          inTag = true;
        }
        else if((inTag) && (c == '>') && (next != '>')) {
          
          inTag = false;
          lastTag = true;
        }
      }
      
      /* 
       * Need to encode the character.  If we are in a tag, then we can skip this.
       * We can also bypass this if we are at the end of the tag and just finished
       * it.
       */      
      if((mixed) && (inTag)) {
        
        encoded.append(c);
      }
      else if(lastTag) {
        
        encoded.append(c);
      }
      else if(_needsEncoding(c)) {
        
        encoded.append("&#" + StringHelper.leftPad(Integer.toString(c), "0", 3) + ";");        
      }
      else {
        
        encoded.append(c);
      }
    }
    
    if(lineBreakAsNL) {
      
      String fixEncoded = encoded.toString().replaceAll("&#013;&#010;", "&#INTBR;");
      fixEncoded = fixEncoded.replaceAll("&#013;", "&#INTBR;");
      fixEncoded = fixEncoded.replaceAll("&#010;", "&#INTBR;");
      fixEncoded = fixEncoded.replaceAll("&#INTBR;&#INTBR;", "\n\n");
      fixEncoded = fixEncoded.replaceAll("&#INTBR;", "\n");

      return(fixEncoded);
    }
    else {
      
      String fixEncoded = encoded.toString().replaceAll("&#013;&#010;", "&#INTBR;");
      fixEncoded = fixEncoded.replaceAll("&#013;", "&#INTBR;");
      fixEncoded = fixEncoded.replaceAll("&#010;", "&#INTBR;");
      fixEncoded = fixEncoded.replaceAll("&#INTBR;&#INTBR;", "<P>");
      fixEncoded = fixEncoded.replaceAll("&#INTBR;", "<BR>");

    	return(fixEncoded);
    }
  }
  
  /**
   * Decode the string from HTML format.  It will decode any named or numeric
   * entities and leave any unknown entities intact. 
   *
   * @param html the string to decode.
   * @return the decoded string.
   */
  public static String decodeStatic(String html) {
    
    int start = 0;
    Matcher matcher = null;
    int number = 0;
    String entity = null;
    StringBuffer decode = null;
    
    /* Check for it being null. */
    if(html == null) {
      
      return null;
    }
    
    /* Time to start finding the different values. */
    decode = new StringBuffer(html.length());
    matcher = entityPattern.matcher(html);
    start = 0;
    
    while(matcher.find()) {
      
      entity = matcher.group(1);
      
      /* Bypass if empty. */
      if(entity == null) {
        
        decode.append(html.substring(start, matcher.end()));
        start = matcher.end();
        continue;
      }
      
      /* Clean the entity before looking it up. */
      entity = entity.trim().toLowerCase();
      
      /* See if we can find it in the entity table. */
      if(htmlTable.get(entity) != null) {
        
        decode.append(html.substring(start, matcher.start()));
        decode.append(htmlTable.get(entity));
        start = matcher.end();        
        continue;
      }
      
      number = IntHelper.getInt(entity, -1);
      
      /* Check for a valid number; one above 0xFFFF takes two chars. */
      if(Character.isValidCodePoint(number)) {
        
        decode.append(html.substring(start, matcher.start()));
        decode.appendCodePoint(number);
        start = matcher.end();        
        continue;
      }

      /* 
       * We couldn't find the entity in the table or decode it as a number.
       * So, just append the original string. 
       */
      decode.append(html.substring(start, matcher.end()));
      start = matcher.end();
    }
    
    /* Just copy the rest of the characters over. */
    decode.append(html.substring(start));
    
    return decode.toString();
  }
  
  /**
   * Checks whether the character opens a tag.  It must be followed by a space,
   * a slash or alphabet character.  After that, it could be anything.  This is
   * so we can capture junk code like < < > >.
   *
   * @param c the character to check.
   * @param next the character after it, or '\0' at the end.
   * @return true if a tag starts here.
   */
  private static boolean _opensTag(char c, int next) {
    
    return (c == '<') && (next != '<') && (Character.isWhitespace((char)next) || Character.isLetter((char)next) || (next == '/'));
  }
  
  /**
   * Checks to see if we can use the specified character or if we need to 
   * encode it. 
   *
   * @param c the character to check.
   * @return true if it needs to be encoded.
   */
  private static boolean _needsEncoding(char c) {
    
    int i = c;
    
    if((i < 32) || (i == 34) || (i == 38) || (i == 39) || (i == 44) || (i == 60) || (i == 62) || (i > 122)) {
      
      return true;
    }
    
    return false;
  }
  
  /**
   * Encode the string in HTML format.
   *
   * @param string the string to encode.
   * @return the encoded string.
   */
  @Override
  public String encode(String string) throws TextCodecException {
    
    return(encodeStatic(string));
  }
  
  /**
   * Encode the string in HTML format.  If <CODE>mixed</CODE> is set to true,
   * it will bypass existing HTML tags.
   *
   * @param string the string to encode.
   * @param mixed <CODE>true</CODE> will bypass existing HTML tags.
   * @return the encoded string.
   * @throws TextCodecException If the string contains mismatched HTML tags.
   */
  public String encode(String string, boolean mixed) throws TextCodecException {
    
    return(encodeStatic(string, mixed));
  }
  
  /**
   * Decode the string from HTML format.
   *
   * @param string the string to decode.
   * @return the decoded string.
   */
  @Override
  public String decode(String string) {
    
    return(decodeStatic(string));
  }
}
