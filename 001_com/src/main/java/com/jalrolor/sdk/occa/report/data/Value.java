/*
 * Abstract base for report values, holding static helpers that subclasses can use and default XML
 * serialization hooks. copyScalar copies a scalar so that a clone does not share mutable state.
 * toLiteral renders a value as literal text with quoted strings and Date, Time or DateTime calls.
 * formatValue renders a value as locale-aware display text. The save methods write an element
 * wrapper and call saveContents, which is empty here, and the reader callbacks do nothing.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class Value implements IValue, IClone, IXMLSerializable
{
  /**
   * Returns a copy that is independent wherever that matters: immutable scalars are returned
   * unchanged, while dates get a new object.
   */
  static Object copyScalar(Object value_in)
  {
    if (value_in == null)
    {
      return value_in;
    }
    // Number already covers Double and Integer; these types, like Boolean and String, are
    // immutable, so sharing the reference is harmless.
    if ((value_in instanceof Number) || (value_in instanceof Double) || (value_in instanceof Integer) || (value_in instanceof Boolean) || (value_in instanceof String))
    {
      return value_in;
    }
    // A Date can be changed in place, so it is cloned; the clone keeps the runtime subclass, so a
    // Time stays a Time.
    if (value_in instanceof Date)
    {
      return (Date)((Date)value_in).clone();
    }
    // Any type not listed above yields null.
    return null;
  }
  
  public abstract void copyTo(Object target, boolean deep);
  
  public abstract Object clone(boolean deep);
  
  /**
   * Writes a "PriteRio.Value" root element whose header attributes come from the runtime class
   * name, so subclasses are recorded under their own type.
   */
  public void save(XMLWriter writer_inout, XMLSerializationContext serializationContext_in)
    throws IOException
  {
    writer_inout.writeStartElement("PriteRio.Value", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer_inout, serializationContext_in);
    writer_inout.writeEndElement("PriteRio.Value");
  }
  
  public void save(XMLWriter writer_inout, String name_in, XMLSerializationContext serializationContext_in)
    throws IOException
  {
    // Used when the value is nested inside another object's XML under the caller's element name.
    writer_inout.writeStartObjectElement(name_in, "2", this, serializationContext_in);
    saveContents(writer_inout, serializationContext_in);
    writer_inout.writeEndElement(name_in);
  }
  
  public void saveContents(XMLWriter writer_inout, XMLSerializationContext serializationContext_in)
    throws IOException
  {}
  
  /**
   * Null yields an empty string, and so does any type the branches below do not handle.
   */
  static String toLiteral(Object value)
  {
    if (value == null)
    {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    if ((value instanceof Number))
    {
      sb.append(value);
    }
    else if ((value instanceof Boolean))
    {
      sb.append(((Boolean)value).booleanValue() ? "true" : "false");
    }
    else if ((value instanceof String))
    {
      sb.append("\"");
      String str = (String)value;
      // Each embedded quote is doubled, so the text he"y becomes "he""y". The loop runs backwards
      // so that each two-character replacement does not shift characters that have not yet been
      // visited.
      if (str.indexOf("\"") > -1)
      {
        StringBuilder sb2 = new StringBuilder(str);
        for (int i = sb2.length() - 1; i >= 0; i--)
        {
          if (sb2.charAt(i) == '"')
          {
            sb2.replace(i, i + 1, "\"\"");
          }
        }
        sb.append(sb2.toString());
      }
      else
      {
        sb.append(str);
      }
      sb.append("\"");
    }
    else if ((value instanceof Time))
    {
      Time dval = (Time)value;
      sb.append("Time(" + dval.getHours() + ", " + dval.getMinutes() + ", " + dval.getSeconds() + ")");
    }
    else if ((value instanceof Date))
    {
      // Calendar.MONTH counts from zero, hence the +1; fields 11, 12 and 13 are hour of day,
      // minute and second.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime((Date)value);
      int year = calendar.get(1);
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      int hour = calendar.get(11);
      int min = calendar.get(12);
      int sec = calendar.get(13);
      // The three fields are never negative, so their sum is zero only at exactly midnight, and
      // the value is written as Date(year, month, day).
      if (hour + min + sec == 0)
      {
        sb.append("Date(" + year + ", " + month + ", " + day + ")");
      }
      else if ((year == 1899) && (month == 12) && (day == 30))
      {
        sb.append("Time(" + hour + ", " + min + ", " + sec + ")");
      }
      else
      {
        sb.append("DateTime(" + year + ", " + month + ", " + day + ", " + hour + ", " + min + ", " + sec + ")");
      }
    }
    else
    {
      sb.append("");
    }
    return sb.toString();
  }
  
  public abstract boolean hasContent(Object o);
  
  /**
   * Returns display text for the given locale, or an empty string for null and for unhandled
   * types.
   */
  static String formatValue(Object value, Locale locale)
  {
    String text = "";
    if (value == null)
    {
      return text;
    }
    Calendar calendar = null;
    if ((value instanceof Number))
    {
      // Floating values get at least two decimals, so 3.5 shows as "3.50" in an English locale.
      // Number types other than the six listed here leave the text empty.
      if (((value instanceof Double)) || ((value instanceof Float)))
      {
        NumberFormat f = NumberFormat.getNumberInstance(locale);
        if ((f instanceof DecimalFormat))
        {
          ((DecimalFormat)f).setMinimumFractionDigits(2);
        }
        text = f.format(((Number)value).doubleValue());
      }
      else if (((value instanceof Integer)) || ((value instanceof Long)) || ((value instanceof Short)))
      {
        text = NumberFormat.getInstance(locale).format(((Number)value).longValue());
      }
    }
    else if ((value instanceof Boolean))
    {
      if (((Boolean)value).booleanValue())
      {
        // Boolean text comes from the resource bundle, so its wording follows the locale.
        text = SDKResourceManager.getString("Str_True", locale);
      }
      else
      {
        text = SDKResourceManager.getString("Str_False", locale);
      }
    }
    else if ((value instanceof String))
    {
      text = (String)value;
    }
    else if ((value instanceof Date))
    {
      calendar = Calendar.getInstance();
      calendar.setTime((Date)value);
      int year = calendar.get(1);
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      int hour = calendar.get(11);
      int min = calendar.get(12);
      int sec = calendar.get(13);
      DateFormat f = null;
      // A midnight value is formatted as a short date. A Time at 00:00:00 still prints as a
      // time.
      if ((hour + min + sec == 0) && !(value instanceof Time))
      {
        // Style 3 is DateFormat.SHORT and style 2 is DateFormat.MEDIUM.
        f = DateFormat.getDateInstance(3, locale);
      }
      else if (((year == 1899) && (month == 12) && (day == 30)) || ((value instanceof Time)))
      {
        f = DateFormat.getTimeInstance(2, locale);
      }
      else
      {
        f = DateFormat.getDateTimeInstance(3, 2, locale);
      }
      text = f.format((Date)value);
    }
    return text;
  }
  
  public void readElement(String tagName_in, String value_in, Attributes amap_in, Map context_in) {}
  
  public Object createMember(String tagName_in, Attributes amap_in, XMLSerializationContext serializationContext_in, Map context_in, boolean[] attr_in)
  {
    return null;
  }
  
  public void endElement(String tagName_in, Map context_in) {}
  
  public abstract String displayText(Locale locale);
  
  public abstract String computeText();
}
