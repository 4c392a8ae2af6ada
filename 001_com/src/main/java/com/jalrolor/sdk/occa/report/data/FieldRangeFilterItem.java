/*
 * Holds one filter condition: a field, a selection operation, an inclusive flag and a list of
 * values. It renders the condition as text and reads and writes itself as XML. displayText picks a
 * pattern and fills its placeholders from the field and values: a fixed formula pattern for
 * display type 4, otherwise a localized label looked up through operationResourceKeys. The XML tag
 * names written by saveContents ("RangeField", "Inclusive", "Operation", "Values") are the same
 * names createMember and readElement dispatch on when loading. copyTo, clone and the copy
 * constructor all share one copying path.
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

public class FieldRangeFilterItem extends FilterItem implements IFieldRangeFilterItem, IClone, IXMLSerializable
{
  private IField rangeField = null;
  private boolean inclusive = false;
  /**
   * Starts as anyValue, so a new item has a valid index into operationResourceKeys and a case in
   * getFormulaPattern.
   */
  private SelectionOperation operation = SelectionOperation.anyValue;
  /**
   * Stays null until getValues() creates an empty list on first access, or until setValues or XML
   * loading assigns one.
   */
  private Values values = null;
  /**
   * Indexed directly by operation.value(), so entry n must be the label key for operation code n.
   * The 28 entries cover codes 0 through 27, the same numbering getFormulaPattern switches on.
   */
  private static final String[] operationResourceKeys = { "str_OperationAnyValue", "str_OperationEqual", "str_OperationNotEqual", "str_OperationLessThan", "str_OperationGreaterThan", "str_OperationNotGreaterThan", "str_OperationNotLessThan", "str_OperationInRange", "str_OperationNotInRange", "str_OperationOneOf", "str_OperationNotOneOf", "str_OperationOneOfNRanges", "str_OperationNotOneOfNRanges", "str_OperationInPeriod", "str_OperationNotInPeriod", "str_OperationIsTrue", "str_OperationIsFalse", "str_OperationLike", "str_OperationNotLike", "str_OperationLikeOneOf", "str_OperationNotLikeOneOf", "str_OperationStartWith", "str_OperationNotStartWith", "str_OperationStartWithOneOf", "str_OperationNotStartWithOneOf", "str_OperationFormula", "str_OperationIsNull", "str_OperationIsNotNull" };
  
  public FieldRangeFilterItem(IFieldRangeFilterItem original)
  {
    // Copies deeply from the source into this new, empty instance by calling the source's own
    // copyTo.
    original.copyTo(this, true);
  }
  
  public FieldRangeFilterItem() {}
  
  @Override
  public Object clone(boolean deep)
  {
    // Makes a fresh empty item and lets copyTo fill it, so clone and copyTo cannot drift apart.
    FieldRangeFilterItem result = new FieldRangeFilterItem();
    copyTo(result, deep);
    return result;
  }
  
  @Override
  public String computeText()
  {
    // Uses the formulaName display type with no locale; any type whose value() is 4 goes through
    // getFormulaPattern rather than the localized labels.
    return displayText(FieldDisplayNameType.formulaName, null);
  }
  
  @Override
  public void copyTo(Object destination, boolean deep)
  {
    if (!(destination instanceof IFieldRangeFilterItem)) {
      // Accepts any IFieldRangeFilterItem implementation, because the copy goes only through
      // interface setters.
      throw new ClassCastException();
    }
    IFieldRangeFilterItem target = (IFieldRangeFilterItem)destination;
    target.setInclusive(inclusive);
    target.setOperation(operation);
    // When the copy is shallow, or the field is null, the target shares this item's field and
    // values objects. Later changes to them then show up in both items.
    if ((rangeField != null) && (deep)) {
      target.setRangeField((IField)rangeField.clone(deep));
    } else {
      target.setRangeField(rangeField);
    }
    if ((values != null) && (deep)) {
      target.setValues((Values)values.clone(deep));
    } else {
      target.setValues(values);
    }
  }
  
  @Override
  public Object createMember(String tagName, Attributes attributes, XMLSerializationContext contextParam, Map parameter, boolean[] isNestedElementPresent)
  {
    // The factory builds the object named by the attributes, and the tag decides which field
    // receives it. The member is returned whether or not the tag matched.
    Object member = ClassFactory.createObject(attributes, contextParam, isNestedElementPresent);
    
    if (tagName.equals("RangeField"))
    {
      if (member != null) {
        rangeField = ((IField)member);
      }
    }
    else if ((tagName.equals("Values")) && 
      (member != null))
    {
      values = ((Values)member);
    }
    return member;
  }
  
  @Override
  public String displayText(FieldDisplayNameType displayNameType, Locale localeParam)
  {
    // With no field there is nothing to describe, so the text is empty whatever the operation and
    // values are.
    if (rangeField == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    
    // Display type 4 uses the fixed formula syntax; every other type uses the localized label,
    // which may also contain %f, %n or "..." placeholders.
    String pattern = displayNameType.value() == 4 ? getFormulaPattern() : getOperationLabel(localeParam);
    
    if ((pattern == null) || (pattern.length() == 0)) {
      return "";
    }
    // Only the first %f is replaced, by the field's display name. Text before it is copied as is,
    // and the pattern is cut to what follows.
    int pos = pattern.indexOf("%f");
    if (pos >= 0)
    {
      if (pos > 0) {
        builder.append(pattern.substring(0, pos));
      }
      pattern = pattern.substring(pos + 2);
      builder.append(rangeField.getDisplayName(displayNameType, localeParam));
    }
    // Calling getValues() here creates an empty list if none exists, so numberOfValues is 0 rather
    // than a null dereference.
    int numberOfValues = getValues().size();
    int i = 0;
    // Replaces %1, %2, … in order until a key is not found. Example: "%f in %1 to %2" with field X
    // and values a, b gives "X", then " in a", then " to b"; %3 is absent, so the loop stops with
    // "X in a to b".
    do
    {
      String key = "%" + (i + 1);
      pos = pattern.indexOf(key);
      if (pos >= 0)
      {
        if (pos > 0) {
          builder.append(pattern.substring(0, pos));
        }
        pattern = pattern.substring(pos + key.length());
        // A placeholder numbered beyond the value count is removed from the output with nothing
        // put in its place.
        if ((i < numberOfValues) && (values != null))
        {
          IValue value = (IValue)getValues().get(i);
          if (displayNameType.value() == 4) {
            builder.append(value.computeText());
          } else {
            builder.append(value.displayText(localeParam));
          }
        }
      }
      i++;
    } while (pos >= 0);
    // Expands the first "..." into every value joined by ", ". For example, "%f in [...]" with
    // field X and values 1 and 2 becomes "X in [1, 2]".
    pos = pattern.indexOf("...");
    if (pos >= 0)
    {
      if (pos > 0) {
        builder.append(pattern.substring(0, pos));
      }
      pattern = pattern.substring(pos + 3);
      for (i = 0; i < numberOfValues; i++)
      {
        if (i > 0) {
          builder.append(", ");
        }
        if (values != null)
        {
          IValue value = (IValue)getValues().get(i);
          if (displayNameType.value() == 4) {
            builder.append(value.computeText());
          } else {
            builder.append(value.displayText(localeParam));
          }
        }
      }
    }
    // Whatever follows the last placeholder, such as the closing bracket or parenthesis, is
    // appended unchanged.
    builder.append(pattern);
    return builder.toString();
  }
  
  @Override
  public void endElement(String tagName, Map parameter) {}
  
  private String getOperationLabel(Locale localeParam)
  {
    // Would fail with an array index exception if an operation's value() lay outside 0–27.
    String key = operationResourceKeys[operation.value()];
    // inclusive less-than / greater-than use the "not greater" / "not less" labels
    if ((operation.value() == 3) && (inclusive)) {
      key = operationResourceKeys[SelectionOperation.notGreaterThan.value()];
    } else if ((operation.value() == 4) && (inclusive)) {
      key = operationResourceKeys[SelectionOperation.notLessThan.value()];
    }
    return SDKResourceManager.getString(key, localeParam);
  }
  
  private String getFormulaPattern()
  {
    // Codes 11 and 12 have no case and fall through to the empty string, so displayText returns ""
    // for them in formula mode. Codes 3 and 4 honour the inclusive flag, while 5 and 6 always
    // render as <= and >=.
    if (operation == null) {
      return "";
    }
    switch (operation.value())
    {
    case 0: 
      return "true";
    case 1: 
      return "%f = %1";
    case 2: 
      return "%f <> %1";
    case 3: 
      return inclusive ? "%f <= %1" : "%f < %1";
    case 4: 
      return inclusive ? "%f >= %1" : "%f > %1";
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
      return "%1";
    case 26: 
      return "isnull(%f)";
    case 27: 
      return "not isnull(%f)";
    }
    return "";
  }
  
  @Override
  public boolean getInclusive()
  {
    return inclusive;
  }
  
  @Override
  public SelectionOperation getOperation()
  {
    return operation;
  }
  
  @Override
  public IField getRangeField()
  {
    return rangeField;
  }
  
  @Override
  public Values getValues()
  {
    // Lazy creation means callers always get a list they can add to, and the list they get is the
    // one this item stores.
    if (values == null) {
      values = new Values();
    }
    return values;
  }
  
  @Override
  public boolean hasContent(Object targetParam)
  {
    // Compares content field by field: the flag, the operation by reference, then the field and
    // values through CloneUtil.
    if (targetParam == null) {
      return false;
    }
    if (!(targetParam instanceof IFieldRangeFilterItem)) {
      return false;
    }
    IFieldRangeFilterItem target = (IFieldRangeFilterItem)targetParam;
    if (inclusive != target.getInclusive()) {
      return false;
    }
    if (operation != target.getOperation()) {
      return false;
    }
    if (!CloneUtil.hasContent(rangeField, target.getRangeField())) {
      return false;
    }
    // Calling getValues() on this side means a missing values list here is compared as an empty
    // one.
    if (!CloneUtil.hasContent(getValues(), target.getValues())) {
      return false;
    }
    return true;
  }
  
  @Override
  public void readElement(String tagName, String value, Attributes attributes, Map parameter)
  {
    if (tagName.equals("Inclusive")) {
      // Only the two scalar tags are handled here; the field and value list arrive as nested
      // objects through createMember.
      inclusive = XMLConverter.getBooleanValue(value);
    } else if (tagName.equals("Operation")) {
      // Assigned directly from the parsed text, without the null check that setOperation applies.
      operation = SelectionOperation.from_string(value);
    }
  }
  
  @Override
  public void save(XMLWriter writer, XMLSerializationContext contextParam)
    throws IOException
  {
    // Top-level form: writes a fixed root element with header attributes taken from the class
    // name, instead of a caller-chosen tag.
    writer.writeStartElement("PriteRio.FieldRangeFilterItem", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, contextParam);
    writer.writeEndElement("PriteRio.FieldRangeFilterItem");
  }
  
  @Override
  public void save(XMLWriter writer, String tagName, XMLSerializationContext contextParam)
    throws IOException
  {
    // Nested form: the caller supplies the element name, so the item can be embedded inside a
    // parent's XML.
    writer.writeStartObjectElement(tagName, "2", this, contextParam);
    saveContents(writer, contextParam);
    writer.writeEndElement(tagName);
  }
  
  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext contextParam)
    throws IOException
  {
    // Writes the stored values field rather than getValues(), so an item whose list was never
    // created is saved without forcing an empty list.
    writer.writeObjectElement((IXMLSerializable)rangeField, "RangeField", contextParam);
    writer.writeBooleanElement("Inclusive", inclusive, null);
    writer.writeEnumElement("Operation", operation, null);
    writer.writeObjectElement(values, "Values", contextParam);
  }
  
  @Override
  public void setInclusive(boolean inclusiveParam)
  {
    inclusive = inclusiveParam;
  }
  
  @Override
  public void setOperation(SelectionOperation operationParam)
  {
    // Rejecting null keeps the operation usable by getOperationLabel and hasContent after this
    // setter.
    if (operationParam == null) {
      throw new IllegalArgumentException();
    }
    operation = operationParam;
  }
  
  @Override
  public void setRangeField(IField rangeFieldParam)
  {
    rangeField = rangeFieldParam;
  }
  
  @Override
  public void setValues(Values valuesParam)
  {
    values = valuesParam;
  }
  
  @Override
  public void startElement(String tagName, Map parameter, Attributes attributes) {}
}
