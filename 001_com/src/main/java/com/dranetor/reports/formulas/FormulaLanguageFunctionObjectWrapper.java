package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * <p>
 * Presents a <code>FormulaFunctionDefinition</code> as a
 * <code>FormulaLanguageFunctionObject</code>.
 * </p>
 */
public class FormulaLanguageFunctionObjectWrapper implements FormulaLanguageFunctionObject
{
    private String                                 name;
    private FormulaValueType                         returnType;
    private FormulaLanguageFunctionArgumentObject[]  argumentObjects;



    /**
     * <p>
     * factory method
     * </p>
     *
     * @param internalObject the internal <code>FormulaFunctionDefinition</code> to describe
     */
    public static FormulaLanguageFunctionObject  wrap (FormulaFunctionDefinition  internalObject)
    {
        // Definitions that already implement the interface are returned as they are, without a
        // wrapper.
        if (internalObject instanceof FormulaLanguageFunctionObject)
        {
            return  (FormulaLanguageFunctionObject) internalObject;
        }

        // Must be a non-null array; its length is read directly.
        FormulaFunctionArgumentDefinition[]      internalDefinition = internalObject.getArguments();

        // One wrapped argument for each definition argument, in the same order.
        FormulaLanguageFunctionArgumentObject[]  objectArray = new FormulaLanguageFunctionArgumentObject [internalDefinition.length];

        for (int i = 0;  i < internalDefinition.length;  i++)
        {
            objectArray [i] = FunctionArgumentObjectWrapper.wrap (internalDefinition [i]);
        }

        // The name is the raw identifier, not a localized name.
        return  new FormulaLanguageFunctionObjectWrapper
            (internalObject.getIdentifier(), internalObject.getReturnType(), objectArray);
    }


    /**
     * <p>
     * primary constructor
     * </p>
     *
     * @param name function's name
     * @param returnType type returned by this function
     * @param argumentObjects the function's <code>FormulaLanguageFunctionArgumentObject</code>s
     */
    private FormulaLanguageFunctionObjectWrapper (String name, FormulaValueType returnType, FormulaLanguageFunctionArgumentObject[] argumentObjects)
    {
        this.name = name;
        this.returnType = returnType;
        this.argumentObjects = argumentObjects;
    }



    /**
     * <p>
     * Return the name by which this function is referred to.
     * </p>
     */
    public String  getName()
    {
        return  this.name;
    }


    /**
     * <p>
     * Return a localized description of this object; always empty.
     * </p>
     */
    public String  getLocalizedDescription (Locale locale)
    {
        // Always empty, whatever the locale.
        return  "";
    }



    /**
     * <p>
     * Return the <code>FormulaValueType</code> applicable to this function.
     * </p>
     */
    public FormulaValueType  getReturnType()
    {
        return  this.returnType;
    }



    /**
     * Return an array of an arbitrary number of <code>FormulaLanguageFunctionArgumentObject</code>s
     * which are the arguments to this function.
     */
    public FormulaLanguageFunctionArgumentObject[]  getArgumentObjects()
    {
        return  this.argumentObjects;
    }


    /**
     * <p>
     * All syntaxes are supported.
     * </p>
     */
    public FormulaInfo.Syntax[]  getSyntaxes()
    {
        // This is the shared static array. Writing into it changes the result for every wrapper
        // and for FormulaInfo.Syntax itself.
        return  FormulaInfo.Syntax.allSyntaxesArray;
    }


    /**
     * <p>
     * Visible in all available syntaxes.
     * </p>
     */
    public FormulaInfo.Syntax[]  getVisibleSyntaxes()
    {
        // Visible in exactly the syntaxes in which it is available.
        return  getSyntaxes();
    }
}
