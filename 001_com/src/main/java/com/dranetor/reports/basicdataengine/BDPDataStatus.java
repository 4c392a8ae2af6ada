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

    /** flag, true if the data source holds summarized data */
    boolean summarized;

    /** flag, true if the data source holds stored (saved) data */
    boolean storedData;

    /** flag, true if the data matched the selection criteria */
    boolean selectionMatched;

    /** flag, true if the data has more than one group */
    boolean multipleGroups;
    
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
        summarized = false;
        storedData = false;
        selectionMatched = false;
        multipleGroups = false;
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
    
    public boolean isSummarized() {
        return summarized;
    }

    public void setSummarized(boolean summarized) {
        this.summarized = summarized;
    }

    public boolean hasStoredData() {
        return storedData;
    }

    public void setStoredData(boolean storedData) {
        this.storedData = storedData;
    }

    public boolean isSelectionMatched() {
        return selectionMatched;
    }

    public void setSelectionMatched(boolean selectionMatched) {
        this.selectionMatched = selectionMatched;
    }

    public boolean hasMultipleGroups() {
        return multipleGroups;
    }

    public void setMultipleGroups(boolean multipleGroups) {
        this.multipleGroups = multipleGroups;
    }
}
