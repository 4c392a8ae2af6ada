/*
 * Defines the StrCmp string function in two signatures, two strings or two strings plus a
 * comparison flag, served by index 0 and 1. validate records on the formula info that the result
 * depends on string comparison and accepts only 0 or 1 as the flag. evaluate reruns validate,
 * takes a case-insensitive comparator from the formula service for flag 1 and a case-sensitive one
 * otherwise, and returns the nullable comparison result as a number.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Comparator;

/**
 * A factory which creates StrCmp instances.
 */
class StringCompareFunctionFactory implements FormulaFunctionFactory
{
    private static StringCompareFunctionFactory instance = new StringCompareFunctionFactory();

    private StringCompareFunctionFactory() { }
    
    public static StringCompareFunctionFactory getInstance()
    { return instance; }
    
    /**
     * Indexes follow functionInstances, 0 for the two-string form and 1 with the flag; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    { return functionInstances[i]; }

    public int getNFunctionInstances()
    { return functionInstances.length; }

    
    private static final FormulaFunctionArgumentDefinition[][] argumentTable = {
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.str1,
            CommonArguments.str2
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.str1,
            CommonArguments.str2,
            CommonArguments.numberCompare
        }
    };

    /**
     * Must stay below argumentTable, since static fields initialize in textual order and these
     * constructors read its rows.
     */
    private static final FormulaFunctionDefinition functionInstances[] = {
        new StringCompareFunction(argumentTable[0]),
        new StringCompareFunction(argumentTable[1])
   };

     private static class StringCompareFunction extends FormulaFunctionBase
     {
        public StringCompareFunction(FormulaFunctionArgumentDefinition[] argDefs)
        { super("StrCmp", "strcmp", argDefs); }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
        throws FormulaFunctionCallException
        {
            // Set on every validate call, including the one made at the start of evaluate.
            env.getFormulaInfo().dependsOnStringComparison(true);
            // A null flag value is not checked here; a known flag other than 0 or 1 is reported
            // against args index 2.
            if (args.length == 3   // make sure the third argument will resolve to one of the two allowed values
            &&  args[2].getFormulaValue() != null) {
               int s = ((NumberValue)args[2].getFormulaValue()).getInt();
               if (s != 0 && s != 1) {
                  throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadCompareValue", 2);
               }
            }
            return FormulaValueType.number;
        }
         
        public FormulaValue evaluate(FormulaValueReference[] args, final FormulaEnvironment env)
        throws FormulaFunctionCallException
        {
            validate(args, env);
            StringValue s1 = (StringValue)args[0].getFormulaValue();
            StringValue s2 = (StringValue)args[1].getFormulaValue();
            // With only two arguments the comparison stays case-sensitive.
            boolean ignoreCase = false;
            if (args.length == 3) {
               NumberValue compareValue = (NumberValue)args[2].getFormulaValue();
               // validate has already limited the flag to 0 or 1, so 1 means case-insensitive and
               // 0 case-sensitive.
               ignoreCase = compareValue.getInt() == 1;
            }
            Comparator comparator;
            if (ignoreCase) {
               comparator = env.getFormulaService().getStringComparatorForMethod(StringComparisonMethod.caseInsensitive);
            } else {
               comparator = env.getFormulaService().getStringComparatorForMethod(StringComparisonMethod.caseSensitive);
            }
            // compareNullable receives the StringValue objects rather than their strings, and its
            // result is widened to a number with fromLong.
            return NumberValue.fromLong(FormulaValueUtil.compareNullable(s1, s2, comparator));
        }
     }
}
