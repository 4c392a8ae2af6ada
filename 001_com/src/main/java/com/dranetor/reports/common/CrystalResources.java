package com.dranetor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;

/**
 * The {@code CrystalResources} is a utility class that is used to access the localized resources defined in a
 * {@link ResourceBundle} associated with a specific locale.
 * <p>
 * This class is immutable and thread safe.
 */
public class CrystalResources {
  /**
   * The underlying {@link ResourceBundle} object used to access the resources.
   */
  private final ResourceBundle bundle;

  /**
   * A map between keys and {@link MessageFormat}s used to format the messages stored in the cache.
   */
  private final Map<String, MessageFormat> formats = new ConcurrentHashMap<String, MessageFormat>();

  /**
   * Creates the {@code CrystalResources}.
   * @param bundle the underlying {@link ResourceBundle} object used to access the resources.
   */
  protected CrystalResources(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * Loads the property associated with the {@code name}.
   * @param name the name of the property.
   * @return the property associated with the {@code name}; will return {@code name} if the requested property is not
   * found in the bundle.
   */
  public String loadString(String name) {
    try {
      // getString throws MissingResourceException for an unknown key. It does not return null for
      // one.
      return bundle.getString(name);
    }
    catch (MissingResourceException e) {
      String message = "Failed to load the resource '" + name + "' from the bundle " + bundle + ".";
      LogManager.getLogger("com.dranetor.reports.common").error(message, e);

    }

    // The key itself is returned, so a missing resource shows up as its key rather than as an
    // exception.
    return name;
  }

  /**
   * Gets an enumeration of the available keys in the resource bundle.
   * @return an enumeration of the available keys in the resource bundle.
   */
  public Enumeration<String> getKeys() {
    return bundle.getKeys();
  }

  /**
   * Loads the message associated with the message key and configures it to use the supplied value.
   * @param key the message key.
   * @param value the value with which to configure the message with.
   * @return the configured message; may return the message associated with the message key if the message is not found
   * in the bundle.
   */
  public String loadMessage(String key, int value) {
    return loadMessage(key, new Object[] { Integer.valueOf(value) });
  }

  /**
   * Loads the message associated with the message key and configures it to use the supplied value.
   * @param key the message key.
   * @param arguments the value with which to configure the message with.
   * @return the configured message; will return key if the message is not found in the bundle.
   */
  public String loadMessage(String key, Object... arguments) {
    String message = null;

    // check preconditions
    if (arguments != null && arguments.length != 0) {
      // The cache is keyed by resource key only. One MessageFormat serves every set of arguments
      // for that key.
      MessageFormat format = formats.get(key);
      if (format == null) {
        // not in cache
        message = loadString(key);
        if (message == null || message.length() == 0) {
          CrystalAssert.ASSERT(false, "Failed to load a valid resource string");
          // Nothing is cached here, so a later call with the same key tries the lookup again.
          return key;
        }
        else {
          // save message in cache
          format = new MessageFormat(loadString(key));
          // Two threads may both build and store a format for the same key. The last put wins, and
          // the two formats are equivalent.
          formats.put(key, format);
        }
      }
      // set up the format the arguments to the message
      message = format.format(arguments);
    }
    else {
      // Without arguments the text is returned as stored, with no MessageFormat processing. For
      // example, "Can''t open {0}" stays as is, but with argument "x" it becomes "Can't open x".
      message = loadString(key);
    }

    return message;
  }

}
