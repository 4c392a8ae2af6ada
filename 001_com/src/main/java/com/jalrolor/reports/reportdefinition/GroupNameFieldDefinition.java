/*
 * Defines the group name field that stands for one group of a report. For a standard group,
 * groupNum is the level of a group area pair in the report. For a column or row group of a
 * cross-tab, groupNum packs the cross-tab's grid id in its upper byte and the group index in its
 * lower byte. Most naming and typing methods first call getConditionField to find the field the
 * group is built on, and fall back to base-class behaviour when there is none. Label and formula
 * text are built only for standard groups. Dependency collection guards against re-entry with a
 * flag that is reset in a finally block.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;

import java.util.Set;

public class GroupNameFieldDefinition extends FieldDefinition
{
    /**
     * Filled lazily by getFieldProperties or set directly; hasFieldProperties reports whether
     * either has happened.
     */
    private FieldProperties fieldProperties = null;
    /**
     * Used only by readFrom, which fills the group type and number from the archive right after
     * construction.
     */
    private GroupNameFieldDefinition(FieldManagerBase fieldManager)
    {
        super(fieldManager);
    }

    GroupNameFieldDefinition(FieldManagerBase fieldManager, GroupType groupType, int groupN)
    {
        super(fieldManager);
        this.groupType = groupType;
        this.groupNum = groupN;
    }

    @Override
    public FieldID getFieldID()
    {
        // A new ID is built on every call from the current type and number, so it follows later
        // calls to setGroupType or setGroupNum.
        return GroupNameFieldID.create(groupType, groupNum);
    }

    @Override
    public String getFormulaDisplayName()
    {
        // With a condition field, the name is the formula identifier, a colon and space, then that
        // field's display text. Without one, the base class supplies the name.
        FieldDefinition fd = getConditionField();
        if (fd == null)
        {
            return super.getFormulaDisplayName();
        }
        else
        {
            StringBuilder s = new StringBuilder();
            s.append(getFormulaIdentifier());
            s.append(": ");
            s.append(fd.getDisplayText());
            return s.toString();
        }
    }

    @Override
    public ValueType getResultValueType()
    {
        // The result type follows the base value type of the field the group is built on; without
        // that field the base class decides.
        FieldDefinition fd = getConditionField();
        if (fd == null)
            return super.getResultValueType();
        else
            return fd.getBaseValueType();
    }

    @Override
    public boolean isGroupField()
    {
        return true;
    }

    @Override
    public boolean isEvaluatedInGroup()
    {
        return true;
    }

    //
    // Name handling (plain, display, etc.)
    //

    @Override
    String getRawName()
    {
        String rName = null;
        // Type codes 0 and 3 share the group name resource, 1 uses the column resource and 2 the
        // row resource. Any other code asserts and returns an empty name.
        switch (groupType.getValue())
        {
        case 0:
        case 3:
            rName = "GROUPNAMEFIELD";
            break;
        case 1:
            rName = "COLNAMEFIELD";
            break;
        case 2:
            rName = "ROWNAMEFIELD";
            break;
        default:
            CrystalAssert.assertWithMessage(false, "Unexpected GroupType");
            return "";
        }
        // Only the low byte is the ordinal, because cross-tab groups keep the grid id in the upper
        // byte. The resource receives it one-based, so groupNum 0x0102 gives ordinal 3.
        int groupNumOrdinal = groupNum & 0xFF;
        return ReportDefinitionResources.loadMessage(getFieldManager().getReportDefinition().getLocale(), rName, groupNumOrdinal + 1);
    }

    @Override
    public String getPlainName()
    {
        return getFormulaIdentifier();
    }

    String getGroupNameLabel()
    {
        // Only standard groups have a label; column and row groups get an empty string.
        if (groupType != GroupType.STANDARD)
        {
            return "";
        }
        IGroupOptions groupOptions = null;
        AreaPair.GroupAreaPair gap = fieldManager.getReportDefinition().getGroupAreaPair(
            groupNum);
        FieldDefinition conditionField = null;
        String conditionFieldStr = "";
        int conditionFieldName = 0;
        // With no group area pair at groupNum, nothing returns early: the label is built with
        // ordinal 1 (0 plus 1) and an empty condition name.
        if (gap != null)
        {
            groupOptions = gap.getGroupOptions();
            conditionField = groupOptions.getConditionField();

            if (conditionField == null)
            {
                // Group Name text: empty
                return "";
            }
            else
            {
                conditionFieldStr = conditionField.getFormulaIdentifier();
                if (conditionFieldStr == null || conditionFieldStr.length() == 0)
                {
                    // Group Name text: empty
                    return "";
                }
                else
                {
                    GroupOptionsHelper.getConditionName(
                        conditionField.getBaseValueType(), groupOptions
                                .getGroupCondition());
                }
            }
            conditionFieldName = groupNum & 0xFF;
        }
        StringBuilder buf = new StringBuilder();

        // The label is the numbered group name resource, a colon and space, then the condition
        // field's formula identifier.
        String formulaFieldName = ReportDefinitionResources.loadMessage(getFieldManager().getReportDefinition().getLocale(),"GROUPNAMEFIELD", conditionFieldName + 1);

        buf.append(formulaFieldName);
        buf.append(": ");
        buf.append(conditionFieldStr);

        return buf.toString();
    }

    @Override
    public String getFormulaDisplayText()
    {
        return getGroupNameLabel();
    }

    String getFormulaFormText()
    {
        // With false, buildFormula names the condition field by its plain name; getFormulaForm
        // passes true to use the field's formula form.
        return buildFormula(false);
    }

    @Override
    public String getFormulaForm()
    {
        return buildFormula(true);
    }

    //
    // Group Membership Methods
    //

    /**
     * Return this Names group type
     */
    public GroupType getGroupType()
    {
        return this.groupType;
    }

    boolean isConditionGroup()
    {
        return groupType == GroupType.STANDARD;
    }

    boolean isColumnGroup()
    {
        return groupType == GroupType.COLUMN;
    }
    boolean isRowGroup()
    {
        return groupType == GroupType.ROW;
    }

    void setGroupType(GroupType groupType)
    {
        this.groupType = groupType;
    }

    public int getGroupNum()
    {
        return this.groupNum;
    }

    void setGroupNum(int groupN)
    {
        groupNum = groupN;
    }

    public FormulaFieldDefinition getGroupFormula()
    {
        return groupFormula;
    }

    void setGroupFormula(FormulaFieldDefinition groupFormula)
    {
        this.groupFormula = groupFormula;
    }

    /**
     * Two group names match when both group type and group number are equal; a null argument never
     * matches.
     */
    public boolean matchesGroup(GroupNameFieldDefinition gnfd)
    {
        if (gnfd == null)
        {
            return false;
        }
        return groupType == gnfd.groupType && groupNum == gnfd.groupNum;
    }

    /**
     * Unlike other fields this one depends on a group formula, whose dependencies are included when running totals are
     * requested so that circular dependencies are detected.
     */
    @Override
    public void addToDependencySet(Set dependencySet, DependencyFieldSetOptions options)
            throws DependencyCycleException
    {
        try
        {
            // Reaching this field again while it is still collecting its own dependencies means
            // the graph loops back to it, so a cycle is reported.
            if (inDependencyCheck == true)
            {
                throwDependencyCycle();
            }
            // The flag is cleared in finally, so a reported cycle or any other exception does not
            // leave this field marked as in progress.
            inDependencyCheck = true;

            super.addToDependencySet(dependencySet, options);

            // The group formula's dependencies are added only when running totals are requested;
            // with a null group formula the handling is up to collectDependencies.
            if (options.includeRunningTotals == true)
            {
                collectDependencies(groupFormula, dependencySet, options);
            }
        }
        finally
        {
            inDependencyCheck = false;
        }
    }

    //
    // Save/Load Methods
    //

    @Override
    void writeRecord(ITslvOutputRecordArchive recordArchive)
            throws SaveLoadException, ArchiveException
    {
        // The record header is written first, then the base class's fields, then the type code,
        // group number and custom name, and the record is closed last.
        recordArchive.writeRecordInfo(121, 256 + 1024 + 512, 2);
        super.writeRecord(recordArchive);
        recordArchive.writeLength(groupType.getValue());
        recordArchive.writeInt(groupNum);
        recordArchive.writeString(customName);
        recordArchive.endRecord();
    }

    @Override
    void saveType(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // Type information is the base type followed by the group type code and the group number.
        super.saveType(archive);
        archive.writeLength(groupType.getValue());
        archive.writeInt(groupNum);
    }

    static GroupNameFieldDefinition readFrom(ITslvInputRecordArchive inputRecordArchive,
            FieldManagerBase fieldList)
            throws SaveLoadException, ArchiveException
    {
        GroupNameFieldDefinition result = new GroupNameFieldDefinition(fieldList);
        result.readRecord(inputRecordArchive);
        return result;
    }

    @Override
    void readRecord(ITslvInputRecordArchive inputRecordArchive)
            throws SaveLoadException, ArchiveException
    {
        // After the header and the base fields, the type code, group number and custom name are
        // read in that order before the record is closed.
        inputRecordArchive.readRecordInfoAt(
            121,
            256 + 1024 + 512,
            101);

        super.readRecord(inputRecordArchive);

        groupType = GroupType.fromInt(inputRecordArchive.readCount());
        groupNum = inputRecordArchive.readByte();
        customName = inputRecordArchive.readString();
        inputRecordArchive.endRecord();
    }

    FieldDefinition getConditionField()
    {
        FieldDefinition conditionField = null;

        IReportDefinition reportDef = fieldManager.getReportDefinition();
        // For a standard group the field is the group field of the options on the area pair at
        // groupNum; a missing pair gives null.
        if (isConditionGroup() == true)
        {
            AreaPair.GroupAreaPair gap = reportDef.getGroupAreaPair(groupNum);
            if (gap == null)
            {
                return null;
            }
            CrystalAssert.assertWithMessage(
                groupNum == gap.getGroupLevel(),
                "Failed Assert: groupN == group.getGroupN ()");
            conditionField = gap.getGroupOptions().getGroupField();
        }
        else if ((isColumnGroup() == true) || (isRowGroup() == true))
        {
            CrossTabObject crossTab = null;

            // the upper byte of the group number identifies the cross-tab
            int ctXNum = (short) ((groupNum >> 8) & 0xFF);
            // Cross-tabs are scanned in index order and the first with a matching grid id is used;
            // if none matches, the method asserts and returns null.
            for (int i = 0; i < reportDef.getCrossTabCount(); i++)
            {
                CrossTabObject foundCT = reportDef.getCrossTab(i);
                if (foundCT.getGridId() == ctXNum)
                {
                    crossTab = foundCT;
                    break;
                }
            }
            if (crossTab == null)
            {
                CrystalAssert.assertWithMessage(false, "foundCrossTab == null");
                return null;
            }

            // The low byte indexes the column or row inside the cross-tab, so groupNum 0x0203
            // means grid id 2 and group index 3.
            int crossTabGroupN = groupNum & 0xFF;
            if ((isColumnGroup() == true))
            {
                // Column groups take the condition field of the column at that index; row groups
                // take it from the row at that index.
                conditionField = crossTab.getColumnByIndex(crossTabGroupN)
                        .getConditionField();
            }
            else if ((isRowGroup() == true))
            {
                conditionField = crossTab.getRowByIndex(crossTabGroupN)
                        .getConditionField();
            }
            else
            {
                CrystalAssert.assertWithMessage(false, "Failed to getGroupConditionField");
            }
        }
        // A group type other than standard, column or row leaves the result null.
        return conditionField;
    }

    @Override
    public boolean isNameField()
    {
        return true;
    }

    @Override
    public ValueType getComparisonValueType()
    {
        // Comparisons use the condition field's base type when there is one, else this field's own
        // base type.
        FieldDefinition fd = getConditionField();
        if (fd != null)
            return fd.getBaseValueType();
        else
            return getBaseValueType();
    }

    //
    // Formula Field Methods
    //

    @Override
    public boolean isFormulaCalculated()
    {
        // A group name counts as formula-calculated only when its condition field is; with no
        // condition field it does not.
        FieldDefinition fd = getConditionField();
        if (fd != null)
            return fd.isFormulaCalculated();
        else
            return false;
    }

    String buildFormula(boolean useQuotes)
    {
        if (groupType != GroupType.STANDARD) // only plain groups have a group name formula
            return "";

        IGroupOptions groupOptions = null;
        AreaPair.GroupAreaPair gap = fieldManager.getReportDefinition().getGroupAreaPair(
            groupNum);
        FieldDefinition conditionField = null;
        String conditionFieldName = "";
        String ruleName = "";
        // With no group area pair, nothing returns early and the text becomes "GroupName ()" with
        // an empty field and no rule.
        if (gap != null)
        {
            groupOptions = gap.getGroupOptions();
            conditionField = groupOptions.getConditionField();
            if (conditionField == null)
            {
                // Group Name text: empty
                return "";
            }
            else
            {
                if (useQuotes == true)
                {
                    conditionFieldName = conditionField.getFormulaForm();
                }
                else
                {
                    conditionFieldName = conditionField.getPlainName();
                }
                if (conditionFieldName == null || conditionFieldName.length() == 0)
                {
                    // Group Name text: empty
                    return "";
                }
                else
                {
                    ruleName = GroupOptionsHelper.getConditionName(
                        conditionField.getBaseValueType(),
                        groupOptions.getGroupCondition());
                }
            }
        }

        String fName = "GroupName";
        String lpText = " (";
        String field = conditionFieldName;
        String comma = ", ";
        String quote = "\"";
        String rpText = ")";

        StringBuilder result = new StringBuilder();
        result.append(fName);
        result.append(lpText);
        result.append(field);
        // The rule name is added in double quotes only when non-empty, so field F with rule R
        // gives GroupName (F, "R"), while an empty rule gives GroupName (F).
        if (ruleName.length() > 0)
        {
            result.append(comma);
            result.append(quote);
            result.append(ruleName);
            result.append(quote);
        }
        result.append(rpText);
        return result.toString();
    }

    public boolean hasFieldProperties()
    {
        return fieldProperties != null;
    }

    /**
     * @return Returns the fieldProperties.
     */
    public FieldProperties getFieldProperties()
    {
        if (fieldProperties == null)
        {
            // first time initialization with the system defaults
            fieldProperties = new FieldProperties();

            // The defaults depend on the report locale and on the comparison value type. Because
            // they are built only once, they reflect the condition field as it was at the first
            // call. A fresh FieldProperties is passed in and the returned object is the one kept.
            fieldProperties = SystemFieldProperties.getFieldProperties(this
                    .getFieldManager().getReportDefinition().getLocale(), this.getComparisonValueType(), fieldProperties);
        }
        return fieldProperties;
    }

    /**
     * @param fieldProperties The fieldProperties to set.
     */
    void setFieldProperties(FieldProperties fieldProperties)
    {
        this.fieldProperties = fieldProperties;
    }

    /**
     * @return Returns the customName.
     */
    public String getCustomName()
    {
        return customName;
    }

    //
    // Members
    //
    private boolean inDependencyCheck = false;
    /**
     * Group type and group number together identify the group: they make up the field ID and
     * decide equality in matchesGroup.
     */
    GroupType groupType = GroupType.STANDARD;
    int groupNum = 0;
    /**
     * Formula whose dependencies addToDependencySet adds when running totals are requested; null
     * by default.
     */
    FormulaFieldDefinition groupFormula = null;
    /**
     * Written and read as part of the record and returned by getCustomName; empty by default.
     */
    String customName = "";
}
