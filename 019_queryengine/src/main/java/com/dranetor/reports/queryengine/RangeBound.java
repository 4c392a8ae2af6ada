/*
 * Represents each comparison a range can use as one of twelve shared instances, each holding an
 * integer code from 1 to 12. The constructor is private and only the static fields call it, so
 * instances can be compared with == and every code is one of the twelve. Codes pair up: each odd
 * code is a plain comparison and the next even code is its negation. fromCode turns a stored code
 * back into an instance, and isNegation and negate both rely on that pairing.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

/**
 * Defines the valid comparisons for ranges.
*/
public final class RangeBound
{
    /**
     * These numbers are what fromCode accepts and getCode returns, so changing one alters which
     * instance a stored code maps back to.
     */
    public static final int EQUAL_CODE = 1;
    public static final int NOT_EQUAL_CODE = 2;
    public static final int LESS_THAN_CODE = 3;
    public static final int NOT_LESS_THAN_CODE = 4;
    public static final int GREATER_THAN_CODE = 5;
    public static final int NOT_GREATER_THAN_CODE = 6;
    public static final int LIKE_CODE = 7;
    public static final int NOT_LIKE_CODE = 8;
    public static final int START_WITH_CODE = 9;
    public static final int NOT_START_WITH_CODE = 10;
    public static final int IS_NULL_CODE = 11;
    public static final int NOT_IS_NULL_CODE = 12;
    
    public static final RangeBound EQUAL = new RangeBound(EQUAL_CODE);
    public static final RangeBound NOT_EQUAL = new RangeBound(NOT_EQUAL_CODE);
    public static final RangeBound LESS_THAN = new RangeBound(LESS_THAN_CODE);
    public static final RangeBound NOT_LESS_THAN = new RangeBound(NOT_LESS_THAN_CODE);
    public static final RangeBound GREATER_THAN = new RangeBound(GREATER_THAN_CODE);
    public static final RangeBound NOT_GREATER_THAN = new RangeBound(NOT_GREATER_THAN_CODE);
    public static final RangeBound LIKE = new RangeBound(LIKE_CODE);
    public static final RangeBound NOT_LIKE = new RangeBound(NOT_LIKE_CODE);
    public static final RangeBound START_WITH = new RangeBound(START_WITH_CODE);
    public static final RangeBound NOT_START_WITH = new RangeBound(NOT_START_WITH_CODE);
    public static final RangeBound IS_NULL = new RangeBound(IS_NULL_CODE);
    public static final RangeBound NOT_IS_NULL = new RangeBound(NOT_IS_NULL_CODE);
    
    private int code = 0;

    /**
     * The constructor is private so no one can built their own bounds.
     * @param code int type value
     */
    private RangeBound( int code )
    {
        this.code = code;
    }

    /**
     * This is the factory method that builds the bound from the integer code.
     * NOTE: You must pass one of the code
     * values defined in this class.
     * @param code int code
     */
    public static final RangeBound fromCode( int code )
        throws IndexOutOfBoundsException
    {
        // Returns the shared instance rather than a new one; for example, fromCode(5) yields
        // GREATER_THAN itself.
        switch ( code )
        {
            case EQUAL_CODE:
                return EQUAL;
            case NOT_EQUAL_CODE:
                return NOT_EQUAL;
            case LESS_THAN_CODE:
                return LESS_THAN;
            case NOT_LESS_THAN_CODE:
                return NOT_LESS_THAN;
            case GREATER_THAN_CODE:
                return GREATER_THAN;
            case NOT_GREATER_THAN_CODE:
                return NOT_GREATER_THAN;
            case LIKE_CODE:
                return LIKE;
            case NOT_LIKE_CODE:
                return NOT_LIKE;
            case START_WITH_CODE:
                return START_WITH;
            case NOT_START_WITH_CODE:
                return NOT_START_WITH;
            case IS_NULL_CODE:
                return IS_NULL;
            case NOT_IS_NULL_CODE:
                return NOT_IS_NULL;
            // Any code outside 1 to 12, including 0 and negatives, ends here with
            // IndexOutOfBoundsException.
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
    * Return the integer code for this object.
    */
    public int getCode() { return this.code; }

    /**
     * Indicates if this bound is a negated comparison.
     * @return true if this is a negation.
     */
    public boolean isNegation()
    {
        // Odd codes return false and even codes return true; for example, LIKE (7) is not a
        // negation while NOT_LIKE (8) is.
        switch ( code )
        {
            case EQUAL_CODE:
            case LESS_THAN_CODE:
            case GREATER_THAN_CODE:
            case LIKE_CODE:
            case START_WITH_CODE:
            case IS_NULL_CODE:
                return false;

            case NOT_EQUAL_CODE:
            case NOT_LESS_THAN_CODE:
            case NOT_GREATER_THAN_CODE:
            case NOT_LIKE_CODE:
            case NOT_START_WITH_CODE:
            case NOT_IS_NULL_CODE:
                return true;
        }

        // Only reached if code holds a value other than the twelve, which the private constructor
        // rules out. The assertion flags that case, and false is returned.
        Assert.assertTrue(false);
        return false;
    }
    
    /**
     * <code>negate</code> returns the negation of this range bound.
     * 
     * @return a RangeBound that is a negation of this one.
     */
    public RangeBound negate()
    {
        // Swaps each odd code with the even code after it and back, so negate applied twice
        // returns the same instance. For example, LESS_THAN (3) gives NOT_LESS_THAN (4), which
        // gives LESS_THAN again.
        switch ( code )
        {
            case EQUAL_CODE:
                return NOT_EQUAL;
            case LESS_THAN_CODE:
                return NOT_LESS_THAN;
            case GREATER_THAN_CODE:
                return NOT_GREATER_THAN;
            case LIKE_CODE:
                return NOT_LIKE;
            case START_WITH_CODE:
                return NOT_START_WITH;
            case IS_NULL_CODE:
                return NOT_IS_NULL;
        
            case NOT_EQUAL_CODE:
                return EQUAL;
            case NOT_LESS_THAN_CODE:
                return LESS_THAN;
            case NOT_GREATER_THAN_CODE:
                return GREATER_THAN;
            case NOT_LIKE_CODE:
                return LIKE;
            case NOT_START_WITH_CODE:
                return START_WITH;
            case NOT_IS_NULL_CODE:
                return IS_NULL;
        }

        // Reached under the same broken-invariant condition as in isNegation; after the assertion,
        // NOT_EQUAL is returned.
        Assert.assertTrue(false);
        return NOT_EQUAL;

    }

}
