/*
 * Keeps a list of function definitions indexed by their argument type signatures, so adding a
 * definition whose signature is already present replaces the stored one. addDefinitions expands
 * definitions that declare overloads through FunctionOverloadGroup and adds each result through
 * addDefinition, which returns the definition it displaced. On a setup error the displaced
 * definitions are restored and the new definition is removed. Library wrappers may be added only
 * while overloadAllowed is still true, and adding any other kind of definition clears it for good.
 */
package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.List;

class FunctionOverloadSet
{
    /**
     * Holds FormulaFunctionDefinition objects; addDefinition keeps at most one entry per argument
     * signature.
     */
    private final List definitions;
    /**
     * True until the first definition that is not a LibraryFunctionWrapper is added; neither
     * removal nor rollback sets it back.
     */
    private boolean overloadAllowed;
    
    FunctionOverloadSet() {
        this.definitions = new ArrayList();
        this.overloadAllowed = true;
    }
    
    /**
     * Returns the definitions displaced by the additions. The result is null when there are no
     * overloads and nothing was displaced, either because the signature was new or because the
     * same object was already stored; with overloads it is always a list, possibly empty.
     */
    List addDefinitions(final FormulaFunctionDefinition formulaFunctionDefinition) throws FormulaFunctionSetupException {
        List<FormulaFunctionDefinition> list = null;
        if (FunctionOverloadGroup.countOverloads(formulaFunctionDefinition.getArguments()) > 0) {
            list = new ArrayList<FormulaFunctionDefinition>();
            final FormulaFunctionDefinition[] expandOverloads = FunctionOverloadGroup.expandOverloads(formulaFunctionDefinition);
            for (int i = 0; i < expandOverloads.length; ++i) {
                try {
                    final FormulaFunctionDefinition definition = this.addDefinition(expandOverloads[i]);
                    if (definition != null) {
                        list.add(definition);
                    }
                }
                catch (final FormulaFunctionSetupException ex2) {
                    // On failure, the definitions displaced so far are put back in their slots, and
                    // the definition and any expansions already added are removed before the
                    // exception is rethrown.
                    for (int j = list.size() - 1; j >= 0; --j) {
                        final FormulaFunctionDefinition displaced = list.get(j);
                        // indexOfDefinition finds the slot by signature, which the replacing
                        // expansion still occupies at this point.
                        this.definitions.set(this.indexOfDefinition(FormulaFunctionDefinitionBase.getArgumentTypes(displaced)), displaced);
                    }
                    this.removeDefinition(formulaFunctionDefinition);
                    throw ex2;
                }
            }
        }
        else {
            try {
                final FormulaFunctionDefinition definition2 = this.addDefinition(formulaFunctionDefinition);
                if (definition2 != null) {
                    list = new ArrayList<FormulaFunctionDefinition>();
                    list.add(definition2);
                }
            }
            catch (final FormulaFunctionSetupException ex3) {
                this.removeDefinition(formulaFunctionDefinition);
                throw ex3;
            }
        }
        return list;
    }
    
    /**
     * Stores obj under its argument signature and returns the definition it replaced, or null when
     * the signature was new or obj itself is already stored. The flag check runs before the
     * signature lookup, so even a repeated or rejected non-wrapper definition clears
     * overloadAllowed.
     */
    private FormulaFunctionDefinition addDefinition(final FormulaFunctionDefinition obj) throws FormulaFunctionSetupException {
        // Library-wrapped functions can only be added while no other kind of definition has been added.
        if (obj instanceof LibraryFunctionWrapper) {
            if (!this.overloadAllowed) {
                throw new FormulaFunctionSetupException(FormulaResources.getResources(), "ExternalFunctionsCannotOverload", obj);
            }
        }
        else {
            this.overloadAllowed = false;
        }
        FormulaFunctionDefinition formulaFunctionDefinition = null;
        final FormulaValueTypeReference[] argumentTypes = FormulaFunctionDefinitionBase.getArgumentTypes(obj);
        final int indexOfDefinition = this.indexOfDefinition(argumentTypes);
        if (indexOfDefinition >= 0) {
            formulaFunctionDefinition = this.getDefinition(indexOfDefinition);
            if (obj == formulaFunctionDefinition) {
                return null;
            }
            // Replacing requires isOverrideAllowed to accept the new definition over the stored
            // one; otherwise a setup error is raised and the list is left unchanged.
            if (!FormulaFunctionDefinitionBase.isOverrideAllowed(obj, formulaFunctionDefinition)) {
                throw new FormulaFunctionSetupException(FormulaResources.getResources(), "FunctionCannotBeOverridden", obj);
            }
            this.definitions.set(indexOfDefinition, obj);
        }
        else {
            this.definitions.add(obj);
        }
        return formulaFunctionDefinition;
    }
    
    // Removes the definition together with any overload expansions or wrappers derived from it.
    void removeDefinition(final FormulaFunctionDefinition formulaFunctionDefinition) {
        // Iterates from the end, so removing an entry does not shift the indices still to be
        // visited.
        for (int i = this.size() - 1; i >= 0; --i) {
            final FormulaFunctionDefinition definition = this.getDefinition(i);
            if (definition == formulaFunctionDefinition || (definition instanceof FunctionOverloadGroup && ((FunctionOverloadGroup)definition).original == formulaFunctionDefinition) || (definition instanceof LibraryFunctionWrapper && ((LibraryFunctionWrapper)definition).wrappedFunction instanceof FunctionOverloadGroup && ((FunctionOverloadGroup)((LibraryFunctionWrapper)definition).wrappedFunction).original == formulaFunctionDefinition)) {
                this.definitions.remove(i);
            }
        }
    }
    
    FormulaFunctionDefinition getDefinition(final int i) {
        return (FormulaFunctionDefinition)this.definitions.get(i);
    }
    
    /**
     * Two signature entries match only when both their value types and their reference types are
     * identical by reference comparison.
     */
    private static boolean sameType(final FormulaValueTypeReference formulaValueTypeReference, final FormulaValueTypeReference formulaValueTypeReference2) {
        return formulaValueTypeReference.getFormulaValueType() == formulaValueTypeReference2.getFormulaValueType() && formulaValueTypeReference.getReferenceType() == formulaValueTypeReference2.getReferenceType();
    }
    
    private static boolean sameTypes(final FormulaValueTypeReference[] array, final FormulaValueTypeReference[] array2) {
        if (array.length != array2.length) {
            return false;
        }
        for (int i = 0; i < array.length; ++i) {
            if (!sameType(array[i], array2[i])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Linear scan returning the first slot whose signature matches, or -1; with signatures
     * (number) and (string, number) stored, looking up (string, number) gives 1.
     */
    private int indexOfDefinition(final FormulaValueTypeReference[] array) {
        for (int i = 0; i < this.size(); ++i) {
            if (sameTypes(array, FormulaFunctionDefinitionBase.getArgumentTypes(this.getDefinition(i)))) {
                return i;
            }
        }
        return -1;
    }
    
    int size() {
        return this.definitions.size();
    }
}
