package com.jalrolor.reports.reportdefinition;

/**
 * <p> Singleton field ID for the group search formula field.
 * 
 */
public class GroupSearchFormulaFieldID extends FormulaFieldID
{
    private static final GroupSearchFormulaFieldID INSTANCE = new GroupSearchFormulaFieldID();

    /**
     * private ctor.
     */
    private GroupSearchFormulaFieldID()
    {
    }

    @Override
    public String toString()
    {
        return "GroupSearchFormulaFieldID";
    }

    /**
     * Get the only instance of GroupSearchFormulaFieldId.
     * @return the only instance of GroupSearchFormulaFieldId
     */
    public static GroupSearchFormulaFieldID getInstance()
    {
        return INSTANCE;
    }

    @Override
    public FieldDefinition resolve(IFieldManager records)
    {
        IReportDefinition reportDef = records.getReportDefinition();
        // Resolved from the report on each call, so a report without this formula yields whatever
        // the report returns.
        return reportDef.getGroupSearchFormula();
    }
}
