package com.dranetor.reports.reportdefinition;

/**
 * <p>This class serves as a placeholder ID for the view time record selection
 * formula field.
 * Resolving this ID returns the actual view time record selection formula
 * field obtained through the field manager.
 */
public class ViewTimeRecordSelectionFormulaFieldID extends FormulaFieldID
{
    /**
     * Our singleton instance.
     */
    private final static ViewTimeRecordSelectionFormulaFieldID INSTANCE =
        new ViewTimeRecordSelectionFormulaFieldID();

    /**
     * Private constructor for singleton.
     */
    private ViewTimeRecordSelectionFormulaFieldID()
    {
    }

    /**
     * This returns a debugging string which does not depend on localization.
     * @return A debugging string which does not depend on localization.
     */
    @Override
    public String toString()
    {
        // Fixed string; it doesn't change with locale.
        return "ViewTimeRecordSelectionFormulaFieldID";
    }

    /**
     * This returns THE instance of this ID.
     * @return THE instance of this ID.
     */
    public static ViewTimeRecordSelectionFormulaFieldID getInstance()
    {
        // Only one instance exists, so identity comparison with it is meaningful.
        return INSTANCE;
    }

    /**
     * Dereference this placeholder field ID to the view time record
     * selection formula field held for the supplied field manager.
     * @param in_fieldManager The field manager to use to dereference the ID.
     * @return the ViewTimeRecordSelection FieldDefinition.
     */
    @Override
    public FieldDefinition resolve(IFieldManager in_fieldManager)
    {
        // Goes through the field manager's report definition each time, so it always gets the
        // current formula field.
        return in_fieldManager.getReportDefinition().getViewTimeRecordSelectionFormula();
    }

}
