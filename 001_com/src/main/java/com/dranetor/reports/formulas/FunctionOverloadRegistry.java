/*
 * Keeps at most one function definition per argument signature; two signatures match when every
 * argument has the same value type and reference type, in the same order. register adds a
 * definition, or, for a FormulaFunction with optional arguments, each overload from
 * FormulaFunctionCousin.createOverloads. A clashing signature is replaced when isOverrideAllowed
 * permits and rejected otherwise. On failure, the replaced entries are put back and entries
 * matching the new definition are removed before the exception is rethrown.
 */
package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.List;

class FunctionOverloadRegistry {

  /**
   * Kept in insertion order; a replacement takes the slot of the definition it replaces.
   */
  private final List<FormulaFunctionDefinition> definitions = new ArrayList<FormulaFunctionDefinition>();

  // External functions are rejected once a non-external definition has been added.
  private boolean noNonExternalAdded = true;

  /**
   * Returns the definitions that were replaced. In the plain path the result is null when nothing
   * was replaced; in the overload path it is a list that may be empty.
   */
  List register(FormulaFunctionDefinition definition) throws FormulaFunctionSetupException {
    List additionalDefinitions = null;
    if (FormulaFunctionCousin.countOptionalArguments(definition.getArguments()) > 0
      && definition instanceof FormulaFunction) {
      additionalDefinitions = new ArrayList();
      FormulaFunction[] overloads = FormulaFunctionCousin.createOverloads((FormulaFunction) definition);
      for (int i = 0; i < overloads.length; ++i) {
        try {
          FormulaFunctionDefinition replaced = this.addDefinition(overloads[i]);
          if (replaced != null) {
            additionalDefinitions.add(replaced);
          }
        } catch (FormulaFunctionSetupException ffse) {
          // The definitions replaced so far go back in their slots before the overloads are removed.
          for (int j = additionalDefinitions.size() - 1; j >= 0; --j) {
            FormulaFunctionDefinition replaced = (FormulaFunctionDefinition) additionalDefinitions.get(j);
            this.definitions.set(this.indexOfSignature(FormulaFunctionDefinitionBase.getArgumentTypes(replaced)), replaced);
          }
          // Drops every entry that containsFunction matches against the original definition,
          // including the overloads added before the failure.
          this.removeContained(definition);
          throw ffse;
        }
      }
    } else {
      try {
        FormulaFunctionDefinition replaced = this.addDefinition(definition);
        if (replaced != null) {
          additionalDefinitions = new ArrayList();
          additionalDefinitions.add(replaced);
        }
      } catch (FormulaFunctionSetupException ffse) {
        this.removeContained(definition);
        throw ffse;
      }
    }
    return additionalDefinitions;
  }

  /**
   * Returns the replaced definition, or null when the signature was new or that same instance was
   * already stored. The external check runs first, and any non-external definition clears the flag
   * even if it then fails the override check.
   */
  private FormulaFunctionDefinition addDefinition(FormulaFunctionDefinition definition)
    throws FormulaFunctionSetupException {
    if (definition instanceof ExternalFunction) {
      if (!this.noNonExternalAdded) {
        throw new FormulaFunctionSetupException("JRC00000431", "",
          FormulaResources.getResources(), "ExternalFunctionsCannotOverload", definition);
      }
    } else {
      this.noNonExternalAdded = false;
    }
    FormulaFunctionDefinition existing = null;
    int index = this.indexOfSignature(FormulaFunctionDefinitionBase.getArgumentTypes(definition));
    if (index >= 0) {
      existing = this.getDefinition(index);
      // Adding the same instance again changes nothing and is not reported as a replacement.
      if (definition == existing) {
        return null;
      }
      if (FormulaFunctionDefinitionBase.isOverrideAllowed(definition, existing)) {
        this.definitions.set(index, definition);
      } else {
        throw new FormulaFunctionSetupException("JRC00000432", "",
          FormulaResources.getResources(), "FunctionCannotBeOverridden", definition);
      }
    } else {
      this.definitions.add(definition);
    }
    return existing;
  }

  void removeContained(FormulaFunctionDefinition definition) {
    // Runs backwards so removing an entry does not shift indices still to be visited.
    for (int i = this.size() - 1; i >= 0; --i) {
      if (FormulaFunctionDefinitionBase.containsFunction(this.getDefinition(i), definition)) {
        this.definitions.remove(i);
      }
    }
  }

  FormulaFunctionDefinition getDefinition(int index) {
    return this.definitions.get(index);
  }

  private static boolean sameTypeReference(FormulaValueTypeReference a,
                                           FormulaValueTypeReference b) {
    return a.getFormulaValueType() == b.getFormulaValueType()
      && a.getReferenceType() == b.getReferenceType();
  }

  private static boolean sameArgumentTypes(FormulaValueTypeReference[] first,
                                           FormulaValueTypeReference[] second) {
    if (first.length != second.length) {
      return false;
    }
    for (int i = 0; i < first.length; ++i) {
      if (!sameTypeReference(first[i], second[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * A linear scan that returns the first slot with an equal signature, or -1 when there is none.
   */
  private int indexOfSignature(FormulaValueTypeReference[] args) {
    for (int i = 0; i < this.size(); ++i) {
      if (sameArgumentTypes(args, FormulaFunctionDefinitionBase.getArgumentTypes(this
        .getDefinition(i)))) {
        return i;
      }
    }
    return -1;
  }

  int size() {
    return this.definitions.size();
  }
}
