/*
 * Parses an object's string form as a long; invalid text throws NumberFormatException.
 */
package com.jallenix.java.reflection.transform;

public class LongTransformer implements Transformer<Long>
{
    static LongTransformer instance = new LongTransformer();

    @Override
    public Long transform(Object object)
    {
        return Long.parseLong(String.valueOf(object));
    }
}
