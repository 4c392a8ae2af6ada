/*
 * Fixed set of two request kinds, functions and keywords, each held as one shared instance so that
 * they can be compared by reference. from_int and from_string map a code or a name back to that
 * instance, and value and toString give it out again; for example, from_int(1) returns keywords,
 * whose toString is "keywords".
 */
package com.dranetor.sdk.occa.report.formulaservice;

/** 
 *
 * This class names the kind of objects requested
 * from the formula language service
 **/

public class FormulaLanguageRequestType
{
    public static final int _functions = 0;
    public static final int _keywords = 1;
    public static final FormulaLanguageRequestType functions = 
    new FormulaLanguageRequestType(_functions);
    public static final FormulaLanguageRequestType keywords = 
    new FormulaLanguageRequestType(_keywords);
    
    public static final FormulaLanguageRequestType from_int(int param)
    {
        switch(param)
        {
            case _functions:
            {
                return functions;
            }
            case _keywords:
            {
                return keywords;
            }
            default:
                // Any code other than 0 or 1 is rejected rather than mapped to a default.
                throw new IndexOutOfBoundsException();
        }
    }
    
    public static final FormulaLanguageRequestType from_string(String str)
    {
        // Matching is exact and case-sensitive; a null str throws NullPointerException.
        if( str.equals("functions") )
        {
            return functions;
        }
        else if( str.equals("keywords") )
        {
            return keywords;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }
    
    public String toString()
    {
        switch(code)
        {
            case _functions:
            {
                return "functions";
            }
            case _keywords:
            {
                return "keywords";
            }
        }
        // Reached only for a code outside the two constants, and this class creates no other
        // instances.
        return null;
    }
    
    public int value()
    {
        return code;
    }
    
    private FormulaLanguageRequestType(int param)
    {
        code = param;
        return;
    }

    private int code = 0;
}
