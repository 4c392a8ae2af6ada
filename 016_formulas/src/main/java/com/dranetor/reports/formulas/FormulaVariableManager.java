package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of the formula variables in use and recycles released ones.
 */
public class FormulaVariableManager {

    /**
     * variables holds those in use, in order of addition; unusedVariables holds released ones kept
     * for reuse.
     */
    private List variables;
    
    private Set unusedVariables;

    /**
     * Constructs a manager without variables.
     */
    public FormulaVariableManager() {
        variables = new ArrayList();
        unusedVariables = new HashSet();
    }

    /**
     * Gets the variable in use for a given name and scope.
     * 
     * @param name the case-insensitive name being queried. 
     * @param scope the scope of the variable being queried.
     * @return the associated variable, or null if the variable is not defined.
     */
    public FormulaVariable getVariable(String name, FormulaVariable.VariableScope scope) {
        // Names are matched case-insensitively under the US locale, scopes by identity. The first
        // match wins.
        for(int i=0; i<variables.size(); i++) {
            final FormulaVariable v = (FormulaVariable)variables.get(i);
            if (StringUtil.equalsIgnoreCase(v.getName(), name, FormulaParserBase.US_LOCALE) && v.getScope()==scope) {
                return v;
            }
        }
        return null;
    }
    
    

    /**
     * Takes an unused variable having the given signature out of the unused set.
     * 
     * @param name the case-insensitive name being queried. 
     * @param scope the scope of the variable being queried.
     * @param type the type of the variable being queried.
     * @return the associated variable, or null if no such variable was found.
     */
    private FormulaVariable takeUnusedVariable(String name, FormulaVariable.VariableScope scope, FormulaValueType type) {
        for(Iterator i = unusedVariables.iterator(); i.hasNext(); ) {
            final FormulaVariable v = (FormulaVariable)i.next();
            // Unlike getVariable, the value type must also match, by identity.
            if (StringUtil.equalsIgnoreCase(v.getName(), name, FormulaParserBase.US_LOCALE) && v.getScope()==scope
                && v.getFormulaValueType()==type)
            {
                // Removing during iteration is harmless here because the method returns at once.
                unusedVariables.remove(v);
                return v;
            }
        }
        return null;
    }


    /**
     * Reuses or creates a variable having the given name, scope and value type and
     * adds it to the variables in use.
     * 
     * @param name the case-insensitive name being queried. 
     * @param scope the scope of the variable being queried.
     * @param type the value type of the variable.
     * @return the corresponding variable object
     */
    protected FormulaVariable getOrCreateVariable(String name, FormulaVariable.VariableScope scope, FormulaValueType type) {
        FormulaVariable var = takeUnusedVariable(name, scope, type);
        if (var == null) {
            // A new non-local variable starts with no uses. A reused one keeps the count it was
            // released with.
            var = new FormulaVariable(name, scope, type, this);
        }
        // The variable is appended even if one with the same name and scope is already in use;
        // getVariable then returns the earlier one.
        variables.add(var);
        return var;
    }
        
    
    /**
     * Moves a variable that is no longer used to the unused variables.
     * 
     * @param variable the variable.
     */
    protected void releaseVariable(FormulaVariable variable) {
        Assertions.check(!variable.isUsed());
        // List.remove drops only the first occurrence, matched by identity.
        variables.remove(variable);
        unusedVariables.add(variable);
    }


    
    /* -----------------------------------------
     * Methods helpful in traversing the variables
     * ----------------------------------------- */
    
    public int getNVariables() {
        return variables.size();
    }

    public FormulaVariable getNthVariable(int n) {
        // n is zero-based and must be below getNVariables; releases shift later indices down.
        return (FormulaVariable)variables.get(n);
    }
    
    


}
