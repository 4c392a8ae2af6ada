package com.dranetor.reports.formulas;

import java.util.List;

/**
 * Holds every overload registered under one identifier.
 */
class FunctionDefinition
{
    FunctionDefinition(String identifier)
    {
        m_identifier = identifier;
        m_functions = new FunctionOverloadSet();
    }

    /**
     * Registers the given function or set of functions.
     * @param function the function or function set to register
     * @return the list of single FormulaFunction instances that belong to
     * the function hierarchy registered.
     */
    List getFunctions(FormulaFunctionDefinition function) throws FormulaFunctionSetupException
    {
        // Identifiers compare case-sensitively here; a definition under any other identifier is
        // rejected with WrongFunctionIdentifier.
        if (!matchesIdentifier(function))
        {
            throw new FormulaFunctionSetupException(FormulaResources.getResources(), "WrongFunctionIdentifier", m_identifier, function);

        }
        return m_functions.addDefinitions(function);

    }

    /**
     * Unlike getFunctions, no identifier check is made before adding.
     */
    void addFunction(FormulaFunctionDefinition function)
    {
        m_functions.addDefinition(function);
    }

    String getIdentifier()
    {
        return m_identifier;
    }

    boolean matchesIdentifier(FormulaFunctionDefinition function)
    {
        return m_identifier.equals(function.getIdentifier());
    }

    FunctionOverloadSet getRegistry()
    {
        return m_functions;
    }

    private final String m_identifier;
    private final FunctionOverloadSet m_functions;
}
