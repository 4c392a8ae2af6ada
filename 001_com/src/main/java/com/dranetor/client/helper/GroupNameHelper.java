package com.dranetor.client.helper;

import java.util.StringTokenizer;

/**
 * This class provides helper functions to parse groupname formulas.
 */
public final class GroupNameHelper
{
    /** Formula form prefix for Group Name Fields */
    public static final String FormulaFormPrefix = "GroupName";

    /**
     * Not instantiable.
     */
    private GroupNameHelper()
    {
    }


    /**
     * Return whether a formula-form of a field is a GroupNameField
     * @param fieldName
     * @return true if the fieldName is a GroupNameField
     */
    public static boolean isGroupNameField(String fieldName)
    {
        // The prefix match is case-sensitive and only checks the start, so "GroupNameX" also
        // counts.
        if (null != fieldName && fieldName.startsWith(GroupNameHelper.FormulaFormPrefix))
            return true;
        return false;
    }

    /**
     * Parse a Groupname formula and return the Field name.
     * Ex: GroupName ({Customer.Last Year's Sales},"Revenue Band") would return
     * {Customer.Last Year's Sales}
     * @param formula - groupname formula
     * @return Field name
     */
    public static String getFieldNameFromGroupName( String formula )
    {
        String result               = "";
        // Tokens split on braces, so "GroupName ({T.F},\"Band\")" yields "GroupName (", "T.F",
        // then ",\"Band\")"; a null formula throws NullPointerException.
        StringTokenizer tokenizer   = new StringTokenizer(formula, "{}", false);
        if ( tokenizer.hasMoreTokens() )
        {

            result = tokenizer.nextToken().trim();

            // If the text before the first brace is not the prefix, or there is no brace, the
            // result is empty.
            if ( result.trim().startsWith(FormulaFormPrefix) && tokenizer.hasMoreTokens() )
            {
                result = tokenizer.nextToken().trim();
            }
            else
            {
                result = "";
            }

            // The braces removed by tokenizing are put back, e.g. "T.F" becomes "{T.F}".
            if ((null != result) && (result.length() > 0))
                result = "{" + result + "}";
        }

        return result;
    }

    /**
     * Parse a Groupname formula and return the user defined part.
     * i.e. what the client developer or user created with the report expert or db expert.
     * Ex: GroupName ({Customer.Last Year's Sales},"Revenue Band") would return
     * "Revenue Band"
     * @param formula - groupname formula
     * @return user defined fields information, without GroupName or field information
     */
    public static String getConditionInfoFromGroupName( String formula )
    {
        String getConditionInfoFromGroupName    ="";
        StringTokenizer tokenizer               = new StringTokenizer(formula, "{}", false);
        if ( tokenizer.hasMoreTokens() )
        {
            // the first token must start with the GroupName prefix
            String tempStr = tokenizer.nextToken().trim();
            if ( tempStr.startsWith(FormulaFormPrefix) )
            {
                if ( tokenizer.hasMoreTokens() )
                {
                    // skip the field name
                    tokenizer.nextToken();
                    if ( tokenizer.hasMoreTokens() )
                    {
                        // Switching delimiters to the double quote consumes the text up to the
                        // first quote, leaving the quoted text as the next token; a condition
                        // without quotes returns an empty string.
                        tokenizer.nextToken("\"");
                        if ( tokenizer.hasMoreTokens() )
                        {
                            getConditionInfoFromGroupName = tokenizer.nextToken().trim();
                        }
                    }
                }
            }
        }
        return  getConditionInfoFromGroupName;
    }

}
