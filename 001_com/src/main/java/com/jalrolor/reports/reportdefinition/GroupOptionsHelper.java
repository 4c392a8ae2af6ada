/*
 * Maps group condition numbers to English names and back, loads group options from an archive, and
 * checks or compares group options. Condition numbers index straight into the shared name tables.
 * For value-type code 15, the date names come first and the time names continue after them, so
 * getConditionName and parseCondition must keep the same ordering to stay inverses. loadOptions
 * returns a GroupSortSpec as the options. isEqual compares most members by reference and hands the
 * top-N part to isTopNEqual.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;

/**
 * GroupOptionsHelper contains utility functions for the GroupOptions implementation
 * classes
 * 
 */
public final class GroupOptionsHelper 
{
    /**
     * English names for the boolean conditions
     */
    private static String[] booleanConditionNames = { "any change", "change to Yes", "change to No", 
        "every Yes",  "every No", "next is Yes", "next is No"};

    /**
     * English names for the date conditions
     */
    private static String[] dateConditionNames = { "daily", "weekly", "biweekly", "semimonthly", "monthly",
        "quarterly", "semiannually", "annually"};

    /**
     * English names for the time conditions
     */
    private static String[] timeConditionNames = { "by second", "by minute", "by hour", "by AMPM"};

    /**
     * Retrieve the condition for a boolean, date or time group condition.
     * 
     * @param valueType
     *            The type of the group condition field.
     * @param condition
     *            the condition number.
     * 
     * @return the condition as a string.
     */
    static String getConditionName(ValueType valueType, int condition)
    {
        // The value type code picks the name table. Codes other than 8, 9, 10 and 15 go to default
        // and yield the empty string.
        switch (valueType.getCode())
        {
            case 8:

                // The condition number is used directly as the index, so condition 2 under code 8
                // gives "change to No".
                CrystalAssert.assertTrue(condition < booleanConditionNames.length,
                    "Failed Assert: condition < EnglishBooleanConditions.length");

                // suppress the "any change" condition
                if (condition != 0)
                {
                    return booleanConditionNames[condition];
                }
                // Condition 0 under code 8 ends here and leaves the switch, so the caller receives
                // the empty string.
                break;

            case 9:

                CrystalAssert.assertTrue(condition < dateConditionNames.length,
                    "Failed Assert: condition < EnglishDateConditions.length");

                return dateConditionNames[condition];

            case 10:

                CrystalAssert.assertTrue(condition < timeConditionNames.length,
                    "Failed Assert: condition < EnglishTimeConditions.length");

                return timeConditionNames[condition];

            // Code 15 uses one numbering across both tables: 0 to 7 are the date names and 8 to 11
            // are the time names.
            case 15:

                if (condition < dateConditionNames.length)
                {
                    return dateConditionNames[condition];
                }
                else
                {
                    // Shifts the number past the date table. For example, condition 9 becomes 1
                    // and returns "by minute".
                    condition -= dateConditionNames.length;
                    if (condition < timeConditionNames.length)
                    {
                        return timeConditionNames[condition];
                    }
                }

                // Reached only for numbers of 12 or more, which are past both tables. If the
                // assert call returns, control falls through to default and the empty string.
                CrystalAssert.assertTrue(false, "Invalid condition value");
                // $FALL-THROUGH$

            default:
                ;
        }
        return "";
    }

