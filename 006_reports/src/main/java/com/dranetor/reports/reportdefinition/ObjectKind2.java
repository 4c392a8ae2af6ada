/*
 * Fixed set of six kinds with codes 0 to 5. Each code maps to one shared instance, so kinds can be
 * compared with ==, and fromValue turns a stored code back into its instance.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class ObjectKind2
{

    public static final int ZERO_CODE = 0;
    public static final int ONE_CODE = 1;
    public static final int TWO_CODE = 2;
    public static final int THREE_CODE = 3;
    public static final int FOUR_CODE = 4;
    public static final int FIVE_CODE = 5;
    public static final ObjectKind2 ZERO = new ObjectKind2( ZERO_CODE );
    public static final ObjectKind2 ONE = new ObjectKind2( ONE_CODE );
    public static final ObjectKind2 TWO = new ObjectKind2( TWO_CODE );
    public static final ObjectKind2 THREE = new ObjectKind2( THREE_CODE );
    public static final ObjectKind2 FOUR = new ObjectKind2( FOUR_CODE );
    public static final ObjectKind2 FIVE = new ObjectKind2( FIVE_CODE );
    private int value;


    private ObjectKind2( int value )
    {
        this.value = 0;
        this.value = value;
    }


    /**
     * Codes 0 to 5 return the shared constants. Any other code fails Assertions.check and returns
     * a new instance carrying that code, which is never == to any constant.
     */
    public static final ObjectKind2 fromValue( int value )
    {
        ObjectKind2 objectkind;
        switch( value )
        {
            case 0:
                return ZERO;

            case 1:
                return ONE;

            case 2:
                return TWO;

            case 3:
                return THREE;

            case 4:
                return FOUR;

            case 5:
                return FIVE;

            default:
                Assertions.check( false );
                objectkind = new ObjectKind2( value );
                break;
        }
        return objectkind;
    }


    public int getValue()
    {
        return value;
    }

}
