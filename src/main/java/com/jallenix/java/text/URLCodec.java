package com.jallenix.java.text;

import com.jallenix.java.helper.ByteHelper;
import com.jallenix.java.helper.IntHelper;

public class URLCodec implements TextCodec {

  public static final byte PERCENT = '%';
  public static final byte SPACE = ' ';
  public static final byte PLUS = '+';
  
  /**
   * Encode the string in URL encoding (not MIME).  The spaces will be converted
   * to '+' signs.
   * 
   * NOTE: This will lose any original URI syntax in the string.
   * 
   * @param url the string to encode.
   * @return the encoded string.
   */
  public static String encodeStatic(String url) {
    
    if(url == null) {
      return null;
    }
    
    return URLCodec.encodeStatic(url.getBytes());
  }
  
  /**
   * Encode the string in URL encoding (not MIME).  The spaces will be converted
   * to '+' signs.
   * 
   * @param urlB the byte array to encode.
   * @return the encoded string.
   */
  public static String encodeStatic(byte[] urlB) {
    
    int y = 0;
    int extra = 0;
    byte newUrlB[] = null;
    byte hexB[] = null;
    
    if(urlB == null) {
      return null;
    }
    
    for(int i = 0; i < urlB.length; i++) {
      
      if(URLCodec.needsEncoding(urlB[i])) {
        extra++;
      }
    }
    
    newUrlB = new byte[urlB.length - extra + (extra * 3)];
    
    for(int i = 0; i < urlB.length; i++) {
      
      if(URLCodec.needsEncoding(urlB[i])) {
        
        /* Add a plus for a space. */
        if(urlB[i] == SPACE) {
          
          newUrlB[y++] = PLUS;
        }
        
        /* Now encode with a % */
        else {
          
          hexB = ByteHelper.toHex(urlB[i]).getBytes();
          
          if(hexB.length == 1) {
            
            newUrlB[y++] = PERCENT;
            newUrlB[y++] = '0';
            newUrlB[y++] = hexB[0];
          }
          else {
            
            newUrlB[y++] = PERCENT;
            newUrlB[y++] = hexB[0];
            newUrlB[y++] = hexB[1];        
          } 
        }
      }
      else {
        
        newUrlB[y++] = urlB[i];
      }
    }
    
    return new String(newUrlB, 0, y);
  }
  
  /**
   * Decode the string encoding in URL (not MIME) format.  The '+' signs will be
   * converted to spaces.
   *
   * @param url the string to decode.
   * @return the decoded string.
   */
  public static String decodeStatic(String url) {
    
    if(url == null) {
      return null;
    }
    byte[] decode = URLCodec.decodeStatic(url.getBytes());
    
    if(decode == null) {
      return null;
    }
    return new String(decode);
  }
  
  /**
   * Decode the string encoding in URL (not MIME) format.  The '+' signs will be
   * converted to spaces.
   *
   * @param urlB the byte array to decode.
   * @return the decoded bytes.
   */
  public static byte[] decodeStatic(byte[] urlB) {
    
    byte newUrlB[] = null;
    int y = 0;
    byte trimmed[] = null;
    
    if(urlB == null) {
      return null;
    }    
    
    newUrlB = new byte[urlB.length];
    
    for(int i = 0; i < urlB.length; i++) {
      
      if(urlB[i] == PLUS) {
        
        newUrlB[y++] = SPACE;
      }
      else if(urlB[i] == PERCENT && i + 2 < urlB.length) {
        
        newUrlB[y++] = (byte)IntHelper.toInt(new String(urlB, i+1, 2));
        i = i + 2;
      }
      else {
        
        newUrlB[y++] = urlB[i];
      }
    }
    
    if(y == newUrlB.length) {
      return newUrlB;
    }
    
    trimmed = new byte[y];
    System.arraycopy(newUrlB, 0, trimmed, 0, y);
    
    
    return trimmed;
  }
  
  /**
   * Determine if the character needs to be encoded.
   *  
   * @param b the byte to check.
   * @return true for encoding needed.
   */
  private static boolean needsEncoding(byte b) {
    
    int i = b;  
    if(i >= 0x30 && i <= 0x39) {
      return false;
    }
    else if(i >= 0x41 && i <= 0x5A) { 
      return false;
    }
    else if(i >= 0x61 && i <= 0x7A) { 
      return false;
    }
    else {
      return true;
    }
  }
  
  /**
   * Encode the string in URL (not MIME) encoding.  This will convert spaces
   * to '+' signs.
   *
   * @param url the string to encode.
   * @return the encoded string.
   */
  @Override
  public String encode(String url) {
    return URLCodec.encodeStatic(url);
  }
  
  /**
   * Encode the byte array in URL (not MIME) encoding.  This will convert 
   * spaces to '+' signs.
   *
   * @param urlB the byte array to encode.
   * @return the encoded string.
   */
  public String encode(byte[] urlB) {
    return URLCodec.encodeStatic(urlB);
  }

  /**
   * Decode the string in URL (not MIME) format.  The '+' signs will be
   * converted to spaces.
   *
   * @param url the string to decode.
   * @return the decoded string.
   */
  @Override
  public String decode(String url){
    return URLCodec.decodeStatic(url);
  }
  
  /**
   * Decode the byte array in URL (not MIME) format.  The '+' signs will be
   * converted to spaces.
   *
   * @param urlB the byte array to decode.
   * @return the decoded bytes.
   */
  public byte[] decode(byte[] urlB){
    return URLCodec.decodeStatic(urlB);
  }
}
