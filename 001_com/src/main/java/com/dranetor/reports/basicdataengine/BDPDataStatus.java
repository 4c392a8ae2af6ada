package com.dranetor.reports.basicdataengine;

/**
 * This class is returned from the IBDPDataSource implementations, giving 
 * information about what the status of the data source is.  
 */
public final class BDPDataStatus {
    
    /** flag, true if the data source has been prepared */
    boolean prepared;

    /** flag, true if the data source has been loaded */
    boolean loaded;

    /** flag, true if the data source has been modified */
    boolean dirty;

    /** flag, true if the data source has been closed */
    boolean closed;
    
    /**
     * A new status starts with all four flags false.
     */
    public BDPDataStatus() {
        reset();
    }  
    
    /**
     * Resets all of the flags to their default values.
     */
    public void reset() {
        // The flags are independent: neither reset nor the setters keep them consistent with each
        // other, so callers must set each one they rely on.
        prepared = false;
        loaded = false;
        dirty = false;
        closed = false;
    }
    
    public boolean isPrepared() {
        return prepared;
    }
    
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
    
    public boolean isLoaded() {
        return loaded;
    }
    
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    
    public boolean isDirty() {
        return dirty;
    }
    
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    public void setClosed(boolean closed) {
        this.closed = closed;
    }
    
}
