/*
 * Index-based column access shared by metadata, result sets and records.
 */
package com.torvevia.reports.reportdatainterface;

public interface IDataColumns
{
    int getNDataColumns() throws ReportDataInterfaceException;
    IDataColumn getNthDataColumn(int n) throws ReportDataInterfaceException;
}
