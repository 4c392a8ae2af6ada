package com.dranetor.reports.formulas;

import java.util.List;

/**
 * A function group represents a set of formula functions with the same
 * identifier.
 */
class FunctionGroup {

   // The identifier for this group of functions
   private final String identifier;

   // The functions within this function group
   private final FunctionOverloadRegistry functions;

   // Constructs an empty function group
   FunctionGroup(String identifier) {
      functions = new FunctionOverloadRegistry();
      this.identifier = identifier;
   }

   /**
    * Registers the given definition in this group and returns the definitions it replaced, or
    * null if it replaced none.
    *
    * @throws FormulaFunctionSetupException if the identifier in the key
    *    does not match the identifier of this function group.
    */
   List register(FormulaFunctionDefinition key) throws FormulaFunctionSetupException {
      // Rejects keys for another identifier instead of returning an empty list.
      if (!matchesIdentifier(key)) {
         throw new FormulaFunctionSetupException("JRC00000430", "", FormulaResources.getResources(),
                                                 "WrongFunctionIdentifier", identifier, key);
      }
      return functions.register(key);
   }

   /**
    * Removes a formula function definition, with any overloads made from it, from this group of
    * functions.
    */
   void removeDefinition(FormulaFunctionDefinition definition) {
      functions.removeContained(definition);
   }

   /**
    * Gets the identifier of this group.
    */
   String getIdentifier() {
      return identifier;
   }

   /**
    * Indicates whether the identifier of the key matches identifier of this group
    */
   boolean matchesIdentifier(FormulaFunctionDefinition key) {
      // Identifiers are compared case-sensitively.
      return identifier.equals(key.getIdentifier());
   }

   /**
    * Gets the functions of this group.
    */
   FunctionOverloadRegistry getFunctions() {
      return functions;
   }
}
