/*
 * Groups the function definitions registered under one identifier in a FunctionOverloads set.
 * findDefinitions accepts a definition only when its identifier equals this symbol's exactly, case
 * included, and otherwise throws a setup exception naming both.
 */
package com.jalrolor.reports.formulas;

import java.util.List;

/**
 * Holds the function definitions registered under one identifier.
 */

class ParserSymbol {
    private final String identifier;
    private final FunctionOverloads definitions;

    ParserSymbol(String s) {
        definitions = new FunctionOverloads();
        identifier = s;
    }

    List findDefinitions(FormulaFunctionDefinition formulafunctiondefinition) throws FormulaFunctionSetupException {
        if (matchesIdentifier(formulafunctiondefinition))
            return definitions.addDefinitions(formulafunctiondefinition);

        throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(), "WrongFunctionIdentifier",
            identifier, formulafunctiondefinition);
    }

    /**
     * Unlike findDefinitions, this registers the definition without comparing its identifier with
     * this symbol's.
     */
    void addDefinition(FormulaFunctionDefinition formulafunctiondefinition) throws FormulaFunctionSetupException {
        definitions.registerDefinition(formulafunctiondefinition);
    }

    String getIdentifier() {
        return identifier;
    }

    boolean matchesIdentifier(FormulaFunctionDefinition formulafunctiondefinition) {
        return identifier.equals(formulafunctiondefinition.getIdentifier());
    }

    FunctionOverloads getDefinitionSet() {
        return definitions;
    }
}
