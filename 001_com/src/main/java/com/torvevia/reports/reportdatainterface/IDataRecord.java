/*
 * Reads column n of a record in typed form: the report's own value object, Java primitives,
 * strings, bytes, and JDBC date and time types. Because it extends IDataColumns, a record also
 * describes its columns through the same indexes.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.value.CrystalValue;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface IDataRecord extends IDataColumns
{
    CrystalValue getCrystalValue(int n) throws ReportDataInterfaceException;
    Object getObj(int n) throws ReportDataInterfaceException;
    boolean getBoolean(int n) throws ReportDataInterfaceException;
    int getInteger(int n) throws ReportDataInterfaceException;
    long getLong(int n) throws ReportDataInterfaceException;
    double getDouble(int n) throws ReportDataInterfaceException;
    String getString(int n) throws ReportDataInterfaceException;
    byte[] getBytes(int n) throws ReportDataInterfaceException;

    /**
     * Binary columns can also be read as a stream that copies byte ranges instead of one whole
     * array.
     */
    IBinaryStream getBinaryStream(int n) throws ReportDataInterfaceException;

    Date getDate(int n) throws ReportDataInterfaceException;
    Time getTime(int n) throws ReportDataInterfaceException;
    Timestamp getTimestamp(int n) throws ReportDataInterfaceException;
}
