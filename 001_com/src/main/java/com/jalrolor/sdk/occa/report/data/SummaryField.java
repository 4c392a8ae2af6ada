/*
 * Represents a report field that summarizes another field, for example by summing it: it holds the
 * summarized field, an operation with an integer parameter, an optional group, an optional second
 * group used for percentages, and an optional secondary field. The field's own type and length are
 * derived from these, and it builds display and formula text by filling an operation template. It
 * can also be copied, compared, and read from or written to XML. setSummarizedField and
 * setOperation each reload the type and length, so whichever of them runs last decides the result.
 * XML reading goes through createMember and readElement, which assign the fields directly and do
 * not recompute the type.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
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

public class SummaryField extends Field implements ISummaryField, IClone
{
  /**
   * Optional group. When it is set, getDisplayText appends its condition field's display name,
   * plus any date condition text.
   */
  private IGroup group = null;
  private IField summarizedField = null;
  /**
   * Defaults to sum. setOperation maps null back to sum, but the display helpers still guard
   * against null.
   */
  private SummaryOperation operation = SummaryOperation.sum;
  private IField secondarySummarizedField = null;
  /**
   * Written in place of the "%N" marker in the operation template by getDisplayText.
   */
  private int operationParameter = 0;
  /**
   * When true, the display list gains a quoted "across hierarchy" item, localized when a locale is
   * given.
   */
  private boolean summarizedAcrossHierarchy = false;
  /**
   * Shown in the display text only when percentageSummary is true, but it is still copied,
   * compared and saved either way.
   */
  private IGroup secondGroupForPercentage = null;


  /**
   * Besides its own element, this flag selects which operation resource ID or formula is used for
   * the template.
   */
  private boolean percentageSummary = false;


  /**
   * The XML methods below use the same strings as literals rather than these constants, so a tag
   * must be changed in both places.
   */
  private static final String GROUP_TAG = "Group";
  private static final String SUMMARIZED_FIELD_TAG = "SummarizedField";
  private static final String SECOND_GROUP_TAG = "SecondGroup";
  private static final String OPERATION_TAG = "Operation";
  private static final String OPERATION_PARAMETER_TAG = "OperationParameter";
  private static final String SECONDARY_SUMMARIZED_FIELD_TAG = "SecondarySummarizedField";
  private static final String PERCENTAGE_SUMMARY_TAG = "PercentageSummary";
  private static final String SUMMARIZED_ACROSS_HIERARCHY_TAG = "SummarizedAcrossHierarchy";

  /**
   * Delegates to the source's copyTo with deep copying on, so the source must accept a
   * SummaryField as the target.
   */
  public SummaryField(ISummaryField summaryField)
  {
    summaryField.copyTo(this, true);
  }

  public SummaryField()
  {
  }

  /**
   * Resets type and length from the current operation; callers load the summarized field's
   * type and length first so that cases left unchanged keep them.
   */
  private void applyOperationType()
  {
    // depending on the type of the operation, the summary will
    // have different values for its field type
    switch (operation.value())
    {
      // Any operation value not listed in this switch falls through and keeps whatever type and
      // length the caller loaded beforehand.
      case 0:
      case 1:
      case 3:
      case 8:
      case 12:
      case 13:
      case 14:
        if (!FieldHelper.isNumericType(type) && getType() != FieldValueType.unknownField || getType() != FieldValueType.currencyField)
        {
          type = FieldValueType.numberField;
          setLength(8);
        }
        return;
      // For these operations the result is a number field of length 8, whatever the summarized
      // field's type was.
      case 2:
      case 7:
      case 10:
      case 11:
        type = FieldValueType.numberField;
        setLength(8);
        return;
      // For these operations the type is int32sField with length 4, regardless of the summarized
      // field.
      case 6:
      case 9:
        type = FieldValueType.int32sField;
        setLength(4);
        return;
    }
  }

  @Override
