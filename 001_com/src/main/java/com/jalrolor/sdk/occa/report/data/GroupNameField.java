/*
 * Represents a report field whose value is the name of a group, tied to one IGroup held in the
 * group field. The formula and display names are built from the group's condition field. For
 * date-like condition fields, the date grouping condition from the group's options is added to the
 * formula form. setGroup keeps the field's value type in line with the condition field, while
 * getGroup creates an empty Group on first use. Copying, comparison and XML saving all handle the
 * group after the inherited Field data.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class GroupNameField extends Field implements IGroupNameField
{
    /**
     * Null until it is set, read from XML or created by getGroup; buildName and saveContents read
     * the field directly, so they see null where getGroup would not.
     */
    private IGroup group;
    
    public GroupNameField(final IGroupNameField groupNameField) {
        this.group = null;
        groupNameField.copyTo(this, true);
    }
    
    public GroupNameField() {
        this.group = null;
        // A new field starts as a string field, with its length taken from the size FieldHelper
        // reports for that type; setGroup may later change the type.
        final FieldValueType stringField = FieldValueType.stringField;
        this.setType(stringField);
        this.setLength(FieldHelper.getFieldValueSize(stringField));
    }
    
    public Object clone(final boolean deep) {
        final GroupNameField groupNameField = new GroupNameField();
        this.copyTo(groupNameField, deep);
        return groupNameField;
    }
    
    public void copyTo(final Object o, final boolean deep) {
        // Inherited Field data is copied first; the group follows.
        super.copyTo(o, deep);
        if (!(o instanceof IGroupNameField)) {
            throw new ClassCastException();
        }
        final IGroupNameField groupNameField = (IGroupNameField)o;
        // With deep set, the group is cloned; otherwise both fields share the same IGroup object.
        // In both cases setGroup on the target also takes its type from the group's condition
        // field.
        if (this.group != null && deep) {
            groupNameField.setGroup((IGroup)this.group.clone(deep));
        }
        else {
            groupNameField.setGroup(this.group);
        }
    }
    
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        // Only a child element named Group is stored, and a null result never replaces the current
        // group; the created object is returned for any element name.
        if (s.equals("Group") && object != null) {
            this.group = (IGroup)object;
        }
        return object;
    }
    
    public void endElement(final String s, final Map map) {
    }
    
    public String getFormulaForm() {
        return this.buildName(FieldDisplayNameType.formulaName, Locale.getDefault());
    }
    
    public IGroup getGroup() {
        // Lazily creates an empty Group so this getter never returns null; it bypasses setGroup,
        // so the field type is left unchanged.
        if (this.group == null) {
            this.group = new Group();
        }
        return this.group;
    }
    
    public FieldKind getKind() {
        return FieldKind.groupNameField;
    }
    
    public boolean getIsPrintTime() {
        return true;
    }
    
    public String getLongName(final Locale locale) {
        return this.buildName(FieldDisplayNameType.longName, locale);
    }
    
    public String getShortName(final Locale locale) {
        return this.buildName(FieldDisplayNameType.shortName, locale);
    }
    
    public boolean hasContent(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IGroupNameField)) {
            return false;
        }
        final IGroupNameField groupNameField = (IGroupNameField)o;
        // Both sides go through getGroup, so comparing replaces a null group on either object with
        // a new empty Group. The inherited Field content must also match.
        return super.hasContent(groupNameField) && CloneUtil.hasContent(this.getGroup(), groupNameField.getGroup());
    }
    
    // Builds either the formula text (GroupName (field, "condition")) or the localized display name.
    private String buildName(final FieldDisplayNameType fieldDisplayNameType, final Locale locale) {
        // With no group or no condition field, every name form is an empty string.
        if (this.group == null) {
            return "";
        }
        final IField conditionField = this.group.getConditionField();
        if (conditionField == null) {
            return "";
        }
        final String displayName = conditionField.getDisplayName(fieldDisplayNameType, locale);
        final String s = " (";
        final String s2 = ", \"";
        final String s3 = "\"";
        final String s4 = ")";
        final StringBuilder sb = new StringBuilder();
        // Example: a condition display name D with date condition formula F gives GroupName (D,
        // "F"). For non-date types, or a null or empty F, it gives GroupName (D).
        if (fieldDisplayNameType.equals(FieldDisplayNameType.formulaName)) {
            sb.append("GroupName");
            sb.append(s);
            sb.append(displayName);
            final String dateGroupFormula = this.getDateGroupFormula(conditionField.getType());
            if (dateGroupFormula != null && dateGroupFormula.length() > 0) {
                sb.append(s2);
                sb.append(dateGroupFormula);
                sb.append(s3);
            }
            sb.append(s4);
        }
        else {
            // Long and short names use the localized Str_GroupName resource followed by the
            // display name in parentheses, without any date condition.
            sb.append(SDKResourceManager.getString("Str_GroupName", locale));
            sb.append(s);
            sb.append(displayName);
            sb.append(s4);
        }
        return sb.toString();
    }
    
    // Only date/time-like condition fields carry a date grouping condition.
    private String getDateGroupFormula(final FieldValueType fieldValueType) {
        // Only value codes 9, 10 and 15 read the group's options; any other type, or options that
        // are not IDateGroupOptions, yields null. The group must be non-null here, which buildName
        // has already checked.
        switch (fieldValueType.value()) {
            case 9:
            case 10:
            case 15: {
                final IGroupOptions options = this.group.getOptions();
                if (options instanceof IDateGroupOptions) {
                    final DateCondition dateCondition = ((IDateGroupOptions)options).getDateCondition();
                    return DataDefinitionHelper.getDateConditionFormula(dateCondition);
                }
                break;
            }
        }
        return null;
    }
    
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        super.readElement(s, s2, attributes, map);
    }
    
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Top-level form: writes a fixed root element with header attributes derived from the
        // class name, then the shared contents.
        xmlWriter.writeStartElement("PriteRio.GroupNameField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.GroupNameField");
    }
    
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        // Nested form, used when this object is written as a member element whose name the caller
        // supplies.
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        super.saveContents(xmlWriter, xmlSerializationContext);
        // The group is written as a Group child element, the same name createMember looks for when
        // reading back.
        xmlWriter.writeObjectElement((IXMLSerializable)this.group, "Group", xmlSerializationContext);
    }
    
    public void setGroup(final IGroup group) {
        this.group = group;
        // The type follows the condition field only when there is one; a null group, or a group
        // without a condition field, leaves the current type.
        if (this.group != null && this.group.getConditionField() != null) {
            this.setType(this.group.getConditionField().getType());
        }
    }
    
    public void startElement(final String s, final Map map) {
    }
}
