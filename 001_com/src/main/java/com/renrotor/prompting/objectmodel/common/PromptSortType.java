/*
 * Lists pick-list sort orders as three shared instances with codes 0, 1 and 2, and maps them to
 * and from codes and names.
 */
package com.renrotor.prompting.objectmodel.common;

public class PromptSortType
{
    public static final int NO_SORT_CODE = 0;
    public static final int ASCENDING_CODE = 1;
    public static final int DESCENDING_CODE = 2;
    public static final PromptSortType NO_SORT = new PromptSortType(0);
    public static final PromptSortType ASCENDING = new PromptSortType(1);
    public static final PromptSortType DESCENDING = new PromptSortType(2);

    private PromptSortType(int newCode)
    {
        code = newCode;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Codes 0 to 2 give the shared constants. Any other code gives a new instance, which identity
     * comparisons treat as distinct from every other instance. This is an instance method, so a
     * caller needs an existing instance to reach it.
     */
    public PromptSortType fromCode(int codeValue)
    {
        switch(codeValue)
        {
        case 0: return NO_SORT;
        case 1: return ASCENDING;
        case 2: return DESCENDING;
        default: // unknown codes yield a new instance carrying the requested code
            return new PromptSortType(codeValue);
        }
    }

    public static boolean isValidCode(int codeValue)
    {
        boolean result = false;
        switch(codeValue)
        {
        case 0: // fall through
        case 1: // fall through
        case 2: result = true;
        }
        return result;
    }

    public String toString()
    {
        switch(code)
        {
        default:
            return "";
        case 0:
            return "NoSort";
        case 1: return "Ascending";
        case 2: return "Descending";
        }
    }

    /**
     * Several names fold into one constant: "NumericalAscending" and "DateTimeAscending" both give
     * ASCENDING, whose toString is "Ascending", so the original name is lost after a read and
     * write. Null or unknown names give null.
     */
    public static PromptSortType fromName(String name)
    {
        if("NoSort".equals(name))
            return NO_SORT;
        if("Ascending".equals(name) || "NumericalAscending".equals(name) || "DateTimeAscending".equals(name))
            return ASCENDING;
        if("Descending".equals(name) || "NumericalDescending".equals(name) || "DateTimeDescending".equals(name))
            return DESCENDING;
        else
            return null;
    }

    private int code;
}
