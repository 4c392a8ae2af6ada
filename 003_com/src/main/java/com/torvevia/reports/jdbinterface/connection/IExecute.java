/*
 * Exposes the query definition of an executable object through one getter.
 */
package com.torvevia.reports.jdbinterface.connection;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;

public interface IExecute
{
    public  IQueryDefinition GetQueryDefinition();
}
