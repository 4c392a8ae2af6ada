package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.value.CrystalValue;

import java.awt.Color;
import java.util.Map;

/**
 * Provides the basic interface to read records from a RPT Archive. Record based Archives have hierarchical data.
 */
public interface IInputRecordArchive {
    /**
     * Depth of the record hierarchy currently open. In InputRecordArchive, readRecord reads the
     * next type through readRecordType and, if it does not match the requested type, calls
     * endRecord itself before throwing UnexpectedRecordFound, so a caller closes with endRecord
     * only after a successful readRecord. The check is foundType.equals(type), where a zero id or
     * an empty name on either side is not compared and names match ignoring case. readValueField
     * takes an IGetObjectForId to map stored ids back to objects, and readMappedField takes the
     * enum map for the mapped value.
     */
    public int getRecordDepth();

    /**
     * Reset the Archive, releasing any resources associated with it.
     */
    void reset()
            throws ArchiveException;

    /**
     * Read a record header from the Archive. Continues in the current record.
     *
     * @return the RecordInfo.
     */
    public RecordInfo readRecord(RecordType type)
            throws ArchiveException;

    /**
     * Read the type of the next record in the Archive.
     *
     * @return RecordType of the next record.
     */
    public RecordType readRecordType(RecordInfo info)
            throws ArchiveException;

    /**
     * End the current record section.
     */
    public void endRecord()
            throws ArchiveException;

    /**
     * Find the record that is deeper inside the current record that has the specified type.
     */
    public int findRecordId(RecordType type)
            throws ArchiveException;

    /**
     * Skip the next record in the Archive.
     */
    public void skipRecord()
            throws ArchiveException;

    /**
     * Read a String from the Archive.
     *
     * @param name field name.
     * @return String read.
     */
    public String readStringField(String name)
            throws ArchiveException;

    /**
     * Read a count from the Archive.
     *
     * @param name field name.
     * @return count read.
     */
    public int readCountField(String name)
            throws ArchiveException;

    /**
     * Read an integer (4 bytes) from the Archive.
     *
     * @param name field name.
     * @return integer read.
     */
    public int readIntField(String name)
            throws ArchiveException;

    /**
     * Read a short (2 bytes) from the Archive.
     *
     * @param name field name.
     * @return short read.
     */
    public int readShortField(String name)
            throws ArchiveException;

    /**
     * Read a byte from the Archive.
     *
     * @param name field name.
     * @return byte read.
     */
    public int readByteField(String name)
            throws ArchiveException;

    /**
     * Read a length from the Archive.
     *
     * @param name field name.
     * @return length read.
     */
    public int readLengthField(String name)
            throws ArchiveException;

    /**
     * Read a long integer (8 bytes) from the Archive.
     *
     * @param name field name.
     * @return long integer read.
     */
    public long readLongField(String name)
            throws ArchiveException;

    /**
     * Read a double (8 bytes) from the Archive.
     *
     * @param name field name.
     * @return double read.
     */
    public double readDoubleField(String name)
            throws ArchiveException;

    /**
     * Read a boolean from the Archive.
     *
     * @param name field name.
     * @return boolean read.
     */
    public boolean readBooleanField(String name)
            throws ArchiveException;

    /**
     * Read a byte array from the Archive.
     *
     * @param name field name.
     * @return byte array read.
     */
    public byte[] readBytesField(String name)
            throws ArchiveException;

    /**
     * Read a mapped enum value from the Archive.
     *
     * @param name field name.
     * @return value read.
     */
    public int readMappedField(String name, Map enumMap)
            throws ArchiveException;

    /**
     * Read a CrystalValue object from the Archive.
     *
     * @param name field name.
     * @return the value.
     */
    public CrystalValue readValueField(String name, IGetObjectForId getObjectForId)
            throws ArchiveException;

    /**
     * Read a Color field from the Archive.
     *
     * @param name field name.
     * @return color field read.
     */
    public Color readColorField(String name)
            throws ArchiveException;

    /**
     * Read a flags integer from the Archive.
     *
     * @param name field name.
     * @return flags read.
     */
    public int readFlagsField(String name)
            throws ArchiveException;

    /**
     * Read an object id from the Archive.
     *
     * @param name field name.
     * @return object id read.
     */
    public int readIdField(String name)
            throws ArchiveException;

}
