/*
 * A singleton field ID for the record selection formula. The private constructor allows only one
 * shared instance, and resolve asks the field manager's report definition for the formula on each
 * call.
 */
package com.jalrolor.reports.reportdefinition;

public class RecordSelectionFormulaFieldID extends FormulaFieldID {
  private static final RecordSelectionFormulaFieldID instance = new RecordSelectionFormulaFieldID();

  private RecordSelectionFormulaFieldID() {
    super();
  }

  @Override
  public String toString() {
    return "RecordSelectionFormulaFieldID";
  }
  
  public static RecordSelectionFormulaFieldID getInstance() {
    return instance;
  }

  @Override
  public FieldDefinition resolve(IFieldManager fieldManager) {
    return fieldManager.getReportDefinition().getRecordSelectionFormula();
  }
}
