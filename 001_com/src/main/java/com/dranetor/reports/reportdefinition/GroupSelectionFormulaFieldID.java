/*
 * Identifies the report's group selection formula through one shared instance. It holds no formula
 * of its own; resolve reads the current one from the report definition reached through the given
 * field manager.
 */
package com.dranetor.reports.reportdefinition;

/**
 * FormulaFieldID for GroupSelectionFormula
 */
public class GroupSelectionFormulaFieldID extends FormulaFieldID
{
    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////
    private static final GroupSelectionFormulaFieldID m_instance = new GroupSelectionFormulaFieldID();
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////
    private GroupSelectionFormulaFieldID()
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Object Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public String toString() 
    {
        // A constant label, independent of any state, since the private constructor allows only
        // the single static instance.
        return "GroupSelectionFormulaFieldID";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static Methods
    ///////////////////////////////////////////////////////////////////////////
    public static GroupSelectionFormulaFieldID getInstance() 
    {
        // Always hands back the one instance made at class load, so identity comparison between
        // results from this method holds.
        return m_instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public FieldDefinition resolve(IFieldManager fieldManager) 
    {
        // The lookup happens at each call rather than being cached, so the result follows
        // whichever report definition the field manager currently returns.
        return fieldManager.getReportDefinition().getGroupSelectionFormula();
    }
}
