/*
 * Holds one process-wide map of string properties in a singleton created when the class loads.
 * Until activate is called, every read and write locks the instance and edits the map in place.
 * After activation, reads take no lock, and writes build a changed copy under the lock and then
 * swap the volatile reference, so a reader holding the old map sees it unchanged.
 */
package com.torvevia.foundation.commandline;

import java.util.HashMap;
import java.util.Map;

// Parameters is a class storing global properties.
public class Parameters
{
  /**
   * Assigned once by the static block below, so getInstance returns the same object for the life
   * of the class.
   */
  private static Parameters s_instances;
  private volatile Map m_properties;
  private volatile boolean m_activated;

  private Parameters()
  {
    m_properties = new HashMap();
    m_activated = false;
  }

  public static Parameters getInstance()
  {
    return s_instances;
  }

  public String getProperty(String key)
  {
    return getProperty(key, null);
  }

  public String getProperty(String key, String def)
  {
    if (m_activated)
      return getPropertyInternal(key, def);
    else
      synchronized (this) {
        return getPropertyInternal(key, def);
      }
  }

  private String getPropertyInternal(String key, String def)
  {
    Object value = m_properties.get(key);
    // A key that was never set, or was set to null, yields def.
    return value == null ? def : (String)value;
  }

  public void activate()
  {
    // A one-way switch that nothing resets, so every later write copies the map.
    m_activated = true;
  }

  public void setProperty(String key, String value)
  {
    if (m_activated)
      synchronized (this) {
        Map temp = new HashMap(m_properties);
        temp.put(key, value);
        m_properties = temp;
      }
    else {
      synchronized (this) {
        m_properties.put(key, value);
      }
    }
  }

  public void remove(String key)
  {
    if (m_activated)
      synchronized (this) {
        Map temp = new HashMap(m_properties);
        temp.remove(key);
        m_properties = temp;
      }
    else
      synchronized (this) {
        m_properties.remove(key);
      }
  }

  /**
   * Runs at class initialization, before any caller can reach getInstance.
   */
  static
  {
    s_instances = new Parameters();
  }
}
