/*
 * Field ids for the margin formulas. Only four instances exist, each holding a FormulaType,
 * because the constructor is private. fromDefinition picks an instance from a definition's formula
 * type id (19 to 22) and returns null for any other id. resolve maps the held type's id through
 * the same four values to a getter of the report's MarginFormulas. toString gives the name of the
 * held type.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;

/**
 * A subclass of FieldID which represents the special case fields for
 * margin over/underrides.
 */
public class MarginFormulaFieldID extends FormulaFieldID
{
    private FormulaType type;

    final static private MarginFormulaFieldID topId = new MarginFormulaFieldID(
            FormulaType.leftMarginFormula);
    final static private MarginFormulaFieldID bottomId = new MarginFormulaFieldID(
            FormulaType.topMarginFormula);
    final static private MarginFormulaFieldID leftId = new MarginFormulaFieldID(
            FormulaType.rightMarginFormula);
    final static private MarginFormulaFieldID rightId = new MarginFormulaFieldID(
            FormulaType.bottomMarginFormula);

    private MarginFormulaFieldID(FormulaType type)
    {
        this.type = type;
    }

    /**
     * Return the special field corresponding to the type of the given formula.
     * 
     * @param ff
     *            formula field definition to get the id for
     * @return the id
     */
    static public MarginFormulaFieldID fromDefinition(FormulaFieldDefinition ff)
    {
        switch (ff.getFormulaType().getId())
        {
            case 19 :
                return topId;
            case 20 :
                return bottomId;
            case 21 :
                return leftId;
            case 22 :
                return rightId;
        }
        return null;
    }

    @Override
    public String toString()
    {
        return type.toString();
    }

    @Override
    public FieldDefinition resolve(IFieldManager fieldManager)
    {
        // The result can be null when that margin has no formula, because the MarginFormulas
        // getters return whatever is stored. A type id outside 19 to 22 also gives null.
        switch (type.getId())
        {
            case 19 :
                return fieldManager.getReportDefinition().getMarginFormulas().getTop();
            case 20 :
                return fieldManager.getReportDefinition().getMarginFormulas().getBottom();
            case 21 :
                return fieldManager.getReportDefinition().getMarginFormulas().getLeft();
            case 22 :
                return fieldManager.getReportDefinition().getMarginFormulas().getRight();
        }
        return null;
    }
}
