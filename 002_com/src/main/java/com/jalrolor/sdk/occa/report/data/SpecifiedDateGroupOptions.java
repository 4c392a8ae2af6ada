/*
 * Group options for date fields add a date condition, which defaults to daily, to the base
 * specified group options. Copying, comparing, reading and saving each run the base step first and
 * then handle the date condition. Cloning and the copy constructor both go through copyTo.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SpecifiedDateGroupOptions extends SpecifiedGroupOptions implements ISpecifiedGroupOptions, IDateGroupOptions, IClone
{
  private DateCondition m_DateCondition = DateCondition.daily;


  /**
   * The source fills this new object through its own copyTo with deep set to true. The result is
   * therefore only as complete as the source's copy logic.
   */
  public SpecifiedDateGroupOptions(ISpecifiedGroupOptions options) { options.copyTo(this, true); }

  public SpecifiedDateGroupOptions() {}

  public Object clone(boolean deep) {
    SpecifiedDateGroupOptions specifiedDateGroupOptions = new SpecifiedDateGroupOptions();
    copyTo(specifiedDateGroupOptions, deep);
    return specifiedDateGroupOptions;
  }



  /**
   * Base fields are written to the target before the type check. A target without
   * IDateGroupOptions is thus partly filled before the ClassCastException.
   */
  public void copyTo(Object target, boolean deep) {
    super.copyTo(target, deep);
    if (!(target instanceof IDateGroupOptions))
    {
      throw new ClassCastException();
    }
    IDateGroupOptions iDateGroupOptions = (IDateGroupOptions)target;
    iDateGroupOptions.setDateCondition(this.m_DateCondition);
  }



  public void endElement(String elementName, Map map) {}



  /**
   * Equal content requires the base fields to match and the date condition to be the very same
   * instance.
   */
  public boolean hasContent(Object other) {
    if (other == null)
    {
      return false;
    }
    if (!super.hasContent(other))
    {
      return false;
    }
    if (!(other instanceof IDateGroupOptions))
    {
      return false;
    }
    IDateGroupOptions iDateGroupOptions = (IDateGroupOptions)other;
    if (this.m_DateCondition != iDateGroupOptions.getDateCondition())
    {
      return false;
    }
    return true;
  }



  /**
   * The base reads its own elements first. This class only picks up DateCondition, parsing its
   * text with DateCondition.from_string.
   */
  public void readElement(String elementName, String value, Attributes attributes, Map map) {
    super.readElement(elementName, value, attributes, map);
    if (elementName.equals("DateCondition")) {
      this.m_DateCondition = DateCondition.from_string(value);
    }
  }

  /**
   * Writes a top-level element with header attributes built from the runtime class name, so a
   * subclass gets its own class name in the header.
   */
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
    writer.writeStartElement("PriteRio.SpecifiedDateGroupOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));


    saveContents(writer, context);
    writer.writeEndElement("PriteRio.SpecifiedDateGroupOptions");
  }



  public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
    writer.writeStartObjectElement(elementName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }


  /**
   * Base contents come before DateCondition. The setter refuses null, so toString here has a value
   * to call.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
    super.saveContents(writer, context);
    writer.writeTextElement("DateCondition", this.m_DateCondition.toString(), null);
  }



  public void startElement(String elementName, Map map, Attributes attributes) {}



  public DateCondition getDateCondition() { return this.m_DateCondition; }

  /**
   * Null is rejected rather than replaced, unlike the base class's handling of a null values type.
   */
  public void setDateCondition(DateCondition dateCondition) {
    if (dateCondition == null)
    {
      throw new IllegalArgumentException();
    }
    this.m_DateCondition = dateCondition;
  }
}
