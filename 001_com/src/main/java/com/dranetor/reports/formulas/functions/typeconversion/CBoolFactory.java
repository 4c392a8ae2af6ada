/*
 * Exposes one formula function, CBool taking a currency argument, through an eagerly created
 * singleton factory. The static block builds the argument and function tables once at class load,
 * and callers read them by index below the reported count.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CBoolFactory implements FormulaFunctionFactory
{
    // Constants
    private static final String csCBool = "cbool";

    //Class variables
    private static CBoolFactory instance = new CBoolFactory();
    private static FormulaFunctionDefinition[] functions;
    private static final FormulaFunctionArgumentDefinition[][] definitions;

    /**
     * The constructor is private, so getInstance is the only way to reach the factory. The
     * constructor reads no static array, so it does not matter that instance is created before the
     * static block fills them.
     */
    private CBoolFactory()
    {
    }

    /**
     * Accesses the sole instance of CBoolFactory.
     */
    public static CBoolFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Only index 0 is valid here; any other index throws ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    /*
     * Static initializers. Initialize the definitions and the functions themselves.
     */
    static
    {
        definitions = new FormulaFunctionArgumentDefinition[1][];
        // CBool(currency)
        definitions[0] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.currency
            };
        functions = new FormulaFunctionDefinition[1];
        functions[0] = new BoolFunction("CBool", csCBool, definitions[0]);
    }
}
