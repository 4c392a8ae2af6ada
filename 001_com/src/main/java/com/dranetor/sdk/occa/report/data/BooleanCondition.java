/*
 * A typed enumeration of seven boolean grouping conditions. Each condition has an int code and a
 * text label. from_int and from_string return the shared static instances, so conditions can be
 * compared by identity. The label from toString is the text form that from_string reads back.
 */
package com.dranetor.sdk.occa.report.data;

public final class BooleanCondition {

    private int code;

    /**
     * Indexed by code, so the order must follow the _ constants. For example, code 3 gives "every
     * Yes".
     */
    private static final String labels[] = { "any change", "change to Yes", "change to No", "every Yes", "every No",
        "next is Yes", "next is No" };

    public static final int _anyChange = 0;

    public static final int _onChangeToYes = 1;

    public static final int _onChangeToNo = 2;

    public static final int _onEveryYes = 3;

    public static final int _onEveryNo = 4;

    public static final int _onNextIsYes = 5;

    public static final int _onNextIsNo = 6;

    public static final BooleanCondition anyChange = new BooleanCondition( _anyChange );

    public static final BooleanCondition onChangeToYes = new BooleanCondition( _onChangeToYes );

    public static final BooleanCondition onChangeToNo = new BooleanCondition( _onChangeToNo );

    public static final BooleanCondition onEveryYes = new BooleanCondition( _onEveryYes );

    public static final BooleanCondition onEveryNo = new BooleanCondition( _onEveryNo );

    public static final BooleanCondition onNextIsYes = new BooleanCondition( _onNextIsYes );

    public static final BooleanCondition onNextIsNo = new BooleanCondition( _onNextIsNo );

    /**
     * Private, so only the seven static instances below ever exist.
     */
    private BooleanCondition( int code ) {

        this.code = code;

    }

    /**
     * Maps a code back to its shared instance. Any value outside 0 to 6 throws
     * IndexOutOfBoundsException.
     */
    public static final BooleanCondition from_int( int v ) {

        switch( v ) {

            case _anyChange:
                return anyChange;

            case _onChangeToYes:
                return onChangeToYes;

            case _onChangeToNo:
                return onChangeToNo;

            case _onEveryYes:
                return onEveryYes;

            case _onEveryNo:
                return onEveryNo;

            case _onNextIsYes:
                return onNextIsYes;

            case _onNextIsNo:
                return onNextIsNo;

            default:
                throw new IndexOutOfBoundsException();

        }

    }

    /**
     * The match is exact and case-sensitive, and the label's index becomes the code. For example,
     * "change to No" is at index 2 and gives onChangeToNo. A null v throws NullPointerException,
     * and an unknown label throws IndexOutOfBoundsException.
     */
    public static final BooleanCondition from_string( String v ) {

        int count = labels.length;

        for( int i = 0; i < count; i++ )
            if( v.equals( labels[i] ) ) return from_int( i );

        throw new IndexOutOfBoundsException();

    }

    public String toString() {

        return labels[code];

    }

    public int value() {

        return code;

    }

}
