/*
 * Static helpers for group options. Condition types are mapped between number and name through
 * RFCGroupOptionsHelper, a GroupOptions is built from the current archive record, and option sets
 * are checked for completeness or compared with each other. No state is kept, so each method can
 * be called on its own in any order. areEqual walks the option properties in turn, hands the top-N
 * settings to areTopNInfoEqual, and stops at the first difference.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.reportformulacomponent.RFCGroupOptionsHelper;

/**
 * Helper class for <CODE>GroupOptions</CODE> class. All stateless methods involving group options
 * should be put into this class.
 */
public final class GroupOptionsHelper
{
    /**
     * Converts group condition type numbers into their string equivalents.
     * @param type the group field type.
     * @param condition the condition value.
     * @return the string name of the condition.
     */
    static String lookupTypeName(ValueType type, int condition)
    {
        // Delegates the number-to-name lookup to RFCGroupOptionsHelper.getConditionName, passing
        // the field type along with the condition number.
        return RFCGroupOptionsHelper.getConditionName(type, condition);
    }

    /**
     * Converts group condition strings into their integer value equivalents.
     * @param conditionName the condition name.
     * @param type the group field type.
     * @return the integer value of the condition.
     */
    public static int lookupTypeValue(String conditionName, ValueType type)
    {
        // Name-to-number counterpart of lookupTypeName, backed by the same helper; note the
        // parameter order is name then type, the reverse of lookupTypeName.
        return RFCGroupOptionsHelper.getConditionIndex(conditionName, type);
    }

    /**
     * Reads one group options record from the archive's current position into a new GroupOptions
     * tied to reportDef and returns it through the interface; an ArchiveException from loading
     * propagates and no object is returned.
     */
    public static IGroupOptions loadGroupOptions(ITslvInputRecordArchive archive,
                                                 IReportDefinition reportDef,
                                                 AreaPair.GroupAreaPair groupPair) throws ArchiveException
    {
        GroupOptions options = new GroupOptions(reportDef);
        options.loadRecord(archive, reportDef, groupPair);
        return options;
    }

