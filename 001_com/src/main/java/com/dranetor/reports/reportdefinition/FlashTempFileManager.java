package com.dranetor.reports.reportdefinition;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The flash temp file manager. The duty of this class is to create temp file according to the stream id so
 * as to be used with the FlashPlayer. It performs simple version control to give appropriate actions for the
 * following scenarios:
 * <ol>
 * <li>The temp file does not exist yet</li>
 * <li>The temp file exists but is not up-to-date</li>
 * </ol>
 */
public class FlashTempFileManager
{
    //3. constants

    private static final String TEMP_PREFIX = "~jrc-swf";
    
    //4. member variables
    
    private Map<String, File> files;

    /**
     * The last SWF stream id handed out; ids start at 1.
     */
    private int lastSWFid = 0;

    /**
     * The next SWF stream id: a number this manager counts up, so each flash object of the
     * document gets its own.
     */
    public int getNextSWFid()
    {
        return ++lastSWFid;
    }
    
    //5. constructors
    
    FlashTempFileManager()
    {
        files = new HashMap<String, File>();
    }
    
    /**
     * Returns null when data is null. Otherwise it returns the temp file for streamId, rewriting
     * it when it is missing or its length differs from data.length.
     */
    public File getFile(String streamId, byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        
        File file = files.get(streamId);
        
        if (file == null)
        {
            file = createFile(data);
            files.put(streamId, file);
        }
        else if (!matches(file, data))
        {
            // Doesn't match, delete the old one and recreate the new one.
            file.delete();
            file = createFile(data);
            files.put(streamId, file);
        }
        
        return file;
    }
    
    public void deleteAll()
    {
        Iterator<File> iter = files.values().iterator();
        while(iter.hasNext())
        {
            File file = iter.next();
            file.delete();
        }
        
        // The map is cleared even if some deletes fail.
        files.clear();
    }
    
    public void delete(String streamId)
    {
        File file = files.get(streamId);
        
        if (file == null)
        {
            return;
        }
        
        file.delete();
        files.remove(streamId);
        
        return;
    }
    
    /**
     * Only the file's existence and length are checked, so new data of the same length does not
     * cause a rewrite.
     */
    private boolean matches(File file, byte[] data)
    {
        if (!file.exists())
        {
            return false;
        }
        
        if (file.length() != data.length)
        {
            return false;
        }
        
        return true;
    }
    
    private File createFile(byte[] data)
    {
        if (data == null)
        {
            throw new NullPointerException();
        }
        
        RandomAccessFile raf = null;
        
        try
        {
            // Each call makes a new uniquely named temp file, which is removed only through delete
            // or deleteAll.
            File file = File.createTempFile(TEMP_PREFIX, ".tmp");
            raf = new RandomAccessFile(file, "rw");
            
            try
            {
                raf.write(data);
            }
            finally
            {
                raf.close();
            }
            
            return file;
        }
        catch (IOException e)
        {
            // IO failures are passed on unchecked, so callers of getFile get a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
