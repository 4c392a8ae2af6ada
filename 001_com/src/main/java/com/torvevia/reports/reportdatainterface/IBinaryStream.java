/*
 * Exposes a binary value as a length plus copying of byte ranges into a caller's buffer.
 */
package com.torvevia.reports.reportdatainterface;

public interface IBinaryStream
{
    int length();

    void getBytes(byte[] buffer, int offset, int startOffset, int requested);
}
