package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Locale;

public class FormulaLanguageFunctionObjectWrapper implements FormulaLanguageFunctionObject
{
    /**
     * Returns a formula language object for the given function
     */
    public static FormulaLanguageFunctionObject wrap(FormulaFunctionDefinition functionDef)
    {
        // Definitions that already implement the interface are returned as they are, with no new
        // wrapper.
        if(functionDef instanceof FormulaLanguageFunctionObject)
            return (FormulaLanguageFunctionObject) functionDef;
        
        // Each argument is wrapped in turn, so the array keeps the definition's argument order and
        // length; optional arguments go through the same wrapper.
        FormulaFunctionArgumentDefinition[] argDef = functionDef.getArguments();
        FormulaLanguageFunctionArgumentObject[] argObj = new FormulaLanguageFunctionArgumentObject[argDef.length];
        for(int i = 0; i < argDef.length; i++)
        {
            // FormulaFunctionArgumentDefinition is subclassed by 
            // FormulaFunctionOptionalArgumentDefinition, so we don't need to test for this
            // specifically
            argObj[i] = FunctionArgumentObjectWrapper.wrap(argDef[i]);
        }

        return new FormulaLanguageFunctionObjectWrapper(functionDef.getIdentifier(), functionDef.getReturnType(),
                                                        argObj); 
    }


    // members
    private String name;
    private FormulaValueType returnType;
    private FormulaLanguageFunctionArgumentObject[] argumentObjects;

    
    private FormulaLanguageFunctionObjectWrapper(String name, FormulaValueType returnType, FormulaLanguageFunctionArgumentObject[] argumentObjects)
    {
        this.name = name;
        this.returnType = returnType;
        this.argumentObjects = argumentObjects;
    }


    /**
     * Gets the name of this function.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the description of this function in the given locale
     */
    public String getDescription(Locale locale)
    {
        // No description is available for wrapped functions, so it is always empty.
        return "";
    }


    /**
     * Gets the FormulaValueType of the return value for this function.
     */
    public FormulaValueType getReturnType()
    {
        return returnType;
    }


    /**
     * Gets the FormulaLanguageFunctionArgumentObjects associated with this function
     */
    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        // The internal array itself is returned, so changes by callers show through.
        return argumentObjects;
    }


    /**
     * Gets an array of all the syntaxes that this function can be applied to.
     */
    public FormulaInfo.Syntax[] getSyntaxes()
    {
        // Every wrapped function claims all syntaxes, and all of them are also visible. The shared
        // static array is returned, so a caller writing to it changes it for everyone.
        return FormulaInfo.Syntax.allSyntaxesArray;
    }


    /**
     * Gets an array of all the syntaxes that this function should be made visible for
     */
    public FormulaInfo.Syntax[] getVisibleSyntaxes()
    {
        return getSyntaxes();
    }
}
