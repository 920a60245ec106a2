package com.jallenix.java.reflection;

import com.jallenix.java.reflection.transform.Transformer;
import com.jallenix.java.reflection.transform.TransformerFactory;

import java.lang.reflect.Method;

/**
 * Helper utilities to make reflection easier.
 */
public class Pojo
{
    /**
     * Returns the first public method, inherited ones included, whose name matches. The parameter
     * list is ignored. Returns null when nothing matches.
     */
    public static Method findSetter(Class<?> type, String propertyName) 
    {
        // hyphens are dropped, so "e-mail" becomes "email"
        String setterName = propertyName.replace("-", "");
        // A setter name, "set" and a capital, is looked up as is. Otherwise "name" becomes
        // "setName" and "settings" becomes "setSettings".
        if (!setterName.matches("set\\p{Lu}.*"))
            setterName = getSetterName(setterName);

        Method found = null;
        
        for( Method method : type.getMethods() )
        {
            if( method.getName().equals(setterName))
            {
                found = method;
                break;
            }
        }
        
        return found;
    }
    
    public static String getSetterName( String propertyName )
    {
        // An empty property name throws StringIndexOutOfBoundsException here.
        String firstLetter = propertyName.substring(0,1).toUpperCase();
        String remainder = propertyName.substring(1);
        
        propertyName = new StringBuilder().append(firstLetter).append(remainder).toString();
        return new StringBuilder().append("set").append(propertyName).toString();
    }
    
    public static void set( Object self, Method method, Object value ) throws Exception
    {
        // Only the first parameter is considered. A method with no parameters throws
        // ArrayIndexOutOfBoundsException.
        Class<?> parameterType = method.getParameterTypes()[0];
        
        Object updatedValue = value;
        
        // Null values cannot be transformed. They are always null.
        if( value != null && !parameterType.equals(value.getClass()) )
        {
            Transformer<?> transformer = TransformerFactory.getInstance().find(parameterType);
            if( transformer != null ) updatedValue = transformer.transform(value);
        }
        
        method.invoke(self,updatedValue);
    }

    public static void set( Object self, String propertyName, Object value ) throws Exception
    {
        // When no setter matches, method is null and the call below fails with
        // NullPointerException.
        Method method = Pojo.findSetter( self.getClass(), propertyName );
        set( self, method, value );
    }
}
