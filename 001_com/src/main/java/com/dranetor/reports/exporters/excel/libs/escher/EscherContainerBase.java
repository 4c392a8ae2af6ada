/*
 * Shared base for container records. It fixes the header version at 15, gives each container an
 * initialized flag for open and close to guard, and leaves open, close and prepareWrite to
 * subclasses. getTotalSize adds the 8-byte header only when the body is non-empty, and writeHeader
 * runs prepareWrite before the header bytes go out.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
Base implementation of an Escher container record. Subclasses implement
the open, close and prepare calls.
*/
abstract class EscherContainerBase extends EscherRecord {

    /**
     * Thrown by subclasses whose open is called while already initialized.
     */
    protected static final String ALREADY_INITIALIZED_MESSAGE = "Container already initialized";

    /**
     * Set by subclass open methods; subclass close methods decide whether to clear it.
     */
    protected boolean initialized = false;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    protected EscherContainerBase(short recordType) {
        super(recordType);
        header.version = 15;      // All container records are version 15 (0xF)
    }

    //-------------------------------------------------------------------------
    // Check if initialized
    //-------------------------------------------------------------------------
    public boolean isInitialized() {
        return initialized;
    }

    //-------------------------------------------------------------------------
    // Manage resources
    //-------------------------------------------------------------------------
    public abstract void open();
    public abstract void close();

    //-------------------------------------------------------------------------
    // Persistence
    //-------------------------------------------------------------------------
    public abstract void prepareWrite();

    @Override
    public long getTotalSize() {
        long bodySize = getBodySize();
        // An empty body gives a total of 0, header included; a body of 24 bytes gives 32.
        return (0 != bodySize) ? bodySize + 8 : bodySize;
    }

    @Override
    public void writeHeader(IEndianWriter os)
    throws IOException
    {
        // Runs prepareWrite so that a subclass calling writeHeader directly still has its values
        // refreshed before the header is written.
        prepareWrite();
        super.writeHeader(os);
    }
}
