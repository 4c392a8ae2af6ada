/*
 * Joins DataOutput writing with seeking, position lookup, closing, and reopening the written data
 * as an InputStream.
 */
package com.dranetor.reports.common.io;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;

public interface StreamProvider extends DataOutput
{

    void seek (long absoluteOffset) throws IOException;


    void close () throws IOException;


    long getFilePointer () throws IOException;


    InputStream openInputStream () throws IOException;
}
