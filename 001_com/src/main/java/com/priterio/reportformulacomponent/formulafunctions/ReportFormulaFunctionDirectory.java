/*
 * Publishes the report formula functions as one process-wide directory: a single instance gives
 * the inherited directory machinery a fixed identifier and a fixed array of function factories.
 * Both the instance and the array are built once, during static initialization of this class, and
 * every caller shares them. Each factory comes from its own class's accessor at that moment, so
 * loading this class also initializes every listed factory class. To make a new function available
 * through this directory, add its factory to the array.
 */
package com.priterio.reportformulacomponent.formulafunctions;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;
import com.priterio.reportformulacomponent.formulafunctions.alerts.AlertsFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.dateandtime.ReportTimerFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.daterange.ReportDateRangeFunctionsFactory;
import com.priterio.reportformulacomponent.formulafunctions.documentproperty.DocumentPropertyFieldFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.documentproperty.GroupingLevelFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.evaluationtime.EvaluateAfterFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.evaluationtime.EvaluationTimeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.AMPMTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.AlignmentTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.BooleanOutputTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.CalendarTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.ColourFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.CurrencyPositionFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.CurrencySymbolFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.CurrentFieldValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DateOrderFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DateTimeOrderFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DayOfWeekEnclosureFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DayOfWeekPositionFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DayOfWeekTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DayTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DefaultAttributeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.EraTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.FontStyleFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.GridRowColumnValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.HourTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.LineStyleFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.MinuteTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.MonthTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.NegativeTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.PageOrientationFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.SecondTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.TextInterpretationTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.TextReadingOrderFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.TimeBaseFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.WindowsDefaultTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.YearTypeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.groupSortOrder.GroupSortOrderFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.groupname.GroupNameFieldFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.CountHierarchicalChildrenFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.GetValueDescriptionsFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.HasValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.HierarchyLevelFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.IsNullFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.NextFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.NextValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.PreviousFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.PreviousValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.PrintStateFieldFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.string.ToTextFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.string.ToWordsFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.summary.SummaryFieldFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.xcelsius.ToXMLFunctionFactory;

/**
 * Supplies only the directory's identifier and its factory array; how they are searched is left to
 * the inherited directory class.
 */
public class ReportFormulaFunctionDirectory extends FunctionDirectoryWithFactories
{
  /**
   * Nothing else in this class creates an object, so this private constructor keeps the static
   * instance below as the only one.
   */
  private ReportFormulaFunctionDirectory() {}
  
  /**
   * Static fields initialize in textual order, so this instance is built before the factory array
   * further down is assigned. While this constructor runs, that array field is still null, so
   * construction must not depend on it unless the declarations are reordered.
   */
  private static ReportFormulaFunctionDirectory instance = new ReportFormulaFunctionDirectory();
  
  /**
   * Returns the same eagerly created object on every call; JVM class initialization makes it
   * visible to all threads without extra locking.
   */
  public static ReportFormulaFunctionDirectory getInstance()
  {
    return instance;
  }
  
  @Override
  public String getIdentifier()
  {
    // This is a fixed literal that happens to match the class name, so renaming the class leaves
    // the identifier unchanged.
    return "ReportFormulaFunctionDirectory";
  }
  
  @Override
  public FormulaFunctionFactory[] getFunctionFactoryList()
  {
    // Hands out the shared static array itself rather than a copy, so a caller that writes into it
    // changes the directory that every other caller sees.
    return functionFactories;
  }
  
  /**
   * Built once at class initialization by calling each factory's accessor in turn; the accessors
   * differ in name (getInstance, instance, or a specific get...Factory method), so each must be
   * called as its class defines it. Entries run roughly from field value and formatting constants,
   * through document property, evaluation-time and print-state factories, to summary, group name,
   * string conversion, alerts, group sort order, date range and timer. If any accessor throws
   * here, this class fails to initialize and every later use of the directory fails as well.
   */
  private static FormulaFunctionFactory[] functionFactories = {CurrentFieldValueFunctionFactory.getInstance(), DefaultAttributeFunctionFactory.getInstance(), ColourFunctionFactory.getInstance(), AlignmentTypeFunctionFactory.getInstance(), AMPMTypeFunctionFactory.getInstance(), BooleanOutputTypeFunctionFactory.getInstance(), CalendarTypeFunctionFactory.getInstance(), CurrencyPositionFunctionFactory.getInstance(), CurrencySymbolFunctionFactory.getInstance(), DateOrderFunctionFactory.getInstance(), DateTimeOrderFunctionFactory.getInstance(), DayOfWeekEnclosureFunctionFactory.getInstance(), DayOfWeekPositionFunctionFactory.getInstance(), DayOfWeekTypeFunctionFactory.getInstance(), DayTypeFunctionFactory.getInstance(), EraTypeFunctionFactory.getInstance(), FontStyleFunctionFactory.getInstance(), HourTypeFunctionFactory.getInstance(), LineStyleFunctionFactory.getInstance(), MinuteTypeFunctionFactory.getInstance(), MonthTypeFunctionFactory.getInstance(), NegativeTypeFunctionFactory.getInstance(), SecondTypeFunctionFactory.getInstance(), TextInterpretationTypeFunctionFactory.getInstance(), TextReadingOrderFunctionFactory.getInstance(), TimeBaseFunctionFactory.instance(), WindowsDefaultTypeFunctionFactory.instance(), YearTypeFunctionFactory.instance(), PageOrientationFunctionFactory.getInstance(), GridRowColumnValueFunctionFactory.getInstance(), DocumentPropertyFieldFunctionFactory.getDocumentPropertyFactory(), GroupingLevelFunctionFactory.getGroupingLevelFactory(), EvaluationTimeFunctionFactory.getEvaluationTimeFactory(), EvaluateAfterFunctionFactory.getEvaluateAfterFactory(), NextFunctionFactory.getInstance(), NextValueFunctionFactory.getInstance(), PreviousFunctionFactory.getInstance(), PreviousValueFunctionFactory.getInstance(), IsNullFunctionFactory.getInstance(), PrintStateFieldFunctionFactory.getInstance(), HierarchyLevelFunctionFactory.getInstance(), CountHierarchicalChildrenFunctionFactory.instance(), HasValueFunctionFactory.getInstance(), GetValueDescriptionsFunctionFactory.instance(), SummaryFieldFunctionFactory.getInstance(), GroupNameFieldFunctionFactory.instance(), ToTextFunctionFactory.getInstance(), ToWordsFunctionFactory.getInstance(), ToXMLFunctionFactory.getInstance(), AlertsFunctionFactory.getInstance(), GroupSortOrderFunctionFactory.instance(), ReportDateRangeFunctionsFactory.getInstance(), ReportTimerFunctionFactory.getInstance() };
}
