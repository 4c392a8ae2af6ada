package com.dranetor.reports.formulas;

import java.util.HashMap;
import java.util.Map;

/**
 * The symbol table keeps track of mappings between names of symbols
 * and their definitions.
 **/
class SymbolTable
{
    /**
     * Names are keys with exact, case-sensitive matching; a second put under the same name
     * replaces the first.
     */
    Map entries = new HashMap();
    
    FormulaSymbol put(String name, FormulaSymbol value)
    {
        // Returns the symbol that was replaced, or null if the name was new.
        return (FormulaSymbol)entries.put(name, value);
    }
    
    FormulaSymbol get(String name)
    {
        return (FormulaSymbol)entries.get(name);
    }
       
    FormulaSymbol remove(String name)
    {
        return (FormulaSymbol)entries.remove(name);
    }

}
