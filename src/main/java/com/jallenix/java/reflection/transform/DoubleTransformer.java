/*
 * Parses an object's string form as a Double; non-numeric text throws NumberFormatException.
 */
package com.jallenix.java.reflection.transform;

public class DoubleTransformer implements Transformer<Double>
{
    static DoubleTransformer instance = new DoubleTransformer();

    @Override
    public Double transform(Object object)
    {
        return Double.valueOf( String.valueOf(object) );
    }

}
