/*
 * Represents the passes a summary is used in as six shared instances keyed by int codes 0 to 5,
 * covering before, in and after the first pass and their pairwise combinations. fromCode maps a
 * stored code to its instance, isValidCode tests a code without asserting, and toString gives a
 * fixed name for each code.
 */
package com.torvevia.reports.dpom.processingplan;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Describes in which passes a summary is used: before, in or after the
 * first pass, or a combination of these.
 */
public final class PassType
{
    /** 
     * The pass type code for summaries used before first pass.
     */
    public static final int BEFORE_FIRST_PASS_CODE = 0;

    /** 
     * The pass type code for summaries used in first pass.
     */
    public static final int IN_FIRST_PASS_CODE     = 1;

    /** 
     * The pass type code for summaries used after first pass.
     */
    public static final int AFTER_FIRST_PASS_CODE = 2;

    /**
     * Codes 3 to 5 are values of their own rather than bit flags: before-and-in is 3, not 0 OR 1,
     * which would give 1.
     */
    public static final int BEFORE_AND_IN_FIRST_PASS_CODE = 3;
    public static final int BEFORE_AND_AFTER_FIRST_PASS_CODE = 4;
    public static final int IN_AND_AFTER_FIRST_PASS_CODE = 5;
    
    
    public static final PassType BEFORE_FIRST_PASS = new PassType(BEFORE_FIRST_PASS_CODE); 
    public static final PassType IN_FIRST_PASS = new PassType(IN_FIRST_PASS_CODE); 
    public static final PassType AFTER_FIRST_PASS = new PassType(AFTER_FIRST_PASS_CODE); 
    public static final PassType BEFORE_AND_IN_FIRST_PASS = new PassType(BEFORE_AND_IN_FIRST_PASS_CODE); 
    public static final PassType BEFORE_AND_AFTER_FIRST_PASS = new PassType(BEFORE_AND_AFTER_FIRST_PASS_CODE); 
    public static final PassType IN_AND_AFTER_FIRST_PASS = new PassType(IN_AND_AFTER_FIRST_PASS_CODE); 

    /**
     * Private, so the only instances are the six constants plus any fallback built by fromCode.
     */
    private PassType(int code) { this.code = code; } 

    public static PassType fromCode(int code)
    {
        switch (code)
        {
            case BEFORE_FIRST_PASS_CODE: return BEFORE_FIRST_PASS;
            case IN_FIRST_PASS_CODE: return IN_FIRST_PASS ;
            case AFTER_FIRST_PASS_CODE: return AFTER_FIRST_PASS;
            case BEFORE_AND_IN_FIRST_PASS_CODE: return BEFORE_AND_IN_FIRST_PASS ;
            case BEFORE_AND_AFTER_FIRST_PASS_CODE: return BEFORE_AND_AFTER_FIRST_PASS;
            case IN_AND_AFTER_FIRST_PASS_CODE: return IN_AND_AFTER_FIRST_PASS;
            // An unrecognised code fires the assertion and, if execution continues, returns a new
            // instance holding that code, which is identical to no constant.
            default:
                CrystalAssert.ASSERT(false);
                return new PassType(code);
        }
    }
    /**
     * Calling this before fromCode avoids its assertion, since it accepts exactly the codes that
     * fromCode maps to a constant.
     */
    public static boolean isValidCode(int code)
    {
        switch (code)
        {
            case BEFORE_FIRST_PASS_CODE:
            case IN_FIRST_PASS_CODE:
            case AFTER_FIRST_PASS_CODE:
            case BEFORE_AND_IN_FIRST_PASS_CODE:
            case BEFORE_AND_AFTER_FIRST_PASS_CODE:
            case IN_AND_AFTER_FIRST_PASS_CODE:
                return true;
            default:
                return false;
        }
    }
    

    private final int code;

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        switch (code)
        {
            case BEFORE_FIRST_PASS_CODE: return "UsedBeforeFirstPass";
            case IN_FIRST_PASS_CODE: return "UsedInFirstPass";
            case AFTER_FIRST_PASS_CODE: return "UsedAfterFirstPass";
            case BEFORE_AND_IN_FIRST_PASS_CODE: return "UsedBeforeAndInFirstPass";
            case BEFORE_AND_AFTER_FIRST_PASS_CODE: return "UsedBeforeAndAfterFirstPass";
            case IN_AND_AFTER_FIRST_PASS_CODE: return "UsedInAndAfterFirstPass";
            // Reached only by instances from the fallback in fromCode, and returns an empty string
            // after the assertion.
            default:
                CrystalAssert.ASSERT(false, "Invalid pass type string returned.");
                return "";
        }
    }
}
