package com.dranetor.reports.common.filemanagement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Represents the storage of a particular file type. */
public class BDPPmtFileHolder {
    /**
     * The storage is fixed at construction and is closed only through closeStorage(); one holder
     * owns exactly one storage.
     */
    private final RandomAccessStorage storage;
    private final BDPPmtFileType fileType;

    /** ID enum for file types used by the BDPPmtFileManager. */
    public enum BDPPmtFileType {
        ContentDefinition(0),
        DBRecords(1),
        DBSpilledRecords(2),
        FormulaRecords(3),
        FormulaSpilledRecords(4),
        ConstantFormulaRecords(5),
        RecordFilter(6),
        SortIndex(7),
        Totaller(8);

        private final int id;

        /**
         * Returns an array of supported file types.
         */
        public static BDPPmtFileType[] copyValues() {
            // values() already returns a fresh array, so the extra clone only guards callers that
            // keep and alter the result.
            return values().clone();
        }

        private BDPPmtFileType (int id) {
            this.id = id;
        }

        public int getId () { return id; }

        /**
         * Linear search over all types; returns null, not an exception, when no type has the given
         * id.
         */
        public static BDPPmtFileType valueOf(int id) {
            for (BDPPmtFileType file : copyValues())
                if (file.getId() == id)
                    return file;
            return null;
        }
    }

    /** Used to log failures when the storage is closed */
    private static final Logger logger = LogManager.getLogger(BDPPmtFileHolder.class.getName());

    /**
     * Creates a completely new Holder, using a temp file on disk.
     * @param fileType Indicates the purpose of this file
     */
    public BDPPmtFileHolder (BDPPmtFileType fileType) {
    this.fileType = fileType;
    // The type name becomes part of the temp file prefix, e.g. "BDPPmtSortIndex", so each file's
    // purpose is visible on disk.
    this.storage = new TempRandomAccessStorage("BDPPmt" + fileType, ".tmp");
    }
    /**
     * Creates a Holder for a specific, existing file on disk
     * @param fileType Indicates the purpose of this file
     * @throws IOException
     */
    public BDPPmtFileHolder (BDPPmtFileType fileType, File existingFile) throws IOException {
    this.fileType = fileType;
    // Opened read-write, so an existing file can be both read and extended.
    this.storage = new FileRandomAccessStorage(existingFile, "rw");
    }

    public RandomAccessStorage getStorage() {
        return storage;
    }

    public InputStream openInputStream(long offset) throws IOException {
        return RandomAccessStorages.asInputStream(storage, offset, false);
    }

    public OutputStream openOutputStream() {
        // Writes are buffered, so callers must flush or close the returned stream before reading
        // the same storage.
        return new BufferedOutputStream(RandomAccessStorages.asOutputStream(storage, false));
    }

    public BDPPmtFileType getFileType() {
    return fileType;
    }

    /**
     * Closes this, now obsolete Pmt file.
     */
    public void closeStorage() {
        try {
            // A failed close is only logged, so callers such as closeAll can go on closing the
            // remaining holders.
            storage.close();
        } catch (IOException e) {
            logger.error("Failed to close BDPPmtFile: " + fileType);
        }
    }

}
