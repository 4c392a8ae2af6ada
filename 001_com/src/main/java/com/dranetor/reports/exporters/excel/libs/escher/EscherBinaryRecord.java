package com.dranetor.reports.exporters.excel.libs.escher;

/**
Record whose body bytes are supplied by the concrete subclass.
*/
abstract class EscherBinaryRecord extends EscherRecord {

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public EscherBinaryRecord() {
        // Every subclass shares record type 0xF011 and supplies its body only through
        // getBinaryData.
        super((short)0xF011);
    }

    public abstract byte[] getBinaryData();
}
