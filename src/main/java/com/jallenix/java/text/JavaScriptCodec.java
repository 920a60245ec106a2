package com.jallenix.java.text;

/**
 * Escapes text as a single-quoted JavaScript string literal. 
 */
public class JavaScriptCodec implements TextCodec {

  // Keywords
  public static final String JS_ARRAY_START = "[";
  public static final String JS_ARRAY_END = "]";
  public static final String JS_ARRAY_SEP = ",";
  public static final String JS_HASH_START = "{";
  public static final String JS_HASH_END = "}";
  public static final String JS_HASH_SEP = ":";
  public static final String JS_START = "[{";
  public static final String JS_END = "}]";
  public static final String JS_FINAL = ";";
  
  // Used to escape character values. 
  private static final char DOUBLE_QUOTE = '"';
  private static final char SINGLE_QUOTE = '\'';
  private static final char BACK_SLASH = '\\';
  private static final char LEFT_BRACKET = '[';
  private static final char RIGHT_BRACKET = ']';
  private static final char FORWARD_SLASH = '/';
  private static final char LESS_THAN = '<';
  private static final char GREATER_THAN = '>';
  private static final char NEW_LINE = 10;
  private static final char CARRIAGE_RETURN = 13;
  
  // Null char
  public static final int NUL_CHAR = 0;
  
  // ASCII Table upper limit
  public static final int ASCII_MAX = 127;
  
  // Length of a unicode.
  public static final int ESCAPED_UNICODE_SIZE = 6; // (\ U + 4 digit hex value)
  
  // Maximum hexadecimal length that we care about.
  public static final int MAX_HEX_LEN = 4;
  
  /**
   * Encode the text for use in JavaScript.  Please note, the text is enclosed
   * by single quotes.
   *
   * @param text The text to encode.
   * @return The encoded text.
   */
  public static String encodeStatic(String text) {
    
    int size = 0;
    
    char codePoints[] = null;
    char newChars[] = null;
    int x = 0;
    int y = 0;
    
    /* If it is null, just return out. */
    if(text == null) {
      
      return "''";
    }
    
    size = 0;
    
    /* Copy the code points in for processing. */
    codePoints = text.toCharArray();
    
    /* 
     * Count the size of the encoded output.
     */
    for(y = 0; y < codePoints.length; y++) {
      
      long codePoint = codePoints[y];
      
      if(codePoints[y] == SINGLE_QUOTE || codePoints[y] == BACK_SLASH || codePoints[y] == DOUBLE_QUOTE || codePoints[y] == NEW_LINE
          || codePoints[y] == LEFT_BRACKET || codePoints[y] == RIGHT_BRACKET || codePoints[y] == CARRIAGE_RETURN
          || codePoints[y] == FORWARD_SLASH) {
        
        size += 2;
      }
      else if(codePoint > ASCII_MAX || codePoints[y] == LESS_THAN || codePoints[y] == GREATER_THAN) {
        
        size += ESCAPED_UNICODE_SIZE;
      }
      else if(codePoint != NUL_CHAR) {
        
        size += 1; 
      }
    }
    
    newChars = new char[2 + size];

    x = 1;
    
    /* 
     * Escape each character into the new array.
     */
    for(y = 0; y < codePoints.length; y++) {
      
      long codePoint = codePoints[y];
      
      /* Escape quotes, slashes and brackets. */
      if(codePoints[y] == SINGLE_QUOTE || codePoints[y] == BACK_SLASH || codePoints[y] == DOUBLE_QUOTE || codePoints[y] == LEFT_BRACKET || codePoints[y] == RIGHT_BRACKET
          || codePoints[y] == FORWARD_SLASH) {
        
        newChars[x++] = BACK_SLASH;
        newChars[x++] = codePoints[y];
      }
      
      /* Convert and escape the line break. */
      else if(codePoints[y] == CARRIAGE_RETURN) {
        
        newChars[x++] = BACK_SLASH;
        newChars[x++] = 'r';
      }
      
      /* Convert and escape the line break. */
      else if(codePoints[y] == NEW_LINE) {
        
        newChars[x++] = BACK_SLASH;
        newChars[x++] = 'n';
      }
      
      /*
       * Catch any non-ASCII character or angle bracket and convert it to a
       * Java style Unicode escape
       */
      else {
      
        if(codePoint > ASCII_MAX || codePoints[y] == LESS_THAN || codePoints[y] == GREATER_THAN) {
          
          String codeString = Long.toHexString(codePoint);
          
          /* Encodes the character string with the Java Unicode format. */
          newChars[x++] = BACK_SLASH;
          newChars[x++] = 'u';
          
          for(int i = 0; i < MAX_HEX_LEN - codeString.length(); i++) {
            
            newChars[x++] = '0';
          }
          
          for(int i = 0; i < codeString.length(); i++) {
            
            newChars[x++] = codeString.charAt(i);
          }
        }
        
        /* Skip any nul characters in the stream. */
        else if(codePoint != NUL_CHAR){
          
          newChars[x++] = codePoints[y];
        }
      }
    }
    
    /* Add in the quotes and return the string. */
    newChars[0] = SINGLE_QUOTE;
    newChars[x] = SINGLE_QUOTE;
    
    return new String(newChars);
  }
  
  /**
   * Encode the text for use in JavaScript.  Please note, the text is enclosed
   * by single quotes.
   *
   * @param string The text to encode.
   * @return The encoded text.
   */
  @Override
  public String encode(String string) {
      
    return(encodeStatic(string));
  }

  /** 
   * The decoding of the JavaScript parameters is not yet implemented. 
   *
   * @param string the string to decode.
   * @return the decoded string.
   */
  @Override
  @Deprecated
  public String decode(String string) throws TextCodecException {
    
    throw new TextCodecException("The decoding of JavaScript is not yet supported.");
  }
}
