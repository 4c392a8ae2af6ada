/*
 * Holds one report parameter's settings and values. It copies and compares them, and reads and
 * writes them as XML. The setters for default, minimum and maximum values store deep clones and
 * convert their strings to the field's value type at once. setCurrentValues also clones, but it
 * only marks the current values as unconverted, and the conversion happens on the next
 * getCurrentValues call. copyTo, hasContent, readElement and saveContents handle the base Field
 * first and then the parameter members. When XML is read, createMember and readElement assign
 * members directly, so the setters' cloning and conversion are skipped.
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
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParameterField
  extends Field
  implements IParameterField, IClone
{
  /**
   * setBrowseField stores this without cloning. copyTo clones it only for deep copies, and
   * saveContents writes its content only when it is an IDBField.
   */
  private IField browseField = null;
  /**
   * Created empty on demand by getDefaultValues. getValues falls back to this list when the
   * current values are null or empty.
   */
  private Values defaultValues = null;
  private Values currentValues = null;
  private boolean allowMultiValue = false;
  private String reportName = null;
  /**
   * Each enum setter maps null back to the initial value given here. readElement assigns the
   * from_string result directly, without that null check.
   */
  private ParameterFieldType parameterType = ParameterFieldType.reportParameter;
  private boolean allowNullValue = false;
  private IParameterFieldDiscreteValue minimumValue = null;
  private IParameterFieldDiscreteValue maximumValue = null;
  private String editMask = null;
  private boolean allowCustomCurrentValues = true;
  private ParameterSortOrder defaultValueSortOrder = ParameterSortOrder.noSort;
  private ParameterSortMethod defaultValueSortMethod = ParameterSortMethod.basedOnValue;
  private ParameterValueRangeKind valueRangeKind = ParameterValueRangeKind.discrete;
  private ParameterDefaultValueDisplayType defaultValueDisplayType = ParameterDefaultValueDisplayType.displayDescriptionAndValue;
  // false while the current values still hold unconverted string values
  private boolean currentValuesConverted = true;
  /**
   * Kept as an int in memory. ParameterFieldUsage.parseUsage turns it into text in saveContents
   * and back into an int in readElement.
   */
  private int usage = 0;
  private String promptText = "";
  private boolean promptWithDescriptionOnly = false;
  
  /**
   * Fills the new instance by having the source copy itself into it in deep mode. A null source
   * throws NullPointerException.
   */
  public ParameterField(IParameterField source)
  {
    source.copyTo(this, true);
  }
  
  public ParameterField() {}
  
  /**
   * Delegates all work to copyTo on a fresh instance, so the deep flag has the same meaning as it
   * does there.
   */
  public Object clone(boolean deep)
  {
    ParameterField copy = new ParameterField();
    copyTo(copy, deep);
    return copy;
  }
  
  // Converts string values of a discrete or range value to this field's value type.
  private void convertValue(IValue value)
  {
    Object rawValue;
    // Only String parts are converted. Null, already typed values and every value of a
    // string-typed or unknown-typed field stay as they are, and IValue kinds other than discrete
    // and range pass through untouched. Example: for a field whose type code is 6, the discrete
    // value "12.5" becomes Double 12.5.
    if ((value instanceof IParameterFieldDiscreteValue))
    {
      IParameterFieldDiscreteValue discreteValue = (IParameterFieldDiscreteValue)value;
      rawValue = discreteValue.getValue();
      if (rawValue != null) {
        if (((rawValue instanceof String)) && (getType() != FieldValueType.stringField) && (getType() != FieldValueType.unknownField)) {
          discreteValue.setValue(parseValue((String)rawValue));
        }
      }
    }
    else if ((value instanceof IParameterFieldRangeValue))
    {
      IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue)value;
      rawValue = rangeValue.getBeginValue();
      if (rawValue != null) {
        if (((rawValue instanceof String)) && (getType() != FieldValueType.stringField) && (getType() != FieldValueType.unknownField)) {
          rangeValue.setBeginValue(parseValue((String)rawValue));
        }
      }
      rawValue = rangeValue.getEndValue();
      if (rawValue != null) {
        if (((rawValue instanceof String)) && (getType() != FieldValueType.stringField) && (getType() != FieldValueType.unknownField)) {
          rangeValue.setEndValue(parseValue((String)rawValue));
        }
      }
    }
  }
  
  // Parses a string into an object matching this field's value type.
  private Object parseValue(String text)
  {
    Object result = null;
    // Dispatches on the numeric code of getType(). Codes 6 and 7 give a Double, 8 gives a Boolean,
    // 9, 10 and 15 give a Date, and 11 or any other code returns the text unchanged. Example:
    // "3.5" under code 6 becomes 3.5, while "abc" there throws NumberFormatException.
    switch (getType().value())
    {
    case 8: 
      // new Boolean(text) is true only for "true" in any letter case. Any other text, null
      // included, gives false rather than an error.
      result = new Boolean(text);
      break;
    case 6: 
    case 7: 
      result = new Double(text);
      break;
    case 15: 
    case 9: 
    case 10: 
      try
      {
        // Parses with the default locale's date format, so the text must follow that locale's date
        // pattern.
        result = DateFormat.getDateInstance().parse(text);
      }
      catch (ParseException e)
      {
        // Callers see a parse failure as an unchecked IllegalArgumentException instead of the
        // checked ParseException.
        throw new IllegalArgumentException();
      }
      break;
    case 11: 
    default: 
      result = text;
    }
    return result;
  }
  
  public void copyTo(Object target, boolean deep)
  {
    // The Field members are copied before the IParameterField check, so a target that fails the
    // check has still received them.
    super.copyTo(target, deep);
    if (!(target instanceof IParameterField)) {
      throw new ClassCastException();
    }
    IParameterField field = (IParameterField)target;
    field.setAllowMultiValue(allowMultiValue);
    field.setAllowNullValue(allowNullValue);
    field.setAllowCustomCurrentValues(allowCustomCurrentValues);
    field.setReportName(reportName);
    field.setEditMask(editMask);
    field.setParameterType(parameterType);
    field.setDefaultValueSortOrder(defaultValueSortOrder);
    field.setDefaultValueSortMethod(defaultValueSortMethod);
    field.setValueRangeKind(valueRangeKind);
    field.setDefaultValueDisplayType(defaultValueDisplayType);
    // In deep mode each non-null object member is cloned. Otherwise the reference is passed on,
    // but a ParameterField target's setters for default, current, minimum and maximum values clone
    // it anyway.
    if ((browseField != null) && (deep)) {
      field.setBrowseField((IField)browseField.clone(deep));
    } else {
      field.setBrowseField(browseField);
    }
    if ((defaultValues != null) && (deep)) {
      field.setDefaultValues((Values)defaultValues.clone(deep));
    } else {
      field.setDefaultValues(defaultValues);
    }
    if ((currentValues != null) && (deep)) {
      field.setCurrentValues((Values)currentValues.clone(deep));
    } else {
      field.setCurrentValues(currentValues);
    }
    // The conversion flag and usage are copied only to ParameterField targets. The flag is set
    // after setCurrentValues has already cleared it, so the target ends up with the source's
    // conversion state.
    if ((field instanceof ParameterField))
    {
      ((ParameterField)field).currentValuesConverted = currentValuesConverted;
      ((ParameterField)field).setUsage(usage);
    }
    if ((minimumValue != null) && (deep)) {
      field.setMinimumValue((IParameterFieldDiscreteValue)minimumValue.clone(deep));
    } else {
      field.setMinimumValue(minimumValue);
    }
    // The maximum is cloned whenever it is present, with deep passed through to clone.
    if (maximumValue != null) {
      field.setMaximumValue((IParameterFieldDiscreteValue)maximumValue.clone(deep));
    } else {
      field.setMaximumValue(maximumValue);
    }
    field.setPromptText(promptText);
    field.enablePromptWithDescriptionOnly(promptWithDescriptionOnly);
  }
  
  /**
   * Called when the XML reader meets a nested object element. ClassFactory builds the object from
   * the attributes, and the element name decides which member receives it. A null result leaves
   * that member unchanged, and the object is returned in every case, unknown names included.
   */
  public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
  {
    Object member = ClassFactory.createObject(attributes, context, flags);
    if (name.equals("BrowseField"))
    {
      if (member != null) {
        browseField = ((IField)member);
      }
    }
    else if (name.equals("DefaultValues"))
    {
      if (member != null) {
        defaultValues = ((Values)member);
      }
    }
    else if (name.equals("CurrentValues"))
    {
      if (member != null) {
        currentValues = ((Values)member);
      }
    }
    else if (name.equals("MinimumValue"))
    {
      if (member != null) {
        minimumValue = ((IParameterFieldDiscreteValue)member);
      }
    }
    else if (name.equals("MaximumValue")) {
      if (member != null) {
        maximumValue = ((IParameterFieldDiscreteValue)member);
      }
    }
    return member;
  }
  
  /**
   * Nothing is needed at element end, because createMember and readElement have already set every
   * member.
   */
  public void endElement(String name, Map map) {}
  
  public boolean getAllowCustomCurrentValues()
  {
    return allowCustomCurrentValues;
  }
  
  public boolean getAllowMultiValue()
  {
    return allowMultiValue;
  }
  
  public boolean getAllowNullValue()
  {
    return allowNullValue;
  }
  
  public IField getBrowseField()
  {
    return browseField;
  }
  
  /**
   * Converts lazily. The first call after setCurrentValues runs convertValue on each entry and
   * sets the flag, so later calls skip the loop. A null list is replaced by an empty one here, so
   * unlike getValues this method never returns null.
   */
  public Values getCurrentValues()
  {
    if (currentValues == null) {
      currentValues = new Values();
    }
    if (!currentValuesConverted)
    {
      int count = currentValues.size();
      for (int index = 0; index < count; index++) {
        // Each element must be a Value or the cast throws. convertValue then changes only the
        // discrete and range values that hold strings.
        convertValue((Value)currentValues.get(index));
      }
      currentValuesConverted = true;
    }
    return currentValues;
  }
  
  public ParameterDefaultValueDisplayType getDefaultValueDisplayType()
  {
    return defaultValueDisplayType;
  }
  
  /**
   * Never returns null. Conversion needs no step here, because setDefaultValues already did it.
   */
  public Values getDefaultValues()
  {
    if (defaultValues == null) {
      defaultValues = new Values();
    }
    return defaultValues;
  }
  
  public ParameterSortMethod getDefaultValueSortMethod()
  {
    return defaultValueSortMethod;
  }
  
  public ParameterSortOrder getDefaultValueSortOrder()
  {
    return defaultValueSortOrder;
  }
  
  public String getEditMask()
  {
    return editMask;
  }
  
  public FieldKind getKind()
  {
    return FieldKind.parameterField;
  }
  
  public IParameterFieldDiscreteValue getMaximumValue()
  {
    return maximumValue;
  }
  
  public IParameterFieldDiscreteValue getMinimumValue()
  {
    return minimumValue;
  }
  
  public ParameterFieldType getParameterType()
  {
    return parameterType;
  }
  
  public String getReportName()
  {
    return reportName;
  }
  
  /**
   * Prefixes the name with "?": the name "Region" gives "?Region", and a null name gives just "?".
   * The locale is not used.
   */
  public String getShortName(Locale locale)
  {
    StringBuilder builder = new StringBuilder("?");
    if (getName() != null) {
      builder.append(getName());
    }
    return builder.toString();
  }
  
  public int getUsage()
  {
    return usage;
  }
  
  public ParameterValueRangeKind getValueRangeKind()
  {
    return valueRangeKind;
  }
  
  /**
   * Reads the members directly, so nothing is created or converted here. The current values
   * returned may still hold unconverted strings. Returns null when both lists are null or empty.
   */
  public Values getValues()
  {
    if ((currentValues != null) && (currentValues.size() > 0)) {
      return currentValues;
    }
    if ((defaultValues != null) && (defaultValues.size() > 0)) {
      return defaultValues;
    }
    return null;
  }
  
  /**
   * Compares content, not identity, member by member, and returns false at the first difference.
   * As a side effect, calling getDefaultValues and getCurrentValues on both objects can create
   * empty lists and run pending conversions.
   */
  public boolean hasContent(Object other)
  {
    if (other == null) {
      return false;
    }
    if (!(other instanceof IParameterField)) {
      return false;
    }
    IParameterField field = (IParameterField)other;
    if (!super.hasContent(field)) {
      return false;
    }
    if (allowMultiValue != field.getAllowMultiValue()) {
      return false;
    }
    if (allowNullValue != field.getAllowNullValue()) {
      return false;
    }
    if (allowCustomCurrentValues != field.getAllowCustomCurrentValues()) {
      return false;
    }
    if (parameterType != field.getParameterType()) {
      return false;
    }
    if (defaultValueSortOrder != field.getDefaultValueSortOrder()) {
      return false;
    }
    if (defaultValueSortMethod != field.getDefaultValueSortMethod()) {
      return false;
    }
    if (valueRangeKind != field.getValueRangeKind()) {
      return false;
    }
    if (!CloneUtil.equalStrings(reportName, field.getReportName())) {
      return false;
    }
    if (!CloneUtil.equalStrings(editMask, field.getEditMask())) {
      return false;
    }
    if (!CloneUtil.hasContent(getDefaultValues(), field.getDefaultValues())) {
      return false;
    }
    // When this side's current list is null, it matches only when the other side's
    // getCurrentValues is empty. For example, both sides null match, because the getter supplies
    // an empty list.
    if (currentValues != null)
    {
      if (!CloneUtil.hasContent(getCurrentValues(), field.getCurrentValues())) {
        return false;
      }
    }
    else if (field.getCurrentValues().size() != 0) {
      return false;
    }
    if (!CloneUtil.hasContent(browseField, field.getBrowseField())) {
      return false;
    }
    if (!CloneUtil.hasContent(minimumValue, field.getMinimumValue())) {
      return false;
    }
    if (!CloneUtil.hasContent(maximumValue, field.getMaximumValue())) {
      return false;
    }
    // usage is compared only when the other object is a ParameterField, so any other
    // IParameterField implementation passes this check whatever its usage.
    if (((field instanceof ParameterField)) && (usage != ((ParameterField)field).getUsage())) {
      return false;
    }
    if (defaultValueDisplayType != field.getDefaultValueDisplayType()) {
      return false;
    }
    if (!CloneUtil.equalStrings(promptText, field.getPromptText())) {
      return false;
    }
    if (promptWithDescriptionOnly != field.isPromptWithDescriptionOnlyEnabled()) {
      return false;
    }
    return true;
  }
  
  /**
   * super handles the Field elements first. After that, each known element name sets one member
   * from its text, and unknown names are ignored. Booleans are converted through XMLConverter and
   * enums through their from_string.
   */
  public void readElement(String name, String text, Attributes attributes, Map map)
  {
    super.readElement(name, text, attributes, map);
    if (name.equals("AllowMultiValue")) {
      allowMultiValue = XMLConverter.getBooleanValue(text);
    } else if (name.equals("ReportName")) {
      reportName = text;
    } else if (name.equals("ParameterType")) {
      parameterType = ParameterFieldType.from_string(text);
    } else if (name.equals("AllowNullValue")) {
      allowNullValue = XMLConverter.getBooleanValue(text);
    } else if (name.equals("EditMask")) {
      editMask = text;
    } else if (name.equals("AllowCustomCurrentValues")) {
      allowCustomCurrentValues = XMLConverter.getBooleanValue(text);
    } else if (name.equals("DefaultValueSortOrder")) {
      defaultValueSortOrder = ParameterSortOrder.from_string(text);
    } else if (name.equals("DefaultValueSortMethod")) {
      defaultValueSortMethod = ParameterSortMethod.from_string(text);
    } else if (name.equals("ValueRangeKind")) {
      valueRangeKind = ParameterValueRangeKind.from_string(text);
    } else if (name.equals("Usage")) {
      usage = ParameterFieldUsage.parseUsage(text);
    } else if (name.equals("DefaultValueDisplayType")) {
      defaultValueDisplayType = ParameterDefaultValueDisplayType.from_string(text);
    } else if (name.equals("PromptText")) {
      promptText = text;
    } else if (name.equals("EnablePromptWithDescriptionOnly")) {
      promptWithDescriptionOnly = XMLConverter.getBooleanValue(text);
    }
  }
  
  /**
   * Writes a root element whose header attributes come from the class name. The three-argument
   * save writes a nested element under a name the caller chooses instead. Both use saveContents,
   * so the children are the same.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartElement("PriteRio.ParameterField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    
    saveContents(writer, context);
    
    writer.writeEndElement("PriteRio.ParameterField");
  }
  
  public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(elementName, "2", this, context);
    
    saveContents(writer, context);
    
    writer.writeEndElement(elementName);
  }
  
  /**
   * The order of the write calls fixes the order of the child elements in the output.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    super.saveContents(writer, context);
    // The browse field is written whenever it is set.
    if (browseField != null) {
      // Only an IDBField browse field is written with its content. Any other browse field becomes
      // an empty BrowseField element.
      if ((browseField instanceof IDBField)) {
        ((IXMLSerializable)browseField).save(writer, "BrowseField", context);
      } else {
        writer.writeStartElement("BrowseField", null);
        writer.writeEndElement("BrowseField");
      }
    }
    writer.writeBooleanElement("AllowMultiValue", allowMultiValue, null);
    writer.writeObjectElement(defaultValues, "DefaultValues", context);
    // getCurrentValues runs any pending string conversion so that typed values are written. The
    // null check stops it from creating an empty list just for saving, so a null list is still
    // passed as null.
    if (currentValues != null) {
      getCurrentValues();
    }
    writer.writeObjectElement(currentValues, "CurrentValues", context);
    writer.writeTextElement("ReportName", reportName, null);
    writer.writeEnumElement("ParameterType", parameterType, null);
    writer.writeBooleanElement("AllowCustomCurrentValues", allowCustomCurrentValues, null);
    writer.writeBooleanElement("AllowNullValue", allowNullValue, null);
    writer.writeTextElement("EditMask", editMask, null);
    writer.writeObjectElement((IXMLSerializable)minimumValue, "MinimumValue", context);
    writer.writeObjectElement((IXMLSerializable)maximumValue, "MaximumValue", context);
    writer.writeEnumElement("DefaultValueSortOrder", defaultValueSortOrder, null);
    writer.writeEnumElement("DefaultValueSortMethod", defaultValueSortMethod, null);
    writer.writeEnumElement("ValueRangeKind", valueRangeKind, null);
    writer.writeTextElement("Usage", ParameterFieldUsage.parseUsage(usage), null);
    writer.writeEnumElement("DefaultValueDisplayType", defaultValueDisplayType, null);
    writer.writeTextElement("PromptText", promptText, null);
    writer.writeBooleanElement("EnablePromptWithDescriptionOnly", promptWithDescriptionOnly, null);
  }
  
  public void setAllowCustomCurrentValues(boolean allowCustomCurrentValues)
  {
    this.allowCustomCurrentValues = allowCustomCurrentValues;
  }
  
  public void setAllowMultiValue(boolean allowMultiValue)
  {
    this.allowMultiValue = allowMultiValue;
  }
  
  public void setAllowNullValue(boolean allowNullValue)
  {
    this.allowNullValue = allowNullValue;
  }
  
  public void setBrowseField(IField browseField)
  {
    this.browseField = browseField;
  }
  
  /**
   * Stores a deep clone, so later changes to the caller's list do not reach this field, and leaves
   * conversion to getCurrentValues by clearing the flag. Passing null clears the list and leaves
   * the flag as it was.
   */
  public void setCurrentValues(Values values)
  {
    if (values != null)
    {
      currentValues = ((Values)values.clone(true));
      currentValuesConverted = false;
    }
    else
    {
      currentValues = null;
    }
  }
  
  public void setDefaultValueDisplayType(ParameterDefaultValueDisplayType defaultValueDisplayType)
  {
    this.defaultValueDisplayType = defaultValueDisplayType;
  }
  
  /**
   * Unlike current values, default values are cloned and converted at once. Conversion uses the
   * type the field has now, so the type should be set before the values. A string that cannot be
   * parsed fails here, for example "abc" under type code 6.
   */
  public void setDefaultValues(Values values)
  {
    if (values != null)
    {
      defaultValues = ((Values)values.clone(true));
      int count = defaultValues.size();
      for (int index = 0; index < count; index++) {
        convertValue((Value)defaultValues.get(index));
      }
    }
    else
    {
      defaultValues = null;
    }
  }
  
  public void setDefaultValueSortMethod(ParameterSortMethod sortMethod)
  {
    if (sortMethod == null) {
      defaultValueSortMethod = ParameterSortMethod.basedOnValue;
    } else {
      defaultValueSortMethod = sortMethod;
    }
  }
  
  public void setDefaultValueSortOrder(ParameterSortOrder sortOrder)
  {
    if (sortOrder == null) {
      defaultValueSortOrder = ParameterSortOrder.noSort;
    } else {
      defaultValueSortOrder = sortOrder;
    }
  }
  
  public void setEditMask(String editMask)
  {
    this.editMask = editMask;
  }
  
  /**
   * Cloned and converted at once, like default values, so the type must already be set.
   */
  public void setMaximumValue(IParameterFieldDiscreteValue value)
  {
    if (value != null)
    {
      maximumValue = ((IParameterFieldDiscreteValue)value.clone(true));
      convertValue(maximumValue);
    }
    else
    {
      maximumValue = null;
    }
  }
  
  /**
   * Follows the same clone-and-convert rule as setMaximumValue.
   */
  public void setMinimumValue(IParameterFieldDiscreteValue value)
  {
    if (value != null)
    {
      minimumValue = ((IParameterFieldDiscreteValue)value.clone(true));
      convertValue(minimumValue);
    }
    else
    {
      minimumValue = null;
    }
  }
  
  public void setParameterType(ParameterFieldType type)
  {
    if (type == null) {
      parameterType = ParameterFieldType.reportParameter;
    } else {
      parameterType = type;
    }
  }
  
  public void setReportName(String reportName)
  {
    this.reportName = reportName;
  }
  
  public void setUsage(int usage)
  {
    this.usage = usage;
  }
  
  public void setValueRangeKind(ParameterValueRangeKind rangeKind)
  {
    if (rangeKind == null) {
      valueRangeKind = ParameterValueRangeKind.discrete;
    } else {
      valueRangeKind = rangeKind;
    }
  }
  
  public void startElement(String name, Map map, Attributes attributes) {}
  
  public String getPromptText()
  {
    return promptText;
  }
  
  public void setPromptText(String promptText)
  {
    this.promptText = promptText;
  }
  
  public boolean isPromptWithDescriptionOnlyEnabled()
  {
    return promptWithDescriptionOnly;
  }
  
  public void enablePromptWithDescriptionOnly(boolean enabled)
  {
    promptWithDescriptionOnly = enabled;
  }
}
