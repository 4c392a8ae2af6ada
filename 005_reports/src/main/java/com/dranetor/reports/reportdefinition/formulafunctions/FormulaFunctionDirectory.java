/*
 * Builds one shared directory of every formula function group that report formulas can call. The
 * directory is reached through getInstance and named by a fixed identifier. The static initializer
 * creates the single instance, then fills the group array by calling getInstance on each group
 * class, which runs that group's own static setup the first time it is touched. Callers take the
 * array from getFunctionGroups and walk each group's functions by count and index. Neither field
 * is assigned anywhere but the static initializer.
 */
package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.formulas.functions.FunctionDirectory;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.reportdefinition.formulafunctions.alert.AlertFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.AlignmentFunctionRegistry;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.AmPmDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.BooleanFormatDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.CalendarFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.ColorFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.CurrencyNegativeFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.CurrencySymbolFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DateFormatDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DateOrderFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DateOrderFunctions2;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DayFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DayOfWeekDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DayOfWeekFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DayOfWeekPositionFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DefaultAttributeFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.EraFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.FontStyleFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.GridFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.HourFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.LineStyleDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.MinuteFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.MonthFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.NegativeSignDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.ReadingOrderFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.SecondFormatFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.TextFormatFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.TimeFormatFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.YearFormatDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.CurrentFieldValueDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.conversion.ToTextFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.conversion.ToWordsFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.documentinfo.DocumentInfoFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluationtime.EvaluateAfterFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluationtime.RecordPhaseFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.groupname.GroupNameDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.IsNullFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextValueFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousValueFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.PrintStateFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions.SummaryFunctionRegistry;

public class FormulaFunctionDirectory extends FunctionDirectory
{
    /**
     * The sole instance, set in the static initializer before the group array is built.
     */
    private static FormulaFunctionDirectory instance;
    /**
     * Group list handed out by getFunctionGroups. It is not final, but it is assigned only once,
     * below.
     */
    private static FunctionGroup[] functionGroups;
    
    /**
     * Private, so the object made by the static initializer stays the only instance.
     */
    private FormulaFunctionDirectory() {
    }
    
    /**
     * Returns the instance made during class initialization. The first call triggers that
     * initialization, including every group lookup in the static block.
     */
    public static FormulaFunctionDirectory getInstance() {
        return FormulaFunctionDirectory.instance;
    }
    
    /**
     * Same fixed text on every call, so any code that keys on this directory must match it
     * exactly.
     */
    public String getIdentifier() {
        return "ReportFormulaFunctionDirectory";
    }
    
    /**
     * Returns the static array itself, not a copy, so every caller shares one array and a write
     * into an element is seen by all later callers.
     */
    public FunctionGroup[] getFunctionGroups() {
        return FormulaFunctionDirectory.functionGroups;
    }
    
    static {
        // The instance is assigned before the groups are gathered, so getInstance already returns
        // it while the group lookups on the next line are running.
        FormulaFunctionDirectory.instance = new FormulaFunctionDirectory();
        // The groups are listed in this order. Each entry is whatever that class's getInstance
        // returns, including the alignment directories and GroupNameDirectory. A new group is
        // reachable through this directory only once its getInstance call is added to this array,
        // since nothing else here collects groups.
        FormulaFunctionDirectory.functionGroups = new FunctionGroup[] { CurrentFieldValueDirectory.getInstance(), DefaultAttributeFunctions.getInstance(), GridFunctions.getInstance(), ColorFunctions.getInstance(), AlignmentFunctionRegistry.getInstance(), AmPmDirectory.getInstance(), BooleanFormatDirectory.getInstance(), CalendarFunctions.getInstance(), CurrencyNegativeFunctions.getInstance(), CurrencySymbolFunctions.getInstance(), DateOrderFunctions.getInstance(), DateOrderFunctions2.getInstance(), DayOfWeekDirectory.getInstance(), DayOfWeekPositionFunctions.getInstance(), DayOfWeekFunctions.getInstance(), DayFunctions.getInstance(), EraFunctions.getInstance(), FontStyleFunctions.getInstance(), HourFunctions.getInstance(), LineStyleDirectory.getInstance(), MinuteFunctions.getInstance(), MonthFunctions.getInstance(), NegativeSignDirectory.getInstance(), SecondFormatFunctions.getInstance(), TextFormatFunctions.getInstance(), ReadingOrderFunctions.getInstance(), TimeFormatFunctions.getInstance(), DateFormatDirectory.getInstance(), YearFormatDirectory.getInstance(), DocumentInfoFunctions.getInstance(), RecordPhaseFunctions.getInstance(), EvaluateAfterFunctions.getInstance(), NextFunctionFactory.getInstance(), NextValueFunctionFactory.getInstance(), PreviousFunctionFactory.getInstance(), PreviousValueFunctionFactory.getInstance(), IsNullFunctionFactory.getInstance(), PrintStateFunctionFactory.getInstance(), SummaryFunctionRegistry.getInstance(), GroupNameDirectory.getInstance(), ToTextFunctions.getInstance(), ToWordsFunctions.getInstance(), AlertFunctions.getInstance() };
    }
}