public Object clone(boolean flag)
  {
    // Starts from an empty instance and lets copyTo fill it; the flag decides whether nested
    // groups and fields are cloned or shared.
    SummaryField copy = new SummaryField();
    copyTo(copy, flag);
    return copy;
  }

  @Override
public void copyTo(Object obj, boolean flag)
  {
    // The base Field state is copied before the type check, so a target that is not a SummaryField
    // receives the base state and then gets the ClassCastException.
    super.copyTo(obj, flag);

    if (!(obj instanceof SummaryField))
        throw new ClassCastException();

    SummaryField summaryField = (SummaryField)obj;

    // Runs before setSummarizedField, so it first derives the type from the target's old
    // summarized field. The later setSummarizedField then recomputes the type from the copied
    // field and this operation, and also replaces the name copied by super with the summarized
    // field's name.
    summaryField.setOperation(operation);
    // With the flag true, non-null nested objects are cloned; otherwise the target shares the same
    // instance.
    if (group != null && flag)
      summaryField.setGroup((IGroup)group.clone(flag));
    else
      summaryField.setGroup(group);
    if (summarizedField != null && flag)
      summaryField.setSummarizedField((IField)summarizedField.clone(flag));
    else
      summaryField.setSummarizedField(summarizedField);
    summaryField.setOperationParameter(operationParameter);
    if (secondGroupForPercentage != null && flag)
      summaryField.setSecondGroupForPercentage((IGroup)secondGroupForPercentage.clone(flag));
    else
      summaryField.setSecondGroupForPercentage(secondGroupForPercentage);
    if (secondarySummarizedField != null && flag)
      summaryField.setSecondarySummarizedField((IField)secondarySummarizedField.clone(flag));
    else
      summaryField.setSecondarySummarizedField(secondarySummarizedField);
    summaryField.setPercentageSummary(percentageSummary);
    summaryField.setSummarizedAcrossHierarchy(summarizedAcrossHierarchy);
  }

  @Override
public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[])
  {
    // The object is created before the tag is checked. A null result leaves the matching field
    // unchanged, and the object is returned for every tag, including ones not listed here.
    Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);
    if (s.equals("Group"))
    {
      if (obj != null)
        group = (IGroup)obj;
    } else
    if (s.equals("SummarizedField"))
    {
      if (obj != null)
        summarizedField = (IField)obj;
    } else
    if (s.equals("SecondGroup"))
    {
      if (obj != null)
        secondGroupForPercentage = (IGroup)obj;
    } else
    if (s.equals("SecondarySummarizedField"))
    {
      if (obj != null)
        secondarySummarizedField = (IField)obj;
    }
    return obj;
  }

  /**
   * Intentionally empty, because all state is set in createMember and readElement.
   */
  @Override
public void endElement(String s, Map map)
  {
  }

  private String getDateConditionText(Locale locale, FieldValueType fieldvaluetype, DateCondition datecondition)
  {
    // Only these three type codes produce text; any other type returns null, so
    // getGroupDisplayText appends nothing.
    if (fieldvaluetype.value() == 9 || fieldvaluetype.value() == 15 || fieldvaluetype.value() == 10)
    {
      // A null locale gives the formula form of the condition, while a locale gives its localized
      // resource string.
      if (locale == null)
        return DataDefinitionHelper.getDateConditionFormula(datecondition);
      else
      {
        String i = DataDefinitionHelper.getDateConditionResourceID(datecondition);
        return SDKResourceManager.getString(i, locale);
      }
    } else
    {
      return null;
    }
  }

  @Override
