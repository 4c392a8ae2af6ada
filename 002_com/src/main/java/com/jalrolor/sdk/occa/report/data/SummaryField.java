/*
 * Describes a report field that summarizes another field over a group, holding the operation, its
 * numeric parameter, an optional secondary field, an optional second group for percentages and an
 * across-hierarchy flag. setSummarizedField and setOperation both reload value type and length
 * from the summarized field and then run adjustType, so after either setter the result type
 * reflects the current operation. makeName builds the display and formula names by filling the
 * operation's template from DataDefinitionHelper with those members. copyTo, hasContent,
 * saveContents and the createMember/readElement pair each handle the same set of members, so a new
 * member must be added to all of them.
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
     * The group the summary is computed over; when it is null, makeName leaves the group argument
     * out of the name.
     */
    private IGroup m_Group = null;
    /**
     * The field being summarized; while it is null, makeName returns an empty string for every
     * display type, and the setters do not reload type and length.
     */
    private IField m_SummarizedField = null;
    /**
     * Both constructors default this to sum, and setOperation maps null back to sum; readElement
     * stores whatever SummaryOperation.from_string returns, and the template getters fall back to
     * an empty template if it is null.
     */
    private SummaryOperation m_Operation;
    /**
     * Numeric argument of the operation; makeName writes it in place of the %N placeholder when
     * the template contains one.
     */
    private int m_OperationParameter;
    private IField m_SecondarySummarizedField;
    /**
     * Appears in generated names only when m_PercentageSummary is also set.
     */
    private IGroup m_SecondGroupForPercentage;
    /**
     * Selects the percentage variant of the operation's display-text and formula templates.
     */
    private boolean m_PercentageSummary;
    /**
     * When set, makeName adds a quoted across-hierarchy phrase as the last template argument.
     */
    private boolean m_SummarizedAcrossHierarchy;
    /**
     * These tag constants hold the same strings that createMember, readElement and saveContents
     * write out as literals, so renaming a tag means changing both places.
     */
    private static final String XML_TAG_GROUP = "Group";
    private static final String XML_TAG_SUMMARIZEDFIELD = "SummarizedField";
    private static final String XML_TAG_SECONDGROUP = "SecondGroup";
    private static final String XML_TAG_OPERATION = "Operation";
    private static final String XML_TAG_OPERATIONPARAM = "OperationParameter";
    private static final String XML_TAG_2NDSUMMARIZEDFIELD = "SecondarySummarizedField";
    private static final String XML_TAG_PERCENTAGESUMMARY = "PercentageSummary";
    private static final String XML_TAG_SUMACROSSHIERARCHY = "SummarizedAcrossHierarchy";

    /**
     * Sets the same defaults as the no-argument constructor, then has other do a deep copyTo into
     * this instance, so when other is a SummaryField its group and field members are cloned rather
     * than shared.
     */
    public SummaryField(ISummaryField other)
    {
        this.m_Operation = SummaryOperation.sum;
        this.m_OperationParameter = 0;
        this.m_SecondarySummarizedField = null;
        this.m_SecondGroupForPercentage = null;
        this.m_PercentageSummary = false;
        this.m_SummarizedAcrossHierarchy = false;
        other.copyTo(this, true);
    }

    public SummaryField()
    {
        this.m_Operation = SummaryOperation.sum;
        this.m_OperationParameter = 0;
        this.m_SecondarySummarizedField = null;
        this.m_SecondGroupForPercentage = null;
        this.m_PercentageSummary = false;
        this.m_SummarizedAcrossHierarchy = false;
    }

    // Sets the result value type and length that the current operation produces.
    private void adjustType()
    {
        // Operations 2, 7, 10 and 11 always produce an 8-byte number, and 6 and 9 a 4-byte int32;
        // 4, 5 and unlisted values keep whatever type and length the caller loaded from the
        // summarized field.
        switch(this.m_Operation.value())
        {
        case 0:
        case 1:
        case 3:
        case 8:
        case 12:
        case 13:
        case 14:
            if(!FieldHelper.isNumericType(this.m_FieldValueType) && this.getType() != FieldValueType.unknownField || this.getType() != FieldValueType.currencyField)
            {
                this.m_FieldValueType = FieldValueType.numberField;
                this.setLength(8);
            }

            return;
        case 2:
        case 7:
        case 10:
        case 11:
            this.m_FieldValueType = FieldValueType.numberField;
            this.setLength(8);
            return;
        case 6:
        case 9:
            this.m_FieldValueType = FieldValueType.int32sField;
            this.setLength(4);
            return;
        case 4:
        case 5:
        default:
            return;
        }
    }

    /**
     * Starts from a default instance and fills it through copyTo, so clone and copyTo share a
     * single copy path.
     */
    public Object clone(boolean deep)
    {
        SummaryField sumField = new SummaryField();
        this.copyTo(sumField, deep);
        return sumField;
    }

    public void copyTo(Object where, boolean deep)
    {
        // The base copy runs before the type check, so a target that is not a SummaryField has
        // already received the Field state when the ClassCastException is thrown.
        super.copyTo(where, deep);
        if(!(where instanceof SummaryField))
        {
            throw new ClassCastException();
        }
        else
        {
            SummaryField sumField = (SummaryField)where;
            // The operation is copied before the summarized field because setSummarizedField runs
            // adjustType against the current operation; that setter also overwrites the target's
            // name with the summarized field's name when that field is non-null.
            sumField.setOperation(this.m_Operation);
            // In a deep copy each non-null member object is cloned; in a shallow copy, or when the
            // member is null, the reference is passed on, so both instances share the same object.
            if(this.m_Group != null && deep)
            {
                sumField.setGroup((IGroup)this.m_Group.clone(deep));
            }
            else
            {
                sumField.setGroup(this.m_Group);
            }

            if(this.m_SummarizedField != null && deep)
            {
                sumField.setSummarizedField((IField)this.m_SummarizedField.clone(deep));
            }
            else
            {
                sumField.setSummarizedField(this.m_SummarizedField);
            }

            sumField.setOperationParameter(this.m_OperationParameter);
            if(this.m_SecondGroupForPercentage != null && deep)
            {
                sumField.setSecondGroupForPercentage((IGroup)this.m_SecondGroupForPercentage.clone(deep));
            }
            else
            {
                sumField.setSecondGroupForPercentage(this.m_SecondGroupForPercentage);
            }

            if(this.m_SecondarySummarizedField != null && deep)
            {
                sumField.setSecondarySummarizedField((IField)this.m_SecondarySummarizedField.clone(deep));
            }
            else
            {
                sumField.setSecondarySummarizedField(this.m_SecondarySummarizedField);
            }

            sumField.setPercentageSummary(this.m_PercentageSummary);
            sumField.setSummarizedAcrossHierarchy(this.m_SummarizedAcrossHierarchy);
        }
    }

    /**
     * Called while reading XML for each nested object element: ClassFactory builds the object from
     * the attributes, and the key decides which member receives it. A null object leaves the
     * member unchanged, and for any other key the object is returned without being stored here.
     */
    public Object createMember(String key, Attributes atts, XMLSerializationContext context, Map memberState, boolean[] wasCreated)
    {
        Object member = ClassFactory.createObject(atts, context, wasCreated);
        if(key.equals("Group"))
        {
            if(member != null)
            {
                this.m_Group = (IGroup)member;
            }
        }
        else if(key.equals("SummarizedField"))
        {
            if(member != null)
            {
                this.m_SummarizedField = (IField)member;
            }
        }
        else if(key.equals("SecondGroup"))
        {
            if(member != null)
            {
                this.m_SecondGroupForPercentage = (IGroup)member;
            }
        }
        else if(key.equals("SecondarySummarizedField"))
        {
            if(member != null)
            {
                this.m_SecondarySummarizedField = (IField)member;
                return member;
            }
        }

        return member;
    }

    public void endElement(String key, Map memberState)
    {
    }

    /**
     * Returns condition text only for the three field type values tested below, and null for every
     * other type. With a locale the text is a localized resource string; with a null locale it is
     * the formula spelling, which is what formula names get because getFormulaForm passes null.
     */
    private String getConditionString(Locale loc, FieldValueType fieldType, DateCondition cond)
    {
        if(fieldType.value() != 9 && fieldType.value() != 15 && fieldType.value() != 10)
        {
            return null;
        }
        else
        {
            return loc != null ? SDKResourceManager.getString(DataDefinitionHelper.getDateConditionResourceID(cond), loc) : DataDefinitionHelper.getDateConditionFormula(cond);
        }
    }

    /**
     * Throws NullPointerException for a null type and returns null for a type value outside the
     * handled cases. The plain-name case returns an empty string rather than null, and the
     * description case falls back to a generated description name when no description text is set.
     */
    public String getDisplayName(FieldDisplayNameType dispType, Locale loc)
    {
        if(dispType == null)
        {
            throw new NullPointerException();
        }
        else
        {
            switch(dispType.value())
            {
            case 0:
                return this.getName() == null?"":this.getName();
            case 1:
                return this.getShortName(loc);
            case 2:
                return this.getLongName(loc);
            case 3:
                String desc = this.getDescription();
                return desc != null && desc.length() != 0?desc:this.makeName(FieldDisplayNameType.description, loc);
            case 4:
                return this.getFormulaForm();
            default:
                return null;
            }
        }
    }

    /**
     * Looks up the localized display template for the operation and the percentage flag; with an
     * empty template, makeName produces an empty name.
     */
    private String getDisplayTextFormat(Locale loc)
    {
        return this.m_Operation != null?SDKResourceManager.getString(DataDefinitionHelper.getSummaryOperationDisplayTextResourceID(this.m_Operation, this.m_PercentageSummary), loc):"";
    }

    public String getFormulaForm()
    {
        return this.makeName(FieldDisplayNameType.formulaName, (Locale)null);
    }

    /**
     * Formula counterpart of getDisplayTextFormat; it takes no locale, so formula names do not
     * depend on the caller's language.
     */
    private String getFormulaFormat()
    {
        return this.m_Operation != null?DataDefinitionHelper.getSummaryOperationFormula(this.m_Operation, this.m_PercentageSummary):"";
    }

    public IGroup getGroup()
    {
        return this.m_Group;
    }

    public FieldKind getKind()
    {
        return FieldKind.summaryField;
    }

    public boolean getIsPrintTime()
    {
        return true;
    }

    public String getLongName(Locale loc)
    {
        return this.makeName(FieldDisplayNameType.longName, loc);
    }

    public SummaryOperation getOperation()
    {
        return this.m_Operation;
    }

    public int getOperationParameter()
    {
        return this.m_OperationParameter;
    }

    public IField getSecondarySummarizedField()
    {
        return this.m_SecondarySummarizedField;
    }

    public void setSecondarySummarizedField(IField value)
    {
        this.m_SecondarySummarizedField = value;
    }

    public IGroup getSecondGroupForPercentage()
    {
        return this.m_SecondGroupForPercentage;
    }

    public void setSecondGroupForPercentage(IGroup value)
    {
        this.m_SecondGroupForPercentage = value;
    }

    public boolean isPercentageSummary()
    {
        return this.m_PercentageSummary;
    }

    public void setPercentageSummary(boolean value)
    {
        this.m_PercentageSummary = value;
    }

    public boolean isSummarizedAcrossHierarchy()
    {
        return this.m_SummarizedAcrossHierarchy;
    }

    public void setSummarizedAcrossHierarchy(boolean value)
    {
        this.m_SummarizedAcrossHierarchy = value;
    }

    public String getShortName(Locale loc)
    {
        return this.makeName(FieldDisplayNameType.shortName, loc);
    }

    public IField getSummarizedField()
    {
        return this.m_SummarizedField;
    }

    /**
     * Compares by content rather than identity: the base Field state, the operation, the
     * parameter, both flags and each member object (through CloneUtil.hasContent) must all match.
     * A null or non-SummaryField argument gives false.
     */
    public boolean hasContent(Object where)
    {
        if(where == null)
        {
            return false;
        }
        else if(!(where instanceof SummaryField))
        {
            return false;
        }
        else
        {
            SummaryField sumField = (SummaryField)where;
            if(!super.hasContent(sumField))
            {
                return false;
            }
            else if(this.m_Operation != sumField.getOperation())
            {
                return false;
            }
            else if(this.m_OperationParameter != sumField.getOperationParameter())
            {
                return false;
            }
            else if(!CloneUtil.hasContent(this.m_Group, sumField.getGroup()))
            {
                return false;
            }
            else if(!CloneUtil.hasContent(this.m_SummarizedField, sumField.getSummarizedField()))
            {
                return false;
            }
            else if(!CloneUtil.hasContent(this.m_SecondGroupForPercentage, sumField.getSecondGroupForPercentage()))
            {
                return false;
            }
            else if(!CloneUtil.hasContent(this.m_SecondarySummarizedField, sumField.getSecondarySummarizedField()))
            {
                return false;
            }
            else if(this.m_PercentageSummary != sumField.isPercentageSummary())
            {
                return false;
            }
            else if(this.m_SummarizedAcrossHierarchy != sumField.isSummarizedAcrossHierarchy())
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Renders a group as its condition field's name in the requested display type, followed by a
     * quoted date condition when the group has date options and the field type qualifies. For
     * example, condition field Orders.Date with condition text C gives Orders.Date, "C". A group
     * without a condition field gives an empty string, which makeName then leaves out.
     */
    private String makeGroupFormulaForm(IGroup group, FieldDisplayNameType dispType, Locale loc)
    {
        StringBuilder sb = new StringBuilder();
        IField groupField = group.getConditionField();
        if(groupField != null)
        {
            sb.append(groupField.getDisplayName(dispType, loc));
            IGroupOptions options = group.getOptions();
            if(options != null)
            {
                String condString = null;
                if(options instanceof IDateGroupOptions)
                {
                    condString = this.getConditionString(loc, groupField.getType(), ((IDateGroupOptions)options).getDateCondition());
                }

                if(condString != null && condString.length() > 0)
                {
                    sb.append(", \"");
                    sb.append(condString);
                    sb.append("\"");
                }
            }
        }

        return sb.toString();
    }

    private String makeName(FieldDisplayNameType dispType, Locale loc)
    {
        if(this.m_SummarizedField == null)
        {
            return "";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            String tempName;
            // Display type value 4 selects the locale-free formula template; every other type uses
            // the localized display template.
            if(dispType.value() == 4)
            {
                tempName = this.getFormulaFormat();
            }
            else
            {
                tempName = this.getDisplayTextFormat(loc);
            }

            String secondGrpString = "";
            // The second group is included only for percentage summaries, even when it is set on a
            // non-percentage summary.
            if(this.m_PercentageSummary && this.m_SecondGroupForPercentage != null)
            {
                secondGrpString = this.makeGroupFormulaForm(this.m_SecondGroupForPercentage, dispType, loc);
            }

            String groupString = "";
            if(this.m_SummarizedField != null)
            {
                groupString = this.m_SummarizedField.getDisplayName(dispType, loc);
            }

            String secondarySummarizedString = "";
            if(this.m_SecondarySummarizedField != null)
            {
                secondarySummarizedString = this.m_SecondarySummarizedField.getDisplayName(dispType, loc);
            }

            String groupFieldString = "";
            if(this.m_Group != null)
            {
                groupFieldString = this.makeGroupFormulaForm(this.m_Group, dispType, loc);
            }

            String acrossHierarchyString = "";
            if(this.m_SummarizedAcrossHierarchy)
            {
                // A null locale, as used for formula names, gets a fixed English phrase instead of
                // a resource lookup.
                if(loc != null)
                {
                    acrossHierarchyString = SDKResourceManager.getString("str_AcrossHierarchy", loc);
                }
                else
                {
                    acrossHierarchyString = "across hierarchy";
                }
            }

            // first records whether an argument has been written yet, so that a separator is
            // placed only between arguments.
            boolean first = true;
            int j = -1;
            // Replace the "%N" placeholder with the operation parameter.
            int i = tempName.indexOf("%N");
            if(i >= 0)
            {
                if(i > 0)
                {
                    sb.append(tempName.substring(0, i));
                }

                tempName = tempName.substring(i + 4);
                if(!first)
                {
                    sb.append(", ");
                }

                sb.append(String.valueOf(this.m_OperationParameter));
                first = false;
            }

            // Replace the "..." placeholder with the comma-separated arguments.
            i = tempName.indexOf("...");
            // For a template such as Sum of (...) with summarized field Orders.Amount and a group
            // on Orders.Date, the text before the placeholder is copied, the arguments follow, and
            // the leftover ")" is appended, giving Sum of (Orders.Amount, Orders.Date).
            if(i >= 0)
            {
                if(i > 0)
                {
                    sb.append(tempName.substring(0, i));
                }

                tempName = tempName.substring(i + "...".length());
                // Arguments go in a fixed order: summarized field, secondary summarized field,
                // group, second percentage group, then across-hierarchy text. Empty ones are
                // skipped, so a missing member leaves no stray comma.
                if(groupString.length() > 0)
                {
                    if(!first)
                    {
                        sb.append(", ");
                    }

                    sb.append(groupString);
                    first = false;
                }

                if(secondarySummarizedString.length() > 0)
                {
                    if(!first)
                    {
                        sb.append(", ");
                    }

                    sb.append(secondarySummarizedString);
                    first = false;
                }

                if(groupFieldString.length() > 0)
                {
                    if(!first)
                    {
                        sb.append(", ");
                    }

                    sb.append(groupFieldString);
                    first = false;
                }

                if(secondGrpString.length() > 0)
                {
                    if(!first)
                    {
                        sb.append(", ");
                    }

                    sb.append(secondGrpString);
                    first = false;
                }

                if(acrossHierarchyString.length() > 0)
                {
                    if(!first)
                    {
                        sb.append(", ");
                    }

                    // This is the only argument wrapped in double quotes; the others are written
                    // as returned by the display-name methods.
                    sb.append("\"");
                    sb.append(acrossHierarchyString);
                    sb.append("\"");
                    first = false;
                }
            }

            // The text after the placeholder, or the whole template when it has no ...
            // placeholder, is appended unchanged.
            sb.append(tempName);
            return sb.toString();
        }
    }

    public void readElement(String key, String value, Attributes atts, Map memberState)
    {
        // Base Field elements are handled first by the superclass. The members below are then
        // assigned directly, not through setOperation, so loading does not recompute type and
        // length.
        super.readElement(key, value, atts, memberState);
        if(key.equals("Operation"))
        {
            this.m_Operation = SummaryOperation.from_string(value);
        }

        if(key.equals("OperationParameter"))
        {
            this.m_OperationParameter = XMLConverter.getInt(value);
        }

        if(key.equals("PercentageSummary"))
        {
            this.m_PercentageSummary = XMLConverter.getBooleanValue(value);
        }

        if(key.equals("SummarizedAcrossHierarchy"))
        {
            this.m_SummarizedAcrossHierarchy = XMLConverter.getBooleanValue(value);
        }

    }

    /**
     * Writes this field as a top-level "PriteRio.SummaryField" element.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The header attributes carry the XML name derived from the runtime class name, so a
        // subclass is written under its own class name.
        writer.writeStartElement("PriteRio.SummaryField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.SummaryField");
    }

    /**
     * Writes this field as a nested member element whose tag is value, with the same contents as
     * the top-level save.
     */
    public void save(XMLWriter writer, String value, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(value, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(value);
    }

    /**
     * The element names here must match the keys checked in createMember and readElement, because
     * reading dispatches on those keys; object members come back through createMember and scalar
     * ones through readElement.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        writer.writeObjectElement((IXMLSerializable)this.m_Group, "Group", context);
        writer.writeObjectElement((IXMLSerializable)this.m_SummarizedField, "SummarizedField", context);
        writer.writeObjectElement((IXMLSerializable)this.m_SecondGroupForPercentage, "SecondGroup", context);
        writer.writeEnumElement("Operation", this.m_Operation, (String)null);
        writer.writeIntElement("OperationParameter", this.m_OperationParameter, (String)null);
        writer.writeObjectElement((IXMLSerializable)this.m_SecondarySummarizedField, "SecondarySummarizedField", context);
        writer.writeBooleanElement("PercentageSummary", this.m_PercentageSummary, (String)null);
        writer.writeBooleanElement("SummarizedAcrossHierarchy", this.m_SummarizedAcrossHierarchy, (String)null);
    }

    public void setGroup(IGroup value)
    {
        this.m_Group = value;
    }

    /**
     * A null operation becomes sum. Type and length are reloaded from the summarized field before
     * adjustType, so after an operation that forced a 4-byte int32, switching to one that keeps
     * the source type restores the source field's type and length; with no summarized field,
     * adjustType works on the current type.
     */
    public void setOperation(SummaryOperation value)
    {
        if(value == null)
        {
            this.m_Operation = SummaryOperation.sum;
        }
        else
        {
            this.m_Operation = value;
        }

        if(this.m_SummarizedField != null)
        {
            this.m_FieldValueType = this.m_SummarizedField.getType();
            this.setLength(this.m_SummarizedField.getLength());
        }

        this.adjustType();
    }

    public void setOperationParameter(int value)
    {
        this.m_OperationParameter = value;
    }

    /**
     * Also copies the summarized field's name, type and length into this field, then applies the
     * operation's type rule. Passing null clears the member but leaves name, type and length as
     * they were before adjustType.
     */
    public void setSummarizedField(IField value)
    {
        this.m_SummarizedField = value;
        if(this.m_SummarizedField != null)
        {
            this.setName(this.m_SummarizedField.getName());
            this.m_FieldValueType = this.m_SummarizedField.getType();
            this.setLength(this.m_SummarizedField.getLength());
        }

        this.adjustType();
    }

    public void startElement(String key, Map memberState, Attributes atts)
    {
    }
}
