package com.jallenix.java.helper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Supporting method for class reflection.
 */
public class ReflectionHelper
{
	
	/**
	 * The Class loader.
	 */
	private static ClassLoader classLoader = ReflectionHelper.class.getClassLoader();
	
	/**
	 * Get an array of the object classes.
	 * 
	 * @param objList
	 * The object array.
	 * 
	 * @return
	 * An array of class types.
	 */
	public static Class<?>[] getClassList(Object[] objList)
	{
		// Null entries leave a null slot. Runtime classes are used, so an int argument appears as
		// Integer.class. Because getMethod and getConstructor need exact parameter types, they
		// will not find members declared with primitive or supertype parameters from these types.
		if(objList == null)
		{
			return null;
		}
		
		Class<?>[] classList = new Class[objList.length];
		
		for(int i = 0; i < objList.length; i++)
		{
			if(objList[i] != null)
			{
				classList[i] = objList[i].getClass();
			}
		}
		
		return classList;
	}
	
	/**
	 * Get an array of classes.
	 * 
	 * @param classNameList
	 * An array of class names.
	 * 
	 * @return
	 * An array of classes with the same index as the class names.
	 * 
	 * @exception ClassNotFoundException 
	 */
	public static Class<?>[] getClassList(String[] classNameList)
	throws ClassNotFoundException
	{
		if(classNameList == null)
		{
			// Null input gives null, not an empty array.
			return null;
		}
		
		Class<?>[] classList = new Class[classNameList.length];
		
		for(int i = 0; i < classList.length; i++)
		{
			if(classNameList[i] != null)
			{
				// loadClass does not initialize the class, whereas _call uses Class.forName with
				// initialize set to true. Only names visible to this class's loader resolve.
				classList[i] = ReflectionHelper.classLoader.loadClass(classNameList[i]);
			}
		}
		
		return classList;
	}
	
	/**
	 * Create a new instance of a class with no parameters.
	 * 
	 * @param className
	 * The name of the class.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The returned object.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T create(
		String className,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// Null types and parameters select the public no-argument constructor.
		return ReflectionHelper.create(className, null, null, returnType);
	}
	
	/**
	 * Create a new instance of a class with the specified parameters.
	 * The class types are extracted from the parameter list.
	 * 
	 * @param className
	 * The name of the class.
	 * 
	 * @param parameters
	 * An array of parameters.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T create(
		String className,
		Object[] parameters,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// Parameter types are taken from the runtime classes of the arguments, so null arguments
		// or primitive parameters will not match.
		return ReflectionHelper._call(null, className, null, null, parameters, returnType);
	}
	
	/**
	 * Create a new instance of a class with the specified parameters.
	 * 
	 * @param className
	 * The name of the class.
	 * 
	 * @param parameterTypes
	 * The classes represented by the parameters.
	 * 
	 * @param parameters
	 * An array of parameters.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T create(
		String className,
		Class<?>[] parameterTypes,
		Object[] parameters,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		return ReflectionHelper._call(null, className, null, parameterTypes, parameters, returnType);
	}
	
	/**
	 * Call a static class method with no parameters.
	 * 
	 * @param className
	 * The name of the class.
	 * 
	 * @param methodName
	 * The name of the method.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference or null.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T call(
		String className,
		String methodName,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// Only static methods can be reached this way, because invoke receives a null instance.
		return ReflectionHelper._call(null, className, methodName, null, null, returnType);
	}
	
	/**
	 * Call a static class method with the specified parameters.
	 * The class types are extracted from the parameter list.
	 * 
	 * @param className
	 * The name of the class.
	 * 
	 * @param methodName
	 * The name of the method.
	 * 
	 * @param parameters
	 * An array of parameters.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference or NULL.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T call(
		String className,
		String methodName,
		Object[] parameters,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		return ReflectionHelper._call(null, className, methodName, null, parameters, returnType);
	}
	
	/**
	 * Call a static class method with the specified parameters.
	 * 
	 * @param className
	 * The name of the class.
	 * 
	 * @param methodName
	 * The name of the method.
	 * 
	 * @param parameterTypes
	 * The classes represented by the parameters.
	 * 
	 * @param parameters
	 * An array of parameters.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference or null.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T call(
		String className,
		String methodName,
		Class<?>[] parameterTypes,
		Object[] parameters,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		return ReflectionHelper._call(null, className, methodName, parameterTypes, parameters, returnType);
	}
	
	/**
	 * Call an object class method with no parameters.
	 * 
	 * @param instance
	 * An instance of the Object class.
	 * 
	 * @param methodName
	 * The name of the method.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference or null.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T call(
		Object instance,
		String methodName,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// The method is looked up on the instance's runtime class.
		return ReflectionHelper._call(instance, null, methodName, null, null, returnType);
	}
	
	/**
	 * Call an object class method with the specified parameters.
	 * The class types are extracted from the parameter list.
	 * 
	 * @param instance
	 * An instance of the Object reference.
	 * 
	 * @param methodName
	 * The name of the method.
	 * 
	 * @param parameters
	 * An array of parameters.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference or null.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T call(
		Object instance,
		String methodName,
		Object[] parameters,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		return ReflectionHelper._call(instance, null, methodName, null, parameters, returnType);
	}
	
	/**
	 * Call an object class method with the specified parameters.
	 * 
	 * @param instance
	 * An instance of the Object reference.
	 * 
	 * @param methodName
	 * The name of the method.
	 * 
	 * @param parameterTypes
	 * The classes represented by the parameters.
	 * 
	 * @param parameters
	 * An array of parameters.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference or null.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 */
	public static <T> T call(
		Object instance,
		String methodName,
		Class<?>[] parameterTypes,
		Object[] parameters,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		return ReflectionHelper._call(instance, null, methodName, parameterTypes, parameters, returnType);
	}
	