public String getDisplayName(FieldDisplayNameType fielddisplaynametype, Locale locale)
  {
    // A null type throws immediately. A value not handled by the switch falls out of it and
    // returns null.
    if (fielddisplaynametype == null)
      throw new NullPointerException();
    switch (fielddisplaynametype.value())
    {
      case 0:
        return getName() == null ? "" : getName();

      case 1:
        return getShortName(locale);

      case 2:
        return getLongName(locale);

      case 3:
      {
        // An empty or missing description falls back to the text generated from the operation and
        // its fields.
        String s = getDescription();
        if (s == null || s.length() == 0)
          s = getDisplayText(FieldDisplayNameType.description, locale);
        return s;
      }

      case 4:
        return getFormulaForm();
    }
    return null;
  }

  private String getOperationDisplayText(Locale locale)
  {
    String str = "";
    if (operation != null)
    {
      // The resource ID depends on both the operation and percentageSummary, so toggling the flag
      // changes the wording.
      String i = DataDefinitionHelper.getSummaryOperationDisplayTextResourceID(operation, percentageSummary);
      str = SDKResourceManager.getString(i, locale);
    }
    return str;
  }

  @Override
public String getFormulaForm()
  {
    // Passing a null locale makes getDisplayText use the formula template and the unlocalized
    // "across hierarchy" text.
    return getDisplayText(FieldDisplayNameType.formulaName, null);
  }

  private String getOperationFormula()
  {
    String str = "";
    if (operation != null)
      str = DataDefinitionHelper.getSummaryOperationFormula(operation, percentageSummary);
    return str;
  }

  public IGroup getGroup()
  {
    return group;
  }

public FieldKind getKind()
  {
    return FieldKind.summaryField;
  }

  @Override
public boolean getIsPrintTime()
  {
    // A summary is always reported as print-time, whatever its operation or fields.
    return true;
  }

  @Override
public String getLongName(Locale locale)
  {
    return getDisplayText(FieldDisplayNameType.longName, locale);
  }

  public SummaryOperation getOperation()
  {
    return operation;
  }

  public int getOperationParameter()
  {
    return operationParameter;
  }

  public IField getSecondarySummarizedField()
  {
    return secondarySummarizedField;
  }

  public void setSecondarySummarizedField(IField ifield)
  {
    secondarySummarizedField = ifield;
  }

  public IGroup getSecondGroupForPercentage()
  {
    return secondGroupForPercentage;
  }

  public void setSecondGroupForPercentage(IGroup igroup)
  {
    secondGroupForPercentage = igroup;
  }

  public boolean isPercentageSummary()
  {
    return percentageSummary;
  }

  public void setPercentageSummary(boolean flag)
  {
    percentageSummary = flag;
  }

  public boolean isSummarizedAcrossHierarchy()
  {
    return summarizedAcrossHierarchy;
  }

  public void setSummarizedAcrossHierarchy(boolean flag)
  {
    summarizedAcrossHierarchy = flag;
  }

  @Override
public String getShortName(Locale locale)
  {
    return getDisplayText(FieldDisplayNameType.shortName, locale);
  }

  public IField getSummarizedField()
  {
    return summarizedField;
  }

  @Override
