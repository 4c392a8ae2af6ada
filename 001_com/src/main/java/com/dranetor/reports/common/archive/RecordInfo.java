package com.dranetor.reports.common.archive;

/**
 * Keeps information about a record read from an archive: its size, type, schema version and the
 * id of the object it stores.
 */
public class RecordInfo {
    /**
     * Record size.
     */
    public int size = 0;

    /**
     * Record type id.
     */
    public int typeId = 0;

    /**
     * Schema version the record was written with.
     */
    public int schemaVersion = 0;

    /**
     * Id of the stored object, or 0.
     */
    public int objectId = 0;

}
