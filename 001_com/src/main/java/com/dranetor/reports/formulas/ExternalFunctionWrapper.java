package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * 
 * The class wraps a FormulaFunction object and traps any exceptions
 * thrown in the external function.
 *
 */
public class ExternalFunctionWrapper
implements ExternalFunction, FormulaFunction, FormulaFunctionContainer,
    FormulaLanguageFunctionObject
{
    /**
     * Calls go to this function, but its name, arguments and return type are read once in the
     * constructor and served from the cached fields.
     */
    private final FormulaFunction wrappedFunction;
    private final String libraryName;
    
    private final String identifier;
    private final FormulaFunctionArgumentDefinition[] arguments;
    private final FormulaValueType returnType;
    
    /**
     * Get a wrapper for an ExternalFunction.
     * <em>Of course this assumes that the ExternalFunction doesn't modify
     * the name, arguments or return type.</em>
     * 
     * @param functionLibrary The FormulaFunctionLibrary instance containing the function.
     * @param i The index of the function to wrap.
     *
     * @return A wrapper for an ExternalFunction.
     */
    public static ExternalFunctionWrapper create(final FormulaFunctionLibrary functionLibrary,final int i)
    throws FormulaFunctionSetupException
    {
        final FormulaFunction function;
        try
        {
            // Any exception from the library is reported with the library class name and the index
            // that failed.
            function = functionLibrary.getFunction(i);
        }
        catch (final Exception e)
        {
            throw new FormulaFunctionSetupException("JRC00000399", "",
                FormulaResources.getInstance(), "FormulaFunctionLibraryGetFunctionException",
                new String[]{functionLibrary.getClass().getName(),Integer.toString(i)},e,
                null);
        }
        // A null function is rejected here, so the constructor never receives null from create.
        if (function == null)
            throw new FormulaFunctionSetupException("JRC00000400", "",
                FormulaResources.getInstance(), "FunctionDefIsNull", null);
        final ExternalFunctionWrapper wrapper =
            new ExternalFunctionWrapper(function,
            functionLibrary.getClass().getName());
        // Verifies the cached name, arguments and return type held by the wrapper, after
        // construction.
        FormulaFunctionDefinitionBase.verifyContract(wrapper);
        return wrapper;
    }
    
    ExternalFunctionWrapper(final FormulaFunction f, final String libraryName)
    throws FormulaFunctionSetupException
    {
        wrappedFunction = f;
        this.libraryName = libraryName;
        
        // s names the getter in progress so the setup error says which call failed; each
        // assignment must stay before its call.
        String s = "getIdentifier";
        try
        {
            identifier = f.getIdentifier();
            
            s = "getArguments";
            // The returned array is stored without copying and getArguments hands out that same
            // array.
            this.arguments = f.getArguments();
    
            s = "getReturnType";
            this.returnType = f.getReturnType();
        }
        catch (final Exception e)
        {
            throw new FormulaFunctionSetupException("JRC00000401", "",
                FormulaResources.getInstance(), "FormulaFunctionException",
                new String[]{s},e,
                f);
        }
    }

    @Override
    public String getIdentifier()
    {
        return identifier;
    }

    @Override
    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        return arguments;
    }

    @Override
    public FormulaValueType getReturnType()
    {
        return returnType;
    }

    @Override
    public void validateArgumentValues(FormulaValueReference[] args)
    throws FormulaFunctionCallException
    {
        try
        {
            wrappedFunction.validateArgumentValues(args);
        }
        catch (final FormulaFunctionCallException e)
        {
            // Declared call errors pass through unchanged; only other exceptions are wrapped,
            // tagged with the method name.
            throw e;
        }
        catch (final Exception e)
        {
            throw new FormulaFunctionCallException("JRC00000402", "",
                FormulaResources.getInstance(), "FormulaFunctionException",
                new String[]{"validateArgumentValues"},e);
        }
    }

    @Override
    public FormulaValue evaluate(final FormulaValueReference[] args)
    throws FormulaFunctionCallException
    {
        try
        {
            return wrappedFunction.evaluate(args);
        }
        catch (final FormulaFunctionCallException e)
        {
            // Same rule as validateArgumentValues: only unexpected exceptions are wrapped.
            throw e;
        }
        catch (final Exception e)
        {
            throw new FormulaFunctionCallException("JRC00000403", "",
                FormulaResources.getInstance(), "FormulaFunctionException",
                new String[]{"evaluate"},e);
        }
    }
    
    /**
     * Get a string representation of this external function.
     * 
     * @return A string representation of this external function.
     */
    @Override
    public String toString()
    {
	return FormulaFunctionDefinitionBase.toString(this);
    }

    /**
     * Get the name of this FormulaFunction.
     *
     * @return The name of this FormulaFunction.
     */
    @Override
    public String getName()
    {
	return getIdentifier();
    }

    /**
     * Get the description of this function; always empty.
     */
    public String getDescription(final Locale locale)
    {
	return "";
    }

    /**
     * Get the formula syntaxes supported by this FormulaFunction.
     *
     * @return The formula syntaxes supported by this FormulaFunction.
     */
    @Override
    public FormulaInfo.Syntax[] getSyntaxes()
    {
	// Every syntax is supported and, through getVisibleSyntaxes, visible.
	return FormulaInfo.Syntax.allSyntaxesArray;
    }

    /**
     * Get the formula syntaxes where this FormulaFunction is visible.
     * Should only include syntaxes returned by getSyntaxes.
     *
     * @return The formula syntaxes where this FormulaFunction is visible.
     */
    @Override
    public FormulaInfo.Syntax[] getVisibleSyntaxes()
    {
	return getSyntaxes();
    }

    /**
     * Get the wrapped argument objects of this function.
     */
    @Override
    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        final int nArguments = arguments.length;
	final FormulaLanguageFunctionArgumentObject[] argumentObjects =
	    new FormulaLanguageFunctionArgumentObject[nArguments];
	for (int i = 0; i < nArguments; ++i)
	{
	    // One wrapper per cached argument definition, in the same order.
	    argumentObjects[i] = FunctionArgumentObjectWrapper.wrap(arguments[i]);
	}
	return argumentObjects;
    }

    @Override
    public String getLibraryName()
    {
        // The class name of the FormulaFunctionLibrary given to create, not a value obtained from
        // the function.
        return libraryName;
    }

    @Override
    public FormulaFunction getFunction()
    {
        return wrappedFunction;
    }
}