public boolean hasContent(Object obj)
  {
    // Compares by value: null or another class gives false, then the base Field content, the
    // scalars, the nested objects through CloneUtil.hasContent, and the flags. The operation is
    // compared by reference.
    if (obj == null)
      return false;
    if (!(obj instanceof SummaryField))
      return false;
    SummaryField summaryfield = (SummaryField)obj;
    if (!super.hasContent(summaryfield))
      return false;
    if (operation != summaryfield.getOperation())
      return false;
    if (operationParameter != summaryfield.getOperationParameter())
      return false;
    if (!CloneUtil.hasContent(group, summaryfield.getGroup()))
      return false;
    if (!CloneUtil.hasContent(summarizedField, summaryfield.getSummarizedField()))
      return false;
    if (!CloneUtil.hasContent(secondGroupForPercentage, summaryfield.getSecondGroupForPercentage()))
      return false;
    if (!CloneUtil.hasContent(secondarySummarizedField, summaryfield.getSecondarySummarizedField()))
      return false;
    if (percentageSummary != summaryfield.isPercentageSummary())
      return false;
    return summarizedAcrossHierarchy == summaryfield.isSummarizedAcrossHierarchy();
  }

  private String getGroupDisplayText(IGroup igroup, FieldDisplayNameType fielddisplaynametype, Locale locale)
  {
    StringBuilder stringbuilder = new StringBuilder();
    // When the group has no condition field, the result is an empty string, so that group adds no
    // item to the display list.
    IField ifield = igroup.getConditionField();
    if (ifield != null)
    {
      stringbuilder.append(ifield.getDisplayName(fielddisplaynametype, locale));
      IGroupOptions igroupoptions = igroup.getOptions();
      if (igroupoptions != null)
      {
        String s = null;
        if (igroupoptions instanceof IDateGroupOptions)
        {
          FieldValueType fieldvaluetype = ifield.getType();
          IDateGroupOptions idategroupoptions = (IDateGroupOptions)igroupoptions;
          DateCondition datecondition = idategroupoptions.getDateCondition();
          s = getDateConditionText(locale, fieldvaluetype, datecondition);
        }
        // The date text is appended quoted after a comma; a condition field shown as X with date
        // text Y gives X, "Y".
        if (s != null && s.length() > 0)
        {
          stringbuilder.append(", \"");
          stringbuilder.append(s);
          stringbuilder.append("\"");
        }
      }
    }
    return stringbuilder.toString();
  }

  private String getDisplayText(FieldDisplayNameType fielddisplaynametype, Locale locale)
  {
    // Without a summarized field, every display name except plain names and non-empty descriptions
    // comes out empty.
    if (summarizedField == null)
      return "";
    StringBuilder stringbuilder = new StringBuilder();
    String s;
    // This one type value selects the formula template; every other type uses the localized
    // operation text.
    if (fielddisplaynametype.value() == 4)
      s = getOperationFormula();
    else
      s = getOperationDisplayText(locale);
    String s1 = "";
    if (percentageSummary && secondGroupForPercentage != null)
      s1 = getGroupDisplayText(secondGroupForPercentage, fielddisplaynametype, locale);
    String s2 = "";
    if (summarizedField != null)
      s2 = summarizedField.getDisplayName(fielddisplaynametype, locale);
    String s3 = "";
    if (secondarySummarizedField != null)
      s3 = secondarySummarizedField.getDisplayName(fielddisplaynametype, locale);
    String s4 = "";
    if (group != null)
      s4 = getGroupDisplayText(group, fielddisplaynametype, locale);
    String s5 = "";
    if (summarizedAcrossHierarchy)
      if (locale != null)
        s5 = SDKResourceManager.getString("str_AcrossHierarchy", locale);
      else
        s5 = "across hierarchy";
    // Tracks whether an item has been written yet, so that ", " separates items but never precedes
    // the first one.
    boolean flag = true;
    int i = -1;
    // Only the first "%N" is replaced by operationParameter; any text before it is kept, and
    // searching continues in the remaining template.
    int j = s.indexOf("%N");
    if (j >= 0)
    {
      if (j > 0)
        stringbuilder.append(s.substring(0, j));
      s = s.substring(j + 4);
      if (!flag)
        stringbuilder.append(", ");
      stringbuilder.append(String.valueOf(operationParameter));
      flag = false;
    }
    // The first "..." is replaced by the non-empty parts, joined in this order: summarized field,
    // secondary field, group, percentage group, then the quoted across-hierarchy item. For
    // example, the template Op(...) with parts Amount and Region gives Op(Amount, Region). With no
    // "...", no field names appear at all.
    i = s.indexOf("...");
    if (i >= 0)
    {
      if (i > 0)
        stringbuilder.append(s.substring(0, i));
      s = s.substring(i + 3);
      if (s2.length() > 0)
      {
        if (!flag)
          stringbuilder.append(", ");
        stringbuilder.append(s2);
        flag = false;
      }
      if (s3.length() > 0)
      {
        if (!flag)
          stringbuilder.append(", ");
        stringbuilder.append(s3);
        flag = false;
      }
      if (s4.length() > 0)
      {
        if (!flag)
          stringbuilder.append(", ");
        stringbuilder.append(s4);
        flag = false;
      }
      if (s1.length() > 0)
      {
        if (!flag)
          stringbuilder.append(", ");
        stringbuilder.append(s1);
        flag = false;
      }
      if (s5.length() > 0)
      {
        if (!flag)
          stringbuilder.append(", ");
        stringbuilder.append("\"");
        stringbuilder.append(s5);
        stringbuilder.append("\"");
        flag = false;
      }
    }
    // Appends whatever template text is left after the markers, or the whole template if it
    // contained no markers.
    stringbuilder.append(s);
    return stringbuilder.toString();
  }

  @Override
