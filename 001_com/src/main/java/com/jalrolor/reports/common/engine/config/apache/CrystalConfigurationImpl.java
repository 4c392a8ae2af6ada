package com.jalrolor.reports.common.engine.config.apache;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.engine.config.ConfigurationObserver;
import com.jalrolor.reports.common.engine.config.CrystalConfigException;
import com.jalrolor.reports.common.engine.config.ObservableConfiguration;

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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Composite configuration that notifies registered observers when entries or whole configurations
 * change. Notifications can be held with a counter and are then sent once per observer when the
 * last hold is released.
 */
public class CrystalConfigurationImpl extends CompositeConfiguration implements ObservableConfiguration
{

   /**
    * the logger instance
    */
   private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.common.engine.config");

   /**
    * the observers to notify about the changes to the configuration
    */
   private java.util.List        observers;

   /**
    * Observers notified while a hold is active; a set, so an observer is called at most once per
    * release however many changes were made.
    */
   private Set              heldObservers;
   /**
    * Number of nested holds; notifications go out only when it drops back to zero.
    */
   private int                  holdCount;

   /**
    * The constructor method with one parameter
    */
   public CrystalConfigurationImpl(Configuration inMemoryConfiguration)
   {
      // The given configuration becomes the in-memory layer of the composite, which receives
      // direct property writes.
      super(inMemoryConfiguration);
      logger.debug("A new CrystalConfiguration instance with custom inMemoryConfiguration created.");
      // The flag is set in each constructor because its declaration carries no initializer, so it
      // would otherwise start false.
      this.notificationsEnabled = true;
   }

   /**
    * The constructor method with no parameters
    */
   public CrystalConfigurationImpl()
   {
      logger.debug("A new CrystalConfiguration instance created.");
      this.notificationsEnabled = true;
   }

   /**
    * Searches the configuration stack only once, from the most recently
    * added configuration down.
    */

   public Object getProperty(String key)
   {
      Configuration configuration = null;
      int index;

      // first check the most recently added configuration to see if an
      // entry exists there.
      for (index = getNumberOfConfigurations() - 1; index >= 0; index--)
      {
         configuration = getConfiguration(index);
         if (configuration.containsKey(key))
         {
            break;
         }
      }
      // A negative index means no layer has the key, so null is returned; the last configuration
      // visited is never read in that case.
      Object result = (index < 0) ? null : configuration.getProperty(key);
      if (logger.isDebugEnabled())
      {
         logger.debug("Configuration queried; key=" + '"' + key + '"' + ", result=" + '"' + result + '"');
      }

      return result;
   }

   /**
    * Clears the given key and all its sub keys in every configuration of the stack.
    *
    * @param key
    */
   public void clearTree(String key)
   {
      // Per-key notifications are switched off while each layer clears its entries, so that one
      // notification can be sent for the whole tree afterwards.
      this.notificationsEnabled = false;   // we will handle notification ourselves
      try
      {
         int size = getNumberOfConfigurations();
         for (int i = 0; i < size; i++)
         {
            Configuration c = getConfiguration(i);
            if (c instanceof HierarchicalConfiguration)
            {
               ((HierarchicalConfiguration) c).clearTree(key);
            }
            else
            {
               // Non-hierarchical layers have no tree removal, so every key under the prefix is
               // cleared one at a time. The keys are copied first, so the layer is not changed
               // while its key view is being iterated.
               List matchingKeys = new ArrayList();
               Iterator keys = c.getKeys(key);
               while (keys.hasNext())
               {
                  matchingKeys.add(keys.next());
               }
               for (Iterator k = matchingKeys.iterator(); k.hasNext();)
               {
                  c.clearProperty((String) k.next());
               }
            }
         }
      }
      finally
      {
         // Restored in finally so that an exception while clearing does not leave notifications
         // off permanently.
         this.notificationsEnabled = true;
      }
      // Passes true so observers whose prefix lies under the cleared key, for example prefix
      // "a.b.c" when "a.b" is cleared, are notified as well.
      notifyObservers(key, /* not exact match */true);
   }

   public void setProperty(String key, Object value)
   {
      // A single write can fire several per-key notifications through the superclass; the hold
      // merges them into one call per observer when it is released.
      holdNotifications();
      try
      {
         super.setProperty(key, value);
      }
      finally
      {
         releaseNotifications();
      }
   }

