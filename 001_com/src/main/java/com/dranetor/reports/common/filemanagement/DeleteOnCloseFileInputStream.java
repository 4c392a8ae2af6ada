package com.dranetor.reports.common.filemanagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Methods of this class are identical to FileInputStream.
 * The only difference is that this class deletes the file when the stream is closed.
 */
public class DeleteOnCloseFileInputStream extends FileInputStream {
    private File file;

    public DeleteOnCloseFileInputStream(File file) throws FileNotFoundException {
        super(file);
        this.file = file;
    }

    public void close() throws IOException {
        super.close();
        // The file is deleted only after the stream is closed, and the boolean result of delete is
        // ignored, so a failed delete goes unnoticed.
        file.delete();
    }
}
