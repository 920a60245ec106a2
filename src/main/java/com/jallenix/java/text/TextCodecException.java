package com.jallenix.java.text;

import java.io.Serializable;

public class TextCodecException extends Exception implements Serializable {

  /**
   * Unique identifier for the Class.
   */
  private static final long serialVersionUID = 3076901612876517331L;

  /**
   * A codec exception with no message.
   */
  public TextCodecException() {

    super();
  }

  /**
   * A codec exception with a message.
   * 
   * @param message The message for the Exception
   */
  public TextCodecException(String message) {

    super(message);

  }

  /**
   * A codec exception with a root cause.
   * 
   * @param rootCause The cause of the Exception
   */
  public TextCodecException(Throwable rootCause) {

    super(rootCause);
  }
}
