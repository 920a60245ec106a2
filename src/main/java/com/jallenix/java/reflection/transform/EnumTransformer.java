/*
 * Maps text to a constant of one enum type, ignoring case, surrounding spaces and hyphens, and
 * keeps one transformer per enum class in a shared cache.
 */
package com.jallenix.java.reflection.transform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnumTransformer implements Transformer<Enum<?>>
{
    static volatile Map<Class,EnumTransformer> transformers = new ConcurrentHashMap<Class,EnumTransformer>();
    private static final Object lock = new Object();
    
    @SuppressWarnings({ "unchecked" })
    static EnumTransformer getInstance( Class type )
    {
        // The key is checked again under the lock because another thread may have stored it in
        // between, so each type gets one instance.
        if( !transformers.containsKey( type ) ) 
        {
            synchronized( lock )
            {
                if( !transformers.containsKey( type ) )
                {
                    transformers.put( type, new EnumTransformer( type ) );
                }
            }
        }
        return transformers.get( type );
    }
    
    private Map<String,Enum> caseInsensitiveLookup = new HashMap<String,Enum>();
    private Class enumType = null;

    public EnumTransformer( Class enumType )
    {
        this.enumType = enumType;
        for( Enum constant : (Enum[])enumType.getEnumConstants() )
        {
            // Keys are lowercased constant names, built once per enum class.
            caseInsensitiveLookup.put( constant.name().toLowerCase(), constant );
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enum transform(Object object)
    {
        // An unknown name gives null rather than an exception; for example " Red-" normalizes to
        // "red" and matches RED.
        return caseInsensitiveLookup.get( normalize( String.valueOf(object) ) );
    }
    
    private static String normalize( String enumName )
    {
        return enumName.trim().toLowerCase().replace("-", "");
    }
}
