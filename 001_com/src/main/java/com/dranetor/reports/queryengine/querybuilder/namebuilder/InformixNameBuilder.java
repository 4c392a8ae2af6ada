package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Informix name builder
 */
public class InformixNameBuilder extends NameBuilder
{

    public InformixNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType tableQualifierSeparatorCharType, QualifierSeparatorCharType procedureQualifierSeparatorCharType, FullyQualifiedNameOptionType options, ExtendableOptions executionOptions)
    {
        super(quoteCharType, tableQualifierSeparatorCharType, procedureQualifierSeparatorCharType, options, executionOptions);
        
        // default qualifier location becomes "at start"
        if (void_.value() == 0)
        {
            // Only when void_.value() is 0 is it replaced with qualifierAtStart; any other value
            // is kept.
            void_ = QualifierLocation.qualifierAtStart;
        }
    }

}
