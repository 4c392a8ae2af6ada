package com.torvevia.reports.reportdatainterface;

/**
 * Reader over binary column data returned by IDataRecord.getBinaryStream.
 */
public interface IBinaryStream
{
    int available();

    void read(byte[] dest, int startDestIndex, int off, int length);
}