    /**
     * Converts the natural language condition into its condition number--the inverse of
     * getConditionName ().
     * 
     * @param condition
     *            The condition in natural language.
     * @param valueType
     *            The value type of the group field.
     * 
     * @return The condition number
     * @throws IllegalArgumentException
     *             if the condition is not recognized
     */
    public static int parseCondition(String condition, ValueType valueType)
    {
        // Matching ignores case and the first matching entry wins, so "Monthly" under code 9 gives
        // 4. A null condition string throws NullPointerException at the first comparison in any
        // handled case.
        switch (valueType.getCode())
        {
            // Unlike getConditionName, this case accepts "any change" and returns 0 for it.
            case 8:
                int conditionCount = booleanConditionNames.length;
                for (int i = 0; i < conditionCount; ++i)
                {
                    if (condition.equalsIgnoreCase(booleanConditionNames[i]))
                    {
                        return i;
                    }
                }
                break;

            case 9:
                conditionCount = dateConditionNames.length;
                for (int i = 0; i < conditionCount; ++i)
                {
                    if (condition.equalsIgnoreCase(dateConditionNames[i]))
                    {
                        return i;
                    }
                }
                break;

            case 10:
                conditionCount = timeConditionNames.length;
                for (int i = 0; i < conditionCount; ++i)
                {
                    if (condition.equalsIgnoreCase(timeConditionNames[i]))
                    {
                        return i;
                    }
                }
                break;

            // Tries the date names first, then the time names with the date count added, which
            // mirrors the combined numbering in getConditionName.
            case 15:
                conditionCount = dateConditionNames.length;
                for (int i = 0; i < conditionCount; ++i)
                {
                    if (condition.equalsIgnoreCase(dateConditionNames[i]))
                    {
                        return i;
                    }
                }

                conditionCount = timeConditionNames.length;
                for (int i = 0; i < conditionCount; ++i)
                {
                    if (condition.equalsIgnoreCase(timeConditionNames[i]))
                    {
                        // For example, "by hour" gives 8 + 2 = 10.
                        return dateConditionNames.length + i;
                    }
                }
                break;

            default:
                ;
        }

        // Reached for unrecognised names and for value types outside the four handled codes.
        throw new IllegalArgumentException();
    }

    /**
     * Load a GroupOptions object from the archive.
     * 
     * @param r
     *            the input stream.
     * 
     * @param areaPair
     *            the group area pair
     * 
     * @return the GroupOptions object
     * 
     * @throws SaveLoadException
     *             if the loading fails.
     * @throws ArchiveException
     */
    public static IGroupOptions loadOptions(ITslvInputRecordArchive r,
        IReportDefinition reportDefinition, AreaPair.GroupAreaPair areaPair) throws SaveLoadException,
        ArchiveException
    {
        // The constructor receives only the report definition, not the archive. The load call must
        // therefore run before returning, because it is what fills the spec from r.
        GroupSortSpec sortSpec = new GroupSortSpec(reportDefinition);
        sortSpec.load(r, reportDefinition, areaPair);
        return sortSpec;
    }

