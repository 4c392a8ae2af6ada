/*
 * Exposes two CCur overloads, one for a currency argument and one for a string, through an eagerly
 * created singleton. Both overloads share the CurrencyFunction implementation, which branches on
 * the actual argument type at evaluation, and the tables are built once in the static block.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CCurFactory implements FormulaFunctionFactory
{
    // Constants
    private static final String csCCur = "ccur";

    //Class variables
    private static CCurFactory instance = new CCurFactory();
    private static FormulaFunctionDefinition[] functions;
    private static final FormulaFunctionArgumentDefinition[][] definitions;

    private CCurFactory()
    {
    }

    /**
     * Accesses the sole instance of CCurFactory.
     */
    public static CCurFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        // Returns 2: index 0 is the currency overload and index 1 is the string overload.
        return functions.length;
    }

    /*
     * Static initializers. Initialize the definitions and the functions themselves.
     */
    static
    {
        definitions = new FormulaFunctionArgumentDefinition[2][];
        // CCur(currency)
        definitions[0] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.currency
            };
        // CCur(string)
        definitions[1] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.string
            };
        functions = new FormulaFunctionDefinition[2];
        // The bound 2 must equal the length of both arrays, because each definitions[i] is paired
        // with functions[i]. Adding an overload means growing both arrays and this bound together.
        for (int i = 0; i < 2; i++)
        {
            functions[i] = new CurrencyFunction("CCur", csCCur, definitions[i]);
        }
    }
}
