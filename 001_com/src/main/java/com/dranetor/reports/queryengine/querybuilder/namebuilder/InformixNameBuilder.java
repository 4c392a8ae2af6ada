package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Informix name builder
 */
public class InformixNameBuilder extends NameBuilder
{

    public InformixNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType tableQualifierSeparatorCharType, QualifierSeparatorCharType procedureQualifierSeparatorCharType, FullyQualifiedNameOptionType options, QualifierLocation qualifierLocation, ExtendableOptions executionOptions)
    {
        super(quoteCharType, tableQualifierSeparatorCharType, procedureQualifierSeparatorCharType, options, qualifierLocation, executionOptions);
        
        // default qualifier location becomes "at start"
        if (this.qualifierLocation.value() == 0)
        {
            // Only when the location, after the options were applied, is 0 is it replaced with
            // qualifierAtStart; any other value is kept.
            this.qualifierLocation = QualifierLocation.qualifierAtStart;
        }
    }

}
