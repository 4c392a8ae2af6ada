/*
 * Registers a fixed set of print-state functions. Each is built by
 * SpecialVariableFieldFunction.createFunction from a display name, a lower-case key, a
 * SpecialVarFieldType and the flag false. Callers reach the one shared factory through
 * getInstance, ask getNFunctionInstances for the count, and then fetch each definition by index
 * with getFunctionInstance. The definitions are created once, when the class is initialized, and
 * every caller shares them.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.SpecialVariableFieldFunction;

/**
 * <p>
 * This factory creates a set of related print-state
 * variable-field patterned functions:
 * <ul>
 * <li>PageNumber
 * <li>TotalPageCount
 * <li>PageNofM
 * <li>DrillDownGroupLevel
 * <li>RecordNumber
 * <li>GroupNumber
 * <li>RecordSelection
 * <li>GroupSelection
 * <li>InRepeatedGroupHeader
 * <li>OnFirstRecord
 * <li>OnLastRecord
 * <li>CurrentPageOrientation
 * </ul>
 */
public class PrintStateFieldFunctionFactory
        implements FormulaFunctionFactory {
    // Prevent outside instantiation.
    private PrintStateFieldFunctionFactory() {
    }

    /**
     * @return the PrintStateFieldFunctionFactory singleton instance
     */
    public static FormulaFunctionFactory getInstance() {
        // Returns the instance created at class initialization; the private constructor prevents
        // any other instance from being made.
        return (instance);
    }

    /**
     * Set when the class loads, in the same static initialization pass as the functions array, so
     * both are ready before getInstance can return.
     */
    private static FormulaFunctionFactory instance = new
      PrintStateFieldFunctionFactory();

    /**
     * The order of this array, not the list in the class comment, decides each function's index:
     * PageNumber is index 0, DrillDownGroupLevel is index 10 and CurrentPageOrientation is index
     * 11.
     */
    private static FormulaFunctionDefinition[] functions =
    {
    SpecialVariableFieldFunction.createFunction("PageNumber", "pagenumber",
                               SpecialVarFieldType.pageNumber, false),
    SpecialVariableFieldFunction.createFunction("TotalPageCount",
                               "totalpagecount",
                               SpecialVarFieldType.totalPageCount, false),
    SpecialVariableFieldFunction.createFunction("PageNofM", "pagenofm",
                               SpecialVarFieldType.pageNofM, false),
    SpecialVariableFieldFunction.createFunction("RecordNumber", "recordnumber",
                               SpecialVarFieldType.recordNumber, false),
    SpecialVariableFieldFunction.createFunction("GroupNumber", "groupnumber",
                               SpecialVarFieldType.groupNumber, false),
    SpecialVariableFieldFunction.createFunction("RecordSelection",
                               "recordselection",
                               SpecialVarFieldType.recordSelection, false),
    SpecialVariableFieldFunction.createFunction("GroupSelection",
                               "groupselection",
                               SpecialVarFieldType.groupSelection, false),
    SpecialVariableFieldFunction.createFunction("InRepeatedGroupHeader",
                               "inrepeatedgroupheader",
                        SpecialVarFieldType.inRepeatedGroupHeader, false),
    SpecialVariableFieldFunction.createFunction("OnFirstRecord",
                               "onfirstrecord",
                               SpecialVarFieldType.onFirstRecord, false),
    SpecialVariableFieldFunction.createFunction("OnLastRecord",
                               "onlastrecord",
                               SpecialVarFieldType.onLastRecord, false),
    SpecialVariableFieldFunction.createFunction("DrillDownGroupLevel",
                               "drilldowngrouplevel",
                        SpecialVarFieldType.drillDownGroupLevel, false),
    SpecialVariableFieldFunction.createFunction("CurrentPageOrientation",
                               "currentpageorientation",
                        SpecialVarFieldType.currentPageOrientation, false)
    };

    /**
     * Method getNFunctionInstances belongs to PrintStateFieldFunctionFactory
     * class
     *
     * @return int
     */
    public int getNFunctionInstances() {
        // Taken from the array itself, so the count is 12 and changes automatically when an entry
        // is added or removed.
        return (functions.length);
    }

    /**
     * Method getFunctionInstance belongs to PrintStateFieldFunctionFactory
     * class
     *
     * @param index index
     * @return FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Valid indices run from 0 to getNFunctionInstances() minus 1; any other index throws
        // ArrayIndexOutOfBoundsException.
        return functions[index];
    }
}
