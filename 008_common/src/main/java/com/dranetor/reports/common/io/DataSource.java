/*
 * Declares a source of primitive reads and byte ranges, plus flush and a ReaderState accessor;
 * LittleEndianStream implements it, and its flush closes the underlying file.
 */
package com.dranetor.reports.common.io;

import java.io.IOException;

public interface DataSource
{

    void flush () throws IOException;

    void readBytes (byte b[]) throws IOException;

    void readBytes (byte b[], int off, int len) throws IOException;

    boolean readBoolean () throws IOException;

    byte readByte () throws IOException;

    int readInt () throws IOException;

    short readShort () throws IOException;

    int readUnsignedShort () throws IOException;

    int readIntOfSize (int noOfBytes) throws IOException;

    ReaderState getStringCodec ();
};
