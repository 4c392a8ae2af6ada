/*
 * Defines four number-constant formula functions for font style codes 0 to 3 and serves them
 * through a singleton factory. Two static lookups scan the same array. getValueFromIdentifier maps
 * a function identifier to its numeric value, and makeFormulaText maps a numeric style code back
 * to the function's name. Both lookups return null when no entry matches.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;

public class FontStyleFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new FontStyleFunctionFactory();
    /**
     * Each code equals its entry's position in the array, so an instance number and its style
     * value coincide. For example, index 3 is crBoldItalic with value 3.
     */
    final static private int regularStyle    = 0;
    final static private int boldStyle       = 1;
    final static private int italicStyle     = 2;
    final static private int boldItalicStyle = 3;
    private final static FormulaFunctionDefinition fontStyleFunctions[] =
    {
        new NumberConstantFunction("crRegular", "crregular", regularStyle),
        new NumberConstantFunction("crBold", "crbold", boldStyle),
        new NumberConstantFunction("crItalic", "critalic", italicStyle),
        new NumberConstantFunction("crBoldItalic", "crbolditalic", boldItalicStyle),
    };

    private FontStyleFunctionFactory()
    {
        
    }

    /**
     * The scan is linear over the four entries, and the first identifier found equal wins.
     */
    public static Double getValueFromIdentifier(String identifier)
    {
      for (int i = 0; i < fontStyleFunctions.length; i++)
      {
        if (fontStyleFunctions[i].getIdentifier().equals(identifier))
        {
          // The cast holds because every element of the array is built as a
          // NumberConstantFunction.
          return(((NumberConstantFunction)fontStyleFunctions[i]).getDoubleValue());
        }
      }
      
      return(null);
    }
    
    public static String makeFormulaText(int index, FormulaInfo.Syntax syntax)
    {
      for (int i = 0; i < fontStyleFunctions.length; i++)
      {
        // The int argument is widened to double for the comparison, so index 2 matches the entry
        // built from italicStyle. A value such as 4 matches nothing and leads to null.
        if (((NumberConstantFunction)fontStyleFunctions[i]).getDoubleValue() == index)
        {
          return(((NumberConstantFunction)fontStyleFunctions[i]).getName());
        }
      }
      
      return(null);      
    }
    
    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (fontStyleFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      return(fontStyleFunctions[instanceNum]);
    }
}
