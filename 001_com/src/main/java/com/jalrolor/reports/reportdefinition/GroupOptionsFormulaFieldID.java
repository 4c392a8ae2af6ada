/*
 * Identifies a formula belonging to a group's options by its formula type and the index of its
 * group, so the same formula can be found again from a field manager. The static factory scans the
 * report's groups for the one holding the given formula and stores that index. The resolve method
 * goes the other way and reads the formula of that type back from the group at the stored index.
 */
package com.jalrolor.reports.reportdefinition;

/**
 * <p/> Formula field ID for a formula belonging to the options of a group.
 * 
 */
public class GroupOptionsFormulaFieldID extends FormulaFieldID
{
    private final FormulaFieldDefinitionBase.FormulaType formulaType;
    private final int groupNum;

    /**
     * Private constructor.
     * @param formulaType
     * @param groupNum
     */
    private GroupOptionsFormulaFieldID(FormulaFieldDefinitionBase.FormulaType formulaType, int groupNum)
    {
        this.formulaType = formulaType;
        this.groupNum = groupNum;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder("GroupOptionsFormulaFieldID:");
        stringBuilder.append("<formulaType=" + formulaType + ">");
        stringBuilder.append("<groupNum=" + groupNum + ">");
        return stringBuilder.toString();
    }

    /**
     * Make a new GroupOptionsFieldID for the passed in formula.
     * @param fieldDef formula field
     * @return new GroupOptionsFieldID If not found in the report, return null.
     */
    public static GroupOptionsFormulaFieldID of(FormulaFieldDefinition fieldDef)
    {
        if (fieldDef == null)
        {
            return null;
        }

        FormulaFieldDefinitionBase.FormulaType formulaType = fieldDef.getFormulaType();
        IReportDefinition reportDef = fieldDef.getFieldManager().getReportDefinition();
        // Stays -1 when no group holds the formula, and that makes the method return null. The
        // first matching group wins and ends the scan.
        int toReturn = -1;

        for (int groupIndex = 0; groupIndex < reportDef.getGroupCount(); ++groupIndex)
        {
            AreaPair.GroupAreaPair nextArea = reportDef.getGroupAreaPair(groupIndex);
            // Compares by identity, so only this exact definition object matches, not one that is
            // merely equal to it.
            if (nextArea != null
                && nextArea.getGroupCondition().getFormulaByType(formulaType) == fieldDef)
            {
                toReturn = groupIndex;
                break;
            }
        }

        if (toReturn == -1)
        {
            return null;
        }

        return new GroupOptionsFormulaFieldID(formulaType, toReturn);
    }

    @Override
    public FieldDefinition resolve(IFieldManager records)
    {
        IReportDefinition reportDef = records.getReportDefinition();
        // A stored index at or past the current group count yields null. For example, groupNum 3
        // in a report with 3 groups resolves to null.
        if (this.groupNum >= reportDef.getGroupCount())
        {
            return null;
        }

        AreaPair.GroupAreaPair nextArea = reportDef.getGroupAreaPair(this.groupNum);
        return nextArea == null ? null : nextArea.getGroupCondition().getFormulaByType(this.formulaType);
    }
}
