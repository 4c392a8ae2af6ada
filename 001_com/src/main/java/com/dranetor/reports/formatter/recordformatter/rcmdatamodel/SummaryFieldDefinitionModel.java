/*
 * Summary field definition model that extends the shared summary behaviour of its base class with
 * the area pair and the summary kind, both read from the wrapped definition.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMSummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

class SummaryFieldDefinitionModel extends AbstractSummaryFieldDefinitionModel implements IRCMSummaryFieldDefinition
{
    SummaryFieldDefinitionModel( SummaryFieldDefinition definition ) {
        super( definition );
    }
    
    @Override
    public AreaPair getAreaPair() {
        // The cast holds because the constructor accepts only a SummaryFieldDefinition.
        return ( ( SummaryFieldDefinition )this.getDefinition() ).getAreaPair();
    }
    
    @Override
    public SummaryFieldDefinition.SummaryKind getSummaryKind() {
        return ( ( SummaryFieldDefinition )this.getDefinition() ).getSummaryKind();
    }
}
