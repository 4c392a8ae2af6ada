package com.jalrolor.reports.reportdefinition;

/**
 * Singleton that resolves to the view-time record selection formula of the field manager's report
 * definition.
 */
public class ViewTimeRecordSelectionFormulaFieldID extends FormulaFieldID
{
    private static final ViewTimeRecordSelectionFormulaFieldID instance = new ViewTimeRecordSelectionFormulaFieldID();

    private ViewTimeRecordSelectionFormulaFieldID()
    {
    }

    public static ViewTimeRecordSelectionFormulaFieldID getInstance()
    {
        return instance;
    }

    @Override
    public String toString()
    {
        return "ViewTimeRecordSelectionFormulaFieldID";
    }

    @Override
    public FieldDefinition resolve(IFieldManager fieldManager)
    {
        return fieldManager.getReportDefinition().getViewTimeRecordSelectionFormula();
    }
}
