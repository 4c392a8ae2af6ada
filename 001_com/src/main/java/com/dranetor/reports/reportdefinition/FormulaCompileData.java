/*
 * Holds twenty boolean flags describing a compiled formula, on top of what FormulaInfo already
 * carries. Each flag is a private field reached through one getter and one setter, and no method
 * reads or changes more than one flag, so the object is a plain record filled in while compiling
 * and queried afterwards.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;

/**
 * The flags FormulaCompiler finds while compiling a formula, on top of FormulaInfo. The compiler
 * clears them all before each compile and sets the ones that apply.
 */
public class FormulaCompileData extends FormulaInfo {

  /**
   * Only forwards the service and definition to FormulaInfo; no flag is set here, so a new
   * instance answers false to every query until its setters are called.
   */
  public FormulaCompileData(FormulaService formulaService,
                            FormulaDefinitionBase formulaDefinition)
  {
    super(formulaService, formulaDefinition);
  }

  public boolean referencesRecords()
  {
    return referencesRecords;
  }

  /**
   * Like every setter in this class, this stores the argument unchecked and notifies no one; a
   * later call overwrites an earlier one, so true followed by false leaves false.
   */
  public void setReferencesRecords(boolean referencesRecords)
  {
    this.referencesRecords = referencesRecords;
  }

  public boolean dependsOnGroupValues()
  {
    return dependsOnGroupValues;
  }

  public void setDependsOnGroupValues(boolean dependsOnGroupValues)
  {
    this.dependsOnGroupValues = dependsOnGroupValues;
  }

  public boolean dependsOnSummaryFields()
  {
    return dependsOnSummaryFields;
  }

  public void setDependsOnSummaryFields(boolean dependsOnSummaryFields)
  {
    this.dependsOnSummaryFields = dependsOnSummaryFields;
  }

  public boolean dependsOnParameterFields()
  {
    return dependsOnParameterFields;
  }

  public void setDependsOnParameterFields(boolean dependsOnParameterFields)
  {
    this.dependsOnParameterFields = dependsOnParameterFields;
  }

  public boolean dependsOnRunningTotals()
  {
    return dependsOnRunningTotals;
  }

  public void setDependsOnRunningTotals(boolean dependsOnRunningTotals)
  {
    this.dependsOnRunningTotals = dependsOnRunningTotals;
  }

  /**
   * Print-time, constant and selection special fields each have their own flag, with
   * dependsOnOtherSpecialField as a fourth; there is no combined query, so a caller needing any
   * special-field dependency must test all four.
   */
  public boolean dependsOnPrintTimeSpecialFields()
  {
    return dependsOnPrintTimeSpecialFields;
  }

  public void setDependsOnPrintTimeSpecialFields(boolean dependsOnPrintTimeSpecialFields)
  {
    this.dependsOnPrintTimeSpecialFields = dependsOnPrintTimeSpecialFields;
  }

  public boolean dependsOnConstantSpecialFields()
  {
    return dependsOnConstantSpecialFields;
  }

  public void setDependsOnConstantSpecialFields(boolean dependsOnConstantSpecialFields)
  {
    this.dependsOnConstantSpecialFields = dependsOnConstantSpecialFields;
  }

  public boolean dependsOnSelectionSpecialFields()
  {
    return dependsOnSelectionSpecialFields;
  }

  public void setDependsOnSelectionSpecialFields(boolean dependsOnSelectionSpecialFields)
  {
    this.dependsOnSelectionSpecialFields = dependsOnSelectionSpecialFields;
  }

  /**
   * Page number and total page count are independent flags; setting one leaves the other
   * unchanged.
   */
  public boolean dependsOnPageNumber()
  {
    return dependsOnPageNumber;
  }

  public void setDependsOnPageNumber(boolean dependsOnPageNumber)
  {
    this.dependsOnPageNumber = dependsOnPageNumber;
  }

  public boolean dependsOnTotalPageCount()
  {
    return dependsOnTotalPageCount;
  }

  public void setDependsOnTotalPageCount(boolean dependsOnTotalPageCount)
  {
    this.dependsOnTotalPageCount = dependsOnTotalPageCount;
  }

