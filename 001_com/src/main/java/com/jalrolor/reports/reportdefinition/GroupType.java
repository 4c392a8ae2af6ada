package com.jalrolor.reports.reportdefinition;

/**
 * The kinds of group: report section groups, the column and row groups of a cross-tab, and the
 * groups of a detail value grid. Each kind has one shared instance, so instances compare with ==.
 */
public final class GroupType
{
    public static final int SECTION_CODE = 0;
    public static final int COLUMN_CODE = 1;
    public static final int ROW_CODE = 2;
    public static final int VALUE_GRID_CODE = 3;

    /** A group of report sections (group header and footer). */
    public static final GroupType STANDARD = new GroupType(SECTION_CODE);
    /** A column group of a cross-tab. */
    public static final GroupType COLUMN = new GroupType(COLUMN_CODE);
    /** A row group of a cross-tab. */
    public static final GroupType ROW = new GroupType(ROW_CODE);
    /** A group of a detail value grid. */
    public static final GroupType VALUE_GRID = new GroupType(VALUE_GRID_CODE);

    private final int value;

    private GroupType(int value)
    {
        this.value = value;
    }

    /** The shared instance for a saved code; an unknown code gives a new instance equal to none. */
    public static GroupType fromInt(int value)
    {
        switch (value)
        {
            case SECTION_CODE:
                return STANDARD;
            case COLUMN_CODE:
                return COLUMN;
            case ROW_CODE:
                return ROW;
            case VALUE_GRID_CODE:
                return VALUE_GRID;
            default:
                assert false;
                return new GroupType(value);
        }
    }

    /** The code that fromInt reads back. */
    public int getValue()
    {
        return this.value;
    }

    @Override
    public String toString()
    {
        switch (this.value)
        {
            case SECTION_CODE:
                return "groupSection";
            case COLUMN_CODE:
                return "crossTabColGroup";
            case ROW_CODE:
                return "crossTabRowGroup";
            case VALUE_GRID_CODE:
                return "detailValueGridGroup";
            default:
                return "???";
        }
    }
}
