/*
 * Converts a report-definition summary field into an SDK ISummaryField. Placeholder summaries
 * yield null; otherwise it copies the shared field properties, operation, summarized fields,
 * groups, percentage settings and hierarchy flag. Referenced fields and groups are looked up
 * through the inherited fetchReportInfoContext, so that context must be set before build runs, as
 * the sort builder's getISortField does right after newBuilder. Only an embedded summary formula
 * is built anew, by a formula field builder on the same report document.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SummaryField;

class EROMSummaryFieldBuilder extends EROMFieldBuilder {


    /**
     * Factory method creates a new <code>EROMSummaryFieldBuilder</code> instance.
     *
     * @param reportDocumentInstance reportDocumentInstance
     * @return a new <code>EROMSummaryFieldBuilder</code> instance.
     */
    static EROMSummaryFieldBuilder newBuilder(ReportDocument reportDocumentInstance)
    {
        return new EROMSummaryFieldBuilder(reportDocumentInstance);
    }

    private EROMSummaryFieldBuilder(ReportDocument reportDocumentInstance)
    {
        super(reportDocumentInstance);
    }

    ISummaryField build(SummaryFieldDefinition jrcSummaryFieldDefinition)
    {
        // skip placeholder summaries
        if (jrcSummaryFieldDefinition.getSummaryOperation() == SummaryOperation.placeHolderOperation)
        {
            // Callers get null here, so a group sort built from a placeholder summary ends up with
            // a null sort field.
            return null;
        }

        ISummaryField eroSummaryField = new SummaryField();
        // The parent builder copies the base field properties first; the summary-specific ones
        // follow.
        super.buildField(eroSummaryField, jrcSummaryFieldDefinition);

        eroSummaryField.setOperation(JRCToEROMTypeUtility.convertToSummaryOperation(jrcSummaryFieldDefinition.getSummaryOperation()));

        // SummarizedField
        FieldDefinition jrcSummarizedField = jrcSummaryFieldDefinition.getSummarizedField();
        IField eroSummarizedField;

        // An embedded summary formula is built as a new formula field, while any other summarized
        // field, including an ordinary formula, is fetched from the context.
        if((jrcSummarizedField instanceof FormulaFieldDefinition) &&
           ((FormulaFieldDefinition) jrcSummarizedField).isEmbeddedSummaryFormula())
        {
            EROMFormulaFieldBuilder formulaFieldBuilder = EROMFormulaFieldBuilder.newBuilder(jrcReportDocument);
            eroSummarizedField = formulaFieldBuilder.buildFormulaField(jrcSummarizedField);
        }
        else
        {
            // Set SummarizedField of JRC to SummarizedField of ERO
            eroSummarizedField = fetchReportInfoContext.fetchField(jrcSummarizedField);
        }

        eroSummaryField.setSummarizedField(eroSummarizedField);

        // SecondarySummarizedField
        FieldDefinition jrcSecondSummarizedField = jrcSummaryFieldDefinition.getSecondSummarizedField();
        // The secondary field is optional and is left unset when the definition has none.
        if (jrcSecondSummarizedField != null)
        {
            eroSummaryField.setSecondarySummarizedField(fetchReportInfoContext.fetchField(jrcSecondSummarizedField));
        }

        // Group
        int jrcGroupLevel = jrcSummaryFieldDefinition.getGroupLevel();
        // A group is set only for a level of zero or more, and only when the summary belongs to
        // neither a cross-tab nor a detail value grid; a negative level leaves the group unset.
        if (jrcGroupLevel >= 0 &&
            jrcSummaryFieldDefinition.getCrossTabObject() == null &&
            jrcSummaryFieldDefinition.getDetailValueGrid() == null)
        {
            eroSummaryField.setGroup(fetchReportInfoContext.fetchGroup(jrcGroupLevel));
        }

        eroSummaryField.setOperationParameter(jrcSummaryFieldDefinition.getSummaryOperationParameter());
        eroSummaryField.setPercentageSummary(jrcSummaryFieldDefinition.isPercentageSummary());

        int secondGroupLevelForPercentage = jrcSummaryFieldDefinition.getSecondGroupLevelForPercentage();
        // The second percentage group follows the same rule as the group above.
        if (secondGroupLevelForPercentage >= 0 &&
            jrcSummaryFieldDefinition.getCrossTabObject() == null &&
            jrcSummaryFieldDefinition.getDetailValueGrid() == null)
        {
            eroSummaryField.setSecondGroupForPercentage(fetchReportInfoContext.fetchGroup(secondGroupLevelForPercentage));
        }

        // Without a hierarchical summary type, the across-hierarchy flag is left at the field's
        // default.
        if(jrcSummaryFieldDefinition.getHierarchicalSummaryType() != null)
        {
          eroSummaryField.setSummarizedAcrossHierarchy(jrcSummaryFieldDefinition.getHierarchicalSummaryType().isHierarchicalSummary());
        }

        return eroSummaryField;
    }
}
