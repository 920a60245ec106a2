package com.jallenix.java.net;

import java.io.Serializable;

/**
 * The basic exception used by the URLProperties class to signal the user that
 * something went wrong.
 */
public class URLPropertiesException extends Exception implements Serializable
{
    private static final long serialVersionUID = -51898014597508698L;

    /**
     * Checked, so callers of decode must handle malformed pairs. The Throwable form keeps an
     * underlying cause.
     */
    public URLPropertiesException() {}
    public URLPropertiesException( String msg )  {  super( msg );  }
    public URLPropertiesException( Throwable t  )  { super( t ); }

}
