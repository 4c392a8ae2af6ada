/*
 * Wraps an ObservableConfiguration and passes each call of the interface straight to it, each
 * inside a synchronized method, so all calls on one instance are serialized on its monitor. The
 * delegate is set once by the constructor and never replaced; ConfigurationManager supplies a new
 * LayeredConfiguration. No method adds logic of its own: results, defaults and exceptions are the
 * delegate's.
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
 * Class that simply delegates all calls, synchronized on this instance
 */
public class ForwardingConfiguration implements ObservableConfiguration
{

    private ObservableConfiguration delegate;

    /**
     * The delegate is stored as given; calls made directly on it elsewhere would not take this
     * instance's lock.
     */
    public ForwardingConfiguration(ObservableConfiguration delegate)
    {
        this.delegate = delegate;
    }
    
    /**
     * Engine.configure calls this first for CRConfig.xml and then for each client URL in array
     * order, so the order of calls sets the order of layers.
     */
    public synchronized void pushXmlConfiguration(URL configurationUrl) throws CrystalConfigException
    {
        delegate.pushXmlConfiguration(configurationUrl);
    }
    
    public synchronized void pushXmlConfiguration(Reader configurationReader) throws CrystalConfigException
    {
        delegate.pushXmlConfiguration(configurationReader);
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
     * @see com.dranetor.reports.common.engine.config.ObservableConfiguration#addObserver(com.dranetor.reports.common.engine.config.ConfigurationObserver)
     */
    public synchronized void addObserver(ConfigurationObserver observer)
    {
        // Because Java monitors are reentrant, an observer notified on this thread during a
        // delegated call can read back through this instance without blocking, as
        // KeycodeManager.configurationChanged does through getStringArray.
        delegate.addObserver(observer);
    }


    /**
     * @see com.dranetor.reports.common.engine.config.ObservableConfiguration#removeObserver(com.dranetor.reports.common.engine.config.ConfigurationObserver)
     */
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


    /**
     * Engine.configure calls this when it reconfigures an existing manager, before the layers are
     * pushed again.
     */
    public synchronized void clear()
    {
        delegate.clear();        
    }


    public synchronized Object getProperty(String key)
    {
        return delegate.getProperty(key);
    }


    public synchronized Iterator getKeys(String prefix)
    {
        // The lock is held only while the iterator is obtained; stepping through it afterwards
        // runs outside this instance's monitor.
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
        // ConfigurationManager.getValue reads Boolean settings through this overload and Integer
        // settings through getInteger, passing the setting's default.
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


    public synchronized String[] getStringArray(String key)
    {
        // KeycodeManager reads all keycode candidates through this call and checks the result for
        // both null and length zero.
        return delegate.getStringArray(key);
    }


    public synchronized List getList(String key)
    {
        return delegate.getList(key);
    }


    public synchronized List getList(String key, List defaultValue)
    {
        return delegate.getList(key, defaultValue);
    }


    /**
     * @see com.dranetor.reports.common.engine.config.ObservableConfiguration#holdNotifications()
     */
    public synchronized void holdNotifications()
    {
        // Pairs with releaseNotifications; each of the two calls takes the lock on its own, so
        // other threads may run calls on this instance in between.
        delegate.holdNotifications();
    }


    /**
     * @see com.dranetor.reports.common.engine.config.ObservableConfiguration#releaseNotifications()
     */
    public synchronized void releaseNotifications()
    {
        delegate.releaseNotifications();
    }


}
