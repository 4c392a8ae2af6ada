package com.jalrolor.reports.common.filemanagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This stream acts like a normal FileInputStream, except that when it is closed,
 * the file is deleted.
 */
public class DeleteOnCloseFileInputStream extends FileInputStream
{
    private File file;
    public DeleteOnCloseFileInputStream(File file) throws FileNotFoundException
    {
        super(file);
        this.file = file;
    }
    
    
    /**
     * Closes the file input stream and deletes the file
     */
    @Override
    public void close() throws IOException
    {
        // The stream is closed before the delete, because on some platforms a file that is still
        // open cannot be deleted.
        super.close();
        
        // The boolean result of delete is ignored, so a failed delete does not raise an error.
        file.delete();
    }
}