    /**
     * Check that all required fields have been filled in
     * 
     * @return true or false
     */
    public static boolean isValid(IGroupOptions groupOptions, FieldDefinitionArchiver fieldMgr)
    {
        // Only condition numbers 0 through 11 pass. The later branches also require a sort
        // direction, a group field and a group area pair to be present.
        if (groupOptions.getCondition() < 0 || groupOptions.getCondition() >= 12)
        {
            return false;
        }
        else if (groupOptions.getSortDirectionValue() == null)
        {
            return false;
        }
        else if (groupOptions.getGroupField() == null )
        {
            return false;
        }
        else if (groupOptions.getGroupAreaPair() == null)
        {
            return false;
        }
        else if (groupOptions.getSortDirectionValue() == null)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Compares two group options field by field.
     * 
     * @param left
     * @param right
     */
    public static boolean isEqual(IGroupOptions left, IGroupOptions right)
    {
        // Returns false even when both arguments are null.
        if (left == null || right == null)
        {
            return false;
        }

        // Condition, group field, area pair, group index, name field, instance id, parent id field
        // and report definition are compared with != by reference. Two distinct but equivalent
        // objects therefore make the options unequal.
        if (left.getCondition() != right.getCondition())
        {
            return false;
        }
        if (left.getGroupField() != right.getGroupField())
        {
            return false;
        }
        // Index pairs, name format, name formula, sort-order formula definition and value range
        // list use null-aware equals. Both null counts as equal, and only one null counts as
        // unequal.
        if (left.getIndexPairs() != null
            ? !left.getIndexPairs().equals(right.getIndexPairs())
            : right.getIndexPairs() != null)
        {
            return false;
        }
        // Sort direction and group type call equals on the left value, so both must be non-null on
        // the left argument.
        if (!left.getSortDirectionValue().equals(right.getSortDirectionValue()))
        {
            return false;
        }
        if (left.getGroupAreaPair() != right.getGroupAreaPair())
        {
            return false;
        }
        if (left.getGroupIndex() != right.getGroupIndex())
        {
            return false;
        }
        if (left.getGroupNameField() != right.getGroupNameField())
        {
            return false;
        }
        if (left.getGroupNameFormat() != null)
        {
            if (!left.getGroupNameFormat().equals(right.getGroupNameFormat()))
            {
                return false;
            }
        }
        else if (right.getGroupNameFormat() != null)
        {
            return false;
        }
        if (left.getGroupNameFormula() != null)
        {
            if (!left.getGroupNameFormula().equals(right.getGroupNameFormula()))
            {
                return false;
            }
        }
        else if (right.getGroupNameFormula() != null)
        {
            return false;
        }
        if (left.getGroupSortOrderFormulaFieldDefinition() != null)
        {
            if (!left.getGroupSortOrderFormulaFieldDefinition().equals(
                right.getGroupSortOrderFormulaFieldDefinition()))
            {
                return false;
            }
        }
        else if (right.getGroupSortOrderFormulaFieldDefinition() != null)
        {
            return false;
        }
        if (!left.getGroupType().equals(right.getGroupType()))
        {
            return false;
        }
        if (left.getInstanceId() != right.getInstanceId())
        {
            return false;
        }
        if (left.getParentIdField() != right.getParentIdField())
        {
            return false;
        }
        if (left.getReportDefinition() != right.getReportDefinition())
        {
            return false;
        }
        if (left.isShowLastDateInPeriod() != right.isShowLastDateInPeriod())
        {
            return false;
        }
        if (left.isSuppressOthers() != right.isSuppressOthers())
        {
            return false;
        }
        if (left.isSuppressRowColLabels() != right.isSuppressRowColLabels())
        {
            return false;
        }
        if (left.isSuppressRowColTotals() != right.isSuppressRowColTotals())
        {
            return false;
        }
        // Top-N info is compared member by member through isTopNEqual rather than through its own
        // equals.
        if (!isTopNEqual(left.getTopNInfo(), right.getTopNInfo()))
        {
            return false;
        }
        if (left.getGroupSortOrderFormulaField() != right.getGroupSortOrderFormulaField())
        {
            return false;
        }

        // The value range list is the last check, so when every earlier member matched, its
        // comparison is the method's result.
        if (left.getValueRangeList() != null)
        {
            return left.getValueRangeList().equals(right.getValueRangeList());
        }
        else
        {
            return (right.getValueRangeList() == null);
        }
    }

    /**
     * @param left
     * @param right
     */
    public static boolean isTopNEqual(ITopNGroupInfo left, ITopNGroupInfo right)
    {
        // Exactly one null means unequal. If left is null past this point, both are null, and that
        // counts as equal.
        if ((left == null && right != null) || (right == null && left != null))
        {
            return false;
        }

        if (left == null)
        {
            return true;
        }

        // The scalar settings are checked before the sort field, and the first difference returns
        // false at once.
        if (left.getSortOrder() != right.getSortOrder())
        {
            return false;
        }

        if ((!(left.getCount() == right.getCount())
            || left.getPercent() != right.getPercent() 
            || left.isWithTies() != right.isWithTies() 
            || left.isIncludeOthers() != right
                .isIncludeOthers()))
        {
            return false;
        }

        if (left.isPercentMode() != right.isPercentMode()) return false;

        // The sort field uses equals, with nulls treated the same way as in isEqual.
        if (left.getSortField() != null)
        {
            return left.getSortField().equals(right.getSortField());
        }
        else
        {
            return (right.getSortField() == null);
        }
    }
}
