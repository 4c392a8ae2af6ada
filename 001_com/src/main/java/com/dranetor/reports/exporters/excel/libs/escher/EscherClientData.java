/*
 * Client data record made of a header only: its body is empty, so write emits the 8-byte header or
 * nothing at all.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Client data record without a body.
 */
final class EscherClientData extends EscherBinaryRecord {
    public EscherClientData() {
    }

    @Override
    public byte[] getBinaryData() {
        // Null because the record carries no body bytes.
        return null;
    }


     
    @Override
    public long getTotalSize() {
        // Always 8, which is the header alone.
        return getBodySize() + 8L;
    }

    @Override
    public long getBodySize() {
        return 0L;
    }

    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException {
        if (writeHeader)
            writeHeader(writer);
    }

}
