/*
 * Static facade for localized strings from the AppResources bundle: every method forwards to one
 * shared RB instance created when the class loads. Each method either looks up a key, with or
 * without a Locale, or looks it up and fills its placeholders through MessageFormat. The
 * fixed-arity formatString overloads only pack up to five values into an array and call the array
 * form.
 */
package com.ralnoro.bi.dashboard.i18n;

import com.ralnoro.util.RBBase;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {

	/**
	 * The two key parts are joined with no separator, so classKey "Foo." and subKey "title" look
	 * up "Foo.title".
	 */
	public static String getStringResource(String classKey, String subKey) { return rb._getStringResource(classKey+subKey); }
    public static String getStringResource(String classKey, String subKey, Locale l) { return rb._getStringResource(classKey+subKey, l); }
				
	public static String getStringResource(String key) {return rb._getStringResource(key);}
	public static String getString(String key) {return rb._getStringResource(key);}
	public static String get(String key) {return rb._getStringResource(key);}
	public static String getStringResource(String key, Locale l) {return rb._getStringResource(key, l);}
    public static String getString(String key, Locale l) {return rb._getStringResource(key, l);}
    public static String get(String key, Locale l) {return rb._getStringResource(key, l);}	
	/**
	 * The looked-up pattern is filled by MessageFormat, so {0} takes values[0], and a single quote
	 * in the resource text starts quoted literal text.
	 */
	public static String formatString(String key, Locale l, Object[] values) { return MessageFormat.format(rb._getStringResource(key, l), values); }
	public static String formatString(String key, Locale l, Object value0) { return formatString(key, l, new Object[]{ value0 }); }
	public static String formatString(String key, Locale l, Object value0, Object value1) { return formatString(key, l, new Object[]{ value0, value1 }); }
	public static String formatString(String key, Locale l, Object value0, Object value1, Object value2) { return formatString(key, l, new Object[]{ value0, value1, value2 }); }
	public static String formatString(String key, Locale l, Object value0, Object value1, Object value2, Object value3) { return formatString(key, l, new Object[]{ value0, value1, value2, value3 }); }
	public static String formatString(String key, Locale l, Object value0, Object value1, Object value2, Object value3, Object value4) { return formatString(key, l, new Object[]{ value0, value1, value2, value3, value4 }); }
	/**
	 * Same as the Locale form, but uses the lookup that takes no Locale argument.
	 */
	public static String formatString(String key, Object[] values) { return MessageFormat.format(rb._getStringResource(key), values); }
	public static String formatString(String key, Object value0) { return formatString(key, new Object[]{ value0 }); }
	public static String formatString(String key, Object value0, Object value1) { return formatString(key, new Object[]{ value0, value1 }); }
	public static String formatString(String key, Object value0, Object value1, Object value2) { return formatString(key, new Object[]{ value0, value1, value2 }); }
	public static String formatString(String key, Object value0, Object value1, Object value2, Object value3) { return formatString(key, new Object[]{ value0, value1, value2, value3 }); }
	public static String formatString(String key, Object value0, Object value1, Object value2, Object value3, Object value4) { return formatString(key, new Object[]{ value0, value1, value2, value3, value4 }); }
	public static ResourceBundle getResources() { return rb._getResources(); }

	/**
	 * Protected so subclasses can bind another bundle name; this class itself only builds the
	 * AppResources instance.
	 */
	protected RB(String resourceBundleName) {
		super(resourceBundleName);
	}

	/**
	 * Every static method reads this field; it is set during class initialization, before any
	 * static method can run.
	 */
	private static RB rb = new RB("AppResources"); 
}
