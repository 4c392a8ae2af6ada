/*
 * Turns group-condition codes into display names, and names back into codes, for value type ids 8,
 * 9, 10 and 15. It also offers static helpers for group settings: reading legacy settings from an
 * archive, a basic validity check and a field-by-field equality test. A condition code is an index
 * into one of three fixed name tables. For id 15, codes 0–7 are date names and codes 8–11 are time
 * names, so both directions depend on the date table coming first. Every member is static, and the
 * class keeps no per-instance state.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.StorageException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.ValueType;

/**
 * Helpers for group condition names and group settings.
 */
public final class FormulaFormatter extends Throwable
{

    /**
     * Code 0 is "any change". getConditionName shows it as an empty string, while
     * parseConditionName still accepts the full name and returns 0.
     */
    private static String[] booleanConditionNames =
    {
        "any change",
        "change to Yes",
        "change to No",
        "every Yes",
        "every No",
        "next is Yes",
        "next is No"
    };

    /**
     * Codes 0–7. For id 15 these same codes come first, and the time codes start after them.
     */
    private static String[] dateConditionNames =
    {
        "daily",
        "weekly",
        "biweekly",
        "semimonthly",
        "monthly",
        "quarterly",
        "semiannually",
        "annually"
    };

    /**
     * For id 15 these codes are shifted by the date table's length, so "by minute" becomes code 9.
     */
    private static String[] timeConditionNames =
    {
        "by second",
        "by minute",
        "by hour",
        "by AMPM"
    };

    /**
     * Returns the equivalent string to display for the given condition.
     */
    static String getConditionName( ValueType vt, int condition )
    {
        // Only ids 8, 9, 10 and 15 are handled; any other id reaches the final return and yields
        // an empty string.
        switch( vt.id() )
        {
            case 8: // boolean
                CrystalAssert.check( condition < booleanConditionNames.length,
                        "Failed Assert: condition < EnglishBooleanConditions.length" );
                // Code 0 is shown as an empty string rather than its table entry.
                if( condition == 0 )
                    return "";
                else
                    return booleanConditionNames[condition];
            // Example: condition 10 is past the 8 date names, so the index becomes 2 and "by hour"
            // is returned. A condition of 12 or more fails the assertion and, if that call
            // returns, breaks out to the empty string.
            case 15: // date and time
                {
                    int index = condition;
                    if( index < dateConditionNames.length )
                        return dateConditionNames[index];
                    index -= dateConditionNames.length;
                    if( index < timeConditionNames.length )
                        return timeConditionNames[index];
                }
                CrystalAssert.check( false, "Invalid condition value" );
                break;

            case 9: // date
                // Only the upper bound is asserted. If the assertion lets an index outside the
                // table through, the array access throws ArrayIndexOutOfBoundsException.
                CrystalAssert.check( condition < dateConditionNames.length,
                        "Failed Assert: condition < EnglishDateConditions.length" );
                return dateConditionNames[condition];

            case 10: // time
                CrystalAssert.check( condition < timeConditionNames.length,
                        "Failed Assert: condition < EnglishTimeConditions.length" );
                return timeConditionNames[condition];
        }
        return "";
    }

