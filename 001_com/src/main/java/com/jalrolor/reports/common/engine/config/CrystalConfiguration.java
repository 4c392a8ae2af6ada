package com.jalrolor.reports.common.engine.config;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 *  <CODE>CrystalConfiguration</CODE> is an abstraction for a configuration. A configuration consist of a set of key value pairs.
 */
public interface CrystalConfiguration
{
	boolean isEmpty();
	
	/** Check if the configuration contains the specified key. */
	boolean containsKey(String key);
	
	/**
	 * addProperty adds a value alongside existing ones for the key, while setProperty replaces
	 * them.
	 */
	void addProperty(String key, Object value);
	void setProperty(String key, Object value);
	void clearProperty(String key);

	/**
	 * Removes all configuration properties.
	 */
	void clear();
	
	/**
	 * Removes configuration properties starting with the specified prefix.
	 */
	void clearTree(String key);
	
	/**
	 * Removes configuration properties starting with the specified prefix
	 * (at one level, that is to say only the direct properties matching
	 * the prefix, sub properties are not impacted.).
	 */
	void clearDynamicProperty(String key);
	Object getProperty(String key);
	
	/**
	 * Get all leaf keys starting with the specified prefix
	 * I.e. keys with no sub tree property
	 */
	Iterator getKeys(String prefix);
	
	/**
	 * Get all leaf keys
	 * I.e. keys with no sub tree property
	 */
	Iterator getKeys();

	/**
	 * Get a list of properties associated with the given configuration key.
	 * @param key The configuration key.
	 * @return The associated properties if key is found.
	 */
	Properties getProperties(String key);

	boolean getBoolean(String key);
	boolean getBoolean(String key, boolean defaultValue);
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
	/**
	 * Used for multi-valued keys such as "keycode". Callers must handle null or an empty array.
	 */
	String[] getStringArray(String key);

    List getList(String key);  
    List getList(String key, List<?> defaultValue);  
	    
	/**
	 * Adds a configuration layer from the XML at the URL. Layers are counted by
	 * getNumberOfConfigurations and removed by popConfiguration.
	 */
	void pushXmlConfiguration(URL url) throws CrystalConfigException;
	
	/**
	 * Add configuration information in XML format.  The format should be 
	 * exactly like the one in the default config file CRConfig.xml
	 * 
	 * @param reader the stream reader to read the XML from 
	 */
	void pushXmlConfiguration(Reader reader) throws CrystalConfigException;
	
	/**
	 * Number of configuration layers currently pushed.
	 */
	int getNumberOfConfigurations();
	/**
	 * Removes the most recently pushed configuration layer.
	 */
	void popConfiguration() throws CrystalConfigException;
}
