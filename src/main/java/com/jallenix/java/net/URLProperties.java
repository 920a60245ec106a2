package com.jallenix.java.net;

import com.jallenix.java.text.URLCodec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A table of URL-encoded key/value pairs, where each key may hold several values.
 */
public class URLProperties extends Hashtable<String,URLData>
{
    private static final long serialVersionUID = 1632954732463147519L;
    private URLCodec urlCodec = new URLCodec();
   
    /**
     * Appends rather than replaces, so a repeated key keeps all of its values in order.
     */
    public void put( String key, String value )
    {
        URLData urlData = this.get(key);
        if( urlData == null )
        {
            urlData = new URLData();
            put( key, urlData );
        }
        
        urlData.add( value );
    }
    
    /**
     * Takes an encoded URL and decodes it.
     * 
     * @param   encoded  The encoded set of Key/Value pairs.  Optional Dictionary Set.
     * @throws URLPropertiesException 
     * @throws NullPointerException
     */
	public void decode( String encoded ) throws URLPropertiesException
	{
		if( encoded == null )
		{
			throw new NullPointerException( "The encoded string must be defined." );
		}
		encoded = encoded.trim();
		
		// Pairs are split before decoding, so an encoded "%26" or "%3D" inside a key or value is
		// not treated as a separator.
		String[] params = encoded.split("&");
		if( params == null )
		{
			throw new URLPropertiesException( "No values were defined in the data." );
		}

		for( int i = 0; i < params.length; i++ )
		{
			if( params[i] == null )
			{
				throw new URLPropertiesException( "A null data pair was encountered." );
			}
			// An empty query, or doubled "&&", holds no pair.
			if( params[i].isEmpty() )
			{
				continue;
			}
			
			// A missing value becomes "": "a=" and "a" both split to ["a"], because split drops
			// trailing empty strings. "=b" gives an empty key, and "a=b=c" has three parts and is
			// rejected.
			String[] parts = params[i].split("=");
			if( parts.length == 1 )
			{
				parts = new String[] { parts[0], "" };
			}
			else if( parts.length < 1 || parts.length > 2 )
			{
				throw new URLPropertiesException( "A data parameter has an incorrect number of elements." );
			}
			parts[0] = urlCodec.decode( parts[0] );
			parts[1] = urlCodec.decode( parts[1] );

			URLData data = get( parts[0] );
			if( data == null )
			{
				data = new URLData();
				put( parts[0], data );
			}
			
			// Duplicate keys accumulate, so "a=1&a=2" yields one entry holding two values.
			data.add( parts[1] );
		}
	}

	/**
	 * Encodes the keys and values of the dictionary.
	 * 
	 * @return the encoded key/value pairs joined by "&"
	 */
	public String encode()
	{
		// Each value is written as its own key=value pair joined by "&". A null value is written
		// as "key=". Key order follows Hashtable enumeration, not insertion order.
		StringBuffer encoded = new StringBuffer();
		boolean append = false;

		Enumeration<String> keyList = keys();
		if( keyList == null ) return null;
		
		while( keyList.hasMoreElements() )
		{
			String key = keyList.nextElement();
			if( key == null ) continue;
			
			URLData obj = get( key );
			key = urlCodec.encode( key );
			
			if( obj == null )
			{
				if( append ) encoded.append( "&" );
				encoded.append( key + "=" );
				append = true;
				continue;
			}
			
			Iterator<String> valueList = obj.iterator();
			while( valueList.hasNext() )
			{
				String val = valueList.next();
				if( append ) encoded.append( "&" );
				encoded.append( key + "=" );
				append = true;
				if( val == null ) continue;
				
				encoded.append( urlCodec.encode( val ) );
			}
		}
		return encoded.toString();
	}

}
