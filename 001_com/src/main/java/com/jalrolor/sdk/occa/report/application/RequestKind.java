/*
 * Maps int codes to shared RequestKind instances that name the kinds of data definition change.
 * fromCode accepts only the fifteen listed codes, 0 to 14 except 3, plus 17. It throws
 * IndexOutOfBoundsException for any other code, including 3, 15 and 16. The named aliases such as
 * resultField and groupSort point at these same instances, so kinds can be compared by reference.
 */
package com.jalrolor.sdk.occa.report.application;

final class RequestKind
{
    /**
     * Each case returns a preallocated instance, so repeated calls with the same code give the
     * same object; for example, fromCode(13) returns the groupSort instance.
     */
    public static final RequestKind fromCode( int value )
    {
        RequestKind retVal;

        switch ( value )
        {
        case CODE_0:
            retVal = KIND_0;
            break;

        case CODE_1:
            retVal = KIND_1;
            break;

        case CODE_2:
            retVal = KIND_2;
            break;

        case CODE_4:
            retVal = KIND_4;
            break;

        case CODE_5:
            retVal = KIND_5;
            break;

        case CODE_6:
            retVal = KIND_6;
            break;

        case CODE_7:
            retVal = KIND_7;
            break;

        case CODE_8:
            retVal = KIND_8;
            break;

        case CODE_9:
            retVal = KIND_9;
            break;

        case CODE_10:
            retVal = KIND_10;
            break;

        case CODE_11:
            retVal = KIND_11;
            break;

        case CODE_12:
            retVal = KIND_12;
            break;

        case CODE_13:
            retVal = KIND_13;
            break;

        case CODE_14:
            retVal = KIND_14;
            break;

        case CODE_17:
            retVal = KIND_17;
            break;

        default:
            throw new IndexOutOfBoundsException();
        }
        return retVal;
    }

    /**
     * These constants are the switch labels in fromCode and must match the codes passed to the
     * instance constructors below, or fromCode would return a kind whose getCode differs from its
     * input.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_17 = 17;
    public static final RequestKind KIND_0 = new RequestKind( 0 );
    public static final RequestKind KIND_1 = new RequestKind( 1 );
    public static final RequestKind KIND_2 = new RequestKind( 2 );
    public static final RequestKind KIND_4 = new RequestKind( 4 );
    public static final RequestKind KIND_5 = new RequestKind( 5 );
    public static final RequestKind KIND_6 = new RequestKind( 6 );
    public static final RequestKind KIND_7 = new RequestKind( 7 );
    public static final RequestKind KIND_8 = new RequestKind( 8 );
    public static final RequestKind KIND_9 = new RequestKind( 9 );
    public static final RequestKind KIND_10 = new RequestKind( 10 );
    public static final RequestKind KIND_11 = new RequestKind( 11 );
    public static final RequestKind KIND_12 = new RequestKind( 12 );
    public static final RequestKind KIND_13 = new RequestKind( 13 );
    public static final RequestKind KIND_14 = new RequestKind( 14 );
    public static final RequestKind KIND_17 = new RequestKind( 17 );

    /**
     * Names the data definition events use for the kinds: 1 result field, 2 group options, 4 group filter,
     * 9 report definition (also a group's changed condition field), 11 a field (renamed or removed;
     * the payload names it), 12 a group's condition (its date condition), 13 group sort,
     * 17 formatting only.
     */
    public static final RequestKind resultField = KIND_1;
    public static final RequestKind groupOptions = KIND_2;
    public static final RequestKind groupFilter = KIND_4;
    public static final RequestKind reportDefinition = KIND_9;
    /**
     * field and fieldName are the same instance, so a listener cannot tell them apart by kind or
     * by code.
     */
    public static final RequestKind field = KIND_11;
    public static final RequestKind fieldName = KIND_11;
    public static final RequestKind groupCondition = KIND_12;
    /**
     * CONDITION_FIELD aliases reportDefinition (code 9) and DATE_CONDITION aliases groupCondition
     * (code 12), so each pair compares equal by reference.
     */
    public static final RequestKind CONDITION_FIELD = KIND_9;
    public static final RequestKind DATE_CONDITION = KIND_12;
    public static final RequestKind groupSort = KIND_13;
    public static final RequestKind formatting = KIND_17;

    public int getCode()
    {
        return code;
    }

    /**
     * The constructor is private, so the fifteen static instances are the only RequestKind
     * objects.
     */
    private RequestKind( int code )
    {
        this.code = code;
    }

    private int code;

    {
        this.code = CODE_0;
    }
}
