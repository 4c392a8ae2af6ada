/*
 * Serves formula evaluation for one ReportDocument by passing each FormulaClient lookup to the
 * document or to its report definition, fetched again on every call. The document reference is the
 * only state held. The create methods pick the area pairs that the definition's field manager
 * receives when it builds summary and group-name fields.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.formulas.CustomFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaClient;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.formulas.FormulaVariableManager;
import com.jalrolor.reports.formulas.OperandField;

import java.util.Locale;

public class ReportFormulaClient implements FormulaClient {
    private ReportDocument reportDocument;

    /**
     * A null document is accepted here but fails at the first lookup.
     */
    public ReportFormulaClient(ReportDocument reportDocument) {
        this.reportDocument = reportDocument;
    }

    public ReportDocument getReportDocument() {
        return this.reportDocument;
    }

    public ReportDefinition getReportDefinition() {
        return this.reportDocument.getReportDefinition();
    }

    @Override
    public FormulaService getFormulaService() {
        return this.reportDocument.getFormulaService();
    }

    @Override
    public FormulaVariableManager getGlobalVariableManager() {
        return this.reportDocument.getVariableManager();
    }

    @Override
    public StringComparisonMethod getStringComparisonMethod() {
        return this.getReportDefinition().getStringComparisonMethod();
    }

    @Override
    public Locale getLocale() {
        return this.getReportDefinition().getLocale();
    }

    @Override
    public OperandField getFieldByFormulaForm(String formulaForm) {
        return this.getReportDefinition().getFieldManager().getFieldByFormulaForm(formulaForm);
    }

    @Override
    public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) {
        return this.getReportDefinition().getFieldManager().findCustomFunctionField(name);
    }

    /**
     * A plain summary: not a grand total, bound to the report area pair, with no second pair.
     */
    public SummaryFieldDefinition createSummaryField(SummaryOperation operation, int parameter, FieldDefinition summarizedField, FieldDefinition secondField) {
        ReportDefinition definition = this.getReportDefinition();
        return definition.getFieldManager().createSummaryField(operation, false, parameter, summarizedField, secondField, definition.getReportAreaPair(), null);
    }

    /**
     * Bound to the group's area pair, with the report area pair as second pair only for a grand
     * total; a group lookup failure propagates as the declared NotFoundException.
     */
    public SummaryFieldDefinition createConditionalSummaryField(SummaryOperation operation, boolean grandTotal, int parameter, FieldDefinition summarizedField, FieldDefinition secondField, FieldDefinition groupField, int groupCondition) throws AreaPair.GroupAreaPair.NotFoundException {
        ReportDefinition definition = this.getReportDefinition();
        return definition.getFieldManager().createSummaryField(operation, grandTotal, parameter, summarizedField, secondField, definition.getGroupAreaPair(groupField, groupCondition), grandTotal ? definition.getReportAreaPair() : null);
    }

    /**
     * A running summary passes true, a parameter of 0 and no second field, with the inner group's
     * pair first and the outer group's pair second.
     */
    public SummaryFieldDefinition createRunningSummaryField(SummaryOperation operation, FieldDefinition summarizedField, FieldDefinition groupField, int groupCondition, FieldDefinition outerGroupField, int outerGroupCondition) throws AreaPair.GroupAreaPair.NotFoundException {
        ReportDefinition definition = this.getReportDefinition();
        return definition.getFieldManager().createSummaryField(operation, true, 0, summarizedField, null, definition.getGroupAreaPair(groupField, groupCondition), definition.getGroupAreaPair(outerGroupField, outerGroupCondition));
    }

    /**
     * Resolves the group's area pair first, so an unknown group raises NotFoundException before
     * the field manager is asked.
     */
    public GroupNameFieldDefinition createGroupNameField(FieldDefinition groupField, int groupCondition) throws AreaPair.GroupAreaPair.NotFoundException {
        ReportDefinition definition = this.getReportDefinition();
        return definition.getFieldManager().getGroupNameField(definition.getGroupAreaPair(groupField, groupCondition));
    }
}
