/*
 * Collects the function definitions of a directory from the groups a subclass returns in
 * getGroups. It flattens them into one array, group by group, and by position within each group.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDirectoryBase;

import java.util.ArrayList;

public abstract class FunctionGroupDirectory extends FormulaFunctionDirectoryBase
{

    public FunctionGroupDirectory()
    {

    }

    public abstract FunctionGroup[] getGroups();

    public FormulaFunctionDefinition[] getFunctions()
    {
        ArrayList functions = new ArrayList();
        FunctionGroup[] groups = getGroups();
        // A null group array gives null, not an empty array. An empty group array gives an empty
        // result.
        if(groups == null)
            return null;
        for(int i = 0; i < groups.length; i++)
        {
            FunctionGroup group = groups[i];
            int count = group.getFunctionCount();
            for(int j = 0; j < count; j++)
                functions.add(group.getFunction(j));

        }

        // The zero-length template fixes the array's element type. For groups holding 2 and 3
        // functions, the result has 5 entries, and the first group's functions come first.
        FormulaFunctionDefinition template[] = new FormulaFunctionDefinition[0];
        return (FormulaFunctionDefinition[])functions.toArray(template);
    }
}
