/*
 * Identifies the report's group search formula through one shared instance. The instance stores no
 * formula; resolve fetches the current one from whatever field manager it is given.
 */
package com.dranetor.reports.reportdefinition;

/**
 * FormulaFieldID for the group search formula
 */
public class GroupSearchFormulaFieldID extends FormulaFieldID
{
    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////
    private static final GroupSearchFormulaFieldID m_instance = new GroupSearchFormulaFieldID();
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////
    private GroupSearchFormulaFieldID()
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Object Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public String toString() 
    {
        // A fixed label, the same on every call, since only the one static instance can be built.
        return "GroupSearchFormulaFieldID";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static Methods
    ///////////////////////////////////////////////////////////////////////////
    public static GroupSearchFormulaFieldID getInstance() 
    {
        // Returns the instance created when the class loads, so every caller gets the same object
        // and two results compare equal with ==.
        return m_instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public FieldDefinition resolve(IFieldManager fieldManager) 
    {
        // Looks the formula up anew on each call through the field manager's report definition, so
        // a different definition yields its own group search formula.
        return fieldManager.getReportDefinition().getGroupSearchFormula();
    }
}
