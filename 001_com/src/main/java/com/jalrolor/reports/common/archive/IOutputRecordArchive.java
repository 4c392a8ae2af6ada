package com.jalrolor.reports.common.archive;

import java.awt.Color;
import java.util.Map;

/**
 * Provides the basic interface to write records to a RPT Archive. Record based Archives have hierarchical data.
 */
public interface IOutputRecordArchive {
    /**
     * Depth of the record hierarchy currently open. writeRecord starts a record that has to be
     * closed with endRecord. Each typed field write has a read of the same name in
     * IInputRecordArchive, e.g. writeLengthField and readLengthField. writeValueField accepts any
     * Object plus an IGetIdForObject that maps object references to ids, while the read side takes
     * an IGetObjectForId for the reverse, so both ends need the same id numbering.
     * writeMappedField and readMappedField each take an enum map for the mapped value.
     */
    public int getRecordDepth();

    /**
     * Reset the Archive, releasing any resources associated with it.
     */
    public void reset()
            throws ArchiveException;

    /**
     * Start writing a record in the current record hierarchy.
     */
    public void writeRecord(RecordType type, int size, int esum, int esize)
            throws ArchiveException;

    /**
     * Close writing a record that was started with writeRecord.
     */
    public void endRecord()
            throws ArchiveException;

    /**
     * Start writing a record header in the current record hierarchy.
     */
    public void writeRecordHeader(RecordType type, int esum, int esize)
            throws ArchiveException;

    /**
     * Skip the next record in the Archive.
     */
    public void skipRecord()
            throws ArchiveException;

    /**
     * write a String to the Archive.
     *
     * @param name  field name.
     * @param value string field.
     */
    public void writeStringField(String name, String value)
            throws ArchiveException;

    /**
     * write a count to the Archive.
     *
     * @param name  field name.
     * @param value count.
     */
    public void writeCountField(String name, int value)
            throws ArchiveException;

    /**
     * write a short integer(2 bytes) to the Archive.
     *
     * @param name  field name.
     * @param value integer field.
     */
    public void writeShortField(String name, int value)
            throws ArchiveException;

    /**
     * write a length to the Archive.
     *
     * @param name  field name.
     * @param value length field.
     */
    public void writeLengthField(String name, int value)
            throws ArchiveException;

    /**
     * write an integer (4 bytes) to the Archive.
     *
     * @param name  field name.
     * @param value integer field.
     */
    public void writeIntField(String name, int value)
            throws ArchiveException;

    /**
     * write a byte to the Archive.
     *
     * @param name  field name.
     * @param value byte field.
     */
    public void writeByteField(String name, int value)
            throws ArchiveException;

    /**
     * write a long integer (8 bytes) to the Archive.
     *
     * @param name  field name.
     * @param value long field.
     */
    public void writeLongField(String name, long value)
            throws ArchiveException;

    /**
     * write a double (8 bytes) to the Archive.
     *
     * @param name  field name.
     * @param value double field.
     */
    public void writeDoubleField(String name, double value)
            throws ArchiveException;

    /**
     * write a boolean to the Archive.
     *
     * @param name  field name.
     * @param value boolean field.
     */
    public void writeBooleanField(String name, boolean value)
            throws ArchiveException;

    /**
     * write a byte array to the Archive.
     *
     * @param name  field name.
     * @param bytes byte array to write.
     */
    public void writeBytesField(String name, byte[] bytes)
            throws ArchiveException;

    /**
     * write a mapped enum value to the Archive.
     *
     * @param name  field name.
     * @param value mapped enum field.
     */
    public void writeMappedField(String name, int value, Map enumMap)
            throws ArchiveException;

    /**
     * write a CrystalValue object to the Archive.
     *
     * @param name  field name.
     * @param value CrystalValue field.
     * @throws ArchiveException
     */
    public void writeValueField(String name, Object value, IGetIdForObject getIdForObject)
            throws ArchiveException;

    /**
     * write a Color object to the Archive.
     *
     * @param name  field name.
     * @param color color field.
     * @throws ArchiveException
     */
    public void writeColorField(String name, Color color)
            throws ArchiveException;

    /**
     * write a flags integer to the Archive.
     *
     * @param name  field name.
     * @param value flags field.
     */
    public void writeFlagsField(String name, int value)
            throws ArchiveException;

    /**
     * write an object ID to the Archive.
     *
     * @param name  field name.
     * @param value object id field.
     */
    public void writeIdField(String name, int value)
            throws ArchiveException;

}
