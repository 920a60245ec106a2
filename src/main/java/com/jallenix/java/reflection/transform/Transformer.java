/*
 * Converts an arbitrary value into an instance of type E.
 */
package com.jallenix.java.reflection.transform;

public interface Transformer<E>
{
    public E transform( Object object );
}
