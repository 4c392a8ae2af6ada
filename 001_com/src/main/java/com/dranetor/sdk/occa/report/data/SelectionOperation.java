package com.dranetor.sdk.occa.report.data;

/**
 * This enumerated type defines the various selection options available in Crystal Reports.
 * Depending upon the right side of the selection formula, the operators vary.
 *
 */
public final class SelectionOperation
{

    /**
     * Determines the matching of the right side for the selection formula.
     */
    public static final int _anyValue = 0;

    /**
     * Select records where the left side equals the right side.
     */
    public static final int _equal = 1;

    /**
     * Select records where the left side does not equal the right side.
     */
    public static final int _notEqual = 2;

    /**
     * Select records where the left side is less than the right side.
     */
    public static final int _lessThan = 3;

    /**
     * Select records where the left side is greater than the right side.
     */
    public static final int _greaterThan = 4;

    /**
     * Select records where the left side is not greater than the right side.
     */
    public static final int _notGreaterThan = 5;

    /**
     * Select records where the left side is not less than the right side.
     */
    public static final int _notLessThan = 6;

    /**
     * Select records where the left side is within a certain range (inclusive)
     */
    public static final int _inRange = 7;

    /**
     * Select records where the left side is not within a certain range (inclusive)
     */
    public static final int _notInRange = 8;

    /**
     * Select records where the left side matches one of the elements of the right side array.
     */
    public static final int _oneOf = 9;

    /**
     * Select records where the left side doesn't match any of the elements of the right side array.
     */
    public static final int _notOneOf = 10;

    /**
     * Select records where the left side matches one of the elements of the right side array of ranges.
     */
    public static final int _oneOfNRanges = 11;

    /**
     * Select records where the left side doesn't match any of the elements of the right side array of ranges.
     */
    public static final int _notOneOfNRanges = 12;

    /**
     * Select a record if a date field from that record falls within any part of a given time period, inclusive.
     */
    public static final int _inPeriod = 13;

    /**
     * Select a record if a date field from that record does not fall within any part of a given time period, inclusive.
     */
    public static final int _notInPeriod = 14;

    /**
     * Set when the right side of the selection formula is true.
     */
    public static final int _isTrue = 15;

    /**
     * Set when the right side of the selection formula is false.
     */
    public static final int _isFalse = 16;

    /**
     * Select a record if it is "like" a string
     */
    public static final int _like = 17;

    /**
     * Select a record if it is not "like" a string
     */
    public static final int _notLike = 18;

    /**
     * Select a record if it is "like" one of the values in an array
     */
    public static final int _likeOneOf = 19;

    /**
     * Select a record if it is not "like" one of the values in an array
     */
    public static final int _notLikeOneOf = 20;

    /**
     * Select a record if it starts with a string
     */
    public static final int _startWith = 21;

    /**
     * Select a record if it does not start with a string
     */
    public static final int _notStartWith = 22;

    /**
     * Select a record if it starts with one of the values in an array
     */
    public static final int _startWithOneOf = 23;

    /**
     * Select a record if it does not start with one of the values in an array
     */
    public static final int _notStartWithOneOf = 24;

    /**
     * Select a record if the formula is true
     */
    public static final int _formula = 25;

    /**
     * Select a record if the field is null.
     */
    public static final int _isNull = 26;

    /**
     * Select a record if the field is not null.
     */
    public static final int _isNotNull = 27;

    /**
     * Determines the matching of the right side for the selection formula.
     */
    public static final SelectionOperation anyValue = new SelectionOperation(_anyValue);

    /**
     * Select records where the left side equals the right side.
     */
    public static final SelectionOperation equal = new SelectionOperation(_equal);

    /**
     * Select records where the left side does not equal the right side.
     */
    public static final SelectionOperation notEqual = new SelectionOperation(_notEqual);

    /**
     * Select records where the left side is less than the right side.
     */
    public static final SelectionOperation lessThan = new SelectionOperation(_lessThan);

    /**
     * Select records where the left side is greater than the right side.
     */
    public static final SelectionOperation greaterThan = new SelectionOperation(_greaterThan);

