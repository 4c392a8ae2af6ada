/*
 * Holds a report filter either as a list of filter items or, when that list is null or empty, as
 * free-editing text kept in the inherited m_Text. displayText and computeText join the text of
 * each item and otherwise fall back to that free text. setText replaces the items with the text,
 * while setFreeEditingText changes only the text and keeps the items. Copying, comparison, XML
 * reading and XML saving first defer to the Formula base, then handle the name, the items and the
 * filter type.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class Filter
  extends Formula
  implements IFilter, IClone, IXMLSerializable
{
  private String m_Name = null;
  
  private FilterItems m_FilterItems = null;
  
  private static final String XML_TAG_NAME = "Name";
  private static final String XML_TAG_FILTERITEMS = "FilterItems";
  private static final String XML_TAG_FREEEDITINGTEXT = "FreeEditingText";
  /**
   * Defaults to unknown unless a constructor, setFilterType, copyTo or readElement sets it.
   */
  private FilterType m_FilterType = FilterType.unknown;
  
  /**
   * Copy constructor. It uses the source's deep copyTo, so the filter items are cloned rather than
   * shared.
   */
  public Filter(IFilter filter)
  {
    filter.copyTo(this, true);
  }
  
  public Filter() {}
  
  public Filter(FilterType filterType)
  {
    m_FilterType = filterType;
  }
  
  public Object clone(boolean deep)
  {
    Filter copy = new Filter();
    copyTo(copy, deep);
    return copy;
  }
  
  public String computeText()
  {
    return displayText(FieldDisplayNameType.formulaName, null);
  }
  
  /**
   * Checks null and the IFormula type before delegating to the base copy. The IFilter check comes
   * after that, so a target that is only an IFormula receives the base state and then gets a
   * ClassCastException. Items are cloned only when deep is true; otherwise the target shares the
   * same FilterItems.
   */
  public void copyTo(Object target, boolean deep)
  {
    if (target == null) {
      throw new NullPointerException();
    }
    if (!(target instanceof IFormula)) {
      throw new ClassCastException();
    }
    super.copyTo(target, deep);
    if (!(target instanceof IFilter)) {
      throw new ClassCastException();
    }
    IFilter filter = (IFilter)target;
    filter.setName(m_Name);
    if ((m_FilterItems != null) && (deep)) {
      filter.setFilterItems((FilterItems)m_FilterItems.clone(deep));
    } else {
      filter.setFilterItems(m_FilterItems);
    }
    filter.setFilterType(m_FilterType);
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
  {
    // Only a non-null object for the FilterItems element is kept. Any other member object is
    // created and returned but not stored.
    Object member = ClassFactory.createObject(attributes, context, flags);
    if (name.equals("FilterItems")) {
      if (member != null) {
        m_FilterItems = ((FilterItems)member);
      }
    }
    return member;
  }
  
  /**
   * Each item's text is followed by a space, so two items "A" and "B" give "A B " with a trailing
   * space. A null m_Text in the fallback case becomes an empty string.
   */
  public String displayText(FieldDisplayNameType nameType, Locale locale)
  {
    if (m_FilterItems == null) {
      return m_Text == null ? "" : m_Text;
    }
    int count = m_FilterItems.size();
    if (count == 0) {
      return m_Text == null ? "" : m_Text;
    }
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < count; i++)
    {
      IFilterItem item = (IFilterItem)m_FilterItems.get(i);
      // Display type 4 requests formula syntax instead of localized text
      if (nameType.value() == 4) {
        builder.append(item.computeText());
      } else {
        builder.append(item.displayText(nameType, locale));
      }
      builder.append(" ");
    }
    return builder.toString();
  }
  
  public void endElement(String name, Map map) {}
  
  /**
   * Creates an empty FilterItems on first access, so hasContent and callers adding items never see
   * null.
   */
  public FilterItems getFilterItems()
  {
    if (m_FilterItems == null) {
      m_FilterItems = new FilterItems();
    }
    return m_FilterItems;
  }
  
  public String getFreeEditingText()
  {
    return m_Text;
  }
  
  /**
   * Always builds the text from the items, falling back to the free text only when there are none.
   */
  public String getText()
  {
    return computeText();
  }
  
  /**
   * Clearing the items makes displayText return this text until items are set again.
   */
  public void setText(String text)
  {
    m_Text = text;
    m_FilterItems = null;
  }
  
  public String getName()
  {
    return m_Name;
  }
  
  /**
   * The base comparison runs first. The filter type is then compared by reference, and the name
   * with a null-aware string comparison. getFilterItems may create an empty list on this object
   * before the items are compared.
   */
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IFormula)) {
      return false;
    }
    if (!super.hasContent((IFormula)other)) {
      return false;
    }
    if (!(other instanceof IFilter)) {
      return false;
    }
    IFilter filter = (IFilter)other;
    if (m_FilterType != filter.getFilterType()) {
      return false;
    }
    if (!CloneUtil.equalStrings(m_Name, filter.getName())) {
      return false;
    }
    if (!CloneUtil.hasContent(getFilterItems(), filter.getFilterItems())) {
      return false;
    }
    return true;
  }
  
  /**
   * The base class sees every element first. Only the three simple elements are handled here; the
   * items arrive through createMember.
   */
  public void readElement(String name, String value, Attributes attributes, Map map)
  {
    super.readElement(name, value, attributes, map);
    if (name.equals("Name")) {
      m_Name = value;
    } else if (name.equals("FreeEditingText")) {
      m_Text = value;
    } else if (name.equals("FilterType")) {
      m_FilterType = FilterType.from_string(value);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.Filter", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.Filter");
  }
  
  public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(tagName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(tagName);
  }
  
  /**
   * Writes the base contents first, then the name, the free text, the items and the type.
   * readElement and createMember expect the same element names.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    writer.writeTextElement("Name", m_Name, null);
    writer.writeTextElement("FreeEditingText", m_Text, null);
    writer.writeObjectElement(m_FilterItems, "FilterItems", context);
    writer.writeEnumElement("FilterType", m_FilterType, null);
  }
  
  public void setFilterItems(FilterItems filterItems)
  {
    m_FilterItems = filterItems;
  }
  
  /**
   * Unlike setText, this leaves the current items in place, so the text only shows when no items
   * exist.
   */
  public void setFreeEditingText(String text)
  {
    m_Text = text;
  }
  
  public void setName(String name)
  {
    m_Name = name;
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
  
  public FilterType getFilterType()
  {
    return m_FilterType;
  }
  
  public void setFilterType(FilterType filterType)
  {
    m_FilterType = filterType;
  }
}
