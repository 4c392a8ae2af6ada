/*
 * Provides a single shared field ID that resolves, in a given field manager, to the saved-data
 * selection formula of that manager's report definition.
 */
package com.jalrolor.reports.reportdefinition;

public class SavedDataSelectionFormulaFieldID extends FormulaFieldID
{
  private static final SavedDataSelectionFormulaFieldID INSTANCE = new SavedDataSelectionFormulaFieldID();



  private SavedDataSelectionFormulaFieldID() {}



  @Override
  public String toString()
  {
    return "SavedDataSelectionFormulaFieldID";
  }



  public static SavedDataSelectionFormulaFieldID getInstance()
  {
    return INSTANCE;
  }



  @Override
  public FieldDefinition resolve(IFieldManager dataDefinition)
  {
    // The cast needs getReportDefinition to return a ReportDefinition; any other type would throw
    // ClassCastException here.
    return ((ReportDefinition) dataDefinition.getReportDefinition()).getSavedDataSelectionFormula();
  }
}
