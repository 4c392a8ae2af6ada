package com.dranetor.reports.reportdefinition;

/**
 * This class defines all types of groups, it is the first step into the unification of
 * groups and CrossTabGroups into one interface.
 */
public final class GroupType
{
    /**
     * These are the values returned by getValue and accepted by fromValue. Each of the four maps
     * to one shared instance below.
     */
    public static final int SECTION = 0;
    public static final int CROSS_TAB_COL_GROUP = 1;
    public static final int CROSS_TAB_ROW_GROUP = 2;
    public static final int DETAIL_VALUE_GRID_GROUP = 3;

    /**
     * This object represents the group type for report section groups.
     */
    public static final GroupType SECTION_TYPE = new GroupType(SECTION);

    /**
     * This object represents a column group in a cross tab value grid.
     */
    public static final GroupType COL_GROUP_TYPE = new GroupType(CROSS_TAB_COL_GROUP);

    /**
     * This object represents a row group in a cross tab value grid.
     */
    public static final GroupType ROW_GROUP_TYPE = new GroupType(CROSS_TAB_ROW_GROUP);

    /**
     * This object represents a group in a detail value grid.
     */
    public static final GroupType DETAIL_VALUE_GRID_TYPE = new GroupType(DETAIL_VALUE_GRID_GROUP);

    private int value = SECTION;

    // a private constructor, use one of the static instances above.
    private GroupType(int value)
    {
        this.value = value;
    }

    /**
     * This method returns the group type for the given group type value.
     * @return the matching group type.
     */
    public static final GroupType fromValue(int value)
    {
        // Known values return the shared instances, so == comparison works for them.
        switch (value)
        {
            case SECTION:
                return SECTION_TYPE;
            case CROSS_TAB_COL_GROUP:
                return COL_GROUP_TYPE;
            case CROSS_TAB_ROW_GROUP:
                return ROW_GROUP_TYPE;
            case DETAIL_VALUE_GRID_GROUP:
                return DETAIL_VALUE_GRID_TYPE;
            default:
                // An unknown value trips the assertion when assertions are enabled. Otherwise it
                // yields a new, unshared instance whose toString is "???" and which never equals a
                // shared one by identity.
                assert false;
                return new GroupType(value);
        }
    }

    /**
     * This method returns the group type value, i.e. one of the group type constants.
     * @return the type of the group.
     */
    public int getValue()
    {
        return this.value;
    }

    /**
     * overrides to provide a string to describing the group type.
     */
    @Override
    public String toString()
    {
        switch (getValue())
        {
            case SECTION:
                return "groupSection";
            case CROSS_TAB_COL_GROUP:
                return "crossTabColGroup";
            case CROSS_TAB_ROW_GROUP:
                return "crossTabRowGroup";
            case DETAIL_VALUE_GRID_GROUP:
                return "detailValueGridGroup";
            default:
                return "???";
        }
    }
}