   /**
    * Sends notification about a change to a specific observer
    * 
    * @param observer the Observer
    */
   private void notifyObserver(ConfigurationObserver observer)
   {
      // While the flag is off, the observer is neither called nor queued.
      if (!notificationsEnabled)
      {
         return;
      }
      // During a hold the observer is queued instead of called.
      if (holdCount > 0)
      {
         if (heldObservers == null)
         {
            heldObservers = new HashSet();
         }
         if (logger.isDebugEnabled())
         {
            logger.debug("Notification put on hold");
         }
         heldObservers.add(observer);
      }
      else
      {
         if (logger.isDebugEnabled())
         {
            logger.debug("An instance of " + observer.getClass().getName() + " was notified.");
         }
         observer.configurationChanged(this);
      }
   }

   private boolean notificationsEnabled;

   /**
    * Sends notification about a change in a property if this property is
    * to be observed by one (or more) of the observers
    * 
    * @param key name of the property that has changed. 
    * This parameter can be <code>null</code>
    * @param includeSuperKeys whether observers whose prefix starts with the key are notified too
    */
   private void notifyObservers(String key, boolean includeSuperKeys)
   {
      // The early return also covers the case where no observer has ever been registered.
      if (!notificationsEnabled || observers == null)
      {
         // not interested in change notifications.
         return;
      }
      // pass this object to all obsrevers
      if (logger.isDebugEnabled())
         logger.debug("Notifying configuration observers; key=" + '"' + key + '"');
      int counter = 0;
      Iterator iter = observers.iterator();
      while (iter.hasNext())
      {
         ConfigurationObserver observer = (ConfigurationObserver) iter.next();
         // A null key stands for a change to the whole configuration, so every observer is
         // notified whatever its prefix.
         if (key == null)
         {
            // notify all
            notifyObserver(observer);
            counter++;
         }
         else
         {
            String prefix = observer.getKeyPrefix();
            // An empty or null prefix matches every key. Otherwise, prefix "a." matches key "a.b";
            // with includeSuperKeys, key "a" also matches prefix "a.b".
            if (prefix == null || prefix.length() == 0 ||   // listens to all? || sub key?
                  key.startsWith(prefix) || (includeSuperKeys && prefix.startsWith(key)))
            {
               // yes! observer listens to this key
               notifyObserver(observer);
               counter++;
            }
         }
      }
      if (logger.isDebugEnabled())
         logger.debug("A total of " + counter + " configuration observers notified.");
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.common.engine.config.ObservableConfiguration#holdNotifications()
    */
   public void holdNotifications()
   {
      logger.debug("Putting notifications on hold");
      // Every call must be paired with releaseNotifications, or held notifications are never
      // delivered.
      holdCount++;
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.common.engine.config.ObservableConfiguration#releaseNotifications()
    */
   public void releaseNotifications()
   {
      logger.debug("Removing notification hold");
      holdCount--;
      // Unmatched releases reset the counter to zero before throwing, so later hold and release
      // pairs still balance.
      if (holdCount < 0)
      {
         holdCount = 0;
         throw new IllegalStateException("Negative notification hold count");
      }
      // Held observers are called directly rather than through notifyObserver, because the hold is
      // already down to zero.
      if (holdCount == 0 && heldObservers != null)
      {
         // The set is detached before delivery so that the next hold starts with an empty queue.
         Set held = heldObservers;
         heldObservers = null;
         Iterator i = held.iterator();
         while (i.hasNext())
         {
            ConfigurationObserver ob = (ConfigurationObserver) i.next();
            ob.configurationChanged(this);
         }
      }
   }

   /**
    * The only functional difference between this and the super class's method 
    * is that in here, we notify the observers about the new property.
    * 
    * @param key is the key to map the value to.
    * @param token is the new value.
    */
   protected void addPropertyDirect(String key, Object token)
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("New configuration entry; key=" + '"' + key + '"' + ", token=" + '"' + token + '"');
      }
      super.addPropertyDirect(key, token);
      // Only an exact or sub-key match is notified here; observers under a longer prefix are not.
      notifyObservers(key, false);
   }

   /**
    * The only functional difference between this and the super class's method 
    * is that in here, we notify all the observers about the change in the configuration.
    * 
    * @param config is the new configuration to add to the composite configuration
    */
   public void addConfiguration(Configuration config)
   {
      if (logger.isInfoEnabled())
      {
         logger.info("New configuration being added to the stack.");
      }
      super.addConfiguration(config);
      // A new layer can change any key, so all observers are notified.
      notifyObservers(null, false);
   }

