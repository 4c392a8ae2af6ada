/*
 * Declares the contract for a layered key-value configuration: callers read values by key through
 * typed getters, most with an overload that takes a fallback default, change or clear entries, and
 * add or remove whole XML-sourced configurations through the push and pop methods.
 */
package com.dranetor.reports.common.engine.config;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A stack of configurations read from XML, looked up by key.
 */
public interface CrystalConfiguration
{
	boolean isEmpty();

	boolean containsKey(String key);

	void addProperty(String key, Object value);

	void setProperty(String key, Object value);

	void clearProperty(String key);

	void clear();

	void clearTree(String key);

	void clearDynamicProperty(String key);

	Object getProperty(String key);

	/**
	 * Returns a raw Iterator, so each element comes back as Object and needs a cast.
	 */
	Iterator getKeys(String prefix);

	Iterator getKeys();

	Properties getProperties(String key);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean defaultValue);

	/**
	 * Takes and returns a boxed Boolean, so a caller can pass null as the default, which the
	 * primitive overload cannot accept.
	 */
	Boolean getBoolean(String key, Boolean defaultValue);

	double getDouble(String key);

	double getDouble(String key, double defaultValue);

	Double getDouble(String key, Double defaultValue);

	int getInt(String key);

	int getInt(String key, int defaultValue);

	Integer getInteger(String key, Integer defaultValue);

	long getLong(String key);

	long getLong(String key, long defaultValue);

	Long getLong(String key, Long defaultValue);

	BigDecimal getBigDecimal(String key);

	BigDecimal getBigDecimal(String key, BigDecimal defaultValue);

	BigInteger getBigInteger(String key);

	BigInteger getBigInteger(String key, BigInteger defaultValue);

	String getString(String key);

	String getString(String key, String defaultValue);

	String[] getStringArray(String key);

	List getList(String key);

	List getList(String key, List<?> defaultValue);

	/**
	 * Both push overloads declare the checked CrystalConfigException, so every caller must catch
	 * or declare it.
	 */
	void pushXmlConfiguration(URL url) throws CrystalConfigException;

	void pushXmlConfiguration(Reader reader) throws CrystalConfigException;

	int getNumberOfConfigurations();

	/**
	 * Also declares CrystalConfigException, so removing a configuration must be handled like
	 * adding one.
	 */
	void popConfiguration() throws CrystalConfigException;
}
