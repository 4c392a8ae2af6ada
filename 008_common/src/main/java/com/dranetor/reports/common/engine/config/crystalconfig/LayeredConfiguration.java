package com.dranetor.reports.common.engine.config.crystalconfig;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.engine.config.ConfigurationObserver;
import com.dranetor.reports.common.engine.config.CrystalConfigException;
import com.dranetor.reports.common.engine.config.ObservableConfiguration;

import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

/**
 * This subclass of {@link CompositeConfiguration} adds the following
 * functionality:
 * <ul>
 * <li>configuration changes notification support</li>
 * </ul>
 * All notifications sent via this class are synchronous.
 * 
 * @see Configuration
 * @see CompositeConfiguration
 */
public class LayeredConfiguration
  extends CompositeConfiguration
  implements ObservableConfiguration
{
  private static final Logger logger = 
    Logger.getLogger("com.dranetor.reports.common.engine.config");

  /** The list of observers which are to be notified of configuration changes */
  private List observers;
  /** The set of pending and held notifications, or <code>null</code> */
  private Set pendingNotifications;
  /** The notification put-hold count. As long as this is > 0 notifications
   * are held in the pending set */
  private int notificationHoldCount;
  /** Whether to send notifications at all under any circumstances */
  private boolean notificationsEnabled;

  /**
   * Create an empty configuration object with multiple configuration levels.
   */
  public LayeredConfiguration()
  {
    logger.debug("A new CrystalConfiguration instance created.");

    this.notificationsEnabled = true;
  }

  /**
   * Create an empty configuration object with multiple configuration levels.
   * @param base The configuration to use as the in-memory layer.
   */
  public LayeredConfiguration(Configuration base)
  {
    super(base);

    LayeredConfiguration.logger.debug(
      "A new CrystalConfiguration instance with custom " +
        "inMemoryConfiguration created.");

    this.notificationsEnabled = true;
  }

  /**
   * Get a property value from the configuration.
   * @param key A non-null configuration key identifying the property.
   * @return The value of the property.
   */
  public Object getProperty(String key)
  {
    int i;
    Configuration conf = null;

    // Locate our configuration layer for this key.
    // Each layer is separately queried for the key.
    for ( i = this.getNumberOfConfigurations() - 1; i >= 0; --i)
    {
      conf = this.getConfiguration(i);
      
      if (conf.containsKey(key))
      {
        break;
      }
    }
    
    // Get the property. The last layer containing the key wins.
    Object value = i < 0 ? null : conf.getProperty(key);
    
    if (LayeredConfiguration.logger.isDebugEnabled())
    {
      LayeredConfiguration.logger.debug(
        "Configuration queried; key=\"" + key + "\", result=\"" + 
          value + "\"");
    }
    
    return value;
  }

  /**
   * Remove all configuration keys which match the specified prefix.
   * @param key The key identifying the subtree to clear.
   */
  public void clearTree(String key)
  {
    // Do not send an event for every key removed.
    this.notificationsEnabled = false;
    // The finally block re-enables notifications even if a layer throws, so a failed clear cannot
    // silence the instance for good; in that case no summary notification is sent.
    try
    {
      // Go through all the layers and delete matching keys. Layers that are
      // not a HierarchicalConfiguration have their matching keys removed
      // one by one.
      int nConfigs = this.getNumberOfConfigurations();
      for (int i = 0; i < nConfigs; ++i)
      {
        Configuration conf = this.getConfiguration(i);
        
        if (conf instanceof HierarchicalConfiguration)
        {
          ((HierarchicalConfiguration) conf).clearTree(key);
        }
        else
        {
          // Matching keys are copied first, so the layer is not changed while its key view is
          // being iterated.
          List matchingKeys = new ArrayList();
          Iterator it = conf.getKeys(key);
          while (it.hasNext())
          {
            matchingKeys.add(it.next());
          }
          for (Iterator keyIt = matchingKeys.iterator(); keyIt.hasNext();)
          {
            conf.clearProperty((String) keyIt.next());
          }
        }
      }
    }
    finally
    {
      this.notificationsEnabled = true;
    }

    // Send one notification instead.
    this.notifyObservers(key, true);
  }

  /**
   * Set the value for a property.
   * Notifications are held while the value is replaced, so each affected
   * observer is notified only once.
   * 
   * @param key The path of the property to set.
   * @param value The new value of the property.
   */
  public void setProperty(String key, Object value)
  {
    // Prevent transient notifications.
    this.holdNotifications();
    // The hold count is always released in finally, so an exception from the base setProperty
    // cannot leave notifications held forever.
    try
    {
      super.setProperty(key, value);
    }
    finally
    {
      this.releaseNotifications();
    }
  }

  /**
   * Evaluate whether notifications should be immediately sent or held 
   * pending because of active notification holds.
   */
  private void notifyObserver(ConfigurationObserver observer)
  {
    // Early out.
    if (!this.notificationsEnabled)
    {
      return;
    }

    // While any hold is active the observer is only recorded; it receives configurationChanged
    // later in releaseNotifications.
    if (this.notificationHoldCount > 0)
    {
      // Put notification on hold.
      if (this.pendingNotifications == null)
      {
        this.pendingNotifications = new HashSet();
      }
      
      if (LayeredConfiguration.logger.isDebugEnabled())
      {
        LayeredConfiguration.logger.debug("Notification put on hold");
      }

      // A set is used to ensure uniqueness.
      this.pendingNotifications.add(observer);
    }
    else
    {
      // Send notification immediately.
      if (LayeredConfiguration.logger.isDebugEnabled())
      {
        LayeredConfiguration.logger.debug(
          "An instance of " + observer.getClass().getName() + 
            " was notified.");
      }
      
      observer.configurationChanged(this);
    }
  }

  /**
   * Notify those observers which are concerned about this key and its children
   * (if desired), or all of them (if no key is given).
   */
  private void notifyObservers(String key, boolean treeDeep)
  {
    // Early out.
    if (!this.notificationsEnabled || this.observers == null)
    {
      return;
    }

    int nCount = 0;

    if (LayeredConfiguration.logger.isDebugEnabled())
    {
      LayeredConfiguration.logger.debug(
        "Notifying configuration observers; key=\"" + key + "\"");
    }

    for (Iterator it = this.observers.iterator(); it.hasNext();)
    {
      ConfigurationObserver observer = (ConfigurationObserver) it.next();

      // A null key means the whole state may have changed, so every registered observer is
      // notified regardless of its prefix.
      if (key == null)
      {
        // Notify all interested objects
        this.notifyObserver(observer);
        ++nCount;
        continue;
      }

      // Notify if this key is a match or is prefixed by the source.
      String keyPrefix = observer.getKeyPrefix();
      // A null or empty prefix matches every key. With treeDeep, an observer whose prefix lies
      // under the changed key also matches; for example key "a" matches prefix "a.b" only when
      // treeDeep is true.
      if (keyPrefix == null || keyPrefix.length() == 0 || 
        key.startsWith(keyPrefix) || (treeDeep && keyPrefix.startsWith(key)))
      {
        this.notifyObserver(observer);
        ++nCount;
      }
    }

    if (LayeredConfiguration.logger.isDebugEnabled())
    {
      LayeredConfiguration.logger.debug(
        "A total of " + nCount + " configuration observers notified.");
    }
  }

  /**
   * Put on hold all notifications about configuration changes.
   * Notifications are put on hold whenever the instance is prepared to
   * receive or is processing a bulk update.
   */
  public void holdNotifications()
  {
    LayeredConfiguration.logger.debug("Putting notifications on hold");

    ++this.notificationHoldCount;
  }
  
  /**
   * Resume sending notifications immediately.
   * One notification is sent for all changes made while notifications were 
   * on hold.
   * Notifications are put on hold whenever the instance is prepared to
   * receive or is processing a bulk update.
   * 
   * @throws IllegalStateException if there are more calls to this method
   * than {@link #holdNotifications()} calls.
   */
  public void releaseNotifications()
  {
    LayeredConfiguration.logger.debug("Removing notification hold");

    // Calls must be paired with holdNotifications; an extra release resets the count to zero
    // before throwing, so later holds still start from a sane state.
    --this.notificationHoldCount;
    if (this.notificationHoldCount < 0)
    {
      this.notificationHoldCount = 0;
      
      throw new IllegalStateException("Negative notification hold count");
    }

    // Send the notification if the hold is now released.
    if (this.notificationHoldCount == 0 &&
      this.pendingNotifications != null)
    {
      // The pending set is detached before flushing so the next hold starts with a fresh set.
      Set pending = this.pendingNotifications;
      this.pendingNotifications = null;
      for (Iterator it = pending.iterator(); it.hasNext();)
      {
        // Because the configuration has already changed, we can send the
        // instance immediately instead of telling it what changed.
        ConfigurationObserver observer = (ConfigurationObserver) it.next();
        observer.configurationChanged(this);
      }
    }
  }
  
  /**
   * Used in addProperty() to store the property.
   */
  protected void addPropertyDirect(String key, Object token)
  {
    if (LayeredConfiguration.logger.isDebugEnabled())
    { 
      LayeredConfiguration.logger.debug(
        "New configuration entry; key=\"" + key + "\", token=\"" + 
          token + "\"");
    }

    super.addPropertyDirect(key, token);
    
    // Per-key notification happens here, so a setProperty under a hold funnels its add calls into
    // the pending set.
    this.notifyObservers(key, false);
  }

  /**
   * Add a new layer to the stack.
   * @param layer The configuration layer to add to the stack.
   */
  public void addConfiguration(Configuration layer)
  {
    // Add the layer
    if (LayeredConfiguration.logger.isInfoEnabled())
    {
      LayeredConfiguration.logger.info(
        "New configuration being added to the stack.");
    }
    super.addConfiguration(layer);
    this.notifyObservers(null, false);
  }
  
  /**
   * Remove all of the values from the configuration.
   */
  public void clear()
  {
    // The logger null check guards against clear being invoked while the static logger is not yet
    // assigned.
    if (LayeredConfiguration.logger != null &&
      LayeredConfiguration.logger.isInfoEnabled())
    {
      LayeredConfiguration.logger.info("All configurations cleared.");
    }

    super.clear();

    // Notify all instances that the state is unknown now and any cached 
    // values must be reset 
    this.notifyObservers(null, false);
  }

  /**
   * Remove all values associated with this key.
   * @param key The key identifying the element or elements to remove.
   */
  public void clearProperty(String key)
  {
    if (LayeredConfiguration.logger.isDebugEnabled())
    {
      LayeredConfiguration.logger.debug(
        "Configuration entry removed; key=\"" + key + "\"");
    }
    
    super.clearProperty(key);
    
    this.notifyObservers(key, false);
  }
  
  /**
   * Removes a property from the in-memory configuration.
   * @param key The path of the property to remove.
   */
  public void clearDynamicProperty(String key)
  {
    if (LayeredConfiguration.logger.isDebugEnabled())
    {
      LayeredConfiguration.logger.debug(
        "Configuration entry removed from dynamic layer; key=\"" + key + "\"");
    }
    
    // Only the in-memory layer is changed; the same key in other layers stays visible to
    // getProperty.
    this.getInMemoryConfiguration().clearProperty(key);
    
    // Notify observers.
    this.notifyObservers(key, false);

  }

  /**
   * Remove a configuration layer from the stack.
   * @param layer The configuration layer to remove.
   */
  public void removeConfiguration(Configuration layer)
  {
    if (LayeredConfiguration.logger.isInfoEnabled())
    {
      LayeredConfiguration.logger.info(
        "Configuration being removed from the stack.");
    }
    super.removeConfiguration(layer);
    this.notifyObservers(null, false);
  }

	/**
	 * Register a configuration observer
	 */
  public void addObserver(ConfigurationObserver observerArg)
	{
		if (observerArg == null)
		{
			return;
		}

		if (this.observers == null)
		{
			this.observers = new ArrayList();
		}
		// Duplicates are not filtered, so an observer added twice is notified twice for an
		// immediate change.
		this.observers.add(observerArg);

		if (LayeredConfiguration.logger.isDebugEnabled())
		{
			LayeredConfiguration.logger.debug(
				"New observer registered with the configuration manager.");
		}
	}

	/**
	 * Deregister a configuration observer
	 */
  public void removeObserver(ConfigurationObserver observerArg)
	{
		if (this.observers == null || observerArg == null)
		{
			return;
		}
		// Only the first matching registration is removed when an observer was added more than
		// once.
		this.observers.remove(observerArg);

		if (LayeredConfiguration.logger.isDebugEnabled())
		{
			LayeredConfiguration.logger.debug(
				"Observer unregistered from the configuration manager.");
		}
	}

	/**
   * Read and add an XML configuration file to the composite settings.
	 */
	public void pushXmlConfiguration(URL configUrl)
    throws CrystalConfigException
	{
		// Create the XML configuration layer
		XMLConfiguration newConfig;
		try
		{
			newConfig = new XMLConfiguration(configUrl);
		}
    catch (ConfigurationException ex)
    {
      // Translate the commons config exception to a CrystalConfigException
      throw new CrystalConfigException(CommonResources.getFactory(),
        "CannotCreateConfig", ex);
    }

		// Add to the configuration stack
		this.addConfiguration(newConfig);
	}

  /**
   * This method reads a configuration file and adds them to the composite
   * settings. 
   * @pre reader!=null
   * @param reader
   *            a non-null reader.
   * @throws CrystalConfigException
   *             on any failure to read the stream.
   */
  public void pushXmlConfiguration(Reader reader)
  throws CrystalConfigException
  {
    // Create the XML configuration layer
    XMLConfiguration newConfig = new XMLConfiguration();
    try
    {
      newConfig.load(reader);
    }
    catch (ConfigurationException ex)
    {
      // Translate the commons config exception to a CrystalConfigException
      throw new CrystalConfigException(CommonResources.getFactory(),
        "CannotCreateConfig", ex);
    }
    
    // Add to the configuration stack
    this.addConfiguration(newConfig);
  }

	/**
	 * Remove the most recently pushed configuration layer
	 */
	public void popConfiguration()
    throws CrystalConfigException
	{
		int cfgCount = this.getNumberOfConfigurations();
		// At least two layers must remain before popping, and the layer at count-2 is removed, not
		// the last index; with three layers the one at index 1 goes.
		if (cfgCount > 1)
		{
			this.removeConfiguration(this.getConfiguration(cfgCount - 2));
		}
		else
		{
			throw new CrystalConfigException(CommonResources.getFactory(),
        "NoMoreConfigs");
		}
	}
}
