/*
 * Picks a Transformer for a target type. A fixed table covers Integer, Long, Boolean and Double
 * with their primitives, plus String and BigInteger, and any enum gets a cached EnumTransformer.
 * Any other type yields null.
 */
package com.jallenix.java.reflection.transform;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class TransformerFactory
{
    private static final TransformerFactory instance = new TransformerFactory();
    /**
     * Filled once in the static block and afterwards only read by find.
     */
    private static final Map<Class<?>, Transformer<?>> mapping = new HashMap<Class<?>, Transformer<?>>();
    static
    {
        mapping.put( Integer.class, IntTransformer.instance );
        // Primitive TYPE keys are needed because a setter taking int reports int.class, not
        // Integer.class.
        mapping.put( Integer.TYPE, IntTransformer.instance );
        mapping.put( Long.class, LongTransformer.instance );
        mapping.put( Long.TYPE, LongTransformer.instance );
        mapping.put( Boolean.class, BooleanTransformer.instance );
        mapping.put( Boolean.TYPE, BooleanTransformer.instance );
        mapping.put( String.class, StringTransformer.instance );
        mapping.put( BigInteger.class, BigIntegerTransformer.instance );
        mapping.put( Double.class, DoubleTransformer.instance );
        mapping.put( Double.TYPE, DoubleTransformer.instance );
    }
    
    private TransformerFactory() { }
    
    public static TransformerFactory getInstance()
    {
        return instance;
    }
    
    public Transformer<?> find( Class<?> parameterType )
    {
        Transformer<?> result = null;
        if( mapping.containsKey(parameterType) )
        {
            result = mapping.get(parameterType);
        }
        // Enums are not in the table, so they fall through to a per-class transformer built on
        // first use.
        if( result == null && parameterType.isEnum() )
        {
            result = EnumTransformer.getInstance(parameterType);
        }
        return result;
    }
    
}
