package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 *ADODOTNET specific where clause builder 
 */
public class ADODOTNETWhereClauseBuilder extends WhereClauseBuilder 
{

    /**
     * Constructor
     * @param nameBuilder name builder
     * @param valueBuilder value builder
     * @param whereClauseOptionNamePrefix where clause option name prefix
     */
    public ADODOTNETWhereClauseBuilder (
    INameBuilder nameBuilder, 
    IValueBuilder valueBuilder, 
    String whereClauseOptionNamePrefix)
    {
        // Call the superclasses constructor.
        super(nameBuilder, valueBuilder, whereClauseOptionNamePrefix);
    }	
}
