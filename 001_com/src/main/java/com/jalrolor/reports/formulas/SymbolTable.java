/*
 * Case-sensitive HashMap from names to ParserSymbol entries. addEntry and removeEntry return the
 * symbol previously stored under the name, or null. getEntries returns the map's live values view.
 */
package com.jalrolor.reports.formulas;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class SymbolTable
{
    Map entries;

    SymbolTable()
    {
        entries = new HashMap();
    }

    ParserSymbol addEntry(String s, ParserSymbol symbol)
    {
        return (ParserSymbol)entries.put(s, symbol);
    }

    ParserSymbol getEntry(String s)
    {
        return (ParserSymbol)entries.get(s);
    }

    ParserSymbol removeEntry(String s)
    {
        return (ParserSymbol)entries.remove(s);
    }

    Collection getEntries()
    {
        return entries.values();
    }
}
