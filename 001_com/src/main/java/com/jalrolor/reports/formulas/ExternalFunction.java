/*
 * Adapts a function taken by index from a FormulaFunctionLibrary so it serves as both a formula
 * function and a language function object. load fetches the function and turns a failed or null
 * lookup into a FormulaFunctionSetupException. The constructor reads the identifier, arguments and
 * return type once and keeps them, so later getters never call the wrapped function. evaluate and
 * validateArgumentValues call through on every use and turn any exception other than
 * FormulaFunctionCallException into one. fromCousin builds a second wrapper around a cousin
 * function, reusing the library and index of the external function inside it.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * A formula function that is externally defined, wrapping a function obtained from a
 * FormulaFunctionLibrary.
 */
public class ExternalFunction implements FormulaFunction, FormulaLanguageFunctionObject
{
    final FormulaFunction wrappedFunction;
    private final FormulaFunctionLibrary library;
    private final int index;
    /**
     * Set once in the constructor from the wrapped function, or from the function inside it when
     * it is a cousin.
     */
    private final boolean impure;

    ///
    /// cached properties
    ///
    private final String identifier;
    /**
     * Returned as is by getArguments, so every caller sees this same array.
     */
    private final FormulaFunctionArgumentDefinition[] arguments;
    private final FormulaValueType returnType;

    /**
     * Load / create the external function.
     * 
     * @throws FormulaFunctionSetupException
     *             thrown if the call to the wrappedFunction fails.
     */
    public static ExternalFunction load(FormulaFunctionLibrary library, int index)
            throws FormulaFunctionSetupException
    {
        FormulaFunction function;
        try
        {
            // Any exception from the library is reported with the library's class name and the
            // requested index.
            function = library.getFunction(index);
        }
        catch (Exception e)
        {
            throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(),
                    "FormulaFunctionLibraryGetFunctionException", //$NON-NLS-1$
                    new String[] {library.getClass().getName(), Integer.toString(index)}, e, null);
        }

        if (function == null)
        {
            throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(),
                    "FunctionDefIsNull", null); //$NON-NLS-1$
        }

        // The constructor can itself throw FormulaFunctionSetupException if one of the wrapped
        // function's getters fails.
        ExternalFunction f = new ExternalFunction(function, library, index);
        // first thing: verify the contract
        FormulaFunctionDefinitionBase.verifyContract(f);
        return f;
    }
    
    static ExternalFunction fromCousin(FormulaFunctionCousin function)
    {
        // Returns null when the cousin does not wrap an ExternalFunction.
        if (!(function.function instanceof ExternalFunction))
        {
            return null;
        }
        
        ExternalFunction original = (ExternalFunction)function.function;
        try
        {
            // Wraps the cousin itself, not the original, but records the original's library and
            // index.
            return new ExternalFunction(function, original.getLibrary(), original.getFunctionIndex());
        }
        catch (FormulaFunctionSetupException e)
        {
            // A setup failure while reading the cousin's properties trips the assertion and yields
            // null.
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    private ExternalFunction(FormulaFunction wrappedFunction_, FormulaFunctionLibrary library, int index)
            throws FormulaFunctionSetupException
    {
        this.wrappedFunction = wrappedFunction_;
        this.library = library;
        this.index = index;
        
        // Because && binds tighter than ||, the wrapper is impure when the wrapped function is
        // impure, or when it is a cousin whose inner function is impure.
        this.impure = FormulaFunctionDefinitionBase.isImpure(wrappedFunction)
                || wrappedFunction instanceof FormulaFunctionCousin
                        && FormulaFunctionDefinitionBase.isImpure(((FormulaFunctionCousin)wrappedFunction).function);
        
        // cache the basic properties
        // each of these could throw!
        String method = "getIdentifier"; //$NON-NLS-1$
        // method names the getter that was running when an exception occurs. If getArguments
        // throws, the setup exception carries "getArguments" as its parameter.
        try
        {
            identifier = wrappedFunction.getIdentifier();

            method = "getArguments"; //$NON-NLS-1$
            arguments = wrappedFunction.getArguments();

            method = "getReturnType"; //$NON-NLS-1$
            returnType = wrappedFunction.getReturnType();
        }
        catch (Exception e)
        {
            throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(),
                    "FormulaFunctionException", new String[] {method}, e, wrappedFunction); //$NON-NLS-1$
        }
    }
    
    public FormulaFunctionLibrary getLibrary()
    {
        return library;
    }

    public int getFunctionIndex()
    {
        return index;
    }

    @Override
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        return arguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormulaValueType getReturnType()
    {
        return returnType;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws FormulaFunctionCallException
     *             if the call to the wrappedFunction fails.
     */
    @Override
    public void validateArgumentValues(final FormulaValueReference[] arguments_)
            throws FormulaFunctionCallException
    {
        try
        {
            // A FormulaFunctionCallException from the wrapped function passes through unchanged.
            // Any other Exception is wrapped with "validateArgumentValues" as the failing method.
            // Errors are not caught.
            wrappedFunction.validateArgumentValues(arguments_);
            return;
        }
        catch (FormulaFunctionCallException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(),
                    "FormulaFunctionException", new String[] {"validateArgumentValues"}, e); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @throws FormulaFunctionCallException
     *             if the call to the wrappedFunction fails.
     */
    @Override
    public FormulaValue evaluate(final FormulaValueReference[] arguments_)
            throws FormulaFunctionCallException
    {
        try
        {
            // Follows the same wrapping rule as validateArgumentValues, naming "evaluate".
            return wrappedFunction.evaluate(arguments_);
        }
        catch (FormulaFunctionCallException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(),
                    "FormulaFunctionException", new String[] {"evaluate"}, e); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    public boolean isImpure()
    {
        return impure;
    }
    
    @Override
    public String toString()
    {
        return FormulaFunctionDefinitionBase.toString(this);
    }

    @Override
    public String getName()
    {
        return getIdentifier();
    }

    public String getDescription(Locale locale)
    {
        // The description is empty for every locale.
        return "";
    }

    @Override
    public FormulaInfo.Syntax[] getSyntaxes()
    {
        // The function is offered in every syntax, and getVisibleSyntaxes returns this same array.
        return FormulaInfo.Syntax.allSyntaxesArray;
    }

    @Override
    public FormulaInfo.Syntax[] getVisibleSyntaxes()
    {
        return getSyntaxes();
    }

    @Override
    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        // Builds a new array on each call, wrapping each cached argument definition in order.
        FormulaLanguageFunctionArgumentObject[] result = new FormulaLanguageFunctionArgumentObject[arguments.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = FunctionArgumentObjectWrapper.wrap(arguments[i]);
        }
        return result;
    }

}
