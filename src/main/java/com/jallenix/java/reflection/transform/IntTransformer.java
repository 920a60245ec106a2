/*
 * Converts an object to an Integer by parsing its string form.
 */
package com.jallenix.java.reflection.transform;

public class IntTransformer implements Transformer<Integer>
{
    static IntTransformer instance = new IntTransformer();
    
    @Override
    public Integer transform(Object object)
    {
        String text;
        // Boolean true becomes 1 and false becomes 0, since parseInt would reject "true".
        if( object instanceof Boolean )
        {
            text = ((Boolean)object) ? "1" : "0";
        }
        else
        {
            text = String.valueOf(object);
        }
        return Integer.parseInt(text);
    }
}