    /**
     * Select records where the left side is not greater than the right side.
     */
    public static final SelectionOperation notGreaterThan = new SelectionOperation(_notGreaterThan);

    /**
     * Select records where the left side is not less than the right side.
     */
    public static final SelectionOperation notLessThan = new SelectionOperation(_notLessThan);

    /**
     * Select records where the left side is within a certain range (inclusive)
     */
    public static final SelectionOperation inRange = new SelectionOperation(_inRange);

    /**
     * Select records where the left side is not within a certain range (inclusive)
     */
    public static final SelectionOperation notInRange = new SelectionOperation(_notInRange);

    /**
     * Select records where the left side matches one of the elements of the right side array.
     */
    public static final SelectionOperation oneOf = new SelectionOperation(_oneOf);

    /**
     * Select records where the left side doesn't match any of the elements of the right side array.
     */
    public static final SelectionOperation notOneOf = new SelectionOperation(_notOneOf);

    /**
     * Select records where the left side matches one of the elements of the right side array of ranges.
     */
    public static final SelectionOperation oneOfNRanges = new SelectionOperation(_oneOfNRanges);

    /**
     * Select records where the left side doesn't match any of the elements of the right side array of ranges.
     */
    public static final SelectionOperation notOneOfNRanges = new SelectionOperation(_notOneOfNRanges);

    /**
     * Select a record if a date field from that record falls within any part of a given time period, inclusive.
     */
    public static final SelectionOperation inPeriod = new SelectionOperation(_inPeriod);

    /**
     * Select a record if a date field from that record does not fall within any part of a given time period, inclusive.
     */
    public static final SelectionOperation notInPeriod = new SelectionOperation(_notInPeriod);

    /**
     * Set when the right side of the selection formula is true.
     */
    public static final SelectionOperation isTrue = new SelectionOperation(_isTrue);

    /**
     * Set when the right side of the selection formula is false.
     */
    public static final SelectionOperation isFalse = new SelectionOperation(_isFalse);

    /**
     * Select a record if it is "like" a string
     */
    public static final SelectionOperation like = new SelectionOperation(_like);

    /**
     * Select a record if it is not "like" a string
     */
    public static final SelectionOperation notLike = new SelectionOperation(_notLike);

    /**
     * Select a record if it is "like" one of the values in an array
     */
    public static final SelectionOperation likeOneOf = new SelectionOperation(_likeOneOf);

    /**
     * Select a record if it is not "like" one of the values in an array
     */
    public static final SelectionOperation notLikeOneOf = new SelectionOperation(_notLikeOneOf);

    /**
     * Select a record if it starts with a string
     */
    public static final SelectionOperation startWith = new SelectionOperation(_startWith);

    /**
     * Select a record if it does not start with a string
     */
    public static final SelectionOperation notStartWith = new SelectionOperation(_notStartWith);

    /**
     * Select a record if it starts with one of the values in an array
     */
    public static final SelectionOperation startWithOneOf = new SelectionOperation(_startWithOneOf);

    /**
     * Select a record if it does not start with one of the values in an array
     */
    public static final SelectionOperation notStartWithOneOf = new SelectionOperation(_notStartWithOneOf);

    /**
     * Select a record if the formula is true
     */
    public static final SelectionOperation formula = new SelectionOperation(_formula);

    /**
     * Select a record if the field is null.
     */
    public static final SelectionOperation isNull = new SelectionOperation(_isNull);

    /**
     * Select a record if the field is not null.
     */
    public static final SelectionOperation isNotNull = new SelectionOperation(_isNotNull);

    /**
     * The code is the value of one of the _ constants. Instances are created only by the static
     * fields below, one per code, so comparing them with == is valid.
     */
    private int code;

    private SelectionOperation(int code)
    {
        this.code = code;
    }

