package com.dranetor.reports.common.filemanagement;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Behaves exactly the same as its parent except that the close() method does
 * nothing instead of closing down the stream.  This is done by overriding the
 * method in the parent class.
 *
 */
public class NoCloseInputStream extends FilterInputStream {
    /**
     * Allows the shared stream to be handed to code that closes what it receives without ending it
     * for other users.
     */
    public NoCloseInputStream(InputStream originalInputStream) {
       super(originalInputStream);
    }

    /** does nothing */
    public void close() throws IOException {
        //do nothing
    }
}
