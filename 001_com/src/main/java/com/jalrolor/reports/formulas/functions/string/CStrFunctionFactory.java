package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

/**
 * Implements the Factory pattern.  This class can create instances of all the 
 * formula functions that use the CStr syntax.
 */
public class CStrFunctionFactory implements FormulaFunctionFactory
{

    /**
     * Each element in this list is a model function definition for the 
     * formula functions corresponding to that position.  This ArrayList will 
     * contain a ToTextFunction for each entry in the argumentDefinitions array.
     * <br><br>
     * Each entry contains a model function definition for the particular formula 
     * function.  Note that the constructor supplies the function name, its short name, 
     * and a list of argument definitions.  
     */
    private static ArrayList functions = new ArrayList<>();


    /**
     * Stores a handle to the only instance of this factory.
     */
    private static CStrFunctionFactory instance = new CStrFunctionFactory();


    /**
     * This object should be a singleton.  The private constructor guarantees this, 
     * since outside classes will be unable to access the 
     * <code>CStrFunctionFactory</code> constructor.
     */
    private CStrFunctionFactory()
    {
    }

    
    /**
     * Returns a reference to the only instance of this factory.
     * 
     * @return A handle to the only instance of this factory.
     */
    public static CStrFunctionFactory getInstance()
    {
        return instance;
    }


    /**
     * Returns the function identified by the function number.  Once created, the 
     * function instances are stored in the private <code>functions</code> list, a 
     * <code>java.util.ArrayList</code>. Here we just return the appropriate element from 
     * that list, cast to a <code>ToTextFunction</code>.
     * 
     * @param functionNumber An identifier telling us which function to return.  This 
     *        number can be from 0 to <code>getNFunctionInstances()-1</code>
     * @return The function corresponding to the functionNumber parameter
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionNumber)
    {
        // The raw ArrayList returns Object, so a cast is needed. The cast cannot fail because only
        // the static block adds elements, and it adds only ToTextFunction. An index outside 0 to
        // size()-1 throws IndexOutOfBoundsException from get.
        return (ToTextFunction) functions.get(functionNumber);
    }


    /**
     * Returns the number of formula functions this factory can create.
     * 
     * @return The number of formula functions this factory can create.
     */
    @Override
    public int getNFunctionInstances()
    {
        // There are 28 rows in argumentDefinitions, grouped as follows. Three single-argument rows
        // for string, boolean and number. Then, for number and for currency, a numY chain of up to
        // four arguments and a strY chain of up to five. Then two date rows, four time rows and
        // four date-time rows.
        return functions.size();
    }


    /**
     * Stores descriptor objects for each formula function that the system 
     * accesses.  The first dimension of the array is the index of the formula 
     * function, while the second dimension is the argument list (all argument 
     * definitions belong to the CommonArguments class).
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
    {
        { CommonArguments.strX },
        { CommonArguments.boolX },
        { CommonArguments.numX },

        { CommonArguments.numX, CommonArguments.numY },
        { CommonArguments.numX, CommonArguments.numY, 
            CommonArguments.strZ },
        { CommonArguments.numX, CommonArguments.numY, 
            CommonArguments.strZ, CommonArguments.strW },

        { CommonArguments.currX },
        { CommonArguments.currX, CommonArguments.numY },
        { CommonArguments.currX, CommonArguments.numY, 
            CommonArguments.strZ },
        { CommonArguments.currX, CommonArguments.numY, 
            CommonArguments.strZ, CommonArguments.strW },

        { CommonArguments.numX, CommonArguments.strY },
        { CommonArguments.numX, CommonArguments.strY, 
            CommonArguments.numZ },
        { CommonArguments.numX, CommonArguments.strY, 
            CommonArguments.numZ, CommonArguments.strW },
        { CommonArguments.numX, CommonArguments.strY, 
            CommonArguments.numZ, CommonArguments.strW, 
            CommonArguments.strQ },

        { CommonArguments.currX, CommonArguments.strY },
        { CommonArguments.currX, CommonArguments.strY, 
            CommonArguments.numZ },
        { CommonArguments.currX, CommonArguments.strY, 
            CommonArguments.numZ, CommonArguments.strW },
        { CommonArguments.currX, CommonArguments.strY, 
            CommonArguments.numZ, CommonArguments.strW, 
            CommonArguments.strQ },

        { CommonArguments.dateX },
        { CommonArguments.dateX, CommonArguments.strY },

        { CommonArguments.timeX },
        { CommonArguments.timeX, CommonArguments.strY },
        { CommonArguments.timeX, CommonArguments.strY, 
            CommonArguments.strZ },
        { CommonArguments.timeX, CommonArguments.strY, 
            CommonArguments.strZ, CommonArguments.strW },
        
        { CommonArguments.dateTimeX },
        { CommonArguments.dateTimeX, CommonArguments.strY },
        { CommonArguments.dateTimeX, CommonArguments.strY, 
            CommonArguments.strZ },
        { CommonArguments.dateTimeX, CommonArguments.strY, 
            CommonArguments.strZ, CommonArguments.strW }
    };
    
    
    /**
     * Creates the ToTextFunctions and stores them in the private 
     * <code>functions</code> ArrayList.
     */
    static
    {
        // Static initialisers run in the order they are written. This block must stay below both
        // the functions list and argumentDefinitions. If it were moved above either one, it would
        // read a null field and class loading would fail.
        for (int i = 0; i < argumentDefinitions.length; ++ i)
        {
            // Every entry has the same name, "CStr". Entry i is built from row i of
            // argumentDefinitions, so an overload's index is its row number.
            functions.add(new ToTextFunction ("CStr", "cstr", 
                    argumentDefinitions[i]));
        }
    }
    
}