    /**
     * Checks that the options are complete: the sort order index lies in 0 to 11, and sort
     * direction, condition field and group area pair are all set. It returns false at the first
     * failed check and true only when every check passes.
     */
    public static boolean isValid(IGroupOptions options, FieldManagerBase context)
    {
        // The upper bound is exclusive: an index of 11 passes, while 12 or -1 makes the options
        // invalid.
        if (options.getSortOrderIndex() < 0 || options.getSortOrderIndex() >= 12)
        {
            return false;
        }
        if (options.getSortDirection() == null)
        {
            return false;
        }
        if (options.getConditionField() == null)
        {
            return false;
        }
        if (options.getGroupAreaPair() == null)
        {
            return false;
        }
        if (options.getSortDirection() == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Compares two option sets property by property and returns false at the first mismatch.
     * Condition field, area pair, group name field, order field, sort field, report definition and
     * secondary conditional sort field are compared with !=, which for object types means the same
     * instance; group index pairs, sort direction, name format, formula, conditional sort field,
     * group type and value ranges use equals.
     */
    public static boolean areEqual(IGroupOptions options, IGroupOptions otherOptions)
    {
        // Either argument being null gives false, including when both are null.
        if (options == null || otherOptions == null)
        {
            return false;
        }

        if (options.getSortOrderIndex() != otherOptions.getSortOrderIndex())
        {
            return false;
        }

        if (options.getConditionField() != otherOptions.getConditionField())
        {
            return false;
        }

        // Null-safe equality: two null group index pairs match, while one null and one set do not.
        // The same rule is applied below to name format, formula, conditional sort field and value
        // ranges.
        if (options.getGroupIndexPairs() != null
                ? !options.getGroupIndexPairs().equals(otherOptions.getGroupIndexPairs())
                : otherOptions.getGroupIndexPairs() != null)
        {
            return false;
        }
        if (!options.getSortDirection().equals(otherOptions.getSortDirection()))
        {
            return false;
        }

        if (options.getGroupAreaPair() != otherOptions.getGroupAreaPair())
        {
            return false;
        }

        if (options.getGroupIndex() != otherOptions.getGroupIndex())
        {
            return false;
        }

        if (options.getGroupNameField() != otherOptions.getGroupNameField())
        {
            return false;
        }

        if (options.getGroupNameFormat() != null)
        {
            if (!options.getGroupNameFormat().equals(otherOptions.getGroupNameFormat()))
            {
                return false;
            }
        }
        else if (otherOptions.getGroupNameFormat() != null)
        {
            return false;
        }

        if (options.getGroupFormula() != null)
        {
            if (!options.getGroupFormula().equals(otherOptions.getGroupFormula()))
            {
                return false;
            }
        }
        else if (otherOptions.getGroupFormula() != null)
        {
            return false;
        }

        if (options.getConditionalSortField() != null)
        {
            if (!options.getConditionalSortField().equals(otherOptions.getConditionalSortField()))
            {
                return false;
            }
        }
        else if (otherOptions.getConditionalSortField() != null)
        {
            return false;
        }

        if (!options.getGroupType().equals(otherOptions.getGroupType()))
        {
            return false;
        }

        if (options.getOrderField() != otherOptions.getOrderField())
        {
            return false;
        }

        if (options.getSortField() != otherOptions.getSortField())
        {
            return false;
        }

        if (options.getReportDefinition() != otherOptions.getReportDefinition())
        {
            return false;
        }

        if (options.isDrillDownEnabled() != otherOptions.isDrillDownEnabled())
        {
            return false;
        }

        if (options.isSortByValue() != otherOptions.isSortByValue())
        {
            return false;
        }

        if (options.isSuppressEmpty() != otherOptions.isSuppressEmpty())
        {
            return false;
        }

        if (options.isRepeatHeader() != otherOptions.isRepeatHeader())
        {
            return false;
        }

        // Top-N settings count as equal when both are null, or when every property checked in
        // areTopNInfoEqual matches.
        if (!areTopNInfoEqual(options.getTopNInfo(), otherOptions.getTopNInfo()))
        {
            return false;
        }

        if (options.getSecondaryConditionalSortField() != otherOptions.getSecondaryConditionalSortField())
        {
            return false;
        }

        // Value ranges are checked last, so their comparison becomes the return value directly.
        if (options.getValueRanges() != null)
        {
            return options.getValueRanges().equals(otherOptions.getValueRanges());
        }
        else
        {
            return otherOptions.getValueRanges() == null;
        }
    }

    /**
     * Returns true when both infos are null and false when only one is; otherwise it compares
     * label, bottom flag, percent flag, tie inclusion, top-N count, percentage and sort formula,
     * stopping at the first difference.
     */
    public static boolean areTopNInfoEqual(ITopNGroupInfo topNinfo, ITopNGroupInfo otherTopNinfo)
    {
        if (topNinfo == null && otherTopNinfo != null || otherTopNinfo == null && topNinfo != null)
        {
            return false;
        }
        // Reaching here with topNinfo null means both are null, because the check above already
        // rejected the mixed case.
        if (topNinfo == null)
        {
            return true;
        }

        if (!topNinfo.getLabel().equals(otherTopNinfo.getLabel()))
        {
            return false;
        }
        if (topNinfo.isBottom() != otherTopNinfo.isBottom())
        {
            return false;
        }
        if (topNinfo.isPercent() != otherTopNinfo.isPercent())
        {
            return false;
        }
        if (topNinfo.isTieIncluded() != otherTopNinfo.isTieIncluded())
        {
            return false;
        }
        if (topNinfo.getTopNCount() != otherTopNinfo.getTopNCount())
        {
            return false;
        }
        if (topNinfo.getPercentage() != otherTopNinfo.getPercentage())
        {
            return false;
        }
        if (topNinfo.getSortFormula() != null)
        {
            return topNinfo.getSortFormula().equals(otherTopNinfo.getSortFormula());
        }
        else
        {
            return otherTopNinfo.getSortFormula() == null;
        }
    }

}
