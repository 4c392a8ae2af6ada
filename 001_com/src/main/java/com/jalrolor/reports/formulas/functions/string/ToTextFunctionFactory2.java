/*
 * Registers the ToText function as 28 overloads, one ToTextFunction per row of argumentTable, all
 * named ToText and sharing the totext documentation name. The static block fills the shared list
 * in row order at class load, so an overload's index equals its row. The rows differ only in
 * argument types and count. ToTextFunction reads args.length and the type of each argument to
 * choose between decimals, pattern, separators and AM/PM strings.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

/**
 * ToTextFunctionFactory2 handles the ToText function
 */
class ToTextFunctionFactory2 implements FormulaFunctionFactory
{

    /**
     * Created before the list is filled; this works because the constructor is empty and the list
     * is read only when getFunctionInstance or getNFunctionInstances is called.
     */
    private static ToTextFunctionFactory2 instance = new ToTextFunctionFactory2();

    private ToTextFunctionFactory2() {}
    public static ToTextFunctionFactory2 getInstance() { return instance; }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // The raw list holds Object, so each element is cast back; the static block adds nothing
        // but ToTextFunction objects, so the cast holds for every index in range.
        return (ToTextFunction)functions.get(i);
    }
    
    public int getNFunctionInstances()
    {
        // Gives 28, one per row of argumentTable, once the class has loaded.
        return functions.size();
    }
    
    // list of function definitions
    private static ArrayList functions = new ArrayList();
    
    /**
     * Rows group by first argument: string, boolean, number, currency, then date, time and
     * dateTime. For a number or currency, a second number is the decimal count and a second string
     * is a pattern, so ToText(1234.5, 2) matches the numX, numY row, while a string in second
     * place selects one of the strY rows.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentTable = {
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.strX
        },              
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.boolX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.numY
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.numY,
            CommonArguments.strZ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.numY,
            CommonArguments.strZ,
            CommonArguments.strW
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.numY
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.numY,
            CommonArguments.strZ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.numY,
            CommonArguments.strZ,
            CommonArguments.strW
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.strY
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.strY,
            CommonArguments.numZ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.strY,
            CommonArguments.numZ,
            CommonArguments.strW
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.strY,
            CommonArguments.numZ,
            CommonArguments.strW,
            CommonArguments.strQ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.strY
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.strY,
            CommonArguments.numZ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.strY,
            CommonArguments.numZ,
            CommonArguments.strW
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.strY,
            CommonArguments.numZ,
            CommonArguments.strW,
            CommonArguments.strQ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.dateX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.dateX,
            CommonArguments.strY
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.timeX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.timeX,
            CommonArguments.strY
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.timeX,
            CommonArguments.strY,
            CommonArguments.strZ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.timeX,
            CommonArguments.strY,
            CommonArguments.strZ,
            CommonArguments.strW
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.dateTimeX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.dateTimeX,
            CommonArguments.strY
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.dateTimeX,
            CommonArguments.strY,
            CommonArguments.strZ
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.dateTimeX,
            CommonArguments.strY,
            CommonArguments.strZ,
            CommonArguments.strW
        }
    };
    
    static {
        // This block must stay below both the functions initializer and argumentTable, because
        // static initializers run in textual order; placed earlier, the table would still be null,
        // or the list would be reset to empty after filling.
        for (int i=0; i<argumentTable.length; i++) {
            // All overloads share the same name and documentation name; only the argument
            // definitions passed in differ.
            ToTextFunction f = new ToTextFunction("ToText",  //$NON-NLS-1$
                                                  "totext",  //$NON-NLS-1$
                                                  argumentTable[i]);
            // Appending in row order keeps index i in getFunctionInstance pointing at the overload
            // built from argumentTable[i].
            functions.add(f);
        }
    }
}