   /**
    * The only functional difference between this and the one in the super class is that 
    * in here, we notify all the observers about the change in the configuration.
    */
   public void clear()
   {
      // The logger is checked for null because the superclass constructor can call clear before
      // static or instance state is ready.
      if (logger != null && logger.isInfoEnabled())
      {
         logger.info("All configurations cleared.");
      }
      super.clear();
      notifyObservers(null, false);
   }

   /**
    * The only functional difference between this and the super class's method 
    * is that in here, we notify the observers about the removed property. 
    */
   public void clearProperty(String key)
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("Configuration entry removed; key=" + '"' + key + '"');
      }
      super.clearProperty(key);
      notifyObservers(key, false);
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.common.engine.config.ObservableConfiguration#clearDynamicProperty(java.lang.String)
    */
   public void clearDynamicProperty(String key)
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("Configuration entry removed from dynamic layer; key=" + '"' + key + '"');
      }

      // Only the in-memory layer is cleared, so the same key in other layers stays visible through
      // getProperty.
      Configuration inMemoryConfiguration = getInMemoryConfiguration();
      inMemoryConfiguration.clearProperty(key);
      notifyObservers(key, false);
   }

   /**
    * The only functional difference between this and the super class's method 
    * is that in here, we notify all the observers about the change in the configuration. 
    */
   public void removeConfiguration(Configuration config)
   {
      if (logger.isInfoEnabled())
      {
         logger.info("Configuration being removed from the stack.");
      }
      super.removeConfiguration(config);
      notifyObservers(null, false);
   }

   /**
    * Registers an observer with the configuration manager so that when
    * configuration is changed, all registered observers are notified.
    */
   public void addObserver(ConfigurationObserver configurationObserver)
   {
      // null observers are not registered.
      if (configurationObserver == null)
      {
         return;
      }

      // if there are no observers registered yet.
      if (this.observers == null)
      {
         // create a list to maintain the observers.
         this.observers = new ArrayList();

      }

      // add configurationObserver to the list of observers.
      this.observers.add(configurationObserver);

      if (logger.isDebugEnabled())
      {
         logger.debug("New observer registered with the configuration manager.");
      }
   }

   /* (non-Javadoc)
    * @see com.jalrolor.reports.common.engine.config.ObservableConfiguration#removeObserver(com.jalrolor.reports.common.engine.config.ConfigurationObserver)
    */
   public void removeObserver(ConfigurationObserver configurationObserver)
   {
      if (observers != null && configurationObserver != null)
      {
         // An observer registered more than once is removed one entry at a time, since the list
         // allows duplicates.
         observers.remove(configurationObserver);
         if (logger.isDebugEnabled())
         {
            logger.debug("Observer unregistered from the configuration manager.");
         }
      }
   }

   /**
    * Creates a new instance of XMLConfiguration and then pushes it into the
    * internal Apache configuration stack.
    * 
    * @param url from where to read the new configuration
    */
   public void pushXmlConfiguration(URL url)
      throws CrystalConfigException
   {
      Configuration c;
      try
      {
         // A load failure is wrapped in CrystalConfigException, so nothing is added to the stack.
         c = new XMLConfiguration(url);
      }
      catch (ConfigurationException cfgEx)
      {
         throw new CrystalConfigException(CommonResources.getFactory(), "CannotCreateConfig", cfgEx);
      }
      addConfiguration(c);
   }

   public void pushXmlConfiguration(Reader reader)
      throws CrystalConfigException
   {
      // Created empty and filled from the reader; if loading fails the configuration is discarded
      // before it is added.
      Configuration c = new XMLConfiguration();
      try
      {
         ((XMLConfiguration) c).load(reader);
      }
      catch (ConfigurationException cfgEx)
      {
         throw new CrystalConfigException(CommonResources.getFactory(), "CannotCreateConfig", cfgEx);
      }
      addConfiguration(c);
   }

   /**
    * Removes the configuration just below the top. The top entry is kept; with a stack of 3 it
    * removes index 1. At least two configurations are needed or the call throws.
    */
   public void popConfiguration() throws CrystalConfigException
   {
      int size = getNumberOfConfigurations();
      if (size > 1)
      {
         // With size 2, index 0 is removed, leaving only the top entry.
         removeConfiguration(getConfiguration(size - 2));
      }
      else
      {
         throw new CrystalConfigException(CommonResources.getFactory(), "NoMoreConfigs");
      }
   }
}