public void readElement(String s, String s1, Attributes attributes, Map map)
  {
    // The base class handles its own elements first. The operation is assigned directly, not
    // through setOperation, so type and length are not recomputed while reading.
    super.readElement(s, s1, attributes, map);
    if (s.equals("Operation"))
      operation = SummaryOperation.from_string(s1);
    if (s.equals("OperationParameter"))
      operationParameter = XMLConverter.getInt(s1);
    if (s.equals("PercentageSummary"))
      percentageSummary = XMLConverter.getBooleanValue(s1);
    if (s.equals("SummarizedAcrossHierarchy"))
      summarizedAcrossHierarchy = XMLConverter.getBooleanValue(s1);
  }

  @Override
public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
    throws IOException
  {
    // Writes a top-level element whose header attributes are derived from the runtime class name.
    xmlwriter.writeStartElement("PriteRio.SummaryField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(xmlwriter, xmlserializationcontext);
    xmlwriter.writeEndElement("PriteRio.SummaryField");
  }

  @Override
public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext)
    throws IOException
  {
    // Writes this object nested under an element name chosen by the caller, with the same contents
    // as the top-level form.
    xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
    saveContents(xmlwriter, xmlserializationcontext);
    xmlwriter.writeEndElement(s);
  }

  @Override
  public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
    throws IOException
  {
    // Base contents come first, then the elements of this class. Readers match elements by tag
    // name rather than position, so the order here is not relied on when reading.
    super.saveContents(xmlwriter, xmlserializationcontext);
    xmlwriter.writeObjectElement((IXMLSerializable)group, "Group", xmlserializationcontext);
    xmlwriter.writeObjectElement((IXMLSerializable)summarizedField, "SummarizedField", xmlserializationcontext);
    xmlwriter.writeObjectElement((IXMLSerializable)secondGroupForPercentage, "SecondGroup", xmlserializationcontext);
    xmlwriter.writeEnumElement("Operation", operation, null);
    xmlwriter.writeIntElement("OperationParameter", operationParameter, null);
    xmlwriter.writeObjectElement((IXMLSerializable)secondarySummarizedField, "SecondarySummarizedField", xmlserializationcontext);
    xmlwriter.writeBooleanElement("PercentageSummary", percentageSummary, null);
    xmlwriter.writeBooleanElement("SummarizedAcrossHierarchy", summarizedAcrossHierarchy, null);
  }

  public void setGroup(IGroup igroup)
  {
    group = igroup;
  }

  public void setOperation(SummaryOperation summaryoperation)
  {
    // Null becomes sum. The type and length are then reloaded from the summarized field, if there
    // is one, before the operation adjusts them; without one, the operation works from the current
    // type.
    if (summaryoperation == null)
      operation = SummaryOperation.sum;
    else
      operation = summaryoperation;
    if (summarizedField != null)
    {
      type = summarizedField.getType();
      setLength(summarizedField.getLength());
    }
    applyOperationType();
  }

  public void setOperationParameter(int i)
  {
    operationParameter = i;
  }

  public void setSummarizedField(IField ifield)
  {
    // A non-null field also replaces this field's name, type and length. A null field leaves them
    // as they were and only reapplies the operation.
    summarizedField = ifield;
    if (ifield != null)
    {
      setName(ifield.getName());
      type = ifield.getType();
      setLength(ifield.getLength());
    }
    applyOperationType();
  }

  /**
   * Intentionally empty; nested objects are created through createMember instead.
   */
  @Override
public void startElement(String s, Map map, Attributes attributes)
  {
  }

}
