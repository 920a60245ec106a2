/*
 * Returns any object's string form; a null becomes the text "null".
 */
package com.jallenix.java.reflection.transform;

public class StringTransformer implements Transformer<String>
{
    static StringTransformer instance = new StringTransformer();
    
    @Override
    public String transform(Object object)
    {
        return String.valueOf(object);
    }
}
