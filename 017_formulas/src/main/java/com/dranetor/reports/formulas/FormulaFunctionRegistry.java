/*
 * Keeps function definitions in a list in which each argument-type signature appears at most once.
 * register looks for an entry with the same signature and replaces it only if that entry is
 * overridable, throwing otherwise; when no entry matches it appends. unregister removes a
 * definition together with any cousin that wraps it.
 */
package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.List;

class FormulaFunctionRegistry {
    private final List definitions = new ArrayList();

    /**
     * Matching compares argument types only, and no other property of the definitions, so a new
     * definition with an existing signature takes that entry's place.
     */
    void register(FormulaFunctionDefinition formulaFunctionDefinition) throws FormulaFunctionSetupException {
        int index = this.findIndex(FormulaFunctionDefinitionBase.getArgumentTypes(formulaFunctionDefinition));
        if (index >= 0) {
            FormulaFunctionDefinition formulaFunctionDefinition2 = (FormulaFunctionDefinition)this.definitions.get(index);
            if (!FormulaFunctionDefinitionBase.isOverridable(formulaFunctionDefinition2)) {
                throw new FormulaFunctionSetupException(FormulaResources.get(), "FunctionCannotBeOverridden", formulaFunctionDefinition);
            }
            this.definitions.set(index, formulaFunctionDefinition);
        } else {
            this.definitions.add(formulaFunctionDefinition);
        }
    }

    void unregister(FormulaFunctionDefinition formulaFunctionDefinition) {
        // Walks backward so that removing an entry does not shift entries still to be visited. It
        // removes each direct match and each FormulaFunctionCousin whose wrapped field is the
        // given definition.
        for (int i = this.size() - 1; i >= 0; --i) {
            FormulaFunctionDefinition formulaFunctionDefinition2 = this.get(i);
            if (formulaFunctionDefinition2 != formulaFunctionDefinition && (!(formulaFunctionDefinition2 instanceof FormulaFunctionCousin) || ((FormulaFunctionCousin)formulaFunctionDefinition2).wrapped != formulaFunctionDefinition)) continue;
            this.definitions.remove(i);
        }
    }

    FormulaFunctionDefinition get(int index) {
        return (FormulaFunctionDefinition)this.definitions.get(index);
    }

    private static boolean sameReference(FormulaValueTypeReference formulaValueTypeReference, FormulaValueTypeReference formulaValueTypeReference2) {
        return formulaValueTypeReference.getFormulaValueType() == formulaValueTypeReference2.getFormulaValueType() && formulaValueTypeReference.getReferenceType() == formulaValueTypeReference2.getReferenceType();
    }

    /**
     * Two signatures match when they have equal length and each position has the identical value
     * type and reference type; for example (A, B) matches (A, B) but not (B, A) or (A).
     */
    private static boolean sameReferences(FormulaValueTypeReference[] formulaValueTypeReferenceArray, FormulaValueTypeReference[] formulaValueTypeReferenceArray2) {
        if (formulaValueTypeReferenceArray.length != formulaValueTypeReferenceArray2.length) {
            return false;
        }
        for (int i = 0; i < formulaValueTypeReferenceArray.length; ++i) {
            if (FormulaFunctionRegistry.sameReference(formulaValueTypeReferenceArray[i], formulaValueTypeReferenceArray2[i])) continue;
            return false;
        }
        return true;
    }

    /**
     * Scans linearly and returns the first matching index, or -1 when none matches.
     */
    private int findIndex(FormulaValueTypeReference[] formulaValueTypeReferenceArray) {
        for (int i = 0; i < this.size(); ++i) {
            if (!FormulaFunctionRegistry.sameReferences(formulaValueTypeReferenceArray, FormulaFunctionDefinitionBase.getArgumentTypes(this.get(i)))) continue;
            return i;
        }
        return -1;
    }

    int size() {
        return this.definitions.size();
    }
}
