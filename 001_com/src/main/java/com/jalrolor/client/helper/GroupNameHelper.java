/*
 * Parses group name formula forms by prefix and by splitting the text with StringTokenizer on
 * braces and quotes, so the braced field name and the quoted condition can be read back out. Each
 * extraction method tokenizes the whole string on its own, so they can be called in any order.
 */
package com.jalrolor.client.helper;

import java.util.StringTokenizer;

public final class GroupNameHelper
{
    
    //Avoid creating instances of this utility class
    private GroupNameHelper() {}

    public static final String FormulaFormPrefix = "GroupName";     
    
    /*
     * check if the formula form string is a GroupName field
     */
    public static boolean isGroupNameField(String formulaForm)
    {
        if (formulaForm != null && formulaForm.startsWith(FormulaFormPrefix))  //GroupName({group_name}, "condition" )
        {
            return true;
        }          
        return false;
    }

    public static String getFieldNameFromGroupName(String formulaForm)
    {
        StringTokenizer st;
        String token;
        String fieldName = "";
        
        // Splitting on braces makes the first token the text before the brace; e.g.
        // GroupName({Orders.City}) yields "GroupName(" then "Orders.City", returned re-wrapped as
        // "{Orders.City}".
        st = new StringTokenizer(formulaForm, "{}", false);
        if (st.hasMoreTokens())
        {
            token = st.nextToken().trim();
            if (token.startsWith(FormulaFormPrefix) && st.hasMoreTokens())
            {
                //the token inside the braces is the field name
                fieldName = st.nextToken().trim();
            }
        

            if (fieldName != null && fieldName.length() > 0)
            {
                return FieldHelper.FormulaFormStartStr + fieldName + FieldHelper.FormulaFormEndStr;
            }                
        }

        // When no braced name follows the prefix, the result is the empty string, never null.
        return fieldName;
    }

    public static String getConditionInfoFromGroupName(String formulaForm)
    {
        StringTokenizer st;
        String token;
        String conditionInfo = "";
        
        st = new StringTokenizer(formulaForm, "{}", false);
        if (st.hasMoreTokens())
        {
            token = st.nextToken().trim();
            if (token.startsWith(FormulaFormPrefix) && st.hasMoreTokens())
            {
                // skip the field name
                st.nextToken();
                // now get the condition string   
                if (st.hasMoreTokens())
                {    
                    // Switching the delimiter to a double quote consumes the rest up to the
                    // opening quote, so the following token is the condition text.
                    st.nextToken("\"");
                    if (st.hasMoreTokens())
                    {    
                        conditionInfo = st.nextToken().trim();
                    }    
                }            
            }
        }
    
        return conditionInfo;
    }
}
