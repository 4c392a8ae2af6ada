package com.dranetor.reports.common.filemanagement;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Represents a temp file on disk holding one stream.  This file belongs to a single
 * POI directory entry.
 */
public class PmtFileHolder {
    /**
     * The holder owns this temp file and deletes it in close().
     */
    private final File file;
    private final RandomAccessPhysicalFile physicalFile;
    private PmtStreamInfo streamInfo;
    private int streamId;
    /**
     * Starts at 0; releaseRef reports when the count returns to 0, and the manager then closes the
     * holder.
     */
    private int refCount;
    private DirectoryEntry directoryEntry;


    /** Used to log failures when the temporary file is closed */
    private static final Logger logger = LogManager.getLogger(PmtFileHolder.class.getName());

    /**
     * Creates a completely new Holder, using a temp file on disk.
     * @throws IOException
     */
    protected PmtFileHolder(PmtStreamInfo streamInfo) throws IOException {
        this.streamId = 0;
        this.refCount = 0;
        this.directoryEntry = null;
        // A fresh temp file is created for each holder, even when two holders share a type and
        // index.
        this.file = File.createTempFile("JRCPmtFileHolder", ".tmp");
        this.physicalFile = new RandomAccessPhysicalFile(file, "rw");
        this.streamInfo = streamInfo;
    } 
    
    public PmtFileHolder(String type, int infoIndex) throws IOException {
        this.streamId = 0;
        this.refCount = 0;
        this.directoryEntry = null;
        this.file = File.createTempFile("JRCPmtFileHolder", ".tmp");
        this.physicalFile = new RandomAccessPhysicalFile(file, "rw");
        this.streamInfo = new PmtStreamInfo();
        this.streamInfo.setCount(infoIndex);
        this.streamInfo.setPrefix(type);
    } 

    /** 
     * Return the file handle for the underlying physical file
     */
    public RandomAccessPhysicalFile getPhysicalFile() {
        return this.physicalFile;
    }
    
    /** 
     * Return the name of the stream held in this file
     */
    protected String getStreamName() {
        return this.streamInfo.formatWithPrefix();
    }
    
    protected String getStreamType() {
        return this.streamInfo.getPrefix();
    }
    
    protected void setStreamId(int id) {
        this.streamId = id;
    }
    
    public int getStreamId() {
        return this.streamId;
    }
    
    public int getInfoIndex() {
        return this.streamInfo.getCount();
    }
    

    /**
     * Closes this, now obsolete Pmt file, and deletes it
     */
    protected void close() {
        try {
            physicalFile.close();
        } catch (IOException e) {
            logger.error("Pmt file holder could not be closed and may not have been deleted from disk");
        }
        // The file is deleted even when closing failed; the result is checked only when assertions
        // are enabled.
        boolean deleted = file.delete();
        assert deleted;
    }
    
    protected void incrementRef() {
        this.refCount++;
    }
    
    /**
     * Decrements the reference count.  Returns true if the count went to zero.
     */
    protected boolean releaseRef() {
        // Releasing more times than references were added is rejected without changing the count.
        if (this.refCount <= 0) {
            assert false;
            return false;
        }
        --this.refCount;
        if (this.refCount == 0) {
            return true;
        }
        return false;
    }
    
    public DirectoryEntry getDirectoryEntry() {
        return this.directoryEntry;
    }
    
    public void setDirectoryEntry(DirectoryEntry entry) {
        this.directoryEntry = entry;
    }
}
