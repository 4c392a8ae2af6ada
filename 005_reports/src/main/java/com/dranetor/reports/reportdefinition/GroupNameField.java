/*
 * Represents a field that names a group, either a record group of the report or a row or column
 * group of a cross-tab, chosen by groupType and located by groupNumber. resolveGroupField finds
 * that group's condition field through the report. Display name, value type, resolved state and
 * the lazily built result cache defer to the condition field and fall back to the base CellValue
 * when none resolves. Equality uses only the type and the number. The archive record wraps the
 * base field record, followed by type, number and name.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.value.ValueType;
import java.util.Set;

public class GroupNameField extends CellValue
{
    /**
     * Built on first getResultCache call; null means not built yet, which hasResultCache reports
     * without building it.
     */
    private FieldProperties resultCache = null;

    /**
     * KIND_0_VALUE is a record group, KIND_1_VALUE a cross-tab column group and KIND_2_VALUE a
     * cross-tab row group.
     */
    BorderStyle groupType = BorderStyle.KIND_0_VALUE;

    /**
     * For record groups, the index passed to getGroupAt. For cross-tab groups, bits 8-15 pick the
     * cross-tab and the low byte picks its group.
     */
    int groupNumber = 0;

    FormulaUtil condition = null;

    /**
     * Written to and read from the archive and returned by getName2; the name builders do not use
     * it.
     */
    String name = "";

    /**
     * Private: only readGroupNameField uses it, and the fields are then filled from the archive.
     */
    private GroupNameField(DataDefinition initialParent)
    {
        super(initialParent);
    }

    GroupNameField(DataDefinition initialParent, BorderStyle type, int n)
    {
        super(initialParent);
        groupType = type;
        groupNumber = n;
    }

    public String getDisplayName()
    {
        // With no condition field, for example when getGroupAt finds no group, the base display
        // name is used instead.
        CellValue gcf = resolveGroupField();
        if (gcf == null)
        {
            return super.getDisplayName();
        }
        return getResolvedName() + ": " + gcf.getName();
    }

    public ValueType getValueTypeInfo()
    {
        CellValue gcf = resolveGroupField();
        if (gcf == null)
        {
            return super.getValueTypeInfo();
        }
        return gcf.getValueTypeCopy();
    }

    boolean isGroupSortable()
    {
        return true;
    }

    public boolean isGroupBased()
    {
        return true;
    }

    String getStoredText()
    {
        String key;
        // Value 3 shares the record-group key; any value outside 0 to 3 asserts and yields "".
        switch (groupType.getValue())
        {
            case 0 :
            case 3 :
                key = "GROUPNAMEFIELD";
                break;
            case 1 :
                key = "COLNAMEFIELD";
                break;
            case 2 :
                key = "ROWNAMEFIELD";
                break;
            default :
                CrystalAssert.assertTrue(false, "Unexpected GroupType");
                return "";
        }
        // Only the low byte is used, and the message gets it 1-based: groupNumber 0x0203 gives n =
        // 3 and passes 4.
        int n = groupNumber & 0xFF;
        return ReportDefinitionResources.loadMessage(getDataDefinition().createReport().getLocale(), key, n + 1);
    }

    public String getRawName()
    {
        return getResolvedName();
    }

    String buildGroupNameText()
    {

        // Only record groups get this text; cross-tab types yield "".
        if (groupType != BorderStyle.KIND_0_VALUE) 
        {
            return "";
        }
        AreaPair.GroupAreaPair ga = dataDefinition.createReport().getGroupAt(groupNumber);
        String fieldRawName = "";
        int n = 0;
        // With no group at this number, n stays 0 and the name stays "", so the text becomes the
        // message for group 1 followed by ": ".
        if (ga != null)
        {
            // Use group name field
            GroupDefinition2 group = ga.getGroup();
            CellValue gcf = group.getConditionField();
            if (gcf == null)
            {
                return "";
            }
            fieldRawName = gcf.getResolvedName();
            if ((fieldRawName == null) || (fieldRawName.length() == 0))
            {
                return "";
            }
            GroupDefinition2.getConditionName(gcf.getValueTypeCopy(), group.getConditionIndex());
            n = groupNumber & 0xFF;
        }
        String text = ReportDefinitionResources.loadMessage(getDataDefinition().createReport().getLocale(), "GROUPNAMEFIELD", n + 1) + ": ";
        text = text + fieldRawName;
        return text;
    }

    public String getOperandName()
    {
        return buildGroupNameText();
    }

    String getShortName()
    {
        return buildDisplayName(false);
    }

    public String getBracedName()
    {
        return buildDisplayName(true);
    }

    public BorderStyle getGroupType()
    {
        return groupType;
    }

    boolean isRecordGroup()
    {
        return groupType == BorderStyle.KIND_0_VALUE;
    }

    boolean isCrossTabColumnGroup()
    {
        return groupType == BorderStyle.KIND_1_VALUE;
    }

    boolean isCrossTabRowGroup()
    {
        return groupType == BorderStyle.KIND_2_VALUE;
    }

    void setGroupType(BorderStyle newType)
    {
        groupType = newType;
    }

    public int getGroupNumber()
    {
        return groupNumber;
    }

    void setGroupNumber(int newNumber)
    {
        groupNumber = newNumber;
    }

    public FormulaUtil getCondition()
    {
        return condition;
    }

    void setCondition(FormulaUtil newCondition)
    {
        condition = newCondition;
    }

    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (!(obj instanceof GroupNameField)) return false;
        GroupNameField other = (GroupNameField) obj;
        // Condition, name and result cache are ignored, and instanceof lets subclasses compare
        // equal on type and number alone.
        return (groupType == other.groupType) && (groupNumber == other.groupNumber);
    }

    public int hashCode()
    {
        // Uses the same two values as equals: 37 * (629 + type hash) + number.
        return 37 * (37 * 17 + groupType.hashCode()) + groupNumber;
    }

    public void collectSelf(Set visitor, ReportOptions options)
    {
        // The base field is added only when showFrame is set; the condition's fields are handed to
        // collectFields on every call.
        if (options.showFrame)
        {
            super.collectSelf(visitor, options);
        }
        CellValue.collectFields(condition, visitor, options);
    }

    void writeFieldRecord(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        int v = 1792;
        // The base field record is nested inside record 121, and readFieldRecord loads it at the
        // same place before type, number and name.
        writer.startRecord(121, v, 2);
        super.writeFieldRecord(writer);
        writer.storeInt8u(groupType.getValue());
        writer.storeInt32(groupNumber);
        writer.storeString(name);
        writer.endRecord();
    }

    static GroupNameField readGroupNameField(ITslvInputRecordArchive reader, DataDefinition initialParent) throws ReportException, ArchiveException
    {
        GroupNameField gnf = new GroupNameField(initialParent);
        gnf.readFieldRecord(reader);
        return gnf;
    }

    void readFieldRecord(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
    {
        int v = 1792;
        reader.loadRecord(121, v, 101);
        super.readFieldRecord(reader);
        groupType = BorderStyle.fromValue(reader.loadInt8u());
        groupNumber = reader.loadInt32();
        name = reader.loadString();
        reader.skipRestOfRecord();

    }

    CellValue resolveGroupField()
    {
        ReportDefinition report = dataDefinition.createReport();
        // Record groups are looked up directly by number; the assert checks that the returned pair
        // reports the same number.
        if (isRecordGroup())
        {
            AreaPair.GroupAreaPair ga = report.getGroupAt(groupNumber);
            if (ga == null) return null;
            CrystalAssert.assertTrue(groupNumber == ga.getGroupNumber(), "Failed Assert: groupN == group.getGroupN ()");
            return ga.getGroup().getConditionField();
        }
        if (isCrossTabColumnGroup() || isCrossTabRowGroup())
        {
            // Bits 8-15 select the cross-tab, the low byte selects its group.
            int summaryCode = (groupNumber >> 8) & 0xff;
            // Example: groupNumber 0x0305 looks for a cross-tab whose layout flags equal 3 and
            // then takes its group 5.
            CrossTabObject foundCrossTab = null;
            // Linear scan; the first entry whose layout flags match is used.
            for (int i = 0; i < report.getConditionCount(); i++)
            {
                CrossTabObject ctx = report.getSummaryAt(i);
                if (ctx.getLayoutFlags() == summaryCode)
                {
                    foundCrossTab = ctx;
                    break;
                }
            }
            if (foundCrossTab == null)
            {
                // Returning null after the assert makes callers use their base-class fallbacks.
                CrystalAssert.assertTrue(false, "foundCrossTab == null");
                return null;
            }
            int group = groupNumber & 0xff;
            if (isCrossTabColumnGroup()) return foundCrossTab.getSummaryAt(group).getConditionField();
            if (isCrossTabRowGroup()) return foundCrossTab.getRowAt2(group).getConditionField();
            CrystalAssert.assertTrue(false, "Failed to getGroupConditionField");
            return null;
        }
        // Any other group type has no condition field to resolve.
        return null;
    }

    public ValueType getValueTypeAlt()
    {
        CellValue gcf = resolveGroupField();
        if (gcf != null) return gcf.getValueTypeCopy();
        // Falls back to this field's own value type when the group cannot be resolved.
        return getValueTypeCopy();
    }

    public boolean isResolved()
    {
        CellValue gcf = resolveGroupField();
        if (gcf != null) return gcf.isResolved();
        // An unresolvable group counts as not resolved, whatever the base class would report.
        return false;
    }

    String buildDisplayName(boolean forBrace)
    {
        // Cross-tab types get an empty name.
        if (groupType != BorderStyle.KIND_0_VALUE) return "";

        AreaPair.GroupAreaPair ga = dataDefinition.createReport().getGroupAt(groupNumber);
        String fieldRawName = "";
        String conditionName = "";
        // With no group at this number, both names stay "" and the result is "GroupName ()".
        if (ga != null)
        {
            // Use group name field
            GroupDefinition2 group = ga.getGroup();
            CellValue gcf = group.getConditionField();
            if (gcf == null) return "";
            // forBrace chooses the condition field's braced name over its raw name.
            if (forBrace)
            {
                fieldRawName = gcf.getBracedName();
            }
            else
            {
                fieldRawName = gcf.getRawName();
            }
            if ((fieldRawName == null) || (fieldRawName.length() == 0)) return "";
            conditionName = GroupDefinition2.getConditionName(gcf.getValueTypeCopy(), group.getConditionIndex());
        }

        String text = "GroupName (";
        text += fieldRawName;
        // The condition name is added in quotes only when non-empty: raw name "Region" and
        // condition name "C" give GroupName (Region, "C").
        if (conditionName.length() > 0)
        {
            text += ", ";
            text += '\"';
            text += conditionName;
            text += '\"';
        }
        text += ')';

        return text;
    }

    public boolean hasResultCache()
    {
        return resultCache != null;
    }

    public FieldProperties getResultCache()
    {
        if (resultCache == null)
        {
            resultCache = new FieldProperties();
            // The defaults depend on the report locale and on the resolved value type; changing
            // the type or number later does not rebuild a cache that already exists.
            resultCache = DateTimeFormatFactory.fillDefaults(getDataDefinition().createReport().getLocale(), getValueTypeAlt(), resultCache);
        }
        return resultCache;
    }

    public void setResultCache(FieldProperties resultCache)
    {
        // Passing null makes the next getResultCache call build the cache again.
        this.resultCache = resultCache;
    }

    public String getName2()
    {
        return name;
    }
}
