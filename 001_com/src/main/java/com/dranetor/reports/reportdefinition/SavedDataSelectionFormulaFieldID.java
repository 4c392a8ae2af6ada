/*
 * A single shared ID for the report's saved-data selection formula; it is looked up through the
 * report definition, not by name.
 */
package com.dranetor.reports.reportdefinition;

public class SavedDataSelectionFormulaFieldID extends FormulaFieldID {

    private static final SavedDataSelectionFormulaFieldID INSTANCE = new SavedDataSelectionFormulaFieldID();

    private SavedDataSelectionFormulaFieldID() {
    }

    @Override
    public String toString() {
        return "SavedDataSelectionFormulaFieldID";
    }

    public static SavedDataSelectionFormulaFieldID getInstance() {
        return INSTANCE;
    }

    @Override
    public FieldDefinition resolve(IFieldManager manager) {
        // Returns whatever formula the manager's report definition holds when called.
        return manager.getReportDefinition().getSavedDataSelectionFormula();
    }
}
