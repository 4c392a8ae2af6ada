/*
 * Converts between XML attribute text and Java values, and maps type names through resource
 * bundles. Name lookups try the ClassMapping12 bundle first, then bundles added through addBundle
 * in insertion order. Date parsing splits on -, :, ., T and Z and fills up to seven fields;
 * formatting writes them back unpadded and without a zone.
 */
package com.jalrolor.xml.serialization;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class XMLConverter
{
  /**
   * Loaded during class initialization, so a missing bundle makes the class fail to initialize.
   */
  private static ResourceBundle classMappingBundle = ResourceBundle.getBundle("ClassMapping12");
  private static Vector extraBundles = new Vector();
  public static final String XML_TAG_TIMEZONE = "CLIENT_TIMEZONE_DESP";
  
  public XMLConverter() {}
  
  static void addBundle(ResourceBundle res)
  {
    extraBundles.add(res);
  }
  
  public static Boolean getBoolean(String s)
  {
    if ((s == null) || (s.length() == 0)) {
      return null;
    }
    // Any text other than "0" or a case-insensitive "false" is true, so "no" and "yes" both give
    // true.
    boolean b = (!s.equals("0")) && (!s.equalsIgnoreCase("false"));
    
    return new Boolean(b);
  }
  
  public static String getBooleanString(boolean val)
  {
    return val ? "true" : "false";
  }
  
  public static boolean getBooleanValue(String s)
  {
    // Unlike getBoolean, null gives false and the empty string gives true.
    return (s != null) && (!s.equals("0")) && (!s.equalsIgnoreCase("false"));
  }
  
  public static Calendar getCalendar(String s)
  {
    if ((s == null) || (s.length() == 0)) {
      return null;
    }
    // Example: "2021-03-04T05:06:07.5Z" gives 2021, 3, 4, 5, 6, 7 and 5 milliseconds, because ".5"
    // is read as the integer 5. The trailing Z is dropped and the calendar keeps the default zone.
    StringTokenizer tokenizer = new StringTokenizer(s, "-:.TZ");
    

    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;
    int millisecond = 0;
    try
    {
      if (tokenizer.hasMoreTokens()) {
        year = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        month = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        day = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        hour = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        minute = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        second = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        millisecond = Integer.parseInt(tokenizer.nextToken());
      }
    }
    catch (NumberFormatException nfe)
    {
      // A non-numeric token makes the whole result null. For example, a +01:00 offset after
      // seconds 07 yields the token "07+01".
      return null;
    }
    Calendar c = new GregorianCalendar();
    // Missing trailing fields stay 0, and the month is shifted to Calendar's zero-based index.
    c.set(year, month - 1, day, hour, minute, second);
    c.set(14, millisecond);
    
    return c;
  }
  
  public static String getCalendarString(Calendar c)
  {
    StringBuilder s = new StringBuilder();
    // Fields are written without zero padding, so 5 March 2021 09:08:07 and 5 ms gives
    // "2021-3-5T9:8:7.5".
    s.append(c.get(1));
    s.append('-');
    s.append(c.get(2) + 1);
    s.append('-');
    s.append(c.get(5));
    s.append('T');
    s.append(c.get(11));
    s.append(':');
    s.append(c.get(12));
    s.append(':');
    s.append(c.get(13));
    s.append('.');
    s.append(c.get(14));
    
    return s.toString();
  }
  
  /**
   * Uses the same lookup as getXMLFromClassName, so one key space serves both directions.
   */
  public static String getClassNameFromXML(String xsiType) throws MissingResourceException
  {
    return lookupString(xsiType);
  }
  
  public static Date getDate(String s)
  {
    return getDate(s, null);
  }
  
  public static Date getDate(String s, TimeZone timeZone)
  {
    if ((s == null) || (s.length() == 0)) {
      return null;
    }
    StringTokenizer tokenizer = new StringTokenizer(s, "-:.TZ");
    

    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;
    int millisecond = 0;
    try
    {
      if (tokenizer.hasMoreTokens()) {
        year = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        month = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        day = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        hour = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        minute = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        second = Integer.parseInt(tokenizer.nextToken());
      }
      if (tokenizer.hasMoreTokens()) {
        millisecond = Integer.parseInt(tokenizer.nextToken());
      }
    }
    catch (NumberFormatException nfe)
    {
      return null;
    }
    Calendar c = new GregorianCalendar();
    c.set(year, month - 1, day, hour, minute, second);
    c.set(14, millisecond);
    // The parsed fields are read as local time in timeZone, or in the default zone when timeZone
    // is null.
    if (timeZone == null) {
      c.setTimeZone(TimeZone.getDefault());
    } else {
      c.setTimeZone(timeZone);
    }
    return c.getTime();
  }
  
  public static String getDateString(Date d)
  {
    return getDateString(d, TimeZone.getDefault());
  }
  
  public static String getDateString(Date d, TimeZone timeZone)
  {
    Calendar c = new GregorianCalendar();
    // A null zone leaves the calendar in the default zone.
    if (timeZone != null) {
      c.setTimeZone(timeZone);
    }
    c.setTime(d);
    
    return getCalendarString(c);
  }
  
  public static Double getDouble(String s)
  {
    if ((s == null) || (s.length() == 0)) {
      return null;
    }
    // Null or empty text gives null, while malformed text throws NumberFormatException.
    return new Double(s);
  }
  
  public static String getDoubleString(double val)
  {
    return String.valueOf(val);
  }
  
  public static double getDoubleValue(String s)
  {
    // Unlike getDouble, null or empty text throws.
    return Double.parseDouble(s);
  }
  
  public static int getInt(String i)
  {
    return Integer.parseInt(i);
  }
  
  public static Integer getInteger(String s)
  {
    if ((s == null) || (s.length() == 0)) {
      return null;
    }
    return new Integer(s);
  }
  
  public static String getIntegerString(int val)
  {
    return String.valueOf(val);
  }
  
  private static String lookupString(String key) throws MissingResourceException
  {
    String result = null;
    
    // The main bundle's exception is kept and rethrown when no extra bundle has the key either.
    MissingResourceException mre = null;
    try
    {
      result = classMappingBundle.getString(key);
    }
    catch (MissingResourceException ex)
    {
      mre = ex;
      int i = 0;int size = extraBundles.size();
      // Extra bundles are consulted only when the main bundle lacks the key. They are searched in
      // insertion order, and the first match wins.
      while ((i < size) && (result == null))
      {
        ResourceBundle bundle = (ResourceBundle)extraBundles.get(i);
        try
        {
          result = bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
          i++;
        }
      }
    }
    if (result == null) {
      throw mre;
    }
    return result;
  }
  
  public static String getXMLFromClassName(String className) throws MissingResourceException
  {
    return lookupString(className);
  }
}
