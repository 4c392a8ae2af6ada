/*
 * A singleton field ID that resolves to the report definition's record search formula. The
 * constructor is private, so getInstance always returns the one shared instance.
 */
package com.jalrolor.reports.reportdefinition;

public class RecordSearchFormulaFieldID extends FormulaFieldID {
  private static final RecordSearchFormulaFieldID instance = new RecordSearchFormulaFieldID();

  private RecordSearchFormulaFieldID() {
    super();
  }

  @Override
  public String toString() {
    return "RecordSearchFormulaFieldID";
  }
  
  public static RecordSearchFormulaFieldID getInstance() {
    return instance;
  }

  @Override
  public FieldDefinition resolve(IFieldManager fieldManager) {
    return fieldManager.getReportDefinition().getRecordSearchFormula();
  }
}
