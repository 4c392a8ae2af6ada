/*
 * Group options that add settings for values the user specifies: a display name, a handling type
 * that defaults to mergeValues, and a set of value filters. Each operation extends the
 * GroupOptions version by calling super first and then dealing with these three fields. The
 * filters are created lazily, so reading them through the getter never yields null, even though
 * the field itself may be null. Reading and writing XML relies on readElement for the text fields
 * and createMember for the filters object.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SpecifiedGroupOptions extends GroupOptions implements ISpecifiedGroupOptions, IClone
{
  private String m_UnspecifiedValuesName = null;
  private UnspecifiedValuesType m_UnspecifiedValuesType = UnspecifiedValuesType.mergeValues;
  /**
   * Null until set, deserialized or first requested through the getter.
   */
  private Filters m_SpecifiedValueFilters = null;


  /**
   * Fills the new object from the source's copyTo with a deep copy requested.
   */
  public SpecifiedGroupOptions(ISpecifiedGroupOptions options) { options.copyTo(this, true); }

  public SpecifiedGroupOptions() {}

  public Object clone(boolean deep) {
    SpecifiedGroupOptions specifiedGroupOptions = new SpecifiedGroupOptions();
    copyTo(specifiedGroupOptions, deep);
    return specifiedGroupOptions;
  }



  /**
   * The name and the type are copied as values. Filters are cloned only on a deep copy of non-null
   * filters. Otherwise the target shares the same Filters object, or receives null.
   */
  public void copyTo(Object target, boolean deep) {
    super.copyTo(target, deep);
    if (!(target instanceof ISpecifiedGroupOptions))
    {
      throw new ClassCastException();
    }
    ISpecifiedGroupOptions iSpecifiedGroupOptions = (ISpecifiedGroupOptions)target;
    iSpecifiedGroupOptions.setUnspecifiedValuesName(this.m_UnspecifiedValuesName);
    iSpecifiedGroupOptions.setUnspecifiedValuesType(this.m_UnspecifiedValuesType);
    if (this.m_SpecifiedValueFilters != null && deep)
    {
      iSpecifiedGroupOptions.setSpecifiedValueFilters((Filters)this.m_SpecifiedValueFilters.clone(deep));
    }
    else
    {
      iSpecifiedGroupOptions.setSpecifiedValueFilters(this.m_SpecifiedValueFilters);
    }
  }



  /**
   * The factory builds an object from the element's attributes. Only an element named
   * SpecifiedValueFilters is kept as this object's filters, and the created object is returned
   * either way so the reader can fill it.
   */
  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
    Object object = ClassFactory.createObject(attributes, context, created);
    if (elementName.equals("SpecifiedValueFilters") &&
      object != null)
    {
      this.m_SpecifiedValueFilters = (Filters)object;
    }
    return object;
  }


  public void endElement(String elementName, Map map) {}


  /**
   * The getter returns a new empty Filters when none exists and keeps it. This means a read can
   * change the field from null.
   */
  public Filters getSpecifiedValueFilters() {
    if (this.m_SpecifiedValueFilters == null)
    {
      this.m_SpecifiedValueFilters = new Filters();
    }
    return this.m_SpecifiedValueFilters;
  }

  public String getUnspecifiedValuesName() { return this.m_UnspecifiedValuesName; }


  public UnspecifiedValuesType getUnspecifiedValuesType() { return this.m_UnspecifiedValuesType; }



  /**
   * Two option sets match when their base content, type (compared by reference), name and filters
   * all match. A set whose filters were never set is compared as an empty Filters.
   */
  public boolean hasContent(Object other) {
    if (other == null)
    {
      return false;
    }
    if (!(other instanceof ISpecifiedGroupOptions))
    {
      return false;
    }
    ISpecifiedGroupOptions iSpecifiedGroupOptions = (ISpecifiedGroupOptions)other;
    if (!super.hasContent(iSpecifiedGroupOptions))
    {
      return false;
    }
    if (this.m_UnspecifiedValuesType != iSpecifiedGroupOptions.getUnspecifiedValuesType())
    {
      return false;
    }
    if (!CloneUtil.equalStrings(this.m_UnspecifiedValuesName, iSpecifiedGroupOptions.getUnspecifiedValuesName()))
    {
      return false;
    }
    // Calling the getters here creates empty filters on both sides when missing, so hasContent can
    // modify this object and the other one.
    if (!CloneUtil.hasContent(getSpecifiedValueFilters(), iSpecifiedGroupOptions.getSpecifiedValueFilters()))
    {
      return false;
    }
    return true;
  }



  /**
   * Text elements are handled here, and the filters object comes in through createMember instead.
   */
  public void readElement(String elementName, String value, Attributes attributes, Map map) {
    super.readElement(elementName, value, attributes, map);
    if (elementName.equals("UnspecifiedValuesName")) {
      this.m_UnspecifiedValuesName = value;
    } else if (elementName.equals("UnspecifiedValuesType")) {
      this.m_UnspecifiedValuesType = UnspecifiedValuesType.from_string(value);
    }
  }

  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
    writer.writeStartElement("PriteRio.SpecifiedGroupOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));


    saveContents(writer, context);
    writer.writeEndElement("PriteRio.SpecifiedGroupOptions");
  }



  public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
    writer.writeStartObjectElement(elementName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }


  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
    super.saveContents(writer, context);
    writer.writeTextElement("UnspecifiedValuesName", this.m_UnspecifiedValuesName, null);
    writer.writeEnumElement("UnspecifiedValuesType", this.m_UnspecifiedValuesType, null);
    // Writes the raw field rather than the getter result, so absent filters are passed as null
    // instead of an empty Filters.
    writer.writeObjectElement(this.m_SpecifiedValueFilters, "SpecifiedValueFilters", context);
  }


  public void setSpecifiedValueFilters(Filters filters) { this.m_SpecifiedValueFilters = filters; }

  public void setUnspecifiedValuesName(String name) { this.m_UnspecifiedValuesName = name; }

  /**
   * Null falls back to the mergeValues default, which keeps the field non-null for saveContents
   * and hasContent.
   */
  public void setUnspecifiedValuesType(UnspecifiedValuesType type) {
    if (type == null)
    {
      this.m_UnspecifiedValuesType = UnspecifiedValuesType.mergeValues;
    }
    else
    {
      this.m_UnspecifiedValuesType = type;
    }
  }

  public void startElement(String elementName, Map map, Attributes attributes) {}
}
