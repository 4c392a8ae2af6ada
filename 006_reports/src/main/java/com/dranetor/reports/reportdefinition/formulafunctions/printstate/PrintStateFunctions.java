/*
 * Publishes fourteen print-state formula functions, each a SpecialVarFunction that links a name
 * and a lower-case identifier to a SpecialVarType such as pageNumber, recordNumber or
 * groupSelection. The provider is a singleton with a private constructor. Clients enumerate it by
 * calling getFunctionCount and then fetching each index in turn. The array order decides which
 * index maps to which function, so reordering or inserting entries changes those indexes.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.reportdefinition.formulafunctions.SpecialVarFunction;
import com.dranetor.reports.reportdefinition.SpecialVarType;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Provides access to the print state formula functions.
 */
public class PrintStateFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static FormulaFunctionProvider m_instance = new PrintStateFunctions();

    /** The definitions of the print state functions. */
    private static FormulaFunctionDefinition[] m_functions =
        {
            new SpecialVarFunction("PrintDate", "printdate",
                SpecialVarType.printDate),
            new SpecialVarFunction("PrintTime", "printtime",
                SpecialVarType.printTime),
            new SpecialVarFunction("PageNumber", "pagenumber",
                SpecialVarType.pageNumber),
            new SpecialVarFunction("TotalPageCount",
                "totalpagecount", SpecialVarType.totalPageCount),
            new SpecialVarFunction("PageNofM", "pagenofm",
                SpecialVarType.pageNofM),
            new SpecialVarFunction("RecordNumber", "recordnumber",
                SpecialVarType.recordNumber),
            new SpecialVarFunction("GroupNumber", "groupnumber",
                SpecialVarType.groupNumber),
            new SpecialVarFunction("RecordSelection",
                "recordselection", SpecialVarType.recordSelection),
            new SpecialVarFunction("GroupSelection",
                "groupselection", SpecialVarType.groupSelection),
            new SpecialVarFunction("InRepeatedGroupHeader",
                "inrepeatedgroupheader", SpecialVarType.inRepeatedGroupHeader),
            new SpecialVarFunction("OnFirstRecord", "onfirstrecord",
                SpecialVarType.onFirstRecord),
            new SpecialVarFunction("OnLastRecord", "onlastrecord",
                SpecialVarType.onLastRecord),
            new SpecialVarFunction("DrillDownGroupLevel",
                "drilldowngrouplevel", SpecialVarType.drillDownGroupLevel),
            new SpecialVarFunction("HierarchicalIndent",
                "hierarchicalindent", SpecialVarType.hierarchicalIndent) };

    /** Not publicly instantiable. */
    private PrintStateFunctions()
    {
    }

    /**
     * Hands back the instance created during class initialisation, the same object on every call.
     */
    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    /**
     * The array has fourteen entries, so valid indexes run from 0 to 13.
     */
    public int getFunctionCount()
    {
        return m_functions.length;
    }

    /**
     * Plain array lookup: index 2 gives PageNumber and index 13 gives HierarchicalIndent. Any
     * index outside 0 to 13 throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return m_functions[i];
    }

}
