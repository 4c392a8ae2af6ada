package com.dranetor.reports.formulas.builtins;

import com.dranetor.reports.formulas.AbstractFunctionContainer;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * A "directory" that contains multiple FormulaFunction Groups and displays all functions in all groups as one big happy
 * family. See our descendants for more info.
 */
public abstract class FunctionGroupDirectory extends AbstractFunctionContainer {
    /**
     * Provides the directory contents.
     * 
     * @return FormulaFunctionDefinition[]
     */
    public FormulaFunctionDefinition[] getFunctions() {
        ArrayList functions = new ArrayList();

        FormulaFunctionProvider[] groups = getGroups();
        // A null group list gives a null result rather than an empty array.
        if (groups == null) {
            return null;
        }

        // Functions are flattened in group order, then by index within each group, so each group's
        // definitions form one contiguous run.
        for (int a = 0; a < groups.length; a++) {
            FormulaFunctionProvider group = groups[a];
            int numFunctions = group.getFunctionCount();

            for (int i = 0; i < numFunctions; i++) {
                functions.add(group.getFunction(i));
            }
        }

        return (FormulaFunctionDefinition[])functions.toArray(new FormulaFunctionDefinition[0]);
    }

    /**
     * Returns the function groups contained by this directory
     * 
     * @return FormulaFunctionProvider[]
     */
    public abstract FormulaFunctionProvider[] getGroups();
}
