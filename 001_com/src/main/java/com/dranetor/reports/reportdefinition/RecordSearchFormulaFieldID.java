package com.dranetor.reports.reportdefinition;

/**
 * Used to locate a field referenced by a ReportObject or a ConditionFormula.
 * This class, in particular, locates the report's record search formula.
 */
public class RecordSearchFormulaFieldID extends FormulaFieldID
{
    /**
     * A single shared instance; the private constructor keeps it the only one, so identity
     * comparison works.
     */
    private static final RecordSearchFormulaFieldID INSTANCE =
        new RecordSearchFormulaFieldID();

    private RecordSearchFormulaFieldID()
    {
        // prevent outside instantiation
    }

    @Override
    public String toString()
    {
        return "RecordSearchFormulaFieldID";
    }

    public static RecordSearchFormulaFieldID getInstance()
    {
        return INSTANCE;
    }


    /**
     * Locate the field definition (formula) for the field.
     *
     * @param fm  the field manager to use when retrieving the
     *            field definition.
     * @return the record search formula.
     */
    @Override
    public FieldDefinition resolve(IFieldManager fm)
    {
        // Reads the formula from the field manager's owner on each call instead of caching it, so
        // it follows any replacement of the formula.
        return fm.getReportDefinition().getRecordSearchFormula();
    }
}
