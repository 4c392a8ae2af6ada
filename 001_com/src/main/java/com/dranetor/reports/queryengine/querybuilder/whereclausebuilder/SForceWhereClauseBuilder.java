package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * <p>Where clause builder for querying the Salesforce.com database</p>
 */
public class SForceWhereClauseBuilder extends WhereClauseBuilder
{

    /**
     * This constructor is invoked to construct a where clause builder.
     * @param nameBuilder the name builder to be used
     * @param valueBuilder the value builder to be used
     * @param whereClauseOptionNamePrefix the where clause option name prefix.
     */
    public SForceWhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, String whereClauseOptionNamePrefix)
    {
        // Call the superclasses constructor.
        super(nameBuilder, valueBuilder, whereClauseOptionNamePrefix);
    }

}
