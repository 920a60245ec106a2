package com.jallenix.java.text;

public interface TextCodec {
  
  ///CLOVER:OFF
  
  /**
   * Encode the specified string.
   * 
   * @param string the string to encode.
   * @return the encoded string.
   * @throws TextCodecException for any errors when processing.
   */
  public String encode(String string) throws TextCodecException;
  
  /**
   * Decode the specified string.
   * 
   * @param string the string to decode.
   * @return the decoded string.
   * @throws TextCodecException for any errors when processing.
   */
  public String decode(String string) throws TextCodecException;
  
  ///CLOVER:ON
}
