/*
 * Identifies one of the four margin formulas of a report by its formula type rather than by a
 * particular formula object. There is one shared instance per margin type, handed out by
 * forDefinition. resolve looks up the formula currently stored under that type in the report
 * definition's MarginFormulas.
 */
package com.jalrolor.reports.reportdefinition;

public class MarginFormulaFieldID extends FormulaFieldID
{
    /**
     * Fixed at construction; it decides which margin formula toString names and resolve returns.
     */
    private FormulaFieldDefinitionBase.FormulaType formulaType;
    private static final MarginFormulaFieldID topMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.topMarginFormula);
    private static final MarginFormulaFieldID bottomMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.bottomMarginFormula);
    private static final MarginFormulaFieldID leftMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.leftMarginFormula);
    private static final MarginFormulaFieldID rightMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.rightMarginFormula);
    
    /**
     * Private, so the four static instances are the only ones, and two IDs for the same margin
     * type are the same object.
     */
    private MarginFormulaFieldID(final FormulaFieldDefinitionBase.FormulaType formulaType) {
        this.formulaType = formulaType;
    }
    
    /**
     * Maps the four margin formula types to their instances; any other type gives null.
     */
    public static MarginFormulaFieldID forDefinition(final FormulaFieldDefinition formulaFieldDefinition) {
        switch (formulaFieldDefinition.getFormulaType().getCode()) {
            case FormulaFieldDefinitionBase.FormulaType.topMarginFormulaCode: {
                return MarginFormulaFieldID.topMarginFormula;
            }
            case FormulaFieldDefinitionBase.FormulaType.bottomMarginFormulaCode: {
                return MarginFormulaFieldID.bottomMarginFormula;
            }
            case FormulaFieldDefinitionBase.FormulaType.leftMarginFormulaCode: {
                return MarginFormulaFieldID.leftMarginFormula;
            }
            case FormulaFieldDefinitionBase.FormulaType.rightMarginFormulaCode: {
                return MarginFormulaFieldID.rightMarginFormula;
            }
            default: {
                return null;
            }
        }
    }
    
    @Override
    public String toString() {
        return this.formulaType.toString();
    }
    
    @Override
    public FieldDefinition resolve(final IFieldManager fieldManager) {
        switch (this.formulaType.getCode()) {
            case FormulaFieldDefinitionBase.FormulaType.topMarginFormulaCode: {
                return fieldManager.getReportDefinition().getMarginFormulas().getTopFormula();
            }
            case FormulaFieldDefinitionBase.FormulaType.bottomMarginFormulaCode: {
                return fieldManager.getReportDefinition().getMarginFormulas().getBottomFormula();
            }
            case FormulaFieldDefinitionBase.FormulaType.leftMarginFormulaCode: {
                return fieldManager.getReportDefinition().getMarginFormulas().getLeftFormula();
            }
            case FormulaFieldDefinitionBase.FormulaType.rightMarginFormulaCode: {
                return fieldManager.getReportDefinition().getMarginFormulas().getRightFormula();
            }
            default: {
                return null;
            }
        }
    }
}
