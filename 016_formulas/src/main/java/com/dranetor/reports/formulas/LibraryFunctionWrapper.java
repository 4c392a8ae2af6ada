package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

/**
 * Wrapper for functions obtained from function library objects.
 *
 */
public class LibraryFunctionWrapper implements FormulaFunction, FormulaLanguageFunctionObject
{
    /**
     * Returns a wrapper for the function from <code>library</code>
     * indicated by <code>index</code>.
     * @param library library containing the function to wrap.
     * @param index index of the function to wrap.
     * @return a wrapper for a single function from a function library.
     * @throws FormulaFunctionSetupException if a function cannot be obtained
     * from the given <code>library</code> at the specified <code>index</code>
     * or if mandatory properties have illegal values.
     */
    public static LibraryFunctionWrapper create(FormulaFunctionLibrary library, int index) throws FormulaFunctionSetupException
    {
        FormulaFunction wrappedFunction;
        // Any exception from the library, checked or unchecked, is reported with the library class
        // name and the index.
        try
        {
            wrappedFunction = library.getFunction(index);
        }
        catch (Exception e)
        {
            throw new FormulaFunctionSetupException(FormulaResources.getResources(), "FormulaFunctionLibraryGetFunctionException", new String[] {library.getClass().getName(), Integer.toString(index) }, e, null);

        }
        // A library that returns null instead of throwing is also rejected.
        if (wrappedFunction == null)
        {
            throw new FormulaFunctionSetupException(FormulaResources.getResources(), "FunctionDefIsNull", null);

        }
        LibraryFunctionWrapper wrapper = new LibraryFunctionWrapper(wrappedFunction, library, index);
        // The contract check runs on the finished wrapper, after the constructor has read
        // identifier, arguments and return type.
        FormulaFunctionDefinitionBase.verifyContract(wrapper);
        return wrapper;

    }

    /**
     * Returns a wrapper for <code>group</code> that uses the library and
     * index of the group's function. If that function is not a library
     * function wrapper, it returns null.
     */
    static LibraryFunctionWrapper wrap(FunctionOverloadGroup group)
    {
        // Only groups whose function came from a library can be wrapped again; all others yield
        // null.
        if (!(group.m_function instanceof LibraryFunctionWrapper))
        {
            return null;
        }

        LibraryFunctionWrapper source = (LibraryFunctionWrapper) group.m_function;
        try
        {
            // The new wrapper wraps the group itself but keeps the library and index of the
            // group's original function.
            return new LibraryFunctionWrapper(group, source.getLibrary(), source.getIndex());
        }
        catch (FormulaFunctionSetupException e)
        {
            // The constructor fails only if the group's getters throw, which is treated as a
            // programming error here.
            Assertions.check(false);
            return null;
        }
    }

    private LibraryFunctionWrapper(FormulaFunction wrappedFunction, FormulaFunctionLibrary library, int index) throws FormulaFunctionSetupException
    {
        m_wrappedFunction = wrappedFunction;
        m_library = library;
        m_index = index;
        // Impurity is inherited from the wrapped function or, for an overload group, from the
        // group's own function.
        m_impure = FormulaFunctionDefinitionBase.isImpure(wrappedFunction) || ((wrappedFunction instanceof FunctionOverloadGroup && FormulaFunctionDefinitionBase.isImpure(((FunctionOverloadGroup) wrappedFunction).m_function)));

        // Fail early if a property is badly implemented
        String phase = "getIdentifier";
        // phase always names the getter currently being called, so the setup error reports which
        // property failed.
        try
        {
            // These three values are read once; the getters below return them without calling the
            // wrapped function again.
            m_identifier = wrappedFunction.getIdentifier();
            phase = "getArguments";
            m_arguments = wrappedFunction.getArguments();
            phase = "getReturnType";
            m_returnType = wrappedFunction.getReturnType();
        }
        catch (Exception e)
        {
            throw new FormulaFunctionSetupException(FormulaResources.getResources(), "FormulaFunctionException", new String[] {phase }, e, wrappedFunction);

        }
    }

    public FormulaFunctionLibrary getLibrary()
    {
        return m_library;
    }

    public int getIndex()
    {
        return m_index;
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        return m_arguments;
    }

    public FormulaValueType getReturnType()
    {
        return m_returnType;
    }

    public void validateArgumentValues(FormulaValueReference[] values) throws FormulaFunctionCallException
    {
        // Call exceptions pass through unchanged; any other exception is wrapped with the name of
        // the failing method.
        try
        {
            m_wrappedFunction.validateArgumentValues(values);
        }
        catch (FormulaFunctionCallException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FormulaFunctionCallException(FormulaResources.getResources(), "FormulaFunctionException", new String[] {"validateArgumentValues" }, e);

        }

    }

    public FormulaValue evaluate(FormulaValueReference[] values) throws FormulaFunctionCallException
    {
        FormulaValue value = null;
        try
        {
            // Null is returned as is if the wrapped function returns null.
            value = m_wrappedFunction.evaluate(values);
        }
        catch (FormulaFunctionCallException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FormulaFunctionCallException(FormulaResources.getResources(), "FormulaFunctionException", new String[] {"evaluate" }, e);

        }

        return value;
    }

    public boolean isImpure()
    {
        return m_impure;
    }

    public String toString()
    {
        return FormulaFunctionDefinitionBase.toString(this);
    }

    //
    //// Implementation of FormulaLanguageFunctionObject interface
    //
    public String getName()
    {
        return getIdentifier();
    }

    public String getHelpText(Locale locale)
    {
        // Library functions carry no help text, for any locale.
        return "";
    }

    public FormulaInfo.Syntax[] getSyntaxes()
    {
        return FormulaInfo.Syntax.allSyntaxesArray;
    }

    /**
     * The wrapper does not re-map names of its wrapped function
     * (i.e. the same name is used for calling the object obtained
     * from the library). Therefore, this property is not implemented
     * differently than {@link #getSyntaxes()}.
     */
    public FormulaInfo.Syntax[] getVisibleSyntaxes()
    {
        return getSyntaxes();
    }

    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        int nArguments = m_arguments.length;
        // A new array is built on every call.
        FormulaLanguageFunctionArgumentObject[] lArguments = new FormulaLanguageFunctionArgumentObject[nArguments];

        for (int i = 0; i < nArguments; i++)
        {
            lArguments[i] = FormulaArgumentObject.wrapDefinition(m_arguments[i]);
        }
        return lArguments;
    }

    // wrapper data
    final FormulaFunction m_wrappedFunction;
    private final FormulaFunctionLibrary m_library;
    private final int m_index;

    private final boolean m_impure;

    private final String m_identifier;
    private final FormulaFunctionArgumentDefinition[] m_arguments;
    private final FormulaValueType m_returnType;
}
