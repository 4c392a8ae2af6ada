/*
 * A single shared function directory that offers the report-definition formula functions. It does
 * this by handing a fixed array of function factories to its base class,
 * FunctionDirectoryWithFactories. Both the one instance and the array are created when the class
 * initializes. Each entry is obtained once from that factory's own getInstance(). The factories
 * span formatting constants, document properties, evaluation time, print state and hierarchy,
 * summary and group name fields, text and XML conversion, alerts, and group sort order, as their
 * packages show. Callers reach the directory only through getSharedInstance. The base class gets
 * the factories through getFactories.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;
import com.jalrolor.reports.reportdefinition.formulafunctions.alerts.AlertsFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.documentproperty.DocumentPropertyFieldFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.documentproperty.GroupingLevelFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.evaluationtime.EvaluateAfterFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.evaluationtime.EvaluationTimeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.AMPMTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.AlignmentTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.BooleanOutputTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.CalendarTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.ColourFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.CurrencyPositionFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.CurrencySymbolFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.CurrentFieldValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DateOrderFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DateTimeOrderFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DayOfWeekEnclosureFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DayOfWeekPositionFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DayOfWeekTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DayTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DefaultAttributeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.EraTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.FontStyleFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.GridRowColumnValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.HourTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.LineStyleFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.MinuteTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.MonthTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.NegativeTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.PageOrientationFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.SecondTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.TextInterpretationTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.TextReadingOrderFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.TimeBaseFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.WindowsDefaultTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.YearTypeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.groupSortOrder.GroupSortOrderFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.groupname.GroupNameFieldFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.CountHierarchicalChildrenFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.GetValueDescriptionsFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.HasValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.IsNullFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.NextFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.NextValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.PreviousFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.PreviousValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.PrintStateFieldFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.string.ToTextFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.string.ToWordsFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.summary.SummaryFieldFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.xcelsius.ToXMLFunctionFactory;

/**
 * The subclass adds only an identifier and the factory list. Adding a formula function family
 * therefore means adding its factory to the static array below; nothing else in this class
 * changes. The array's order is the order in which getFactories returns the factories.
 */
public class ReportFormulaFunctionDirectory extends FunctionDirectoryWithFactories {
    //========================================================================
    //== Construction
    //========================================================================
    @Override
    public String getIdentifier() {
        // This is a fixed string, the same for every call and every instance. Since only one
        // instance exists, it names this directory as a whole.
        return "ReportFormulaFunctionDirectory";
    }
    /**
     * The private, empty constructor allows only the instance below. Because it reads no fields,
     * it is fine that the instance is created before the factories array is assigned. A
     * constructor that read factories would see null, since static fields are initialized in their
     * textual order.
     */
    private ReportFormulaFunctionDirectory() { }
    /**
     * This is created eagerly when the class initializes, so getSharedInstance never returns null
     * and needs no locking. Class initialization also runs every factory's getInstance() call for
     * the array below. So the first use of this class is also when all those factories are first
     * obtained.
     */
    private static ReportFormulaFunctionDirectory instance = new ReportFormulaFunctionDirectory();
    /**
     * Always returns the same object, so any state the base class builds from the factories is
     * shared by all callers.
     */
    public static ReportFormulaFunctionDirectory getSharedInstance() {
        return instance;
    }
    
    /** The factories containing all the formula functions. */
    private static FormulaFunctionFactory[] factories = new FormulaFunctionFactory[] {
    	    
        CurrentFieldValueFunctionFactory.getInstance(),
        DefaultAttributeFunctionFactory.getInstance(),
        GridRowColumnValueFunctionFactory.getInstance(),
        ColourFunctionFactory.getInstance(),

	    AlignmentTypeFunctionFactory.getInstance(),
	    AMPMTypeFunctionFactory.getInstance(),
	    BooleanOutputTypeFunctionFactory.getInstance(),
	    CalendarTypeFunctionFactory.getInstance(),
	    CurrencyPositionFunctionFactory.getInstance(),
	    CurrencySymbolFunctionFactory.getInstance(),
	    DateOrderFunctionFactory.getInstance(),
	    DateTimeOrderFunctionFactory.getInstance(),
	    DayOfWeekEnclosureFunctionFactory.getInstance(),
	    DayOfWeekPositionFunctionFactory.getInstance(),
	    DayOfWeekTypeFunctionFactory.getInstance(),
	    DayTypeFunctionFactory.getInstance(),
	    EraTypeFunctionFactory.getInstance(),
	    FontStyleFunctionFactory.getInstance(),
	    HourTypeFunctionFactory.getInstance(),
	    LineStyleFunctionFactory.getInstance(),
	    MinuteTypeFunctionFactory.getInstance(),
	    MonthTypeFunctionFactory.getInstance(),
	    NegativeTypeFunctionFactory.getInstance(),
	    SecondTypeFunctionFactory.getInstance(),
	    TextInterpretationTypeFunctionFactory.getInstance(),
	    TextReadingOrderFunctionFactory.getInstance(),
	    TimeBaseFunctionFactory.getInstance(),
	    WindowsDefaultTypeFunctionFactory.getInstance(),
	    YearTypeFunctionFactory.getInstance(),
	    PageOrientationFunctionFactory.getInstance(),
        
        DocumentPropertyFieldFunctionFactory.getInstance(),
        GroupingLevelFunctionFactory.getInstance(),
        
        EvaluationTimeFunctionFactory.getInstance(),
        EvaluateAfterFunctionFactory.getInstance(),
        
        NextFunctionFactory.getInstance(),
        NextValueFunctionFactory.getInstance(),
        PreviousFunctionFactory.getInstance(),
        PreviousValueFunctionFactory.getInstance(),
        IsNullFunctionFactory.getInstance(),
        PrintStateFieldFunctionFactory.getInstance(),

        HierarchyLevelFunctionFactory.getInstance(),
        CountHierarchicalChildrenFunctionFactory.getInstance(),
        HasValueFunctionFactory.getInstance(),
        GetValueDescriptionsFunctionFactory.getInstance(),

        SummaryFieldFunctionFactory.getInstance(),
        GroupNameFieldFunctionFactory.getInstance(),
        
        ToTextFunctionFactory.getInstance(),
        ToWordsFunctionFactory.getInstance(),
        ToXMLFunctionFactory.getInstance(),
        
        AlertsFunctionFactory.getInstance(),
        GroupSortOrderFunctionFactory.getInstance()
    };

    
    /**
     * Returns the same static array object on every call, with no copy. Whatever an element holds
     * at the time of the call is what the base class sees. The array is filled once at class
     * initialization and is not reassigned in this class.
     */
    @Override
    public FormulaFunctionFactory[] getFactories() {
        return factories;
    }
}
