/*
 * Defines a fixed set of 28 selection operation values with codes 0 to 27, each exposed both as an
 * int constant and as a shared instance built by the private constructor. from_int, from_string,
 * value and toString convert between code, instance and text. The three chains list the values in
 * the same order, so a value round-trips: from_int(9) gives oneOf, whose toString is OneOf and
 * whose value is 9. Unknown codes or texts throw IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.data;

public final class SelectionOperation
{
    /**
     * The underscore constants are compile-time ints, so they can serve as case labels when
     * switching on value(). Each must equal the code passed to the matching instance below.
     */
    public static final int          _anyValue                    = 0;
    public static final int          _equal                       = 1;
    public static final int          _notEqual                    = 2;
    public static final int          _lessThan                    = 3;
    public static final int          _greaterThan                 = 4;
    public static final int          _notGreaterThan              = 5;
    public static final int          _notLessThan                 = 6;
    public static final int          _inRange                     = 7;
    public static final int          _notInRange                  = 8;
    public static final int          _oneOf                       = 9;
    public static final int          _notOneOf                    = 10;
    public static final int          _oneOfNRanges                = 11;
    public static final int          _notOneOfNRanges             = 12;
    public static final int          _inPeriod                    = 13;
    public static final int          _notInPeriod                 = 14;
    public static final int          _isTrue                      = 15;
    public static final int          _isFalse                     = 16;
    public static final int          _like                        = 17;
    public static final int          _notLike                     = 18;
    public static final int          _likeOneOf                   = 19;
    public static final int          _notLikeOneOf                = 20;
    public static final int          _startWith                   = 21;
    public static final int          _notStartWith                = 22;
    public static final int          _startWithOneOf              = 23;
    public static final int          _notStartWithOneOf           = 24;
    public static final int          _formula                     = 25;
    public static final int          _isNull                      = 26;
    public static final int          _isNotNull                   = 27;
    /**
     * These are the only instances, since the constructor is private, so comparing with == is the
     * same as comparing codes.
     */
    public static final SelectionOperation anyValue                    = new SelectionOperation(0);
    public static final SelectionOperation equal                       = new SelectionOperation(1);
    public static final SelectionOperation notEqual                    = new SelectionOperation(2);
    public static final SelectionOperation lessThan                    = new SelectionOperation(3);
    public static final SelectionOperation greaterThan                 = new SelectionOperation(4);
    public static final SelectionOperation notGreaterThan              = new SelectionOperation(5);
    public static final SelectionOperation notLessThan                 = new SelectionOperation(6);
    public static final SelectionOperation inRange                     = new SelectionOperation(7);
    public static final SelectionOperation notInRange                  = new SelectionOperation(8);
    public static final SelectionOperation oneOf                       = new SelectionOperation(9);
    public static final SelectionOperation notOneOf                    = new SelectionOperation(10);
    public static final SelectionOperation oneOfNRanges                = new SelectionOperation(11);
    public static final SelectionOperation notOneOfNRanges             = new SelectionOperation(12);
    public static final SelectionOperation inPeriod                    = new SelectionOperation(13);
    public static final SelectionOperation notInPeriod                 = new SelectionOperation(14);
    public static final SelectionOperation isTrue                      = new SelectionOperation(15);
    public static final SelectionOperation isFalse                     = new SelectionOperation(16);
    public static final SelectionOperation like                        = new SelectionOperation(17);
    public static final SelectionOperation notLike                     = new SelectionOperation(18);
    public static final SelectionOperation likeOneOf                   = new SelectionOperation(19);
    public static final SelectionOperation notLikeOneOf                = new SelectionOperation(20);
    public static final SelectionOperation startWith                   = new SelectionOperation(21);
    public static final SelectionOperation notStartWith                = new SelectionOperation(22);
    public static final SelectionOperation startWithOneOf              = new SelectionOperation(23);
    public static final SelectionOperation notStartWithOneOf           = new SelectionOperation(24);
    public static final SelectionOperation formula                     = new SelectionOperation(25);
    public static final SelectionOperation isNull                      = new SelectionOperation(26);
    public static final SelectionOperation isNotNull                   = new SelectionOperation(27);
    /**
     * Assigned only in the constructor and never changed afterwards.
     */
    private int                      code                         = 0;

    /**
     * Called only for the static instances above; the stored code is the argument, after the
     * initialiser and the first assignment both set 0.
     */
    private SelectionOperation(int i)
    {
        this.code = 0;
        this.code = i;
    }

    /**
     * Maps a code to its shared instance. A new value needs a case here, a branch in from_string
     * and a case in toString, or it will not round-trip.
     */
    public final static SelectionOperation from_int(int i)
    {
        switch (i)
        {
            case 0:
                return anyValue;
            case 1:
                return equal;
            case 2:
                return notEqual;
            case 3:
                return lessThan;
            case 4:
                return greaterThan;
            case 5:
                return notGreaterThan;
            case 6:
                return notLessThan;
            case 7:
                return inRange;
            case 8:
                return notInRange;
            case 9:
                return oneOf;
            case 10:
                return notOneOf;
            case 11:
                return oneOfNRanges;
            case 12:
                return notOneOfNRanges;
            case 13:
                return inPeriod;
            case 14:
                return notInPeriod;
            case 15:
                return isTrue;
            case 16:
                return isFalse;
            case 17:
                return like;
            case 18:
                return notLike;
            case 19:
                return likeOneOf;
            case 20:
                return notLikeOneOf;
            case 21:
                return startWith;
            case 22:
                return notStartWith;
            case 23:
                return startWithOneOf;
            case 24:
                return notStartWithOneOf;
            case 25:
                return formula;
            case 26:
                return isNull;
            case 27:
                return isNotNull;
            // Any code outside 0 to 27, including negatives, throws rather than returning null.
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Tests each text in code order with exact, case-sensitive equals. IsNotNull therefore takes
     * 28 comparisons, and equal in lower case throws. A null argument throws NullPointerException
     * on the first equals call.
     */
    public final static SelectionOperation from_string(String s)
    {
        if (s.equals("AnyValue"))
        {
            return anyValue;
        }
        // Each text is the constant name with a capital first letter; e.g. notLessThan is
        // NotLessThan.
        if (s.equals("Equal"))
        {
            return equal;
        }
        if (s.equals("NotEqual"))
        {
            return notEqual;
        }
        if (s.equals("LessThan"))
        {
            return lessThan;
        }
        if (s.equals("GreaterThan"))
        {
            return greaterThan;
        }
        if (s.equals("NotGreaterThan"))
        {
            return notGreaterThan;
        }
        if (s.equals("NotLessThan"))
        {
            return notLessThan;
        }
        if (s.equals("InRange"))
        {
            return inRange;
        }
        if (s.equals("NotInRange"))
        {
            return notInRange;
        }
        if (s.equals("OneOf"))
        {
            return oneOf;
        }
        if (s.equals("NotOneOf"))
        {
            return notOneOf;
        }
        if (s.equals("OneOfNRanges"))
        {
            return oneOfNRanges;
        }
        if (s.equals("NotOneOfNRanges"))
        {
            return notOneOfNRanges;
        }
        if (s.equals("InPeriod"))
        {
            return inPeriod;
        }
        if (s.equals("NotInPeriod"))
        {
            return notInPeriod;
        }
        if (s.equals("IsTrue"))
        {
            return isTrue;
        }
        if (s.equals("IsFalse"))
        {
            return isFalse;
        }
        if (s.equals("Like"))
        {
            return like;
        }
        if (s.equals("NotLike"))
        {
            return notLike;
        }
        if (s.equals("LikeOneOf"))
        {
            return likeOneOf;
        }
        if (s.equals("NotLikeOneOf"))
        {
            return notLikeOneOf;
        }
        if (s.equals("StartWith"))
        {
            return startWith;
        }
        if (s.equals("NotStartWith"))
        {
            return notStartWith;
        }
        if (s.equals("StartWithOneOf"))
        {
            return startWithOneOf;
        }
        if (s.equals("NotStartWithOneOf"))
        {
            return notStartWithOneOf;
        }
        // Matched like any other text; this type stores no formula content, only the code.
        if (s.equals("Formula"))
        {
            return formula;
        }
        if (s.equals("IsNull"))
        {
            return isNull;
        }
        if (s.equals("IsNotNull"))
        {
            return isNotNull;
        }
        // Reached for any text not listed above, including a different letter case.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns exactly the text that from_string accepts for the same value.
     */
    public String toString()
    {
        switch (this.code)
        {
            case 0:
                return "AnyValue";
            case 1:
                return "Equal";
            case 2:
                return "NotEqual";
            case 3:
                return "LessThan";
            case 4:
                return "GreaterThan";
            case 5:
                return "NotGreaterThan";
            case 6:
                return "NotLessThan";
            case 7:
                return "InRange";
            case 8:
                return "NotInRange";
            case 9:
                return "OneOf";
            case 10:
                return "NotOneOf";
            case 11:
                return "OneOfNRanges";
            case 12:
                return "NotOneOfNRanges";
            case 13:
                return "InPeriod";
            case 14:
                return "NotInPeriod";
            case 15:
                return "IsTrue";
            case 16:
                return "IsFalse";
            case 17:
                return "Like";
            case 18:
                return "NotLike";
            case 19:
                return "LikeOneOf";
            case 20:
                return "NotLikeOneOf";
            case 21:
                return "StartWith";
            case 22:
                return "NotStartWith";
            case 23:
                return "StartWithOneOf";
            case 24:
                return "NotStartWithOneOf";
            case 25:
                return "Formula";
            case 26:
                return "IsNull";
            case 27:
                return "IsNotNull";
            // Unreachable, since every instance is created with a code from 0 to 27.
            default:
                return null;
        }
    }

    /**
     * Returns the int code, equal to the matching underscore constant, e.g. 26 for isNull.
     */
    public int value()
    {
        return this.code;
    }
}