  public boolean usesAdjacentRecordFunctions()
  {
    return usesAdjacentRecordFunctions;
  }

  public void setUsesAdjacentRecordFunctions(boolean usesAdjacentRecordFunctions)
  {
    this.usesAdjacentRecordFunctions = usesAdjacentRecordFunctions;
  }

  /**
   * External, impure and random function use are three separate flags; nothing here makes
   * usesRandomFunctions or usesExternalFunctions imply usesImpureFunctions, so each must be set on
   * its own.
   */
  public boolean usesExternalFunctions()
  {
    return usesExternalFunctions;
  }

  public void setUsesExternalFunctions(boolean usesExternalFunctions)
  {
    this.usesExternalFunctions = usesExternalFunctions;
  }

  public boolean usesImpureFunctions()
  {
    return usesImpureFunctions;
  }

  public void setUsesImpureFunctions(boolean usesImpureFunctions)
  {
    this.usesImpureFunctions = usesImpureFunctions;
  }

  public boolean usesRandomFunctions()
  {
    return usesRandomFunctions;
  }

  public void setUsesRandomFunctions(boolean usesRandomFunctions)
  {
    this.usesRandomFunctions = usesRandomFunctions;
  }

  /**
   * usesDefaultAttribute, usesCurrentFieldValue and usesGridRowColumnValue are likewise stored
   * exactly as given; this class never derives them from the formula definition passed to the
   * constructor.
   */
  public boolean usesDefaultAttribute()
  {
    return usesDefaultAttribute;
  }

  public void setUsesDefaultAttribute(boolean usesDefaultAttribute)
  {
    this.usesDefaultAttribute = usesDefaultAttribute;
  }

  public boolean usesCurrentFieldValue()
  {
    return usesCurrentFieldValue;
  }

  public void setUsesCurrentFieldValue(boolean usesCurrentFieldValue)
  {
    this.usesCurrentFieldValue = usesCurrentFieldValue;
  }

  public boolean usesGridRowColumnValue()
  {
    return usesGridRowColumnValue;
  }

  public void setUsesGridRowColumnValue(boolean usesGridRowColumnValue)
  {
    this.usesGridRowColumnValue = usesGridRowColumnValue;
  }

  public boolean usesAlertFunctions()
  {
    return usesAlertFunctions;
  }

  public void setUsesAlertFunctions(boolean usesAlertFunctions)
  {
    this.usesAlertFunctions = usesAlertFunctions;
  }

  public boolean dependsOnOtherSpecialField()
  {
    return dependsOnOtherSpecialField;
  }

  public void setDependsOnOtherSpecialField(boolean dependsOnOtherSpecialField)
  {
    this.dependsOnOtherSpecialField = dependsOnOtherSpecialField;
  }

  public boolean usesGroupingLevel()
  {
    return usesGroupingLevel;
  }

  public void setUsesGroupingLevel(boolean usesGroupingLevel)
  {
    this.usesGroupingLevel = usesGroupingLevel;
  }
  
  /**
   * The fields are declared after their accessors and have no initializers, so each starts as
   * Java's default false; adding a flag takes a field plus its own getter and setter, as with the
   * others.
   */
  private boolean referencesRecords;
  private boolean dependsOnGroupValues;
  private boolean dependsOnSummaryFields;
  private boolean dependsOnParameterFields;
  private boolean dependsOnRunningTotals;
  private boolean dependsOnPrintTimeSpecialFields;
  private boolean dependsOnConstantSpecialFields;
  private boolean dependsOnSelectionSpecialFields;
  private boolean dependsOnPageNumber;
  private boolean dependsOnTotalPageCount;
  private boolean usesAdjacentRecordFunctions;
  private boolean usesExternalFunctions;
  private boolean usesImpureFunctions;
  private boolean usesRandomFunctions;
  private boolean usesDefaultAttribute;
  private boolean usesCurrentFieldValue;
  private boolean usesGridRowColumnValue;
  private boolean usesAlertFunctions;
  private boolean dependsOnOtherSpecialField;
  private boolean usesGroupingLevel;

}
