/*
 * Converts an object's string form to a BigInteger through Long.parseLong, so values beyond long
 * range throw NumberFormatException.
 */
package com.jallenix.java.reflection.transform;

import java.math.BigInteger;

public class BigIntegerTransformer implements Transformer<BigInteger>
{
    static BigIntegerTransformer instance = new BigIntegerTransformer();

    @Override
    public BigInteger transform(Object object)
    {
        return BigInteger.valueOf(Long.parseLong(String.valueOf(object)));
    }
}
