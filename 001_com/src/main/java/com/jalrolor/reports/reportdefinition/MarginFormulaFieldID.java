package com.jalrolor.reports.reportdefinition;

/**
 * Identifies one of the four margin formulas by type; one shared instance exists per margin.
 */
public class MarginFormulaFieldID extends FormulaFieldID
{
    private FormulaFieldDefinitionBase.FormulaType formulaType;
    private static final MarginFormulaFieldID topMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.TOP_MARGIN);
    private static final MarginFormulaFieldID bottomMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.BOTTOM_MARGIN);
    private static final MarginFormulaFieldID leftMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.LEFT_MARGIN);
    private static final MarginFormulaFieldID rightMarginFormula = new MarginFormulaFieldID(FormulaFieldDefinitionBase.FormulaType.RIGHT_MARGIN);
    
    private MarginFormulaFieldID(final FormulaFieldDefinitionBase.FormulaType formulaType) {
        this.formulaType = formulaType;
    }
    
    /**
     * Maps formula type values 19 to 22 to the top, bottom, left and right instances; any other
     * type gives null.
     */
    public static MarginFormulaFieldID forDefinition(final FormulaFieldDefinition formulaFieldDefinition) {
        switch (formulaFieldDefinition.getFormulaType().value()) {
            case 19: {
                return MarginFormulaFieldID.topMarginFormula;
            }
            case 20: {
                return MarginFormulaFieldID.bottomMarginFormula;
            }
            case 21: {
                return MarginFormulaFieldID.leftMarginFormula;
            }
            case 22: {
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
        switch (this.formulaType.value()) {
            case 19: {
                return fieldManager.getReportDefinition().getMarginFormulas().getTopFormula();
            }
            case 20: {
                return fieldManager.getReportDefinition().getMarginFormulas().getBottomFormula();
            }
            case 21: {
                return fieldManager.getReportDefinition().getMarginFormulas().getLeftFormula();
            }
            case 22: {
                return fieldManager.getReportDefinition().getMarginFormulas().getRightFormula();
            }
            default: {
                return null;
            }
        }
    }
}
