/*
 * Converts an object's string form to a Boolean, with "1" also taken as true.
 */
package com.jallenix.java.reflection.transform;

public class BooleanTransformer implements Transformer<Boolean>
{
    static BooleanTransformer instance = new BooleanTransformer();

    @Override
    public Boolean transform(Object object)
    {
        Boolean result = false;
        String text = String.valueOf(object);
        // Apart from "1", Boolean.parseBoolean accepts only "true" in any case, so null (as
        // "null") or any other text gives false.
        if( "1".equals(text) )
        {
            result = true;
        }
        else
        {
            result = Boolean.parseBoolean(text);
        }
        return result;
    }
}
