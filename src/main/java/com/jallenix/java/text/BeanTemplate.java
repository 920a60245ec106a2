package com.jallenix.java.text;

import com.jallenix.java.helper.ReflectionHelper;
import com.jallenix.java.helper.RegexHelper;
import com.jallenix.java.helper.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Provides template based replace functionality based on a given bean object. In case there are
 * additional tags other than the bean tags then, those "un-satisfied" tags are removed by
 * {@link #toString()}. 
 * The template is built as following:
 * <ul>
 * <li>Template tags start and end with <code>{</code> and <code>}</code>, optionally
 * preceded by <code>$</code>.</li>
 * </ul>
 * There are two different types of tags:
 * <ul>
 * <li><b>Complex tags</b> - Of the form <code>{key.method}</code>; the part after the first
 * <code>.</code> names a getter of the bean passed in with that key, for example
 * <code>{customer.name}</code> calls <code>getName()</code>. A parameter may be passed
 * in parentheses, for example <code>{customer.supplier(1)}</code>.</li>
 * <li><b>Simple tags</b> - Tags without a <code>.</code>; they are formatted by passing
 * a <code>null</code> key, in which case the tag names the getter of the bean.</li>
 * </ul> 
 * Furthermore, to satisfy and replace tags you can either:
 * <ul>
 * <li>Use the {@link #format(Object)} method, which uses the simple class name of the bean
 * as the key.</li> 
 * <li>Use the {@link #format(Object, String)} method with an explicit key.</li>
 * <li>Use the {@link #replace(String, Object)} explicitly for each tag.</li>
 * <li>Combination of these, where some tags will be replaced in one call and the rest of tags
 * will be replaced in another call.</li>
 * </ul>
 * 
 * <pre>
 * 	public class Customer {
 * 	 
 * 		public String getName() { return "Alex"; }
 * 
 * 		public String getCity() { return "New York"; }
 * 	}
 * 	
 * 	BeanTemplate template = new BeanTemplate("Hi my name is {customer.name}, I live in {customer.city}");
 * 	template.format(customer, "customer");
 * 	String text = template.toString();
 * </pre></p>
 * 
 */
public class BeanTemplate {

	public static final String TAG_PREFIX = "{";
	public static final String TAG_SUFFIX = "}";
	public static final String DELIMITER = ".";
	public static final String GET_PREFIX = "get";
	
	/**
	 * An optional '$', then '{', one or more non-'}' chars captured as the tag, then '}'. "{}" is
	 * not a tag, and braces do not nest.
	 */
	private static Pattern pattern = Pattern.compile("\\$?\\{([^\\}]+)\\}", Pattern.MULTILINE);
	private static Logger logger = LoggerFactory.getLogger(BeanTemplate.class);
	
	private String template;
	/**
	 * Stays null, not empty, when the template has no tags. Every reader checks for null first.
	 */
	private Vector<String> tags;
	private TextCodec textCodec;
	
	/**
	 * Creates an new instance with the given template which holds tags to find and replace
	 * if found.
	 * @param template A string with tags the surrounded by '{' and '}' within the string.
	 */
	public BeanTemplate(String template)  {
		// Store template
		this.template = template;

		// Find tags
		Matcher matcher = pattern.matcher(template);
		// Tags are kept in order of appearance, duplicates included. "${x}" and "{x}" both give
		// tag "x".
		while (matcher.find()) {
			
			if (tags == null) {
				tags = new Vector<String>();				
			}
			
			String tag = matcher.group(1);
			if (logger.isDebugEnabled()) {
				logger.debug("Adding tag '" + tag + "'.");
			}
			
			tags.add(tag);
		}
	}

	/**
	 * Sets this `TextCodec` instance to the given one. This instance will be used to encode
	 * any replaced text.
	 * @param textCodec
	 */
	public void setTextCodec(TextCodec textCodec) {
		
		this.textCodec = textCodec;
	}
	
	/**
	 * Returns the list of tags found in the template, or {@code null} if there are none.
	 * @return
	 */
	public Enumeration<String> getTags() {

		if (tags == null) {			
			return null;		
		}
		else {
			return tags.elements();
		}
	}
	
	/**
	 * Finds and replaces tags prefixed with the simple class name of the bean, for example, 
	 * if the bean object is of type Customer, tags such as "Customer.name" will be
	 * formatted and replaced with the value of the bean's getter.
	 * @see #format(Object, String)
	 * @param bean
	 */
	public void format(Object bean) throws BeanTemplateException {
		
		if (bean == null || tags == null) {
			return;
		}
	
		String className = bean.getClass().getName();
		
		// Takes the part after the last '.' of the binary name, so a nested class gives
		// "Outer$Inner".
		format(bean, className.substring(className.lastIndexOf(".") + 1));
	}
	
	/**
	 * <p>Finds and replaces the tags of the given bean with the provided key. Supports 
	 * <i>complex tags</i> and <i>simple tags</i>.</p> 
	 * 
	 * <p><b>Complex tags example:</b><br/>
	 * Tags starting with the key followed by a <code>.</code> are replaced by calling
	 * the named getter on the bean:
	 * </p>
	 * <pre>
	 * {customer.name}
	 * {customer.supplier(1)}
	 * </pre>
	 * <pre>
	 * template.format(customer, "customer");
	 * </pre>
	 * 
	 * <b>Simple tags example:</b>
	 * <pre>
	 * {orderTotal}
	 * </pre>
	 * 
	 * Tags without a <code>.</code> are replaced when the key is {@code null}:
	 * <pre>
	 * template.format(order, null); // calls order.getOrderTotal()
	 * </pre> 
	 * 
	 * @param bean Bean object to work on and replace methods on or its values.
	 * @param key Prefix of the tags to replace, or {@code null} for simple tags.
	 * @throws BeanTemplateException
	 */
	public void format(Object bean, String key) throws BeanTemplateException {
		
		if (tags == null) {
			return;
		}
		
		// Walks the tags found at construction, not the current text. Tags already replaced are
		// tried again and their getters called again, but the replace then matches nothing.
		Enumeration<String> tagList = getTags();
		while (tagList.hasMoreElements()) {
			
			String originalTag = tagList.nextElement();
			
			// Find the first 'dot'
			int index = originalTag.indexOf(DELIMITER);
			
			// If key is null and no dot found, just replace
			if (key == null && index < 0) {
				
				_replace(bean, originalTag);
			} else if (originalTag.startsWith(key + DELIMITER)) {
				
				_replace(bean, originalTag);
			}
		}
	}
	
	/**
	 * Leaves the tag in place when bean is null, the tag ends in a '.', or the getter returns
	 * null. toString() removes such leftovers.
	 */
	private void _replace(Object bean, String originalTag) throws BeanTemplateException {
		
		if (template == null || bean == null || originalTag == null) {
			return;
		}
		
		//
		// Need to extract the method name and the parameters (if any) from the tag
		String methodName = getMethodName(originalTag);
		if (methodName == null) {
			return;
		}

		// Extract method's parameters first
		String params = null;
		// "supplier(1)" splits into the name "supplier" and params "1". The params are passed on
		// as one String argument.
		int index = methodName.indexOf("(");
		if (index >= 0) {
			
			// Extract parameters
			if (index + 1 < methodName.length()) {
				params = methodName.substring(index + 1);
			}
			
			// Extract method name
			methodName = methodName.substring(0, index);
			
			// Strip the closing parenthesis from the parameters
			index = params.lastIndexOf(")");
			if (index >= 0) {
				params = params.substring(0, index);
			}
		}
		
		// For example, "name" becomes "getName" before StringHelper.toJavaMethodName is applied.
		methodName = StringHelper.toJavaMethodName(GET_PREFIX + StringHelper.toUpperCaseFirst(methodName));
		
		try {
			Object result = null;
			if (params != null) {
				result = ReflectionHelper.call(bean, methodName, new Object[] {params}, Object.class);
			}
			else {
				result = ReflectionHelper.call(bean, methodName, Object.class);
			}
			
			if (result == null) {				
				return;
			}

			// Finally replace the method call with the reply from the call.
			replace(originalTag, result.toString());
		} 
		catch (ClassNotFoundException e) {
			// Any reflection failure aborts format() at this tag. Later tags in the list are left
			// untouched.
			throw new BeanTemplateException(e);
		} 
		catch (InstantiationException e) {
			throw new BeanTemplateException(e);
		} 
		catch (IllegalAccessException e) {
			throw new BeanTemplateException(e);
		} 
		catch (InvocationTargetException e) {
			throw new BeanTemplateException(e);
		} 
		catch (NoSuchMethodException e) {
			throw new BeanTemplateException(e);
		}
	}
	
	/**
	 * Replaces the given tag with the string representation of the given object.
	 * @param tag
	 * @param object
	 * @throws BeanTemplateException 
	 */
	public void replace(String tag, Object object) throws BeanTemplateException {
		
		if (object == null) {
			return;
		}
		
		replace(tag, object.toString());
	}
	
	/**
	 * Replaces the given tag with the given string.
	 * @param tag
	 * @param data
	 * @throws BeanTemplateException 
	 */
	public void replace(String tag, String data) throws BeanTemplateException {
		
		// The tag is regex-escaped and the data quoted, so '$' or '\' in the data stay literal.
		// Every occurrence, with or without a leading '$', is replaced.
		if (tag == null || data == null) {
			return;
		}

		// Only the inserted value is encoded, never the surrounding template text.
		if (textCodec != null) {
			try {
				data = textCodec.encode(data);
			} catch (TextCodecException e) {
				throw new BeanTemplateException(e);
			}
		}
		
		// To make sure the tag has the correct format, enclose in tag prefix/suffix
		template = template.replaceAll("\\$?\\{" + RegexHelper.escape(tag) + "\\" + TAG_SUFFIX, Matcher.quoteReplacement(data));
	}

	/**
	 * In case there were tags, and they have not been formatted then there will be at least 
	 * one tag available. When calling this method, unformatted tags will be removed and you will
	 * get a compliant template string.
	 * @return
	 */
	@Override
	public String toString() {
		
		if (tags == null) {
			return template;
		}
		else {
			
			// Removes any brace group still present, including ones that arrived inside replaced
			// values.
			return template.replaceAll("\\$?\\{[^\\}]+\\}", "");
		}
	}

	/**
	 * Returns the method name which is part of the given tag, that is the part after the
	 * first '.' or the whole tag if it has none. For {customer.name} "name" will be returned.
	 * @param tagName
	 * @return
	 */
	protected String getMethodName(String tagName) {
		
		if (tagName == null) {
			return null;
		}

		// Splits at the first '.', so "a.b.c" gives "b.c". A trailing '.' as in "a." gives null.
		int index = tagName.indexOf(DELIMITER);
		if (index < 0) {
			return tagName;
		}
		else if (index + 1 < tagName.length()) {
			return tagName.substring(index + 1);
		}
		else {
			return null;
		}
	}
}
