package com.dranetor.reports.formulas;

/**
 * Bookkeeping for a group of function definitions for a given function identifier.
 */
class FormulaSymbol {
    /**
     * The shared name of all the functions.
     */
    private final String identifier;

    /**
     * A collection of functions with this name.
     */
    private final FormulaFunctionRegistry definitions;

    FormulaSymbol(String identifier) {
        // The registry starts empty; definitions arrive through addDefinition.
        this.definitions = new FormulaFunctionRegistry();
        this.identifier = identifier;
    }

    /**
     * Add a definition and its overloads to the symbol.
     * 
     * @param definition The definition to add.
     * @throws FormulaFunctionSetupException if the definition's identifier does not match
     *           this symbol's identifier.
     */
    void addDefinition(FormulaFunctionDefinition definition)
            throws FormulaFunctionSetupException {
        // A mismatched identifier is rejected before anything is registered.
        if (!matches(definition)) {
            throw new FormulaFunctionSetupException(ErrorMessages.getResources(),
                    "WrongFunctionIdentifier", identifier, definition);
        }
        // Each overload is registered on its own; the definition is not registered directly here.
        FormulaFunctionDefinition[] overloads = definition instanceof FormulaFunction ? FormulaFunctionCousin.createOverloads((FormulaFunction)definition) : new FormulaFunctionDefinition[] {definition};
        for (int i = 0; i < overloads.length; i++) {
            definitions.register(overloads[i]);
        }
    }

    /**
     * Remove a definition from the symbol.
     * 
     * @param definition The definition to remove.
     */
    void removeDefinition(FormulaFunctionDefinition definition) {
        // Unregisters exactly the object passed in.
        definitions.unregister(definition);
    }

    /**
     * Get the symbol's identifier.
     * 
     * @return This object's identifier.
     */
    String getIdentifier() {
        return identifier;
    }

    /**
     * Test for compatibility with another definition.
     * 
     * @param definition The definition to test.
     * @return true only if the identifier property matches this object's identifier.
     */
    boolean matches(FormulaFunctionDefinition definition) {
        // String.equals makes the comparison case-sensitive. A null identifier on the definition
        // never matches.
        return identifier.equals(definition.getIdentifier());
    }

    /**
     * Get the function definitions bound to this symbol.
     * 
     * @return The registry.
     */
    FormulaFunctionRegistry getDefinitions() {
        // This is the live registry, not a copy; changes through it affect this symbol.
        return definitions;
    }
}
