package com.dranetor.reports.common.filemanagement;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is similar to FilterOutputStream, with the only difference being
 * that NoCloseOutputStream does not close the original output stream.
 */
public class NoCloseOutputStream extends FilterOutputStream {
    /**
     * FilterOutputStream.close would flush and close the target; here close does neither, so
     * callers must flush themselves.
     */
    public NoCloseOutputStream(OutputStream originalOutputStream) {
       super(originalOutputStream);
    }

    /** does nothing */
    public void close() throws IOException {
        //do nothing
    }
}
