/*
 * Keeps the overloads of one function, at most one definition per argument signature. Two
 * signatures match when every argument has the same value type and reference type. addDefinitions
 * is the entry point: FormulaFunctionCousin expands a definition with optional arguments into
 * cousin definitions, and each cousin is registered separately. On a setup failure the replaced
 * definitions are put back and everything derived from the new definition is removed. The
 * allExternal flag lets external functions be added only while no other kind has been registered.
 */
package com.jalrolor.reports.formulas;

import java.util.ArrayList;
import java.util.List;

class FunctionOverloads
{
	private final List overloads;
    // true while only external functions have been registered
    private boolean allExternal;
    
	FunctionOverloads() {
		this.overloads = new ArrayList();
		this.allExternal = true;
	}
    
    /**
     * Returns the definitions this registration displaced. Without optional arguments the result
     * is null unless a same-signature definition was replaced. With optional arguments it is
     * always a list, possibly empty.
     */
    List addDefinitions(final FormulaFunctionDefinition definition) throws FormulaFunctionSetupException {
        List list = null;
        if (FormulaFunctionCousin.countOptionalArguments(definition.getArguments()) > 0) {
            list = new ArrayList();
            final FormulaFunctionDefinition[] cousins = FormulaFunctionCousin.createCousins(definition);
            for (int i = 0; i < cousins.length; ++i) {
                try {
                    final FormulaFunctionDefinition replaced = this.registerDefinition(cousins[i]);
                    if (replaced != null) {
                        list.add(replaced);
                    }
                }
                catch (FormulaFunctionSetupException ex) {
                    // The definitions replaced so far go back in their slots before the cousins are removed.
                    for (int j = list.size() - 1; j >= 0; --j) {
                        final FormulaFunctionDefinition replaced = (FormulaFunctionDefinition) list.get(j);
                        // Each replaced definition had the same signature as the cousin now in its
                        // slot, so looking up its signature finds that slot.
                        this.overloads.set(this.indexOfSignature(FormulaFunctionDefinitionBase.getArgumentTypes(replaced)), replaced);
                    }
                    // This then drops the cousins already added, including ones wrapped in an
                    // ExternalFunction.
                    this.removeDefinition(definition);
                    throw ex;
                }
            }
        }
        else {
            try {
                final FormulaFunctionDefinition replaced = this.registerDefinition(definition);
                if (replaced != null) {
                    list = new ArrayList();
                    list.add(replaced);
                }
            }
            catch (FormulaFunctionSetupException ex) {
                this.removeDefinition(definition);
                throw ex;
            }
        }
        return list;
    }
    
    /**
     * Returns the definition that held the same signature, or null when the signature was new or
     * the same object is registered again. The allExternal flag is cleared before the signature
     * check, so it stays cleared even if this call then throws.
     */
    FormulaFunctionDefinition registerDefinition(final FormulaFunctionDefinition definition) throws FormulaFunctionSetupException {
        if (definition instanceof ExternalFunction) {
            if (!this.allExternal) {
                throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(), "ExternalFunctionsCannotOverload", definition);
            }
        }
        else {
            this.allExternal = false;
        }
        FormulaFunctionDefinition existing = null;
        final int indexOfSignature = this.indexOfSignature(FormulaFunctionDefinitionBase.getArgumentTypes(definition));
        if (indexOfSignature >= 0) {
            existing = (FormulaFunctionDefinition) this.overloads.get(indexOfSignature);
            if (definition == existing) {
                return null;
            }
            if (!FormulaFunctionDefinitionBase.isOverrideAllowed(definition, existing)) {
                throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(), "FunctionCannotBeOverridden", definition);
            }
            this.overloads.set(indexOfSignature, definition);
        }
        else {
            this.overloads.add(definition);
        }
        return existing;
    }
    
    /**
     * Removes the definition itself, its cousins, and cousins wrapped in an ExternalFunction.
     * Walking from the end keeps the indexes of entries not yet visited valid after each removal.
     */
    void removeDefinition(final FormulaFunctionDefinition definition) {
		for (int i = this.size() - 1; i >= 0; --i) {
			final FormulaFunctionDefinition definitionAt = this.definitionAt(i);
			if (definitionAt == definition || (definitionAt instanceof FormulaFunctionCousin && ((FormulaFunctionCousin)definitionAt).function == definition) || (definitionAt instanceof ExternalFunction && ((ExternalFunction)definitionAt).wrappedFunction instanceof FormulaFunctionCousin && ((FormulaFunctionCousin)((ExternalFunction)definitionAt).wrappedFunction).function == definition)) {
				this.overloads.remove(i);
			}
		}
	}
    
    FormulaFunctionDefinition definitionAt(final int index) {
		return (FormulaFunctionDefinition) this.overloads.get(index);
	}
    
    /**
     * Compares with ==, so both parts must be the identical objects.
     */
    private static boolean sameType(final FormulaValueTypeReference type, final FormulaValueTypeReference otherType) {
		return type.getFormulaValueType() == otherType.getFormulaValueType() && type.getReferenceType() == otherType.getReferenceType();
	}
    
    private static boolean sameTypes(final FormulaValueTypeReference[] types, final FormulaValueTypeReference[] otherTypes) {
		if (types.length != otherTypes.length) {
			return false;
		}
		for (int i = 0; i < types.length; ++i) {
			if (!sameType(types[i], otherTypes[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Linear scan returning the first index whose argument types match, or -1.
	 */
	private int indexOfSignature(final FormulaValueTypeReference[] types) {
		for (int i = 0; i < this.size(); ++i) {
			if (sameTypes(types, FormulaFunctionDefinitionBase.getArgumentTypes(this.definitionAt(i)))) {
				return i;
			}
		}
		return -1;
	}
    
	int size() {
		return this.overloads.size();
	}
}
