/*
 * Implements InStr, which returns the 1-based position of one string inside another, or 0 when it
 * is not found. Four overloads share one InStrFunction class and differ only in their argument
 * lists: an optional leading start position and an optional trailing compare mode. The static
 * block builds one instance per row of argumentDefinitions, so factory index i maps to row i.
 * validate marks the formula as depending on string comparison and rejects a non-positive start.
 * evaluate calls validate first, then reads the arguments by position.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class InStrFunctions implements FormulaFunctionFactory
{
    /**
     * The rows in order are (text, search), (start, text, search), (text, search, compare) and
     * (start, text, search, compare). The list built in the static block follows this order.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
        { CommonArguments.str1, CommonArguments.str2 },
        { CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2 },
        { CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare },
        { CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare }
    };

    static private List<InStrFunction> instances = new ArrayList<InStrFunction>();
    static private InStrFunctions instance = new InStrFunctions();

    /**
     * Static initializers run in textual order, so instances must be declared above this block;
     * otherwise add would hit a null list.
     */
    static
    {
        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            instances.add(new InStrFunction(argumentDefinitions[i]));
        }
    }

    private InStrFunctions() {}

    static public InStrFunctions getInstance()
    {
        return instance;
    }

    /**
     * An index outside 0..3 makes List.get throw IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int num)
    {
        return instances.get(num);
    }

    public int getNFunctionInstances()
    {
        return instances.size();
    }

    private static class InStrFunction extends FormulaFunctionBase
    {
        public InStrFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("InStr", "instr", argumentDefinitions);
        } 

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // The dependency flag is set on every validation, even when no case-insensitive
            // compare is requested.
            env.getFormulaInfo().dependsOnStringComparison(true);
            // Only forms with three or more arguments can carry a start. A number in slot 0 with a
            // value of 0 or less is rejected, as in InStr(0, "abc", "b").
            if(arguments.length >= 3 && arguments[0].getFormulaValue() != null)
            {
                FormulaValue v = arguments[0].getFormulaValue();
                if(v.getFormulaValueType() == FormulaValueType.number && 
                   ((NumberValue)v).getInt() <= 0)
                {
                    throw new FormulaFunctionArgumentException(
                        "JRC00002475",
                        "",
                        FormulaResources.getResources(),
                        "InvalidStartPosition",
                        0);
                }
            }
            return FormulaValueType.number;
        } 

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(arguments, env);
            int pPos = 0;
            int pLen = arguments.length;
            int start = 1;
            String text,searchText;
            // A number in the first slot is taken as the start and shifts the remaining reads one
            // slot to the right. Otherwise the start stays 1.
            FormulaValue v = arguments[pPos].getFormulaValue();
            if(v.getFormulaValueType() == FormulaValueType.number)
            {
                start = ((NumberValue)v).getInt();
                pPos++;
            }
            text = ((StringValue)(arguments[pPos++].getFormulaValue())).getString();
            searchText = ((StringValue)(arguments[pPos].getFormulaValue())).getString();
            boolean compareNoCase = false;
            pPos++;
            if(pPos < pLen)
            {
                NumberValue nv = (NumberValue)arguments[pPos].getFormulaValue();
                // getInt already returns a whole number, so the floor leaves it unchanged. Only a
                // compare value of 1 selects case-insensitive matching; 0 or any other value keeps
                // the match case-sensitive.
                compareNoCase = (Math.floor(nv.getInt() + 0.5000000001) == 1);
            }
            int pos = -1;
            // Converts the start to the 0-based index that String.indexOf expects.
            start--;
            // If the start is past the end of text, pos stays -1 and the function returns 0.
            if(start < text.length())
            {
                if(compareNoCase)
                {
                    // Both strings are lowercased with the same locale, the formula context's, so
                    // case is folded identically on both sides.
                    Locale loc = env.getFormulaContext().getLocale();
                    text = text.toLowerCase(loc);
                    searchText = searchText.toLowerCase(loc);
                }
                // For example, with text "hello" and search "l", start 1 becomes 0 and indexOf
                // returns 2, so the result is 3. A miss gives -1 and therefore 0.
                pos = text.indexOf(searchText, start);
            }
            // With empty text the search is skipped, so even an empty search string returns 0.
            return NumberValue.fromLong(pos + 1);
        } 
    } 
}
