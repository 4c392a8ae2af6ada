/*
 * Passes all six arguments straight to NameBuilder and adds no behaviour of its own, so every name
 * is built exactly as the base class builds it.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class DB2NameBuilder extends NameBuilder
{

    public DB2NameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType tableQualifierSeparatorCharType, QualifierSeparatorCharType procedureQualifierSeparatorCharType, FullyQualifiedNameOptionType options, QualifierLocation qualifierLocation, ExtendableOptions executionOptions)
    {
        super(quoteCharType, tableQualifierSeparatorCharType, procedureQualifierSeparatorCharType, options, qualifierLocation, executionOptions);
    }

}
