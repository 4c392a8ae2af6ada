/*
 * Declares a variable-length BIFF record type whose constructor always throws
 * NotImplementedException once the base constructor has run. No instance is ever returned, so the
 * zero length and null bytes below are never reached through one.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

/**
 * OBJ.java
 */
public final class OBJ extends VariableDataLengthBIFFRecord
{
    public OBJ(  ) throws NotImplementedException
    {
        super( BIFFRecordType.OBJ );
        throw new NotImplementedException( "JRC00003680" );
    }

    //////////////////////////////////////////////////////////////////
    // VariableDataLengthBIFFRecord implementation
    //////////////////////////////////////////////////////////////////

    @Override
    public int getDataLength()
    {
        return 0;
    }

    @Override
    public byte[] getBytes()
    {
        return null;
    }
}
