/*
 * Serialises access to an ObservableConfiguration. Every method is synchronized on this wrapper
 * and forwards to the delegate given at construction, returning its result. Because all calls
 * share one monitor, two threads calling through the wrapper never run delegate methods at the
 * same time. Code holding the delegate directly bypasses that lock. ConfigurationManager builds on
 * this class, and Engine separately locks itself while it clears and refills the manager.
 */
package com.jalrolor.reports.common.engine.config;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Wraps a ObservableConfiguration, to make it thread-safe.
 */
public class MultiThreadedConfig implements ObservableConfiguration
{
    /** Delegation object */
	private ObservableConfiguration delegate;
	
	/**
	 * The wrapper keeps no state beyond this reference; configuration values, layers and observers
	 * all live in the delegate.
	 */
	public MultiThreadedConfig(ObservableConfiguration delegate)
	{
		this.delegate = delegate;
	}
	
	/**
	 * The lock covers one call at a time. A sequence such as clear followed by
	 * pushXmlConfiguration, as in Engine.configure, is not atomic as a whole, and readers may see
	 * the cleared state in between.
	 */
	public synchronized void pushXmlConfiguration(URL url) throws CrystalConfigException                   
	{
		delegate.pushXmlConfiguration(url);
	}
	
	public synchronized void pushXmlConfiguration(Reader reader) throws CrystalConfigException
	{
		delegate.pushXmlConfiguration(reader);
	}
	
	public synchronized void popConfiguration() throws CrystalConfigException
	{
		delegate.popConfiguration();
	}

	public synchronized int getNumberOfConfigurations()
    {
		return delegate.getNumberOfConfigurations();
	}

	public synchronized void clearTree(String key)
	{
		delegate.clearTree(key);
	}

	/**
	 * Observers are stored by the delegate. If the delegate notifies during a synchronized call on
	 * the same thread, a callback such as KeycodeManager reading back through this wrapper still
	 * proceeds, because Java monitors are reentrant.
	 */
	public synchronized void addObserver(ConfigurationObserver observer)
	{
		delegate.addObserver(observer);
	}

	public synchronized void removeObserver(ConfigurationObserver observer)
	{
		delegate.removeObserver(observer);
	}

	public synchronized boolean isEmpty()
	{
		return delegate.isEmpty();
	}

	public synchronized boolean containsKey(String key)
	{
		return delegate.containsKey(key);
	}

	public synchronized void addProperty(String key, Object value)
	{
		delegate.addProperty(key, value);
	}

	public synchronized void setProperty(String key, Object value)
	{
		delegate.setProperty(key, value);
	}

	public synchronized void clearProperty(String key)
	{
		delegate.clearProperty(key);
	}

	public synchronized void clearDynamicProperty(String key)
	{
		delegate.clearDynamicProperty(key);
	}

	public synchronized void clear()
	{
		delegate.clear();
	}

	public synchronized Object getProperty(String key)
	{
		return delegate.getProperty(key);
	}

	/**
	 * Only obtaining the iterator is locked; iterating happens after the lock is released.
	 */
	public synchronized Iterator getKeys(String prefix)
	{
		return delegate.getKeys(prefix);
	}

	public synchronized Iterator getKeys()
	{
		return delegate.getKeys();
	}

	public synchronized Properties getProperties(String key)
	{
		return delegate.getProperties(key);
	}

	public synchronized boolean getBoolean(String key)
	{
		return delegate.getBoolean(key);
	}

	public synchronized boolean getBoolean(String key, boolean defaultValue)
	{
		return delegate.getBoolean(key, defaultValue);
	}

	public synchronized Boolean getBoolean(String key, Boolean defaultValue)
	{
		return delegate.getBoolean(key, defaultValue);
	}

	public synchronized double getDouble(String key)
	{
		return delegate.getDouble(key);
	}

	public synchronized double getDouble(String key, double defaultValue)
	{
		return delegate.getDouble(key, defaultValue);
	}

	public synchronized Double getDouble(String key, Double defaultValue)
	{
		return delegate.getDouble(key, defaultValue);
	}

	public synchronized int getInt(String key)
	{
		return delegate.getInt(key);
	}

	public synchronized int getInt(String key, int defaultValue)
	{
		return delegate.getInt(key, defaultValue);
	}

	public synchronized Integer getInteger(String key, Integer defaultValue)
	{
		return delegate.getInteger(key, defaultValue);
	}

	public synchronized long getLong(String key)
	{
		return delegate.getLong(key);
	}

	public synchronized long getLong(String key, long defaultValue)
	{
		return delegate.getLong(key, defaultValue);
	}

	public synchronized Long getLong(String key, Long defaultValue)
	{
		return delegate.getLong(key, defaultValue);
	}

	public synchronized BigDecimal getBigDecimal(String key)
	{
		return delegate.getBigDecimal(key);
	}

	public synchronized BigDecimal getBigDecimal(String key, BigDecimal defaultValue)
	{
		return delegate.getBigDecimal(key, defaultValue);
	}

	public synchronized BigInteger getBigInteger(String key)
	{
		return delegate.getBigInteger(key);
	}

	public synchronized BigInteger getBigInteger(String key, BigInteger defaultValue)
	{
		return delegate.getBigInteger(key, defaultValue);
	}

	public synchronized String getString(String key)
	{
		return delegate.getString(key);
	}

	public synchronized String getString(String key, String defaultValue)
	{
		return delegate.getString(key, defaultValue);
	}

	/**
	 * KeycodeManager reads its keycode list through this method and treats a null or empty result
	 * as no keycodes.
	 */
	public synchronized String[] getStringArray(String key)
	{
		return delegate.getStringArray(key);
	}

    public synchronized List getList(String key)
    {
        return delegate.getList(key);
    }

    /**
     * The raw List parameter still implements the interface's List<?> version, because the two
     * signatures have the same erasure.
     */
    public synchronized List getList(String key, List defaultValue)
    {
        return delegate.getList(key, defaultValue);       
    }

	/**
	 * Whether notifications are currently held is tracked by the delegate across this call and
	 * releaseNotifications, not by the wrapper.
	 */
	public synchronized void holdNotifications()
	{
		delegate.holdNotifications();
	}

	public synchronized void releaseNotifications()
	{
		delegate.releaseNotifications();
	}
}
