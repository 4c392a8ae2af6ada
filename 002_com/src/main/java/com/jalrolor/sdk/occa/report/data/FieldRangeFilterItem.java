/*
 * Models one filter condition that compares a report field against a list of values using a
 * selection operation, with an inclusive flag. displayText picks a format string for the
 * operation: built-in formula syntax from getFormulaFormat, or a localized resource string from
 * getDisplayTextFormat. It then fills %f with the field's display name, %1, %2 and so on with
 * single values, and "..." with all values joined by commas. copyTo and clone copy the four
 * settings either shallowly or deeply, and hasContent compares them. save and saveContents write
 * them as XML, while createMember and readElement restore them during parsing.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.SDKResourceManager;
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

public class FieldRangeFilterItem
  extends FilterItem
  implements IFieldRangeFilterItem, IClone, IXMLSerializable
{
  /**
   * The field being tested. While it is null, displayText returns an empty string whatever the
   * operation.
   */
  private IField m_RangeField = null;
  /**
   * Only the text builders read this flag, and only for operations 3 and 4, where it turns a
   * strict comparison into <= or >=. It is still stored, copied, compared and saved for every
   * operation.
   */
  private boolean m_Inclusive = false;
  /**
   * Starts as anyValue. setOperation rejects null, so only readElement can assign some other value
   * here.
   */
  private SelectionOperation m_Operation = SelectionOperation.anyValue;
  
  /**
   * Stays null until getValues creates an empty Values or setValues stores one. setValues may also
   * store null again.
   */
  private Values m_Values = null;
  
  /**
   * Indexed by SelectionOperation.value(), so entry order must follow the operation numbering. The
   * 28 entries cover values 0 through 27, and getDisplayTextFormat reads past the end for any
   * larger value.
   */
  private static final String[] m_SelectionOperationTypes = { "str_OperationAnyValue", "str_OperationEqual", "str_OperationNotEqual", "str_OperationLessThan", "str_OperationGreaterThan", "str_OperationNotGreaterThan", "str_OperationNotLessThan", "str_OperationInRange", "str_OperationNotInRange", "str_OperationOneOf", "str_OperationNotOneOf", "str_OperationOneOfNRanges", "str_OperationNotOneOfNRanges", "str_OperationInPeriod", "str_OperationNotInPeriod", "str_OperationIsTrue", "str_OperationIsFalse", "str_OperationLike", "str_OperationNotLike", "str_OperationLikeOneOf", "str_OperationNotLikeOneOf", "str_OperationStartWith", "str_OperationNotStartWith", "str_OperationStartWithOneOf", "str_OperationNotStartWithOneOf", "str_OperationFormula", "str_OperationIsNull", "str_OperationIsNotNull" };
  
  /**
   * Copy constructor. It fills this new object through the source's deep copyTo, so field and
   * values are cloned rather than shared.
   */
  public FieldRangeFilterItem(IFieldRangeFilterItem item)
  {
    item.copyTo(this, true);
  }
  
  public FieldRangeFilterItem() {}
  
  public Object clone(boolean deep)
  {
    FieldRangeFilterItem copy = new FieldRangeFilterItem();
    copyTo(copy, deep);
    return copy;
  }
  
  public String computeText()
  {
    return displayText(FieldDisplayNameType.formulaName, null);
  }
  
  /**
   * Copies the flag and the operation directly. Field and values are cloned only when deep is true
   * and they are non-null; otherwise the target shares the same instances. A target that is not an
   * IFieldRangeFilterItem gets a ClassCastException before anything is copied.
   */
  public void copyTo(Object target, boolean deep)
  {
    if (!(target instanceof IFieldRangeFilterItem)) {
      throw new ClassCastException();
    }
    IFieldRangeFilterItem item = (IFieldRangeFilterItem)target;
    item.setInclusive(m_Inclusive);
    item.setOperation(m_Operation);
    if ((m_RangeField != null) && (deep)) {
      item.setRangeField((IField)m_RangeField.clone(deep));
    } else {
      item.setRangeField(m_RangeField);
    }
    if ((m_Values != null) && (deep)) {
      item.setValues((Values)m_Values.clone(deep));
    } else {
      item.setValues(m_Values);
    }
  }
  
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
  {
    // The object is built from the element's attributes and kept only for the two known member
    // names when it is non-null. It is returned whatever the name.
    Object member = ClassFactory.createObject(attributes, context, flags);
    if (name.equals("RangeField"))
    {
      if (member != null) {
        m_RangeField = ((IField)member);
      }
    }
    else if (name.equals("Values")) {
      if (member != null) {
        m_Values = ((Values)member);
      }
    }
    return member;
  }
  
  /**
   * Example for operation 7 with formula output and values a, b: the format "%f in %1 to %2"
   * yields the field name, then " in " and a, then " to " and b. The search for %3 fails, which
   * ends the loop, so the result is "<field> in a to b".
   */
  public String displayText(FieldDisplayNameType nameType, Locale locale)
  {
    if (m_RangeField == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    
    // Display type 4 requests formula syntax instead of localized text
    String format;
    if (nameType.value() == 4) {
      format = getFormulaFormat();
    } else {
      format = getDisplayTextFormat(locale);
    }
    if ((format == null) || (format.length() == 0)) {
      return "";
    }
    int pos = 0;
    int index = 0;
    int ellipsisPos = 0;
    
    // Only the first %f is replaced. Text before it is copied as is, and any later %f stays in the
    // remaining format as literal text.
    pos = format.indexOf("%f");
    if (pos >= 0)
    {
      if (pos > 0) {
        builder.append(format.substring(0, pos));
      }
      format = format.substring(pos + 2);
      builder.append(m_RangeField.getDisplayName(nameType, locale));
    }
    // getValues creates an empty Values when none exists, so calling displayText leaves m_Values
    // non-null.
    int count = getValues().size();
    // Replace the numbered placeholders %1, %2, ... until one is missing
    do
    {
      // Each placeholder is looked for only in the text after the previous one. Placeholders must
      // therefore appear in ascending order; an earlier-numbered one found later ends the loop and
      // is left as literal text.
      String placeholder = "%" + (index + 1);
      pos = format.indexOf(placeholder);
      if (pos >= 0)
      {
        if (pos > 0) {
          builder.append(format.substring(0, pos));
        }
        format = format.substring(pos + placeholder.length());
        // A placeholder with no matching value, such as %2 with one value, is removed and nothing
        // is written in its place.
        if ((index < count) && (m_Values != null))
        {
          IValue value = (IValue)getValues().get(index);
          if (nameType.value() == 4) {
            builder.append(value.computeText());
          } else {
            builder.append(value.displayText(locale));
          }
        }
      }
      index++;
    } while (pos >= 0);
    // "..." expands to the comma-separated list of all values
    ellipsisPos = format.indexOf("...");
    if (ellipsisPos >= 0)
    {
      if (ellipsisPos > 0) {
        builder.append(format.substring(0, ellipsisPos));
      }
      format = format.substring(ellipsisPos + "...".length());
      // Writes every value, not only those left over after numbered placeholders. For example,
      // values a, b, c give "a, b, c".
      for (int i = 0; i < count; i++)
      {
        if (i > 0) {
          builder.append(", ");
        }
        if (m_Values != null)
        {
          IValue value = (IValue)getValues().get(i);
          if (nameType.value() == 4) {
            builder.append(value.computeText());
          } else {
            builder.append(value.displayText(locale));
          }
        }
      }
    }
    // Whatever follows the last placeholder, such as the closing ")" in "not (%f in [...])", is
    // appended unchanged.
    builder.append(format);
    
    return builder.toString();
  }
  
  public void endElement(String name, Map map) {}
  
  private String getDisplayTextFormat(Locale locale)
  {
    // Looks up the resource key by the operation's number. A missing or empty resource string
    // makes displayText return an empty string.
    String key = m_SelectionOperationTypes[m_Operation.value()];
    // 3 is less-than, 4 is greater-than; inclusive variants use the "not" opposite
    if ((m_Operation.value() == 3) && (m_Inclusive))
    {
      key = m_SelectionOperationTypes[SelectionOperation.notGreaterThan.value()];
    }
    else if ((m_Operation.value() == 4) && (m_Inclusive))
    {
      key = m_SelectionOperationTypes[SelectionOperation.notLessThan.value()];
    }
    return SDKResourceManager.getString(key, locale);
  }
  
  private String getFormulaFormat()
  {
    if (m_Operation == null) {
      return "";
    }
    // Values 11 and 12 have no case here. They fall through to the empty result, so displayText
    // returns an empty string for them in formula mode.
    switch (m_Operation.value())
    {
    case 0: 
      return "true";
    case 1: 
      return "%f = %1";
    case 2: 
      return "%f <> %1";
    case 3: 
      if (m_Inclusive) {
        return "%f <= %1";
      }
      return "%f < %1";
    case 4: 
      if (m_Inclusive) {
        return "%f >= %1";
      }
      return "%f > %1";
    case 5: 
      return "%f <= %1";
    case 6: 
      return "%f >= %1";
    case 7: 
      return "%f in %1 to %2";
    case 8: 
      return "not (%f in %1 to %2)";
    case 9: 
      return "%f in [...]";
    case 10: 
      return "not (%f in [...])";
    case 13: 
      return "%f in %1";
    case 14: 
      return "not (%f in %1)";
    case 15: 
      return "%f";
    case 16: 
      return "not (%f)";
    case 17: 
      return "%f like %1";
    case 18: 
      return "not (%f like %1)";
    case 19: 
      return "%f like [...]";
    case 20: 
      return "not (%f like [...])";
    case 21: 
      return "%f startswith %1";
    case 22: 
      return "not (%f startswith %1)";
    case 23: 
      return "%f startswith [...]";
    case 24: 
      return "not (%f startswith [...])";
    case 25: 
      // This operation writes only the first value's formula text and leaves out the field. The
      // field must still be set, because displayText returns early when it is null.
      return "%1";
    case 26: 
      return "isnull(%f)";
    case 27: 
      return "not isnull(%f)";
    }
    return "";
  }
  
  public boolean getInclusive()
  {
    return m_Inclusive;
  }
  
  public SelectionOperation getOperation()
  {
    return m_Operation;
  }
  
  public IField getRangeField()
  {
    return m_RangeField;
  }
  
  /**
   * Creates an empty Values on first access, so callers always get a list they can add to.
   */
  public Values getValues()
  {
    if (m_Values == null) {
      m_Values = new Values();
    }
    return m_Values;
  }
  
  /**
   * Compares flag, operation, field and values. The operation is compared by reference. Calling
   * getValues here creates an empty Values on this object when it had none.
   */
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IFieldRangeFilterItem)) {
      return false;
    }
    IFieldRangeFilterItem item = (IFieldRangeFilterItem)other;
    if (m_Inclusive != item.getInclusive()) {
      return false;
    }
    if (m_Operation != item.getOperation()) {
      return false;
    }
    if (!CloneUtil.hasContent(m_RangeField, item.getRangeField())) {
      return false;
    }
    if (!CloneUtil.hasContent(getValues(), item.getValues())) {
      return false;
    }
    return true;
  }
  
  /**
   * Handles only the two simple elements. The field and the values arrive as objects through
   * createMember.
   */
  public void readElement(String name, String value, Attributes attributes, Map map)
  {
    if (name.equals("Inclusive")) {
      m_Inclusive = XMLConverter.getBooleanValue(value);
    } else if (name.equals("Operation")) {
      m_Operation = SelectionOperation.from_string(value);
    }
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // Writes a root element with header attributes derived from the class name, then the same
    // child content as the tagged overload.
    writer.writeStartElement("PriteRio.FieldRangeFilterItem", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.FieldRangeFilterItem");
  }
  
  public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(tagName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(tagName);
  }
  
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // Writes the field, the flag, the operation and the values in that order. The field is cast to
    // IXMLSerializable, so a field not implementing it fails here.
    writer.writeObjectElement((IXMLSerializable)m_RangeField, "RangeField", context);
    writer.writeBooleanElement("Inclusive", m_Inclusive, null);
    writer.writeEnumElement("Operation", m_Operation, null);
    writer.writeObjectElement(m_Values, "Values", context);
  }
  
  public void setInclusive(boolean inclusive)
  {
    m_Inclusive = inclusive;
  }
  
  /**
   * Rejects null with IllegalArgumentException, so getFormulaFormat's null branch is reached only
   * through other assignment paths.
   */
  public void setOperation(SelectionOperation operation)
  {
    if (operation == null) {
      throw new IllegalArgumentException();
    }
    m_Operation = operation;
  }
  
  public void setRangeField(IField rangeField)
  {
    m_RangeField = rangeField;
  }
  
  public void setValues(Values values)
  {
    m_Values = values;
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
}
