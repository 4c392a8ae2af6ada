package com.dranetor.reports.common.engine.config.apache;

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
 * A composite configuration that notifies registered observers
 * whenever entries or whole configurations are added, changed or removed.
 */
public class CrystalConfigurationImpl extends CompositeConfiguration
implements ObservableConfiguration
{
  private static final Logger logger =
    Logger.getLogger("com.dranetor.reports.common.engine.config");


  /**
   * Observers list.
   */
  private List<ConfigurationObserver> observers;

  /**
   * Observers who received change-events while notifications were on hold.
   */
  private Set<ConfigurationObserver> heldObservers;

  /**
   * If greater than 0, notifications will be deferred
   * until this variable goes back to 0.
   */
  private int holdCount;

  /**
   * If this boolean is set to false, observers will not be notified
   * of change events.
   */
  private boolean notificationsEnabled;


  /**
   * Fields start at their defaults while super() runs, so notificationsEnabled is false until set
   * below and any notification raised during superclass construction is dropped.
   */
  public CrystalConfigurationImpl()
  {
    super();

    logger.debug("A new CrystalConfiguration instance created.");
    // Both constructors must set this; left false, every notification would be silently discarded.
    notificationsEnabled = true;
  }


  public CrystalConfigurationImpl(Configuration inMemoryConfiguration)
  {
    super(inMemoryConfiguration);

    logger.debug("A new CrystalConfiguration instance with custom "
      + "inMemoryConfiguration created.");
    notificationsEnabled = true;
  }


  /**
   * Returns the value of the given key from the most recently added
   * configuration that contains it, or null if no configuration contains it.
   *
   * @param key
   *        Name of the property being queried.
   *
   * @return value of the property, or null if it doesn't exist.
   */
  @Override
  public Object getProperty(String key)
  {
    // Searches from the highest index down, so a configuration at a higher index shadows lower
    // ones holding the same key.
    Configuration inMemConfig = null;
    int i;

    // Find the most-recent in-memory configuration containing 'key'
    for (i = getNumberOfConfigurations() - 1; i >= 0; --i)
    {
      inMemConfig = getConfiguration(i);
      if (inMemConfig.containsKey(key))
      {
        break;
      }
    }

    // i is -1 only when no configuration matched, including when there are none; inMemConfig must
    // not be used then.
    Object result = (i < 0) ? (null) : (inMemConfig.getProperty(key));

    if (logger.isDebugEnabled())
    {
      logger.debug("Configuration queried; key=\"" + key
        + "\", result=\"" + result + "\"");
    }

    return result;
  }


  /**
   * Clears the configuration tree at the given key.
   * This method iterates through all in-memory configurations and clears
   * the tree in each, then notifies all registered observers.
   */
  public void clearTree(final String key)
  {
    // While false, notifyObservers and notifyObserver return at once, so this method sends only
    // the single notification after the loop.
    notificationsEnabled = false;

    try
    {
      for (int i = 0, n = getNumberOfConfigurations(); i < n; ++i)
      {
        Configuration inMemConfig = getConfiguration(i);

        if (inMemConfig instanceof HierarchicalConfiguration)
        {
          ((HierarchicalConfiguration) inMemConfig).clearTree(key);
        }

        // The following code achieves a similar effect than clearTree()
        // does in HierarchicalConfiguration
        else
        {
          Iterator it = inMemConfig.getKeys(key);
          while (it.hasNext())
          {
            inMemConfig.clearProperty((String) it.next());
          }
        }
      }
    }

    finally
    {
      // Restored even if a clear fails; the exception then propagates past the notification, so
      // observers hear nothing.
      notificationsEnabled = true;
    }


    // parentKey is true so observers watching keys below the cleared one are notified as well.
    notifyObservers(key, true /*parentKey*/);
  }


  /**
   * Sets a property.
   * The observers are notified through the overridden addPropertyDirect()
   * method; this method puts notifications on hold around the superclass call.
   */
  @Override
  public void setProperty(final String keyToSet, Object valueToSet)
  {
    // The superclass call may raise several notifications; holding collects them so each observer
    // is called at most once when the hold is released, even if the call throws.
    holdNotifications();
    try
    {
      super.setProperty(keyToSet, valueToSet);
    }

    finally
    {
      releaseNotifications();
    }

  }


  /**
   * Notifies observer of the configuration change.
   * The observer is notified unless holdCount is greater than 0.
   * In that case, the observer is simply added to the heldObservers.
   */
  private void notifyObserver(final ConfigurationObserver observer)
  {
    // Checked first so nothing is queued while disabled.
    if (!notificationsEnabled) {return;}

    // Add this observer to the list of those to be notified
    // when notifications will be released.
    if (holdCount > 0)
    {
      // A set, so an observer matched by several changes during one hold is called once.
      if (heldObservers == null)
      {
        heldObservers = new HashSet<ConfigurationObserver>();
      }

      if (logger.isDebugEnabled())
      {
        logger.debug("Notification put on hold");
      }

      heldObservers.add(observer);
    }

    // Notify now.
    else
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("An instance of " + observer.getClass().getName()
          + " was notified.");
      }

      observer.configurationChanged(this);
    }
  }


  /**
   * Notifies registered configuration observers of the configuration change,
   * at the given key.
   * Observers are invoked via notifyObserver().
   * @param key
   *        Receives the name of the property which changed.
   */
  private void notifyObservers(
    final String key,
    final boolean parentKey)
  {
    if (!notificationsEnabled) {return;}

    if (observers == null)
    {
      return;
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("Notifying configuration observers; key=\"" + key + "\"");
    }


    int notified = 0;
    final Iterator it = observers.iterator();
    while (it.hasNext())
    {
      final ConfigurationObserver observer = (ConfigurationObserver) it.next();

      // Notify all if key is null
      if (key == null)
      {
        // A null key means a whole configuration changed, so every observer is notified regardless
        // of its prefix.
        notifyObserver(observer);
        ++notified;
        continue;
      }

      // Matching is by plain string prefix, not by key segment: an observed key "rpt" also matches
      // a changed key "rpt2".
      String observedKey = observer.getKeyPrefix();

      // Notify if the observer is listening on the whole hierarchy
      // or if either
      if (
        observedKey == null || observedKey.length() == 0 ||
        // The changed key starts with the observed key
        // e.g. changed key=rpt.toprint, observed key=rpt
        key.startsWith(observedKey) ||
        // The observed key is below the changed key
        // e.g. changed key=rpt, observed key=rpt.toprint
        (parentKey && observedKey.startsWith(key)))
      {
        notifyObserver(observer);
        ++notified;
      }
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("A total of " + notified
        + " configuration observers notified.");
    }
  }


  /**
   * Notifies that reconfiguration of a large part of the tree is about to occur.
   * Notifications after this are deferred until
   * releaseNotifications is called.
   *
   * @see ConfigurationObserver
   */
  public void holdNotifications()
  {
    logger.debug("Putting notifications on hold");
    // Holds nest; only the release that brings the count back to 0 delivers held notifications.
    ++holdCount;
  }


  /**
   * This must be called for each holdNotifications() (on the same object).
   * When the last one is called, this method notifies the observers
   * whose notifications were put on hold.
   * @see #holdNotifications()
   */
  public void releaseNotifications()
  {
    logger.debug("Removing notification hold");
    --holdCount;

    // A release without a matching hold resets the count to 0 and throws without notifying anyone.
    if (holdCount < 0)
    {
      holdCount = 0;
      throw new IllegalStateException("Negative notification hold count");
    }

    // Notify all observers that were waiting at the door
    if (holdCount == 0 && heldObservers != null)
    {
      // Held observers are called directly, without checking notificationsEnabled, in HashSet
      // order rather than registration order.
      final Iterator it = heldObservers.iterator();
      while (it.hasNext())
      {
        ((ConfigurationObserver) it.next()).configurationChanged(this);
      }

      // Reset so the next hold starts with an empty set.
      heldObservers = null;
    }
  }


  /**
   * Overrides addPropertyDirect(), invoked by all "addProperty" methods.
   * Adds the entry through the superclass, then notifies the observers
   * of the given key.
   */
  @Override
  protected void addPropertyDirect(final String key, Object token)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("New configuration entry; key=\"" + key
        + "\", token=\"" + token + "\"");
    }


    super.addPropertyDirect(key, token);
    // Notified after the superclass call so observers read the new value; parentKey false means
    // only observers whose prefix matches the start of this key, or that watch everything.
    notifyObservers(key, false /*parentKey*/);
  }


  /**
   * Adds a configuration to the stack and notifies all observers.
   */
  @Override
  public void addConfiguration(Configuration config)
  {
    if (logger.isInfoEnabled())
    {
      logger.info("New configuration being added to the stack.");
    }

    super.addConfiguration(config);
    notifyObservers(null, false /*parentKey*/);
  }


  /**
   * Clears all configurations and notifies all observers.
   */
  @Override
  public void clear()
  {
    if (logger != null && logger.isInfoEnabled())
    {
      logger.info("All configurations cleared.");
    }

    super.clear();

    notifyObservers(null, false /*parentKey*/);
  }


  /**
   * Removes a (possibly hierarchical) configuration entry.
   */
  @Override
  public void clearProperty(String key)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Configuration entry removed; key=\"" + key + "\"");
    }


    super.clearProperty(key);

    notifyObservers(key, false /*parentKey*/);
  }


  /**
   * Removes an entry from the in-memory inMemoryConfiguration.
   * @param key
   *        The key identifying the property to remove.
   */
  public void clearDynamicProperty(String key)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Configuration entry removed from dynamic layer; key=\""
        + key + "\"");
    }


    // Only the in-memory layer loses the key; other configurations keep it, so getProperty may
    // still return a value.
    getInMemoryConfiguration().clearProperty(key);

    notifyObservers(key, false /*parentKey*/);
  }


  /**
   * Removes a whole configuration from the configuration list.
   */
  @Override
  public void removeConfiguration(Configuration config)
  {
    if (logger.isInfoEnabled())
    {
      logger.info("Configuration being removed from the stack.");
    }


    super.removeConfiguration(config);

    notifyObservers(null, false /*parentKey*/);
  }


  /**
   * Registers an observer with this configuration.
   * @param newObserver
   *        The observer that wants to be notified of the configuration change.
   */
  public void addObserver(final ConfigurationObserver newObserver)
  {
    // Null observers are ignored. Duplicates are not checked: an observer added twice is called
    // twice when not on hold.
    if (newObserver == null)
    {
      return;
    }

    if (observers == null)
    {
      observers = new ArrayList<ConfigurationObserver>();
    }

    observers.add(newObserver);

    if (logger.isDebugEnabled())
    {
      logger.debug("New observer registered with the configuration manager.");
    }
  }


  /**
   * Unregisters an observer from the configuration.
   */
  public void removeObserver(final ConfigurationObserver oldObserver)
  {
    if (observers == null || oldObserver == null)
    {
      return;
    }

    // List.remove drops only the first occurrence, matched by equals.
    observers.remove(oldObserver);

    if (logger.isDebugEnabled())
    {
      logger.debug("Observer unregistered from the configuration manager.");
    }
  }


  /**
   * Pushes a new XML-based configuration object.
   */
  public void pushXmlConfiguration(final URL urlToXmlFile)
  throws CrystalConfigException
  {
    XMLConfiguration newConfig;
    try
    {
      newConfig = new XMLConfiguration(urlToXmlFile);
    }

    catch (ConfigurationException e)
    {
      // The configuration is added only after loading succeeds, so a failure leaves the stack
      // unchanged.
      throw new CrystalConfigException("RCICRC99999999", "",
        CommonResources.getFactory(),
        "CannotCreateConfig", e);
    }

    addConfiguration(newConfig);
  }


  /**
   * Pushes a new XML-based configuration object.
   */
  public void pushXmlConfiguration(final Reader xmlInput)
  throws CrystalConfigException
  {
    // The reader is not closed here; the caller keeps ownership of it.
    XMLConfiguration newConfig = new XMLConfiguration();

    try
    {
      newConfig.load(xmlInput);
    }

    catch (ConfigurationException e)
    {
      throw new CrystalConfigException("RCICRC99999999", "",
        CommonResources.getFactory(),
        "CannotCreateConfig", e);
    }

    addConfiguration(newConfig);
  }


  /**
   * Removes the configuration object just below the
   * top of the configuration stack.
   * Throws if there is no more than one configuration on the stack.
   */
  public void popConfiguration() throws CrystalConfigException
  {
    final int n = getNumberOfConfigurations();

    if (n > 1)
    {
      // Removes the entry below the top, e.g. with 3 configurations it removes index 1; index n-1
      // is never removed by this method.
      removeConfiguration(getConfiguration(n - 2));
    }
    else
    {
      throw new CrystalConfigException("RCICRC99999999", "",
        CommonResources.getFactory(),
        "NoMoreConfigs");
    }

  }
}
