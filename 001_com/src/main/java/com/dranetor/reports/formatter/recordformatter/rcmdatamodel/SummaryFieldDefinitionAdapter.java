/*
 * Adapts a summary field definition, exposing its operation, type, parameter and formula form
 * straight from the wrapped definition. Each accessor casts getDefinition() to
 * SummaryFieldDefinitionBase. The summarized field and the optional second field are wrapped on
 * first request through ReportObjectAdapter.createFieldDefinition and kept for later calls.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;

abstract class SummaryFieldDefinitionAdapter extends FieldDefinitionAdapter implements IRCMSummaryFieldDefinitionBase
{
    private FieldDefinitionAdapter summarizedField;
    private FieldDefinitionAdapter secondSummarizedField;
    
    SummaryFieldDefinitionAdapter(final SummaryFieldDefinitionBase summaryFieldDefinitionBase) {
        super(summaryFieldDefinitionBase);
        this.summarizedField = null;
        this.secondSummarizedField = null;
    }
    
    public SummaryOperation getSummaryOperation() {
        return ((SummaryFieldDefinitionBase)this.getDefinition()).getOperation();
    }
    
    public SummaryFieldDefinitionBase.SummaryType getSummaryType() {
        return ((SummaryFieldDefinitionBase)this.getDefinition()).getSummaryType();
    }
    
    public IRCMFieldDefinition getSummarizedField() {
        // Cached after the first call; the result is the adapter for the summarized definition's
        // type, or null for an unknown type when assertions are off.
        if (null == this.summarizedField) {
            this.summarizedField = ReportObjectAdapter.createFieldDefinition(((SummaryFieldDefinitionBase)this.getDefinition()).getSummarizedField());
        }
        return this.summarizedField;
    }
    
    public IRCMFieldDefinition getSecondSummarizedField() {
        if (null == this.secondSummarizedField) {
            // Reads the second field, so a summary without one gives null.
            FieldDefinition secondField = ((SummaryFieldDefinitionBase)this.getDefinition()).getSecondField();
            // With no second field the cache stays null, so the definition is read again on every
            // call.
            this.secondSummarizedField = null == secondField ? null : ReportObjectAdapter.createFieldDefinition(secondField);
        }
        return this.secondSummarizedField;
    }
    
    public int getSummaryOperationParameter() {
        return ((SummaryFieldDefinitionBase)this.getDefinition()).getSummaryOperationParameter();
    }
    
    public String getFormulaForm() {
        return ((SummaryFieldDefinitionBase)this.getDefinition()).getFormulaForm();
    }
}