    /**
     * Reverses getConditionName by matching names without regard to case, so "Any Change" gives 0.
     * It throws IllegalArgumentException when no name matches or the id is not handled, and a null
     * name throws NullPointerException from equalsIgnoreCase.
     */
    public static int parseConditionName( String conditionName, ValueType vt )
    {
        switch ( vt.id() )
        {
            case 9:
                for ( int i = 0, count = dateConditionNames.length; i < count; ++i )
                {
                    if ( conditionName.equalsIgnoreCase(dateConditionNames[i]) )
                        return i;
                }
                throw new IllegalArgumentException();

            case 8:
                for ( int i = 0, count = booleanConditionNames.length; i < count; ++i )
                {
                    if ( conditionName.equalsIgnoreCase(booleanConditionNames[i]) )
                        return i;
                }
                throw new IllegalArgumentException();

            case 10:
                for ( int i = 0, count = timeConditionNames.length; i < count; ++i )
                {
                    if ( conditionName.equalsIgnoreCase(timeConditionNames[i]) )
                        return i;
                }
                throw new IllegalArgumentException();

            // Date names are searched first. Example: "By Second" gives 8 + 0 = 8, the same code
            // getConditionName maps back.
            case 15:
                for ( int i = 0, count = dateConditionNames.length; i < count; ++i )
                {
                    if ( conditionName.equalsIgnoreCase(dateConditionNames[i]) )
                        return i;
                }
                for ( int i = 0, count = timeConditionNames.length; i < count; ++i )
                {
                    if ( conditionName.equalsIgnoreCase(timeConditionNames[i]) )
                        return dateConditionNames.length + i;
                }
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }
   

    /**
     * A GroupDefinition is created over fc and fills itself from the legacy record; it is returned
     * as GroupSettings.
     */
    public static GroupSettings read( ITslvInputRecordArchive br, FieldCollection fc, AreaPair.GroupAreaPair gap)
            throws StorageException, ArchiveException
    {
        GroupDefinition gd = new GroupDefinition(fc);
        gd.readLegacyFrom(br, fc, gap);
        return gd;
    }

    /**
     * Checks only four things: an order index in the range 0 to 11, and a direction, condition
     * field and area that are each non-null.
     */
    public static boolean isValid( GroupSettings oldSettings, AttributeCodec forDatabase)
    {
        // Only basic checks.
        if( oldSettings.getOrderIndex() < 0 || oldSettings.getOrderIndex() >= 12 )
        {
            return false;
        }
        if( oldSettings.getDirection() == null )
        {
            return false;
        }
        if( oldSettings.getConditionField() == null )
        {
            return false;
        }
        if( oldSettings.getArea() == null )
        {
            return false;
        }

        return true;
    }


    /**
     * Returns false whenever either argument is null, even when both are. Fields, area, context
     * and the top-N formula are compared by identity. Sort columns, sort order, name formula info,
     * sort order formula and value ranges are compared with equals, and each allows null on both
     * sides.
     */
    public static boolean isSameAs( GroupSettings gs1,GroupSettings gs2)
    {
        if ((gs1 == null) || (gs2 == null))
            return false;
        if( gs1.getOrderIndex() != gs2.getOrderIndex())
            return false;
        if( gs1.getConditionField() != gs2.getConditionField())
            return false;
        if( gs1.getSortColumns() != null ? ! gs1.getSortColumns().equals(gs2.getSortColumns()) : gs2.getSortColumns() != null )
            return false;
        // Direction, area kind and sort spec are compared by calling equals on gs1's value, so
        // those three must be non-null in gs1.
        if ( ! gs1.getDirection().equals(gs2.getDirection()))
            return false;
        if( gs1.getArea() != gs2.getArea())
            return false;
        if ( gs1.getGroupNumber() != gs2.getGroupNumber())
            return false;
        if ( gs1.getNameField() != gs2.getNameField())
            return false;
        if ( gs1.getSortOrder() != null )
        {
            if ( ! gs1.getSortOrder().equals(gs2.getSortOrder()))
                return false;
        }
        else
        {
            if ( gs2.getSortOrder() != null )
                return false;
        }

        if ( gs1.getNameFormulaInfo() != null )
        {
            if ( ! gs1.getNameFormulaInfo().equals(gs2.getNameFormulaInfo()))
                return false;
        }
        else
        {
            if ( gs2.getNameFormulaInfo() != null )
                return false;
        }

        if ( gs1.getSortOrderFormula() != null )
        {
            if ( ! ((Object) gs1.getSortOrderFormula()).equals(gs2.getSortOrderFormula()))
                return false;
        }
        else
        {
            if ( gs2.getSortOrderFormula() != null )
                return false;
        }


        if ( ! gs1.getAreaKind().equals(gs2.getAreaKind()))
            return false;

        if ( gs1.getInstanceIdField() != gs2.getInstanceIdField())
            return false;

        if ( gs1.getParentIdField() != gs2.getParentIdField())
            return false;

        if ( gs1.getContext() != gs2.getContext())
            return false;

        if ( gs1.isKeepTogether() != gs2.isKeepTogether())
            return false;

        if ( gs1.isKeepOnPage() != gs2.isKeepOnPage())
            return false;

        if ( gs1.isReprintOnPage() != gs2.isReprintOnPage())
            return false;

        if ( gs1.isRepeatHeader() != gs2.isRepeatHeader())
            return false;

        if ( ! gs1.getSortSpec().equals(gs2.getSortSpec()))
            return false;

        if ( gs1.getTopNValueFormula() != gs2.getTopNValueFormula())
            return false;

        if ( gs1.getValueRanges() != null )
        {
            if ( ! gs1.getValueRanges().equals(gs2.getValueRanges()))
                return false;
        }
        else
        {
            if ( gs2.getValueRanges() != null )
                return false;
        }

        return true;
    }

}
