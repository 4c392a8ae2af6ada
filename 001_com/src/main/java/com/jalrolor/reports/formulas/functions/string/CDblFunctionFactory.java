package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Implements the Factory pattern.  This class can create instances of all the 
 * formula functions that use the CDbl syntax.
 */
public class CDblFunctionFactory implements FormulaFunctionFactory
{

    /**
     * Stores a handle to the only instance of this factory.
     */
    private static CDblFunctionFactory instance = new CDblFunctionFactory();


    /**
     * This object should be a singleton.  The private constructor guarantees this, 
     * since outside classes will be unable to access the 
     * <code>CDblFunctionFactory</code> constructor.
     */
    private CDblFunctionFactory()
    {
    }

    
    /**
     * Returns a reference to the only instance of this factory.
     * 
     * @return A handle to the only instance of this factory.
     */
    public static CDblFunctionFactory getInstance()
    {
        // The static fields initialise in the order they are written, so instance is built before
        // argumentDefinitions and functions. This only works because the constructor is empty and
        // reads neither array.
        return instance;
    }


    /**
     * Returns the function identified by the function number.  Once created, the 
     * function instances are stored in the private <code>functions</code> array. Here we 
     * just return the appropriate element from that array.
     * 
     * @param functionNumber An identifier telling us which function to return.  This 
     *        number can be from 0 to <code>getNFunctionInstances()-1</code>
     * @return The function corresponding to the functionNumber parameter
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionNumber)
    {
        // The index is not range-checked here. A number outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException from the array access. All three entries are named
        // "CDbl", so an overload is told apart only by its position and argument list.
        return functions[functionNumber];
    }


    /**
     * Returns the number of formula functions this factory can create.
     * 
     * @return The number of formula functions this factory can create.
     */
    @Override
    public int getNFunctionInstances()
    {
        // This is always 3, one per row of argumentDefinitions. A new overload needs both a new
        // row there and a matching ToNumberFunction at the same index in functions.
        return functions.length;
    }


    /**
     * Stores descriptor objects for each formula function that the system 
     * accesses.  The first dimension of the array is the index of the formula 
     * function, while the second dimension is the argument list (all argument 
     * definitions belong to the CommonArguments class).
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
    {
        { CommonArguments.currX }, 
        { CommonArguments.boolX }, 
        { CommonArguments.strX }
    };
    
    
    /**
     * Each position in this array represents a model function definition for the 
     * formula function corresponding to that position.  Thus 
     * functions[functionNumber] will return the definition for the function 
     * identified by the functionNumber parameter.
     * <br><br>
     * Each entry contains a model function definition for the particular formula 
     * function.  Note that the constructor supplies the function name, its short name, 
     * and a list of argument definitions.  Each individual element in 
     * <code>functions</code> is a function.
     */
    private static FormulaFunctionDefinition[] functions = 
    {
        new ToNumberFunction ("CDbl", "cdbl", argumentDefinitions[0]),
        new ToNumberFunction ("CDbl", "cdbl", argumentDefinitions[1]),
        new ToNumberFunction ("CDbl", "cdbl", argumentDefinitions[2])
    };
}
