package com.jallenix.java.helper;

import java.util.regex.Pattern;

/**
 * Supporting methods for Object classes.
 */
public class ObjectHelper
{
	
	/**
	 * Compare two objects and check if either object is NULL.
	 * 
	 * @param objA
	 * The first object.
	 * 
	 * @param objB
	 * The second object.
	 * 
	 * @return
	 * -1 if the first object is not null and the second is null.
	 * 1 if the first object is null and the second is not null.
	 * 0 if both objects are null or both are not null.
	 */
	public static int compareNull(Object objA, Object objB)
	{
		// Null sorts after non-null. Two non-null objects give 0 whatever their values, so callers
		// must still compare those themselves.
		if(objA == null && objB == null)
		{
			return 0;
		}
		else if(objA == null && objB != null)
		{
			return 1;
		}
		else if(objA != null && objB == null)
		{
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Compare two objects and check if the class of the first object is equal to the second object.
	 * 
	 * @param objA
	 * An object to compare to.
	 * 
	 * @param objB
	 * An object to check.
	 * 
	 * @return
	 * -1 if the first object is not null and the second is null.
	 * 1 if the first object is null and the second is not null.
	 * Positive value when the first object's class is greater than the second object's class.
	 * Negative value when the first object's class is less than the second.	
	 * Zero value when the first object's class is equivalent to the second.	
	 */
	public static int compareClass(Object objA, Object objB)
	{
		int compare;
		
		// Null and class differences.
		if((compare = ObjectHelper.compareNull(objA, objB)) != 0)
		{
			return compare;
		}
		else if(objA == null)
		{
			// Both are null.
			return 0;
		}
		
		// Class of objects.
		if(objA.getClass().equals(objB.getClass()))
		{
			// The same class gives 0 even if the values differ. Different classes are ordered by
			// fully qualified class name.
			return 0;
		}
		
		// Compare class names.
		return StringHelper.compareStatic(objA.getClass().getName(), objB.getClass().getName());
	}
	
	/**
	 * Check if two objects are equivalent.
	 * 
	 * @param objA
	 * An object to compare to.
	 * 
	 * @param objB
	 * An object to check.
	 * 
	 * @return
	 * True if the objects are both NULL, the classes of the objects are the same and the object are equivalent; otherwise false.
	 */
	public static boolean equals(Object objA, Object objB)
	{
		int compare;
		
		// Check object class.
		if((compare = ObjectHelper.compareClass(objA, objB)) != 0)
		{
			// Objects of different classes are never equal here, even when objA.equals(objB) would
			// say otherwise, for example a subclass instance against its parent.
			return false;
		}
		else if(objA == null)
		{
			return true;
		}
		
		// Check object values.
		return objA.equals(objB);
	}
	
	/**
	 * Convert a specified object to the desired class type.
	 * 
	 * @param tClass
	 * The desired class type.
	 * 
	 * @param obj
	 * The object to convert.
	 * 
	 * @return
	 * The converted object or NULL if the object was null.
	 * 
	 * @exception ClassCastException
	 */
	public static <T> T convert(Class<T> tClass, Object obj)
	{
		// Null is returned for any tClass. A null tClass with a non-null obj throws
		// NullPointerException.
		if(obj == null)
		{
			return null;
		}
		else if(!tClass.isInstance(obj))
		{
			// Checked up front so the exception names both the actual and the expected class.
			throw new ClassCastException("The object '" + obj.getClass().getName() + "' must be a '" + tClass.getName() + "' type.");
		}
		
		return tClass.cast(obj);
	}
	
	/**
	 * Get an object's hash code.
	 * 
	 * @param obj
	 * The object.
	 * 
	 * @return
	 * The hash code or NULL.
	 */
	public static String hashCode(Object obj)
	{
		if(obj == null)
		{
			return null;
		}
		
		// Lower case so ids built from it have a single form.
		return IntHelper.toHex(obj.hashCode()).toLowerCase();
	}
	
	/**
	 * Get an object's ID.
	 * 
	 * @param obj
	 * The object.
	 * 
	 * @return
	 * The object ID or NULL.
	 */
	public static String getObjectId(Object obj)
	{
		if(obj == null)
		{
			return null;
		}
		
		// The form is the full class name, "@", then the hash code hex.
		return obj.getClass().getName() + "@" + ObjectHelper.hashCode(obj);
	}
	
	/**
	 * Get the short name of an object's class.
	 * 
	 * @param obj
	 * The object.
	 * 
	 * @return
	 * The short name of the class or null.
	 */
	public static String getShortClassName(Object obj)
	{
		if(obj == null)
		{
			return null;
		}
		
		return ObjectHelper.getShortClassName(obj.getClass());
	}
	
	/**
	 * Get the short name of an class.
	 * 
	 * @param classObj
	 * The class.
	 * 
	 * @return
	 * The short name of the class or null.
	 */
	public static String getShortClassName(Class<?> classObj)
	{
		if(classObj == null)
		{
			return null;
		}
		
		String name;
		int index;
		
		name = classObj.getName();
		
		// Both steps require index > 0, so a leading '.' or '$' is kept. For example,
		// "a.b.Outer$Inner" becomes "Outer$Inner" and then "Inner".
		if((index = name.lastIndexOf('.')) > 0 && (index + 1) < name.length())
		{
			name = name.substring(index + 1);
		}
		
		if((index = name.lastIndexOf('$')) > 0 && (index + 1) < name.length())
		{
			name = name.substring(index + 1);
		}
		
		return name;
	}
	
	/**
	 * Attempts to produce a thread name based on the object type and hash code.
	 * 
	 * @param obj
	 * The object.
	 * 
	 * @return
	 * A thread name.
	 */
	public static String getThreadName(Object obj)
	{
		// A null object yields "null[null]" through string concatenation.
		return ObjectHelper.getShortClassName(obj) + "[" + ObjectHelper.hashCode(obj) + "]";
	}
	
	/**
	 * Check if the string represents a Java class name.
	 * 
	 * @param className
	 * The string to validate.
	 * 
	 * @return
	 * True if the string is class name, otherwise false.
	 */
	public static boolean isClassName(String className)
	{
		// Null.
		if(className == null)
		{
			return false;
		}
		
		// Length.
		int origLen = className.length();
		
		// An empty string is rejected.
		if(origLen < 1)
		{
			return false;
		}
		
		// Trim.
		className = className.trim();
		
		// Leading or trailing whitespace rejects the name rather than being trimmed away.
		if(className.length() != origLen)
		{
			return false;
		}
		
		// Special characters.
		if(className.charAt(0) == '.')
		{
			return false;
		}
		
		if(className.charAt(origLen - 1) == '.')
		{
			return false;
		}
		
		if(className.charAt(0) == '$')
		{
			return false;
		}
		
		if(className.charAt(origLen - 1) == '$')
		{
			return false;
		}
		
		// Pattern.
		if(!ObjectHelper.classPattern.matcher(className).matches())
		{
			// \w is ASCII-only by default, so letters, digits, underscore, '.' and '$' pass and
			// non-ASCII identifiers fail. The pattern is compiled once in a static field.
			return false;
		}
		
		// Invalid patterns.
		if(className.indexOf("..") > 0)
		{
			// A check of > 0 is enough because position 0 already cannot hold '.' or '$'.
			return false;
		}
		
		if(className.indexOf(".$") > 0)
		{
			return false;
		}
		
		if(className.indexOf("$.") > 0)
		{
			return false;
		}
		
		if(className.indexOf("$$") > 0)
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Pattern to match valid class names.
	 */
	private static final String CLASS_NAME_REGEX = "^[\\w\\.\\$]+$";
	
	/**
	 * Compiled pattern.
	 */
	private static Pattern classPattern = Pattern.compile(ObjectHelper.CLASS_NAME_REGEX);
}
