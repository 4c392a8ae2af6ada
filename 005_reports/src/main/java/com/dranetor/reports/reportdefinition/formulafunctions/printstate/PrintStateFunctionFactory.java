package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.reportdefinition.SpecialFieldType;
import com.dranetor.reports.reportdefinition.formulafunctions.DefaultAttributeFunction;

/**
 * This creates the set of functions that ask about
 * the print/report state ... such as .. PrintDate, PageNumber, etc.
 */
public class PrintStateFunctionFactory implements FormulaFunctionFactory {
    /**
     * Created before functions is filled. This is fine because the constructor does not use it.
     */
    private static FormulaFunctionFactory instance = new PrintStateFunctionFactory();
    /**
     * Array position is the factory index, 0 to 12, so reordering or inserting entries changes
     * which function each index returns. Each entry pairs a display name, a lowercase internal
     * name and its SpecialFieldType.
     */
    private static FormulaFunctionDefinition[] functions = {
        new DefaultAttributeFunction("PrintDate", "printdate", SpecialFieldType.PRINT_DATE),
        new DefaultAttributeFunction("PrintTime", "printtime", SpecialFieldType.PRINT_TIME),
        new DefaultAttributeFunction("PageNumber", "pagenumber", SpecialFieldType.PAGE_NUMBER),
        new DefaultAttributeFunction("TotalPageCount", "totalpagecount", SpecialFieldType.TOTAL_PAGE_COUNT),
        new DefaultAttributeFunction("PageNofM", "pagenofm", SpecialFieldType.PAGE_N_OF_M),
        new DefaultAttributeFunction("RecordNumber", "recordnumber", SpecialFieldType.RECORD_NUMBER),
        new DefaultAttributeFunction("GroupNumber", "groupnumber", SpecialFieldType.GROUP_NUMBER),
        new DefaultAttributeFunction("RecordSelection", "recordselection", SpecialFieldType.RECORD_SELECTION),
        new DefaultAttributeFunction("GroupSelection", "groupselection", SpecialFieldType.GROUP_SELECTION),
        new DefaultAttributeFunction("InRepeatedGroupHeader", "inrepeatedgroupheader", SpecialFieldType.IN_REPEATED_GROUP_HEADER),
        new DefaultAttributeFunction("OnFirstRecord", "onfirstrecord", SpecialFieldType.ON_FIRST_RECORD),
        new DefaultAttributeFunction("OnLastRecord", "onlastrecord", SpecialFieldType.ON_LAST_RECORD),
        new DefaultAttributeFunction("DrillDownGroupLevel", "drilldowngrouplevel", SpecialFieldType.DRILL_DOWN_GROUP_LEVEL)
    };

    private PrintStateFunctionFactory() {
    }

    /**
     * Gets the instance of this factory.
     *
     * @return FormulaFunctionFactory
     */
    public static FormulaFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Gets the number of functions in this factory.
     *
     * @return int
     */
    public int getNFunctionInstances() {
        // Follows the array length, currently 13, so adding an entry needs no change here.
        return functions.length;
    }

    /**
     * Gets the function at the specified index.
     *
     * @param index The index of the function to get.
     *
     * @return FormulaFunctionDefinition
     *
     * @exception IndexOutOfBoundsException if index is out of bounds.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // An index outside 0 to 12 throws ArrayIndexOutOfBoundsException, a subclass of the
        // documented IndexOutOfBoundsException.
        return functions[index];
    }
}
