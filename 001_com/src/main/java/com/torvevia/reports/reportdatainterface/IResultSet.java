/*
 * Cursor over report rows: forward stepping, jumping to an absolute row, and the current record.
 */
package com.torvevia.reports.reportdatainterface;

public interface IResultSet extends IDataColumns
{
    boolean next() throws ReportDataInterfaceException;
    int getRecordNumber() throws ReportDataInterfaceException;
    boolean absolute(int rowNumber) throws ReportDataInterfaceException;
    
    IDataRecord getRecord();
}