    /**
     * Get an object corresponding to the input integer value. The integer value
     * correspond to the _... members defined in the class.
     */
    public static final SelectionOperation from_int(int c)
    {
        // Codes outside 0 to 27 throw IndexOutOfBoundsException instead of returning null.
        switch (c)
        {
            case _anyValue:
                return anyValue;
            case _equal:
                return equal;
            case _notEqual:
                return notEqual;
            case _lessThan:
                return lessThan;
            case _greaterThan:
                return greaterThan;
            case _notGreaterThan:
                return notGreaterThan;
            case _notLessThan:
                return notLessThan;
            case _inRange:
                return inRange;
            case _notInRange:
                return notInRange;
            case _oneOf:
                return oneOf;
            case _notOneOf:
                return notOneOf;
            case _oneOfNRanges:
                return oneOfNRanges;
            case _notOneOfNRanges:
                return notOneOfNRanges;
            case _inPeriod:
                return inPeriod;
            case _notInPeriod:
                return notInPeriod;
            case _isTrue:
                return isTrue;
            case _isFalse:
                return isFalse;
            case _like:
                return like;
            case _notLike:
                return notLike;
            case _likeOneOf:
                return likeOneOf;
            case _notLikeOneOf:
                return notLikeOneOf;
            case _startWith:
                return startWith;
            case _notStartWith:
                return notStartWith;
            case _startWithOneOf:
                return startWithOneOf;
            case _notStartWithOneOf:
                return notStartWithOneOf;
            case _formula:
                return formula;
            case _isNull:
                return isNull;
            case _isNotNull:
                return isNotNull;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Get an object corresponding to the input String. The input string
     * correspond to the elements of the enumeration in this class.
     */
    public static final SelectionOperation from_string(String str)
    {
        // Matching is exact and case-sensitive. A null string throws NullPointerException, and an
        // unknown name throws IndexOutOfBoundsException.
        if (str.equals("AnyValue"))
            return anyValue;
        else if (str.equals("Equal"))
            return equal;
        else if (str.equals("NotEqual"))
            return notEqual;
        else if (str.equals("LessThan"))
            return lessThan;
        else if (str.equals("GreaterThan"))
            return greaterThan;
        else if (str.equals("NotGreaterThan"))
            return notGreaterThan;
        else if (str.equals("NotLessThan"))
            return notLessThan;
        else if (str.equals("InRange"))
            return inRange;
        else if (str.equals("NotInRange"))
            return notInRange;
        else if (str.equals("OneOf"))
            return oneOf;
        else if (str.equals("NotOneOf"))
            return notOneOf;
        else if (str.equals("OneOfNRanges"))
            return oneOfNRanges;
        else if (str.equals("NotOneOfNRanges"))
            return notOneOfNRanges;
        else if (str.equals("InPeriod"))
            return inPeriod;
        else if (str.equals("NotInPeriod"))
            return notInPeriod;
        else if (str.equals("IsTrue"))
            return isTrue;
        else if (str.equals("IsFalse"))
            return isFalse;
        else if (str.equals("Like"))
            return like;
        else if (str.equals("NotLike"))
            return notLike;
        else if (str.equals("LikeOneOf"))
            return likeOneOf;
        else if (str.equals("NotLikeOneOf"))
            return notLikeOneOf;
        else if (str.equals("StartWith"))
            return startWith;
        else if (str.equals("NotStartWith"))
            return notStartWith;
        else if (str.equals("StartWithOneOf"))
            return startWithOneOf;
        else if (str.equals("NotStartWithOneOf"))
            return notStartWithOneOf;
        else if (str.equals("Formula"))
            return formula;
        else if (str.equals("IsNull"))
            return isNull;
        else if (str.equals("IsNotNull"))
            return isNotNull;
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Returns a string representation of the object.
     */
    @Override
    public String toString()
    {
        // These strings must stay identical to the names from_string accepts, so that a value
        // survives a round trip through toString and from_string. A code outside 0 to 27 returns
        // null here, unlike the lookups, which throw.
        switch (code)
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
            default:
                return null;
        }
    }

    /**
     * Return the integer value corresponding to this object. The integer values
     * correspond to the _... constants defined in this class.
     */
    public int value()
    {
        return code;
    }
}
