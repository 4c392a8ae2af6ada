/*
 * Publishes print-state special variables, such as page number, print date and record number, as
 * formula functions through one singleton factory. Each entry in a fixed table wraps a
 * SpecialVarFieldType in a SpecialVariableFieldFunction with a display name and a lower-case
 * command name. The factory's count and index lookup read straight from that table.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;
import com.jalrolor.reports.reportdefinition.formulafunctions.SpecialVariableFieldFunction;

public class PrintStateFieldFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new PrintStateFieldFunctionFactory();
    
    private PrintStateFieldFunctionFactory() {};

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Table order fixes the index each function is found under; adding, removing or reordering
     * entries shifts the indexes and the count together.
     */
    private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
        new SpecialVariableFieldFunction("PrintDate", "printdate", SpecialVarFieldType.PrintDate),
        new SpecialVariableFieldFunction("PrintTime", "printtime", SpecialVarFieldType.PrintTime),
        new SpecialVariableFieldFunction("PageNumber", "pagenumber", SpecialVarFieldType.PageNumber),
        new SpecialVariableFieldFunction("TotalPageCount", "totalpagecount", SpecialVarFieldType.TotalPageCount),
        new SpecialVariableFieldFunction("PageNofM", "pagenofm", SpecialVarFieldType.PageNofM),
        new SpecialVariableFieldFunction("RecordNumber", "recordnumber", SpecialVarFieldType.RecordNumber),
        new SpecialVariableFieldFunction("GroupNumber", "groupnumber", SpecialVarFieldType.GroupNumber),
        new SpecialVariableFieldFunction("RecordSelection", "recordselection", SpecialVarFieldType.RecordSelection),
        new SpecialVariableFieldFunction("GroupSelection", "groupselection", SpecialVarFieldType.GroupSelection),
        new SpecialVariableFieldFunction("InRepeatedGroupHeader", "inrepeatedgroupheader", SpecialVarFieldType.InRepeatedGroupHeader),
        new SpecialVariableFieldFunction("OnFirstRecord", "onfirstrecord", SpecialVarFieldType.OnFirstRecord),
        new SpecialVariableFieldFunction("OnLastRecord", "onlastrecord", SpecialVarFieldType.OnLastRecord),
        new SpecialVariableFieldFunction("DrillDownGroupLevel", "drilldowngrouplevel", SpecialVarFieldType.DrillDownGroupLevel)
    };
    public int getNFunctionInstances()
    {
        return functions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Indexes the table directly with no range check, so valid indexes run from 0 to 12; for
        // example, 2 returns PageNumber and 13 throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