	/**
	 * Generic create and call method.
	 * 
	 * @param instance
	 * The object instance to call or null when a class name is given.
	 * 
	 * @param className
	 * The name of the class to process.
	 * 
	 * @param methodName
	 * The name of the method or null to create a new instance.
	 * 
	 * @param parameterTypes
	 * The classes represented by the parameters.
	 * 
	 * @param parameters
	 * An array of parameters.
	 * 
	 * @param returnType
	 * The expected return type of the object.
	 * 
	 * @return 
	 * The object reference or null.
	 * 
	 * @throws java.lang.ClassNotFoundException
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 * @throws java.lang.NullPointerException
	 */
	private static <T> T _call(
		Object instance,
		String className,
		String methodName,
		Class<?>[] parameterTypes,
		Object[] parameters,
		Class<T> returnType
	)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// Validate.
		if(className == null && instance == null)
		{
			// Exactly one of className and instance must be given.
			throw new NullPointerException("Either a class name or an object instance must be speficified.");
		}
		else if(className != null && instance != null)
		{
			// Giving both is reported as IllegalAccessException.
			throw new IllegalAccessException("Both a class name and object instance must not be specified.");
		}
		
		if(parameters != null)
		{
			if(parameterTypes == null)
			{
				parameterTypes = ReflectionHelper.getClassList(parameters);
				
				if(parameterTypes == null)
				{
					throw new InstantiationException("The parameter type and parameters arrays do not match.");
				}
			}
			
			// Explicit types must match the argument count. When parameters is null, the given
			// types are passed on unchecked.
			if(parameters.length != parameterTypes.length)
			{
				throw new InstantiationException("The parameter type and parameters arrays are not the same size.");
			}
		}
		
		Class<?> classObj;
		
		if(instance == null)
		{
			// initialize is true, so the class's static initializers run before the lookup.
			classObj = Class.forName(className, true, ReflectionHelper.classLoader);
		}
		else
		{
			// Get class and replace name with instance.
			classObj = instance.getClass();
			// className is replaced so that later messages name the instance's class.
			className = classObj.getName();
		}
		
		if(classObj == null)
		{
			throw new ClassNotFoundException("The class '" + className + "' was not found.");
		}
		
		// Create or Call.
		Object returnObj;
		
		// A null methodName means construct an instance. getConstructor and getMethod find only
		// public members, and getMethod also finds inherited public methods. Exceptions thrown by
		// the target arrive wrapped in InvocationTargetException.
		if(methodName == null)
		{
			// Get constructor.
			if(parameterTypes == null)
			{
				// Create object.
				returnObj = classObj.newInstance();
			}
			else
			{
				// Create object.
				Constructor<?> constructorObj = classObj.getConstructor(parameterTypes);
				
				// Validate.
				if(constructorObj == null)
				{
					throw new NoSuchMethodException("A constructor matching the specified parameter types was not found.");
				}
				
				returnObj = constructorObj.newInstance(parameters);
			}
		}
		else
		{
			// Get method.
			Method methodObj = classObj.getMethod(methodName, parameterTypes);
			
			// Validate.
			if(methodObj == null)
			{
				throw new NoSuchMethodException("The method '" + methodName + "' with the specified parameter types was not be found.");
			}
			
			// Call method.
			returnObj = methodObj.invoke(instance, parameters);
		}
		
		// A null returnType means the caller expects null, as invoke returns for void methods. A
		// non-null result then throws InstantiationException.
		if(returnType == null)
		{
			if(returnObj == null)
			{
				return null;
			}
			
			throw new InstantiationException("The return value is not null.");
		}
		else if(returnObj == null)
		{
			// A null result is returned for any returnType. Otherwise convert requires returnType
			// to match the result. Because invoke boxes primitive results, pass the wrapper class,
			// such as Integer.class rather than int.class.
			return null;
		}
		
		// Convert to object.
		return ObjectHelper.convert(returnType, returnObj);
	}
}
