/*
 * Holds the top-level drawing file record, made of an options atom, a blip store backed by a
 * temporary directory, a property table and a colour palette record. open and close manage only
 * the blip store, and prepareWrite forwards only to it. getBodySize and write cover the same four
 * parts, so the size in the header matches the bytes that follow.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.File;
import java.io.IOException;

final class DrawingFileContainer extends EscherContainerBase {

    /**
     * Written first, before the blip store.
     */
    private final EscherRecordHeader optionsAtom;
    private final BlipStore blipStore;
    private final EscherPropertyTable propertyTable;
    private final ColorPaletteRecord clientData;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public DrawingFileContainer(File tempDirectory)
    throws IOException
    {
        super((short)0xF000);

        // Container records use version 15; the base constructor sets the same value.
        header.version = 15;       // Container records use version 15 only

        optionsAtom = new EscherRecordHeader();
        // The temporary directory is handed to the blip store here; the string constructor just
        // wraps its path in a File.
        blipStore = new BlipStore(tempDirectory);
        propertyTable = new EscherPropertyTable();
        clientData = new ColorPaletteRecord();
    }

    public DrawingFileContainer(String tempDirectory)
    throws IOException
    {
        this(new File(tempDirectory));
    }

    //-------------------------------------------------------------------------
    // Manage properties
    //-------------------------------------------------------------------------
    EscherPropertyTable getPropertyTable() { return propertyTable; }
    EscherRecordHeader getOptionsAtom() { return optionsAtom; }
    BlipStore getBlipStore() { return blipStore; }

    //-------------------------------------------------------------------------
    // Manage resources
    //-------------------------------------------------------------------------
    @Override
    public void open() {
        if (isInitialized()) {
            throw new UnsupportedOperationException(ALREADY_INITIALIZED_MESSAGE);
        }

        // Only the blip store needs opening; the other three parts are usable as soon as the
        // constructor returns.
        blipStore.open();
        initialized = true;
    }

    @Override
    public void close() {
        // Closes the blip store without checking whether open ran first.
        blipStore.close();
        initialized = false;
    }

    //-------------------------------------------------------------------------
    // Persistence
    //-------------------------------------------------------------------------
    @Override
    public void prepareWrite() {
        blipStore.prepareWrite();
    }

    @Override
    public long getBodySize() {
        // An empty property table adds 0 here, since its total size is 0 when it holds no entries.
        return optionsAtom.getTotalSize()
            + blipStore.getTotalSize()
            + propertyTable.getTotalSize()
            + clientData.getTotalSize();
    }

    @Override
    public void write(IEndianWriter os, boolean writeHdr)
    throws IOException
    {
        // Brings the blip store up to date before its size or bytes are used.
        prepareWrite();
        if (writeHdr) {
            writeHeader(os);
        }

        // Writes in the same order the parts are summed: options atom, blip store, property table,
        // colour palette record.
        optionsAtom.write(os, true);
        blipStore.write(os, true);
        propertyTable.write(os, true);
        clientData.write(os, true);
    }

}
