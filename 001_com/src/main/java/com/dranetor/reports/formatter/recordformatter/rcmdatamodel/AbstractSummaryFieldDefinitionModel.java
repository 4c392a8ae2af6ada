/*
 * Adapts a summary field definition from the report definition to the record-content-model summary
 * interface by forwarding the operation, type, parameter and formula queries to the wrapped
 * definition. The summarized field and the second summarized field are wrapped into model objects
 * only when first requested, then cached in fields, so repeated calls return the same model
 * instance.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;

abstract class AbstractSummaryFieldDefinitionModel extends RCMFieldDefinition<SummaryFieldDefinitionBase> implements IRCMSummaryFieldDefinitionBase
{
    /**
     * Cached model of the summarized field; it stays null until getSummarizedField first runs.
     */
    private RCMFieldDefinition summarizedField;
    private RCMFieldDefinition secondSummarizedField;
    
    AbstractSummaryFieldDefinitionModel( SummaryFieldDefinitionBase definition ) {
        super( definition );
        this.summarizedField = null;
        this.secondSummarizedField = null;
    }
    
    @Override
    public SummaryOperation getSummaryOperation() {
        return this.getDefinition().getOperation();
    }
    
    @Override
    public SummaryFieldDefinitionBase.SummaryType getSummaryType() {
        return this.getDefinition().getSummaryType();
    }
    
    public IRCMFieldDefinition getSummarizedField() {
        if ( null == this.summarizedField ) {
            this.summarizedField = RCMFormattedBase.createFieldDefinition( this.getDefinition().getSummarizedField() );
        }
        return this.summarizedField;
    }
    
    @Override
    public IRCMFieldDefinition getSecondSummarizedField() {
        // The second field is optional: when the definition has none, nothing is created and null
        // is returned, and this check runs again on each call.
        if ( null == this.secondSummarizedField && null != this.getDefinition().getSecondField() ) {
            this.secondSummarizedField = RCMFormattedBase.createFieldDefinition( this.getDefinition().getSecondField() );
        }
        return this.secondSummarizedField;
    }
    
    @Override
    public int getSummaryOperationParameter() {
        return this.getDefinition().getOperationParameter();
    }
    
    @Override
    public String getFormulaForm() {
        return this.getDefinition().getFormulaForm();
    }
}
