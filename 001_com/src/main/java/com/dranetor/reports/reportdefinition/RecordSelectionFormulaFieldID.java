package com.dranetor.reports.reportdefinition;

/**
 * Used to locate a field referenced by a ReportObject or a ConditionFormula.
 * This class, in particular, locates the report's record selection formula.
 */
public class RecordSelectionFormulaFieldID extends FormulaFieldID
{
    /**
     * A single shared instance; the private constructor keeps it the only one, so identity
     * comparison works.
     */
    private static final RecordSelectionFormulaFieldID INSTANCE =
        new RecordSelectionFormulaFieldID();

    private RecordSelectionFormulaFieldID()
    {
        // prevent outside instantiation
    }

    @Override
    public String toString()
    {
        return "RecordSelectionFormulaFieldID";
    }

    public static RecordSelectionFormulaFieldID getInstance()
    {
        return INSTANCE;
    }


    /**
     * Locate the field definition (formula) for the field.
     *
     * @param fm  the field manager to use when retrieving the
     *            field definition.
     * @return the record selection formula.
     */
    @Override
    public FieldDefinition resolve(IFieldManager fm)
    {
        // Reads the formula from the field manager's owner on each call, so the result always
        // reflects the owner's current selection formula.
        return fm.getReportDefinition().getRecordSelectionFormula();
    }
}
