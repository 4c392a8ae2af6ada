/*
 * Singleton field ID that, when resolved through a field manager, returns the report definition's
 * group selection formula; the private constructor leaves getInstance as the only way to obtain
 * it.
 */
package com.jalrolor.reports.reportdefinition;

public class GroupSelectionFormulaFieldID extends FormulaFieldID {
    private static final GroupSelectionFormulaFieldID INSTANCE = new GroupSelectionFormulaFieldID();

    private GroupSelectionFormulaFieldID() {
    }

    @Override
    public String toString() {
        return "GroupSelectionFormulaFieldID";
    }

    public static GroupSelectionFormulaFieldID getInstance() {
        return INSTANCE;
    }

    @Override
    public FieldDefinition resolve(IFieldManager iFieldManager) {
        return iFieldManager.getReportDefinition().getGroupSelectionFormula();
    }
}
