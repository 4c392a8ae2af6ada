/*
 * Session contract giving column metadata, result sets built from options, and a dispose call.
 */
package com.torvevia.reports.reportdatainterface;

public interface IDataAccessSession
{
    IMetaData getMetaData();

    IResultSet getResultSet(ResultSetOptions resultSetOptions) throws ReportDataInterfaceException;

    void dispose();
}
