/*
 * Two-valued enum-style class: the private constructor is called only for the static singletons
 * functions (code 0) and keywords (code 1), so these are the only instances and can be compared by
 * identity. from_int and from_string map a code or name back to one of them and throw
 * IndexOutOfBoundsException for anything else, while toString and value give the reverse mapping.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

/**
 * Enum which specifies the type of information that should be returned
 * for a formula language service request.
 */
public class FormulaLanguageRequestType
{
    private FormulaLanguageRequestType(int value)
    {
        code = value;
    }

    public static final FormulaLanguageRequestType from_int(int value)
    {
        switch (value)
        {

        case 0:
            return functions;

        case 1:
            return keywords;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Matching is case-sensitive, so "Functions" throws, and a null value throws
     * NullPointerException from equals.
     */
    public static final FormulaLanguageRequestType from_string(String value)
    {
        if (value.equals("functions"))
            return functions;
        if (value.equals("keywords"))
        {
            return keywords;
        } else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public String toString()
    {
        switch (code)
        {
        case 0:
            return "functions";

        case 1:
            return "keywords";
        }
        return null;
    }

    public int value()
    {
        return code;
    }

    private int code;
    public static final int _functions = 0;
    public static final int _keywords = 1;
    public static final FormulaLanguageRequestType functions = new FormulaLanguageRequestType(0);
    public static final FormulaLanguageRequestType keywords = new FormulaLanguageRequestType(1);
}
