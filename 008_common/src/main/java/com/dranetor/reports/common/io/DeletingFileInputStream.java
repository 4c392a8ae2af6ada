package com.dranetor.reports.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An input stream that deletes the input file when the stream is closed.
 */

public class DeletingFileInputStream extends FileInputStream {

    private File file;

    public DeletingFileInputStream(File file) throws FileNotFoundException {
        super(file);
        this.file = file;
    }

    public void close() throws IOException {
        // The stream is closed before the delete so the file is no longer open; a failed delete is
        // ignored.
        super.close();
        file.delete();
    }
}
