/*
 * Holds a report parameter's definition and its values: flags, enum settings, an optional browse
 * field, default and current value lists, and minimum/maximum bounds. The setters turn String
 * values into typed objects (Double, Boolean, Date) based on the field's value type. Default
 * values and bounds are converted at once. Current values are only marked, then converted on the
 * first getCurrentValues call. copyTo and the copy constructor pass all state through the target's
 * setters, and hasContent compares two parameters member by member. createMember and readElement
 * rebuild the state from XML, and save/saveContents write the same element names back.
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

public class ParameterField extends Field implements IParameterField, IClone
{
  /**
   * Null until set or read from XML. It is cloned on a deep copy, and written with contents only
   * when it is an IDBField.
   */
  private IField                         m_BrowseField                  = null;
  private Values                         m_DefaultValues                = null;
  /**
   * Holds the clone(true) result of whatever setCurrentValues receives, and may still contain raw
   * strings until getCurrentValues converts them.
   */
  private Values                         m_CurrentValues                = null;
  private boolean                        m_AllowMultiValue              = false;
  private String                         m_ReportName                   = null;
  private ParameterFieldType             m_ParameterType                = ParameterFieldType.reportParameter;
  private boolean                        m_AllowNullValue               = false;
  private IParameterFieldDiscreteValue   m_MinimumValue                 = null;
  private IParameterFieldDiscreteValue   m_MaximumValue                 = null;
  private String                         m_EditMask                     = null;
  private boolean                        m_AllowCustomCurrentValues     = true;
  private ParameterSortOrder             m_DefaultValueSortOrder        = ParameterSortOrder.noSort;
  private ParameterSortMethod            m_DefaultValueSortMethod       = ParameterSortMethod.basedOnValue;
  private ParameterValueRangeKind        m_ValueRangeKind               = ParameterValueRangeKind.discrete;
  private ParameterDefaultValueDisplayType m_DefaultValueDisplayType    = ParameterDefaultValueDisplayType.displayDescriptionAndValue;
  /**
   * False after setCurrentValues means the stored current values have not yet passed through
   * convertValueType. In a fresh object it is true, and createMember does not touch it, so current
   * values read from XML are not converted unless setCurrentValues runs later.
   */
  private boolean                        m_CurrentValuesConverted       = true;
  /**
   * Kept as an int, but written and read as text through ParameterFieldUsage.parseUsage.
   */
  private int                            m_Usage                        = 0;
  private String                         m_promptText                   = "";
  private boolean 						 m_enablePromptWithDescriptionOnly = false;
  
  public ParameterField(IParameterField parameterField)
  {
    // The source's copyTo does a deep copy by calling this object's setters, so incoming lists and
    // bounds are cloned and converted here as if set one by one.
    parameterField.copyTo(this, true);
  }
  public ParameterField()
  {
  }
  public Object clone(boolean deep)
  {
    // Starts from a default instance and lets copyTo fill it, so deep decides whether nested
    // members are shared or cloned.
    ParameterField parameterField = new ParameterField();
    copyTo(parameterField, deep);
    return parameterField;
  }
  private void convertValueType(IValue value)
  {
    // Converts in place and changes only String payloads, and only when the field type is neither
    // stringField nor unknownField. Nulls, non-String values and text for string or unknown fields
    // are left as they are.
    if (value instanceof IParameterFieldDiscreteValue)
    {
      IParameterFieldDiscreteValue discreteValue = (IParameterFieldDiscreteValue) value;
      Object obj = discreteValue.getValue();
      if (obj != null && obj instanceof String && this.getType() != FieldValueType.stringField && this.getType() != FieldValueType.unknownField)
      {
        discreteValue.setValue(convertValueType((String) obj));
      }
    }
    else if (value instanceof IParameterFieldRangeValue)
    {
      // Each end of a range is checked and converted on its own, so a range with one null end
      // keeps that end null.
      IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue) value;
      Object obj = rangeValue.getBeginValue();
      if (obj != null && obj instanceof String && this.getType() != FieldValueType.stringField && this.getType() != FieldValueType.unknownField)
      {
        rangeValue.setBeginValue(convertValueType((String) obj));
      }
      obj = rangeValue.getEndValue();
      if (obj != null && obj instanceof String && this.getType() != FieldValueType.stringField && this.getType() != FieldValueType.unknownField)
      {
        rangeValue.setEndValue(convertValueType((String) obj));
      }
    }
  }
  private Object convertValueType(String value)
  {
    DateFormat dateFormat;
    // Picks the result class from the field type's numeric code. For example, with code 6 or 7 the
    // text "12.5" becomes Double 12.5, and non-numeric text throws NumberFormatException from the
    // Double constructor.
    switch (this.getType().value())
    {
      case 6:
      case 7:
        return new Double(value);
      case 8:
        // The Boolean constructor gives true only for "true" in any letter case; any other text,
        // such as "yes" or "1", becomes false.
        return new Boolean(value);
      case 9:
      case 10:
      case 15:
        try
        {
          // Uses the date format of the JVM's default locale, so the same text may parse on one
          // machine and fail on another. A failed parse comes out as an IllegalArgumentException
          // with no cause attached.
          dateFormat = DateFormat.getDateInstance();
          return dateFormat.parse(value);
        }
        catch (ParseException foo)
        {
          throw new IllegalArgumentException();
        }
      // Code 11, and every code not listed, keeps the text unchanged.
      case 11:
        return value;
      default:
        return value;
    }
  }
  public void copyTo(Object target, boolean deep)
  {
    // Base Field state is copied first, so a target that is not an IParameterField still receives
    // it before the ClassCastException below.
    super.copyTo(target, deep);
    if (target instanceof IParameterField)
    {
      IParameterField parameterField = (IParameterField) target;
      parameterField.setAllowMultiValue(m_AllowMultiValue);
      parameterField.setAllowNullValue(m_AllowNullValue);
      parameterField.setAllowCustomCurrentValues(m_AllowCustomCurrentValues);
      parameterField.setReportName(m_ReportName);
      parameterField.setEditMask(m_EditMask);
      parameterField.setParameterType(m_ParameterType);
      parameterField.setDefaultValueSortOrder(m_DefaultValueSortOrder);
      parameterField.setDefaultValueSortMethod(m_DefaultValueSortMethod);
      parameterField.setValueRangeKind(m_ValueRangeKind);
      parameterField.setDefaultValueDisplayType(m_DefaultValueDisplayType);
      // When deep is false or the member is null, the reference itself is handed over. When the
      // target is a ParameterField, its own setters for value lists and bounds still clone and
      // convert what they receive.
      if (m_BrowseField != null && deep)
        parameterField.setBrowseField((IField) m_BrowseField.clone(deep));
      else
        parameterField.setBrowseField(m_BrowseField);
      if (m_DefaultValues != null && deep)
        parameterField.setDefaultValues((Values) m_DefaultValues.clone(deep));
      else
        parameterField.setDefaultValues(m_DefaultValues);
      if (m_CurrentValues != null && deep)
        parameterField.setCurrentValues((Values) m_CurrentValues.clone(deep));
      else
        parameterField.setCurrentValues(m_CurrentValues);
      // The flag must be copied after setCurrentValues, because that setter resets it to false.
      // Copying it earlier would always leave the target marked unconverted.
      if (parameterField instanceof ParameterField )
      {
    	  ((ParameterField) parameterField).m_CurrentValuesConverted = m_CurrentValuesConverted;
    	  ((ParameterField) parameterField).setUsage(m_Usage);
      }
      
      if (m_MinimumValue != null && deep)
        parameterField.setMinimumValue((IParameterFieldDiscreteValue) m_MinimumValue.clone(deep));
      else
        parameterField.setMinimumValue(m_MinimumValue);
      if (m_MaximumValue != null)
        parameterField.setMaximumValue((IParameterFieldDiscreteValue) m_MaximumValue.clone(deep));
      else
        parameterField.setMaximumValue(m_MaximumValue);
      parameterField.setPromptText(m_promptText);
      parameterField.enablePromptWithDescriptionOnly(m_enablePromptWithDescriptionOnly);
    }
    else
      throw new ClassCastException();
  }
  /**
   * The XML reader calls this for each child object element. The created object is stored for the
   * five known names and returned for every name. Fields are assigned directly, so unlike the
   * setters nothing is cloned or converted, and a null result keeps the earlier value.
   */
  public Object createMember(String localName, Attributes atts, XMLSerializationContext context, Map localHandle, boolean[] pbNullObjectRead)
  {
    Object obj = ClassFactory.createObject(atts, context, pbNullObjectRead);
    if (localName.equals("BrowseField"))
    {
      if (obj != null)
        this.m_BrowseField = (IField) obj;
    }
    else
    if (localName.equals("DefaultValues"))
    {
      if (obj != null)
        this.m_DefaultValues = (Values) obj;
    }
    else
    if (localName.equals("CurrentValues"))
    {
      if (obj != null)
        this.m_CurrentValues = (Values) obj;
    }
    else
    if (localName.equals("MinimumValue"))
    {
      if (obj != null)
        this.m_MinimumValue = (IParameterFieldDiscreteValue) obj;
    }
    else
    if (localName.equals("MaximumValue"))
    {
      if (obj != null)
        this.m_MaximumValue = (IParameterFieldDiscreteValue) obj;
    }
    return obj;
  }
  /**
   * Nothing needs finishing per element, because all state is set in createMember and readElement;
   * the same holds for startElement.
   */
  public void endElement(String localName, Map localHandle)
  {
  }
  public boolean getAllowCustomCurrentValues()
  {
    return m_AllowCustomCurrentValues;
  }
  public boolean getAllowMultiValue()
  {
    return m_AllowMultiValue;
  }
  public boolean getAllowNullValue()
  {
    return m_AllowNullValue;
  }
  public IField getBrowseField()
  {
    return m_BrowseField;
  }
  public Values getCurrentValues()
  {
    // Never returns null: a missing list is created empty and stored, so even a read changes the
    // object.
    if (m_CurrentValues == null)
    {
      m_CurrentValues = new Values();
    }

    // Deferred conversion: each stored value is converted with the field type in force at this
    // call, then the flag stops later calls from repeating the loop. Casting an element to Value
    // throws if the list holds anything else.
    if (!m_CurrentValuesConverted)
    {
      int count = m_CurrentValues.size();
      for (int i = 0; i < count; i++)
        convertValueType((Value) m_CurrentValues.get(i));
      m_CurrentValuesConverted = true;
    }

    return m_CurrentValues;
  }
  public ParameterDefaultValueDisplayType getDefaultValueDisplayType()
  {
    return m_DefaultValueDisplayType;
  }
  public Values getDefaultValues()
  {
    // Like getCurrentValues, this stores a new empty list on first use. No conversion is needed
    // here because setDefaultValues has already converted.
    if (m_DefaultValues == null)
    {
      m_DefaultValues = new Values();
    }
    return m_DefaultValues;
  }
  public ParameterSortMethod getDefaultValueSortMethod()
  {
    return m_DefaultValueSortMethod;
  }
  public ParameterSortOrder getDefaultValueSortOrder()
  {
    return m_DefaultValueSortOrder;
  }
  public String getEditMask()
  {
    return m_EditMask;
  }
  public FieldKind getKind()
  {
    return FieldKind.parameterField;
  }
  public IParameterFieldDiscreteValue getMaximumValue()
  {
    return m_MaximumValue;
  }
  public IParameterFieldDiscreteValue getMinimumValue()
  {
    return m_MinimumValue;
  }
  public ParameterFieldType getParameterType()
  {
    return m_ParameterType;
  }
  public String getReportName()
  {
    return m_ReportName;
  }
  public String getShortName(Locale L)
  {
    // Puts a question mark before the name: name "Region" gives "?Region", and a null name gives
    // "?". The locale is not used.
    StringBuilder result = new StringBuilder("?");
    if (this.getName() != null)
      result.append(this.getName());
    return result.toString();
  }
  public int getUsage()
  {
    return m_Usage;
  }
  public ParameterValueRangeKind getValueRangeKind()
  {
    return m_ValueRangeKind;
  }
  public Values getValues()
  {
    // Current values win when non-empty, otherwise default values when non-empty. For example,
    // zero current values and three defaults returns the defaults. It reads the fields directly,
    // so it creates no empty lists, leaves pending current values unconverted, and returns null
    // when both lists are missing or empty.
    if (m_CurrentValues != null && m_CurrentValues.size() > 0)
      return m_CurrentValues;
    if ((m_DefaultValues != null) && (m_DefaultValues.size() > 0))
      return m_DefaultValues;
    return null;
  }
  /**
   * Compares by value, not identity: null or a non-IParameterField gives false. Otherwise it
   * checks the base Field and then each member in turn, stopping at the first difference.
   */
  public boolean hasContent(Object val)
  {
    if (val == null)
      return false;
    if (!(val instanceof IParameterField))
      return false;
    IParameterField paramField = (IParameterField) val;
    if (!super.hasContent(paramField))
      return false;
    if (m_AllowMultiValue != paramField.getAllowMultiValue())
      return false;
    if (m_AllowNullValue != paramField.getAllowNullValue())
      return false;
    if (m_AllowCustomCurrentValues != paramField.getAllowCustomCurrentValues())
      return false;
    if (m_ParameterType != paramField.getParameterType())
      return false;
    if (m_DefaultValueSortOrder != paramField.getDefaultValueSortOrder())
      return false;
    if (m_DefaultValueSortMethod != paramField.getDefaultValueSortMethod())
      return false;
    if (m_ValueRangeKind != paramField.getValueRangeKind())
      return false;
    if (!CloneUtil.equalStrings(m_ReportName, paramField.getReportName()))
      return false;
    if (!CloneUtil.equalStrings(m_EditMask, paramField.getEditMask()))
      return false;
    // getDefaultValues is called on both sides, so a comparison may create empty default lists on
    // either object, and a null list counts the same as an empty one.
    if (!CloneUtil.hasContent(getDefaultValues(), paramField.getDefaultValues()))
      return false;
    // When this side has no current values, the other side's must be empty. Otherwise both sides
    // are read through getCurrentValues, which converts any pending strings before the comparison.
    if (m_CurrentValues != null)
    {
      if (!CloneUtil.hasContent(getCurrentValues(), paramField.getCurrentValues()))
        return false;
    }
    else
    {
      if (paramField.getCurrentValues().size() != 0)
        return false;
    }
    if (!CloneUtil.hasContent(m_BrowseField, paramField.getBrowseField()))
      return false;
    if (!CloneUtil.hasContent(m_MinimumValue, paramField.getMinimumValue()))
      return false;
    if (!CloneUtil.hasContent(m_MaximumValue, paramField.getMaximumValue()))
      return false;
    // Usage is compared only when the other object is a ParameterField; any other IParameterField
    // passes this check.
    if (paramField instanceof ParameterField)
      if (m_Usage != ((ParameterField) paramField).getUsage())
        return false;
    if (m_DefaultValueDisplayType != paramField.getDefaultValueDisplayType())
      return false;
    if (!CloneUtil.equalStrings(m_promptText, paramField.getPromptText()))
    	return false;
    if (m_enablePromptWithDescriptionOnly != paramField.isPromptWithDescriptionOnlyEnabled()) 
    	return false;
    
    return true;
  }
  public void readElement(String localName, String data, Attributes attributes, Map handles)
  {
    // Base Field elements are handled first, and names not matched below are ignored here.
    super.readElement(localName, data, attributes, handles);
    if (localName.equals("AllowMultiValue"))
    {
      m_AllowMultiValue = XMLConverter.getBooleanValue(data);
    }
    else
    if (localName.equals("ReportName"))
    {
      this.m_ReportName = data;
    }
    else
    if (localName.equals("ParameterType"))
    {
      m_ParameterType = ParameterFieldType.from_string(data);
    }
    else
    if (localName.equals("AllowNullValue"))
    {
      m_AllowNullValue = XMLConverter.getBooleanValue(data);
    }
    else
    if (localName.equals("EditMask"))
    {
      m_EditMask = data;
    }
    else
    if (localName.equals("AllowCustomCurrentValues"))
    {
      m_AllowCustomCurrentValues = XMLConverter.getBooleanValue(data);
    }
    else
    if (localName.equals("DefaultValueSortOrder"))
    {
      m_DefaultValueSortOrder = ParameterSortOrder.from_string(data);
    }
    else
    if (localName.equals("DefaultValueSortMethod"))
    {
      m_DefaultValueSortMethod = ParameterSortMethod.from_string(data);
    }
    else
    if (localName.equals("ValueRangeKind"))
    {
      m_ValueRangeKind = ParameterValueRangeKind.from_string(data);
    }
    else
    if (localName.equals("Usage"))
    {
      // Turns the usage text back into its int form, the reverse of the write in saveContents.
      m_Usage = ParameterFieldUsage.parseUsage(data);
    }
    else
    if (localName.equals("DefaultValueDisplayType"))
    {
      m_DefaultValueDisplayType = ParameterDefaultValueDisplayType.from_string(data);
    }
    else
    if (localName.equals("PromptText"))
    {
      m_promptText = data;
    }
    else 
    if (localName.equals("EnablePromptWithDescriptionOnly"))
    {
      m_enablePromptWithDescriptionOnly = XMLConverter.getBooleanValue(data);
    }
  }

  public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
  {
    // Top-level form: writes a fixed root element whose header attributes come from the runtime
    // class name, so a subclass puts its own class into the header.
    xmlWriter.writeStartElement("PriteRio.ParameterField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents(xmlWriter, context);
    xmlWriter.writeEndElement("PriteRio.ParameterField");
  }

  public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
  {
    // Nested form, used when this field is a member of another object; the caller chooses the
    // element name.
    writer.writeStartObjectElement(elementName, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    super.saveContents(writer, context);
    // The browse field is written whenever it is set.
    if (m_BrowseField != null)
    {
      // Only an IDBField browse field has its contents saved. Any other kind leaves an empty
      // BrowseField element, from which createMember cannot restore a field.
      if (m_BrowseField instanceof IDBField)
        ((IXMLSerializable) m_BrowseField).save(writer, "BrowseField", context);
      else
      {
        writer.writeStartElement("BrowseField", null);
        writer.writeEndElement("BrowseField");
      }
    }
    writer.writeBooleanElement("AllowMultiValue", m_AllowMultiValue, null);
    writer.writeObjectElement(m_DefaultValues, "DefaultValues", context);
    // Calling the getter converts pending current values before they are written. It is skipped
    // for null so that saving does not create an empty list.
    if (m_CurrentValues != null)
      getCurrentValues();
    writer.writeObjectElement(m_CurrentValues, "CurrentValues", context);
    writer.writeTextElement("ReportName", m_ReportName, null);
    writer.writeEnumElement("ParameterType", m_ParameterType, null);
    writer.writeBooleanElement("AllowCustomCurrentValues", m_AllowCustomCurrentValues, null);
    writer.writeBooleanElement("AllowNullValue", m_AllowNullValue, null);
    writer.writeTextElement("EditMask", m_EditMask, null);
    writer.writeObjectElement((IXMLSerializable) m_MinimumValue, "MinimumValue", context);
    writer.writeObjectElement((IXMLSerializable) m_MaximumValue, "MaximumValue", context);
    writer.writeEnumElement("DefaultValueSortOrder", m_DefaultValueSortOrder, null);
    writer.writeEnumElement("DefaultValueSortMethod", m_DefaultValueSortMethod, null);
    writer.writeEnumElement("ValueRangeKind", m_ValueRangeKind, null);
    // Turns the int usage into text, matching the parse in readElement.
    writer.writeTextElement("Usage", ParameterFieldUsage.parseUsage(m_Usage), null);
    writer.writeEnumElement("DefaultValueDisplayType", m_DefaultValueDisplayType, null);
    writer.writeTextElement("PromptText", m_promptText, null);
    writer.writeBooleanElement("EnablePromptWithDescriptionOnly", m_enablePromptWithDescriptionOnly, null);
  }
  public void setAllowCustomCurrentValues(boolean value)
  {
    m_AllowCustomCurrentValues = value;
  }
  public void setAllowMultiValue(boolean value)
  {
    m_AllowMultiValue = value;
  }
  public void setAllowNullValue(boolean value)
  {
    m_AllowNullValue = value;
  }
  public void setBrowseField(IField value)
  {
    m_BrowseField = value;
  }
  public void setCurrentValues(Values values)
  {
    // Stores clone(true) of the argument and marks it unconverted. Conversion waits until
    // getCurrentValues, so it uses the field type at that later time, not the type now.
    if (values != null)
    {
        m_CurrentValues = (Values) values.clone(true);
        m_CurrentValuesConverted = false;
    }
    else
    {
        m_CurrentValues = null;
    }
  }
  public void setDefaultValueDisplayType(ParameterDefaultValueDisplayType value)
  {
    m_DefaultValueDisplayType = value;
  }
  public void setDefaultValues(Values values)
  {
    if (values != null)
    {
        // Unlike current values, defaults are converted right away with the present field type, so
        // changing the type later does not convert them again. The conversion acts on the clone,
        // not on the list passed in.
        m_DefaultValues = (Values) values.clone(true);
        int count = m_DefaultValues.size();
        for (int i = 0; i < count; i++)
        {
          Value value = (Value) m_DefaultValues.get(i);
          convertValueType(value);
        }
    }
    else
    {
        m_DefaultValues = null;
    }
  }
  public void setDefaultValueSortMethod(ParameterSortMethod value)
  {
    // Null falls back to the same value as the field initializer; the sort order, parameter type
    // and range kind setters follow the same rule.
    if (value == null)
      m_DefaultValueSortMethod = ParameterSortMethod.basedOnValue;
    else
      m_DefaultValueSortMethod = value;
  }
  public void setDefaultValueSortOrder(ParameterSortOrder value)
  {
    if (value == null)
      m_DefaultValueSortOrder = ParameterSortOrder.noSort;
    else
      m_DefaultValueSortOrder = value;
  }
  public void setEditMask(String value)
  {
    m_EditMask = value;
  }
  public void setMaximumValue(IParameterFieldDiscreteValue value)
  {
    if (value != null)
    {
        // Bounds are cloned and converted at once, the same way as default values.
        m_MaximumValue = (IParameterFieldDiscreteValue) value.clone(true);
        convertValueType(m_MaximumValue);
    }
    else
    {
        m_MaximumValue = null;
    }
  }
  public void setMinimumValue(IParameterFieldDiscreteValue value)
  {
    if (value != null)
    {
        m_MinimumValue = (IParameterFieldDiscreteValue) value.clone(true);
        convertValueType(m_MinimumValue);
    }
    else
    {
        m_MinimumValue = null;
    }
  }
  public void setParameterType(ParameterFieldType value)
  {
    if (value == null)
      m_ParameterType = ParameterFieldType.reportParameter;
    else
      m_ParameterType = value;
  }
  public void setReportName(String value)
  {
    m_ReportName = value;
  }
  public void setUsage(int value)
  {
      // Accepts any int without a range check.
      m_Usage = value;
  }
  public void setValueRangeKind(ParameterValueRangeKind value)
  {
    if (value == null)
      m_ValueRangeKind = ParameterValueRangeKind.discrete;
    else
      m_ValueRangeKind = value;
  }
  public void startElement(String localName, Map localHandle, Attributes attributes)
  {
  }

	public String getPromptText()
	{
		return m_promptText;
	}

	public void setPromptText(String value)
	{
		m_promptText = value;
	}

	public boolean isPromptWithDescriptionOnlyEnabled()
	{
		return m_enablePromptWithDescriptionOnly;
	}
	
	public void enablePromptWithDescriptionOnly(boolean enablePromptWithDescriptionOnly)
	{
		m_enablePromptWithDescriptionOnly = enablePromptWithDescriptionOnly;
	}
}
