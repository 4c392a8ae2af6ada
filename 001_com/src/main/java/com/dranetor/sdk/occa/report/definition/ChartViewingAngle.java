/*
 * Typesafe enumeration of seventeen chart viewing angles, each a single shared instance holding an
 * int code from 1 to 17. fromValue maps a code to its instance and fromName maps a name to it.
 * toString and getValue are the inverses of those two, so a value stored as either code or name
 * reads back as the identical constant. None of the methods keep state beyond the immutable code,
 * so the constants can be shared freely.
 */
package com.dranetor.sdk.occa.report.definition;

final class ChartViewingAngle
{
    /**
     * The codes run contiguously from 1 to 17 with no 0, so a zero code is not valid and
     * fromValue(0) throws.
     */
    public static final int STANDARD_CODE = 1;
    public static final int TALL_VIEW_CODE = 2;
    public static final int TOP_VIEW_CODE = 3;
    public static final int DISTORTED_VIEW_CODE = 4;
    public static final int SHORT_VIEW_CODE = 5;
    public static final int GROUP_EYE_VIEW_CODE = 6;
    public static final int GROUP_EMPHASIS_VIEW_CODE = 7;
    public static final int FEW_SERIES_VIEW_CODE = 8;
    public static final int FEW_GROUPS_VIEW_CODE = 9;
    public static final int DISTORTED_STD_VIEW_CODE = 10;
    public static final int THICK_GROUPS_VIEW_CODE = 11;
    public static final int SHORTER_VIEW_CODE = 12;
    public static final int THICK_SERIES_VIEW_CODE = 13;
    public static final int THICK_STD_VIEW_CODE = 14;
    public static final int BIRDS_EYE_VIEW_CODE = 15;
    public static final int MAX_VIEW_CODE = 16;
    public static final int CUSTOM_CODE = 17;
    /**
     * One instance is built per code at class load, and no others can be made, so identity
     * comparison with == is enough.
     */
    public static final ChartViewingAngle STANDARD = new ChartViewingAngle( STANDARD_CODE );
    public static final ChartViewingAngle TALL_VIEW = new ChartViewingAngle( TALL_VIEW_CODE );
    public static final ChartViewingAngle TOP_VIEW = new ChartViewingAngle( TOP_VIEW_CODE );
    public static final ChartViewingAngle DISTORTED_VIEW = new ChartViewingAngle( DISTORTED_VIEW_CODE );
    public static final ChartViewingAngle SHORT_VIEW = new ChartViewingAngle( SHORT_VIEW_CODE );
    public static final ChartViewingAngle GROUP_EYE_VIEW = new ChartViewingAngle( GROUP_EYE_VIEW_CODE );
    public static final ChartViewingAngle GROUP_EMPHASIS_VIEW = new ChartViewingAngle( GROUP_EMPHASIS_VIEW_CODE );
    public static final ChartViewingAngle FEW_SERIES_VIEW = new ChartViewingAngle( FEW_SERIES_VIEW_CODE );
    public static final ChartViewingAngle FEW_GROUPS_VIEW = new ChartViewingAngle( FEW_GROUPS_VIEW_CODE );
    public static final ChartViewingAngle DISTORTED_STD_VIEW = new ChartViewingAngle( DISTORTED_STD_VIEW_CODE );
    public static final ChartViewingAngle THICK_GROUPS_VIEW = new ChartViewingAngle( THICK_GROUPS_VIEW_CODE );
    public static final ChartViewingAngle SHORTER_VIEW = new ChartViewingAngle( SHORTER_VIEW_CODE );
    public static final ChartViewingAngle THICK_SERIES_VIEW = new ChartViewingAngle( THICK_SERIES_VIEW_CODE );
    public static final ChartViewingAngle THICK_STD_VIEW = new ChartViewingAngle( THICK_STD_VIEW_CODE );
    public static final ChartViewingAngle BIRDS_EYE_VIEW = new ChartViewingAngle( BIRDS_EYE_VIEW_CODE );
    public static final ChartViewingAngle MAX_VIEW = new ChartViewingAngle( MAX_VIEW_CODE );
    public static final ChartViewingAngle CUSTOM = new ChartViewingAngle( CUSTOM_CODE );

    /**
     * Private, so the seventeen constants are the only instances.
     */
    private ChartViewingAngle( int value )
    {
        this.value = value;
    }
    /**
     * The constructor body always replaces this initial STANDARD_CODE, so STANDARD is not applied
     * as a default to the other constants.
     */
    private int value = STANDARD_CODE;

