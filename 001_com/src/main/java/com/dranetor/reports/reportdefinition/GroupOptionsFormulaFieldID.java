/*
 * Identifies a formula field kept in a group's options by its formula type and the group's
 * position, so the field can be found again later. create scans the report's group area pairs for
 * the options that return this very field object for its type, and records that position. resolve
 * goes back to the region at the stored position and asks its options for the formula of the
 * stored type.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;

import java.util.List;

/**
 * 
 * Id for a Formula Field contained in the GroupOption object.
 */

public class GroupOptionsFormulaFieldID extends FormulaFieldID
{
    private final FormulaType formulaType;
    /**
     * The 0-based position in the list from ReportHelper.getGroupAreaPairs. create never builds an
     * ID with the -1 placeholder.
     */
    private final int groupNum;
    
    private GroupOptionsFormulaFieldID(FormulaType formulaType, int groupNum)
    {
        this.formulaType = formulaType;
        this.groupNum = groupNum;
    }

    /**
     * @return the GroupOptionsFormulaFieldID as a String.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder("GroupOptionsFormulaFieldID:");
        buf.append("<formulaType=" + this.formulaType + ">");
        buf.append("<groupNum=" + this.groupNum + ">");
        return buf.toString();
    }
    
    public static GroupOptionsFormulaFieldID create(FormulaFieldDefinition formulaField)
    {
        if (formulaField == null)
        {
            return null;
        }
        FormulaType formulaType = formulaField.getFormulaType();

        IReportDefinition reportDefinition = formulaField.getFieldManager().getReportDefinition();
        
        int groupNum = -1;
        List<?> groupAPs = ReportHelper.getGroupAreaPairs(reportDefinition);
        int groupsLen = groupAPs.size();
        for (int i = 0; i < groupsLen; i++)
        {
            IGroupRegion groupRegion = (IGroupRegion)groupAPs.get(i);
            if (groupRegion != null)
            {
                IGroupOptions groupOptions = groupRegion.getGroupOptions();
                FormulaFieldDefinition ff = groupOptions.getFormulaFieldOfType(formulaType);
                // This compares object identity, not equality, and the first matching group wins.
                if (ff == formulaField)
                {
                    groupNum = i;
                    break;
                }
            }
        }
        // No group's options hold this exact field, so no ID is made and the caller gets null.
        if (groupNum == -1)
        {
            // the formula field does not belong to any group
            return null;
        }
        return new GroupOptionsFormulaFieldID(formulaType, groupNum);
    }
    
    @Override
    public FieldDefinition resolve(IFieldManager owner) 
    {
        IReportDefinition reportDefinition = owner.getReportDefinition();
        // Guards against a group removed since the ID was made. For example, groupNum 3 with three
        // group area pairs returns null rather than indexing past the end.
        if (this.groupNum >= ReportHelper.getGroupAreaPairs(reportDefinition).size())
        {
            return null; 
        }
        IGroupRegion groupRegion = (IGroupRegion) ReportHelper.getGroupAreaPairs(reportDefinition).get(this.groupNum);
        
        IGroupOptions groupOption = groupRegion.getGroupOptions();
        FormulaFieldDefinition formula = groupOption.getFormulaFieldOfType(this.formulaType);
    	return formula;
    }

}
