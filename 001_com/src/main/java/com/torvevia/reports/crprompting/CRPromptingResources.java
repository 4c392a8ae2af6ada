package com.torvevia.reports.crprompting;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * PriteRio Prompting resources. 
 *
 */
public final class CRPromptingResources
{
	/**
	 * Get the resource factory.
	 * 
	 * @return the resource factory.
	 */
	public static CrystalResourcesFactory getFactory() 
	{
		return factory;
	}
	 
	/**
	 * The resource factory.
	 */
	private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.torvevia.reports.crprompting.crprompting");

	/**
	 * Private so the holder cannot be instantiated; all access goes through the static methods.
	 */
	private CRPromptingResources() { /* only static methods*/ }
	
	/**
	 * A lookup is done for each call, so every message is resolved for the locale supplied by the
	 * caller.
	 */
	public static CrystalResources getInstance(Locale loc)
	{
		return factory.getInstance(loc);
	}
	
	public static String loadString(Locale loc, String key)
	{
		return getInstance(loc).loadString(key);
	}
	
	/**
	 * Return the new string from a Message resource object that must have 1 replaceable parameter.
	 * 
	 * @param key the key to retrieve the string.
	 * @param value an integer to use as the replaceable parameter in the string.
	 * @return the new string.
	 */
	public static String loadMessage(Locale loc, String key, int value)
	{
		return getInstance(loc).loadMessage(key, value);
	}
	
	/**
	 * Return the new string from a Message resource object that must have 1 replaceable parameter.
	 * 
	 * @param key the key to retrieve the string.
	 * @param value a String to use as the replaceable parameter in the string.
	 * @return the new string.
	 */
	public static String loadMessage(Locale loc, String key, String value)
	{
		// The single string is wrapped in a one-element array so it fills the first placeholder of
		// the message.
		return getInstance(loc).loadMessage(key, new Object[] {value});		
	}
	
	/**
	 * Return the new string from a Message resource object with zero or more replaceable parameters.
	 * 
	 * @param key the key to retrieve the string.
	 * @param values the values to use as the replaceable parameters in the string.
	 * @return the new string.
	 */
	public static String loadMessage(Locale loc, String key, Object[] values)
	{
		return getInstance(loc).loadMessage(key, values);		
	}
}