    /**
     * Each case returns the constant for that code; for example, fromValue(10) returns
     * DISTORTED_STD_VIEW and fromValue(17) returns CUSTOM. Anything outside 1..17, such as 0 or
     * 18, throws IndexOutOfBoundsException rather than returning null.
     */
    public static final ChartViewingAngle fromValue( int value )
    {
        switch( value ) {
            case STANDARD_CODE:
                return STANDARD;
            case TALL_VIEW_CODE:
                return TALL_VIEW;
            case TOP_VIEW_CODE:
                return TOP_VIEW;
            case DISTORTED_VIEW_CODE:
                return DISTORTED_VIEW;
            case SHORT_VIEW_CODE:
                return SHORT_VIEW;
            case GROUP_EYE_VIEW_CODE:
                return GROUP_EYE_VIEW;
            case GROUP_EMPHASIS_VIEW_CODE:
                return GROUP_EMPHASIS_VIEW;
            case FEW_SERIES_VIEW_CODE:
                return FEW_SERIES_VIEW;
            case FEW_GROUPS_VIEW_CODE:
                return FEW_GROUPS_VIEW;
            case DISTORTED_STD_VIEW_CODE:
                return DISTORTED_STD_VIEW;
            case THICK_GROUPS_VIEW_CODE:
                return THICK_GROUPS_VIEW;
            case SHORTER_VIEW_CODE:
                return SHORTER_VIEW;
            case THICK_SERIES_VIEW_CODE:
                return THICK_SERIES_VIEW;
            case THICK_STD_VIEW_CODE:
                return THICK_STD_VIEW;
            case BIRDS_EYE_VIEW_CODE:
                return BIRDS_EYE_VIEW;
            case MAX_VIEW_CODE:
                return MAX_VIEW;
            case CUSTOM_CODE:
                return CUSTOM;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The names are compared one after another, in code order, until one matches, so "Custom"
     * takes seventeen comparisons. Matching is exact and case-sensitive: "TallView" matches, while
     * "tallview" or "Tall View" throws IllegalArgumentException. A null name throws
     * NullPointerException from the first equals call.
     */
    public static final ChartViewingAngle fromName( String name )
    {
        if ( name.equals( "Standard" ) ) {
            return STANDARD;
        } else if ( name.equals( "TallView" ) ) {
            return TALL_VIEW;
        } else if ( name.equals( "TopView" ) ) {
            return TOP_VIEW;
        } else if ( name.equals( "DistortedView" ) ) {
            return DISTORTED_VIEW;
        } else if ( name.equals( "ShortView" ) ) {
            return SHORT_VIEW;
        } else if ( name.equals( "GroupEyeView" ) ) {
            return GROUP_EYE_VIEW;
        } else if ( name.equals( "GroupEmphasisView" ) ) {
            return GROUP_EMPHASIS_VIEW;
        } else if ( name.equals( "FewSeriesView" ) ) {
            return FEW_SERIES_VIEW;
        } else if ( name.equals( "FewGroupsView" ) ) {
            return FEW_GROUPS_VIEW;
        } else if ( name.equals( "DistortedStdView" ) ) {
            return DISTORTED_STD_VIEW;
        } else if ( name.equals( "ThickGroupsView" ) ) {
            return THICK_GROUPS_VIEW;
        } else if ( name.equals( "ShorterView" ) ) {
            return SHORTER_VIEW;
        } else if ( name.equals( "ThickSeriesView" ) ) {
            return THICK_SERIES_VIEW;
        } else if ( name.equals( "ThickStdView" ) ) {
            return THICK_STD_VIEW;
        } else if ( name.equals( "BirdsEyeView" ) ) {
            return BIRDS_EYE_VIEW;
        } else if ( name.equals( "MaxView" ) ) {
            return MAX_VIEW;
        } else if ( name.equals( "Custom" ) ) {
            return CUSTOM;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the same spellings that fromName accepts; for example, BIRDS_EYE_VIEW gives
     * "BirdsEyeView", which reads back to the same constant.
     */
    public String toString()
    {
        switch( value ) {
            case STANDARD_CODE:
                return "Standard";
            case TALL_VIEW_CODE:
                return "TallView";
            case TOP_VIEW_CODE:
                return "TopView";
            case DISTORTED_VIEW_CODE:
                return "DistortedView";
            case SHORT_VIEW_CODE:
                return "ShortView";
            case GROUP_EYE_VIEW_CODE:
                return "GroupEyeView";
            case GROUP_EMPHASIS_VIEW_CODE:
                return "GroupEmphasisView";
            case FEW_SERIES_VIEW_CODE:
                return "FewSeriesView";
            case FEW_GROUPS_VIEW_CODE:
                return "FewGroupsView";
            case DISTORTED_STD_VIEW_CODE:
                return "DistortedStdView";
            case THICK_GROUPS_VIEW_CODE:
                return "ThickGroupsView";
            case SHORTER_VIEW_CODE:
                return "ShorterView";
            case THICK_SERIES_VIEW_CODE:
                return "ThickSeriesView";
            case THICK_STD_VIEW_CODE:
                return "ThickStdView";
            case BIRDS_EYE_VIEW_CODE:
                return "BirdsEyeView";
            case MAX_VIEW_CODE:
                return "MaxView";
            case CUSTOM_CODE:
                return "Custom";
            default:
                return null;
        }
    }

    /**
     * Returns the code between 1 and 17 that fromValue turns back into this constant.
     */
    public int getValue()
    {
        return value;
    }
}
