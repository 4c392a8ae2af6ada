/*
 * Holds how a time value is formatted: 12- or 24-hour base, AM/PM format, hour, minute and second
 * styles, the AM and PM strings, two separators and optional condition formulas. Instances are
 * filled by setters, by copyTo from another format, or by XML parsing through readElement and
 * createMember. saveContents writes them back, and hasContent compares two formats field by field.
 * The enum-valued properties start with non-null defaults and their setters reject null, while the
 * strings stay null unless the Locale constructor fills them.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class TimeFieldFormat
  implements ITimeFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{
  private TimeBase m_TimeBase = TimeBase.TwelveHour;
  private AMPMFormat m_AMPMFormat = AMPMFormat.after;
  private HourFormat m_HourFormat = HourFormat.numericHour;
  private MinuteFormat m_MinuteFormat = MinuteFormat.numericMinute;
  private SecondFormat m_SecondFormat = SecondFormat.numericSecond;
  private String m_PMString = null;
  private String m_AMString = null;
  private String m_MinuteSecondSeparator = null;
  private String m_HourMinuteSeparator = null;
  /**
   * Null until set, parsed or requested through getConditionFormulas, which creates an empty one.
   */
  private TimeFieldFormatConditionFormulas m_ConditionFormulas = null;
  
  /**
   * Lets source copy its values onto a default instance; a null source throws
   * NullPointerException.
   */
  public TimeFieldFormat(ITimeFieldFormat source)
  {
    source.copyTo(this, true);
  }
  
  public TimeFieldFormat() {}
  
  /**
   * Uses ":" for both separators and takes the AM and PM markers from the locale's
   * DateFormatSymbols, where index 0 is AM and index 1 is PM; the enum fields keep their defaults.
   */
  public TimeFieldFormat(Locale locale)
  {
    m_MinuteSecondSeparator = ":";
    m_HourMinuteSeparator = ":";
    DateFormatSymbols symbols = new DateFormatSymbols(locale);
    m_AMString = symbols.getAmPmStrings()[0];
    m_PMString = symbols.getAmPmStrings()[1];
  }
  
  public Object clone(boolean deep)
  {
    TimeFieldFormat copy = new TimeFieldFormat();
    copyTo(copy, deep);
    return copy;
  }
  
  /**
   * Every value is assigned by reference except the formulas, which are cloned on a deep copy; a
   * null or non-ITimeFieldFormat target throws before anything is written.
   */
  public void copyTo(Object target, boolean deep)
  {
    if (target == null) {
      throw new NullPointerException();
    }
    if (!(target instanceof ITimeFieldFormat)) {
      throw new ClassCastException();
    }
    ITimeFieldFormat format = (ITimeFieldFormat)target;
    format.setPMString(m_PMString);
    format.setAMString(m_AMString);
    format.setMinuteSecondSeparator(m_MinuteSecondSeparator);
    format.setHourMinuteSeparator(m_HourMinuteSeparator);
    format.setTimeBase(m_TimeBase);
    format.setAMPMFormat(m_AMPMFormat);
    format.setHourFormat(m_HourFormat);
    format.setMinuteFormat(m_MinuteFormat);
    format.setSecondFormat(m_SecondFormat);
    // A shallow copy, or null formulas, leaves both objects sharing the same formulas reference.
    if ((m_ConditionFormulas != null) && (deep)) {
      format.setConditionFormulas((TimeFieldFormatConditionFormulas)m_ConditionFormulas.clone(deep));
    } else {
      format.setConditionFormulas(m_ConditionFormulas);
    }
  }
  
  /**
   * Only ConditionFormulas is built as a nested object; any other name returns null and stores
   * nothing.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
  {
    Object member = null;
    if (name.equals("ConditionFormulas"))
    {
      member = ClassFactory.createObject(attributes, context, created);
      if (member != null) {
        m_ConditionFormulas = ((TimeFieldFormatConditionFormulas)member);
      }
    }
    return member;
  }
  
  public void endElement(String name, Map map) {}
  
  public AMPMFormat getAMPMFormat()
  {
    return m_AMPMFormat;
  }
  
  public String getAMString()
  {
    return m_AMString;
  }
  
  /**
   * Never returns null; the first call stores an empty formulas object, which saveContents still
   * omits while it holds no formulas.
   */
  public TimeFieldFormatConditionFormulas getConditionFormulas()
  {
    if (m_ConditionFormulas == null) {
      m_ConditionFormulas = new TimeFieldFormatConditionFormulas();
    }
    return m_ConditionFormulas;
  }
  
  public HourFormat getHourFormat()
  {
    return m_HourFormat;
  }
  
  public String getHourMinuteSeparator()
  {
    return m_HourMinuteSeparator;
  }
  
  public MinuteFormat getMinuteFormat()
  {
    return m_MinuteFormat;
  }
  
  public String getMinuteSecondSeparator()
  {
    return m_MinuteSecondSeparator;
  }
  
  public String getPMString()
  {
    return m_PMString;
  }
  
  public SecondFormat getSecondFormat()
  {
    return m_SecondFormat;
  }
  
  public TimeBase getTimeBase()
  {
    return m_TimeBase;
  }
  
  /**
   * Equal only when every enum field is the same instance, the four strings match under
   * CloneUtil.equalStrings and the formulas match under CloneUtil.hasContent; this object's own
   * formulas are read from the field, never lazily created.
   */
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof ITimeFieldFormat)) {
      return false;
    }
    ITimeFieldFormat format = (ITimeFieldFormat)other;
    if (m_TimeBase != format.getTimeBase()) {
      return false;
    }
    if (m_AMPMFormat != format.getAMPMFormat()) {
      return false;
    }
    if (m_HourFormat != format.getHourFormat()) {
      return false;
    }
    if (m_MinuteFormat != format.getMinuteFormat()) {
      return false;
    }
    if (m_SecondFormat != format.getSecondFormat()) {
      return false;
    }
    if (!CloneUtil.equalStrings(m_PMString, format.getPMString())) {
      return false;
    }
    if (!CloneUtil.equalStrings(m_AMString, format.getAMString())) {
      return false;
    }
    if (!CloneUtil.equalStrings(m_MinuteSecondSeparator, format.getMinuteSecondSeparator())) {
      return false;
    }
    if (!CloneUtil.equalStrings(m_HourMinuteSeparator, format.getHourMinuteSeparator())) {
      return false;
    }
    TimeFieldFormatConditionFormulas otherFormulas = null;
    // Read the raw field so comparing does not create empty formulas on the other side
    if ((format instanceof TimeFieldFormat)) {
      otherFormulas = ((TimeFieldFormat)format).internalGetConditionFormulas();
    } else {
      otherFormulas = format.getConditionFormulas();
    }
    if (!CloneUtil.hasContent(m_ConditionFormulas, otherFormulas)) {
      return false;
    }
    return true;
  }
  
  /**
   * Package-private raw accessor that may return null, unlike getConditionFormulas.
   */
  TimeFieldFormatConditionFormulas internalGetConditionFormulas()
  {
    return m_ConditionFormulas;
  }
  
  /**
   * Enum values are parsed with each type's from_string, so an unrecognised TimeBase name throws
   * IndexOutOfBoundsException; strings are stored exactly as read, and names not listed are
   * ignored.
   */
  public void readElement(String name, String value, Attributes attributes, Map map)
  {
    if (name.equals("TimeBase")) {
      m_TimeBase = TimeBase.from_string(value);
    } else if (name.equals("AMPMFormat")) {
      m_AMPMFormat = AMPMFormat.from_string(value);
    } else if (name.equals("HourFormat")) {
      m_HourFormat = HourFormat.from_string(value);
    } else if (name.equals("MinuteFormat")) {
      m_MinuteFormat = MinuteFormat.from_string(value);
    } else if (name.equals("SecondFormat")) {
      m_SecondFormat = SecondFormat.from_string(value);
    } else if (name.equals("PMString")) {
      m_PMString = value;
    } else if (name.equals("AMString")) {
      m_AMString = value;
    } else if (name.equals("MinuteSecondSeparator")) {
      m_MinuteSecondSeparator = value;
    } else if (name.equals("HourMinuteSeparator")) {
      m_HourMinuteSeparator = value;
    }
  }
  
  /**
   * Writes a standalone element under a fixed element name, while the header attributes are
   * computed from the class-derived XML name.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.TimeFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.TimeFieldFormat");
  }
  
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(name);
  }
  
  /**
   * Writes the strings first, then the enums, then the formulas.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeTextElement("PMString", m_PMString, null);
    writer.writeTextElement("AMString", m_AMString, null);
    writer.writeTextElement("MinuteSecondSeparator", m_MinuteSecondSeparator, null);
    writer.writeTextElement("HourMinuteSeparator", m_HourMinuteSeparator, null);
    writer.writeEnumElement("TimeBase", m_TimeBase, null);
    writer.writeEnumElement("AMPMFormat", m_AMPMFormat, null);
    writer.writeEnumElement("HourFormat", m_HourFormat, null);
    writer.writeEnumElement("MinuteFormat", m_MinuteFormat, null);
    writer.writeEnumElement("SecondFormat", m_SecondFormat, null);
    // Formulas are passed only when present and holding at least one entry; otherwise null is
    // passed, so an empty object created by getConditionFormulas is not written as content.
    writer.writeObjectElement(((m_ConditionFormulas != null) && (m_ConditionFormulas.count() > 0)) ? m_ConditionFormulas : null, "ConditionFormulas", context);
  }
  
  /**
   * The enum setters reject null with IllegalArgumentException; the string setters accept null.
   */
  public void setAMPMFormat(AMPMFormat ampmFormat)
  {
    if (ampmFormat == null) {
      throw new IllegalArgumentException();
    }
    m_AMPMFormat = ampmFormat;
  }
  
  public void setAMString(String amString)
  {
    m_AMString = amString;
  }
  
  public void setConditionFormulas(TimeFieldFormatConditionFormulas conditionFormulas)
  {
    m_ConditionFormulas = conditionFormulas;
  }
  
  public void setHourFormat(HourFormat hourFormat)
  {
    if (hourFormat == null) {
      throw new IllegalArgumentException();
    }
    m_HourFormat = hourFormat;
  }
  
  public void setHourMinuteSeparator(String separator)
  {
    m_HourMinuteSeparator = separator;
  }
  
  public void setMinuteFormat(MinuteFormat minuteFormat)
  {
    if (minuteFormat == null) {
      throw new IllegalArgumentException();
    }
    m_MinuteFormat = minuteFormat;
  }
  
  public void setMinuteSecondSeparator(String separator)
  {
    m_MinuteSecondSeparator = separator;
  }
  
  public void setPMString(String pmString)
  {
    m_PMString = pmString;
  }
  
  public void setSecondFormat(SecondFormat secondFormat)
  {
    if (secondFormat == null) {
      throw new IllegalArgumentException();
    }
    m_SecondFormat = secondFormat;
  }
  
  public void setTimeBase(TimeBase timeBase)
  {
    if (timeBase == null) {
      throw new IllegalArgumentException();
    }
    m_TimeBase = timeBase;
  }
  
  /**
   * Returns true for every instance, opting this type in to that serialization option.
   */
  public boolean skipWritingIdenticalObject()
  {
    return true;
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
}
