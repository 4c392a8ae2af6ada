/*
 * Holds one shape record: an 8-byte FSP body carrying the shape id and flags, with the shape type
 * stored in the header instance. The setters only change fields in memory. write emits the header,
 * if asked, and then the FSP body, so the record always totals 16 bytes.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
Represents a Shape record in an Escher file
*/
final class EscherShapeRecord extends EscherRecord {

    /**
     * Holds every field that write puts in the body; the header carries only the shape type.
     */
    private final EscherStructs.FSP shapeData = new EscherStructs.FSP();
    /**
     * Kept in memory only; write does not emit it.
     */
    private long shapeOffset;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public EscherShapeRecord() {
        super((short)0xF00A);
        header.version = 2;        // Escher version
        // Matches the fixed 8 returned by getBodySize.
        header.length = 8;      // Body length is always 8 bytes
    }

    //-------------------------------------------------------------------------
    // Manage record data
    //-------------------------------------------------------------------------
    void setSpid(int spid) { shapeData.shapeId = spid; }
    int getSpid() { return shapeData.shapeId; }

    long getFlags() { return shapeData.getFlags(); }

    void setOffset(long offset) { shapeOffset = offset; }
    long getOffset() { return shapeOffset; }
    void setGroupFlag(boolean group) { shapeData.isGroup = group; }
    boolean isGroupFlag() { return shapeData.isGroup; }
    void setPatriarchFlag(boolean patriarch) { shapeData.isPatriarch = patriarch; }
    boolean isPatriarchFlag() { return shapeData.isPatriarch; }
    void setDeletedFlag(boolean deleted) { shapeData.isDeleted = deleted; }
    boolean isDeletedFlag() { return shapeData.isDeleted; }
    /**
     * The background flag is stored in the FSP's isHaveSpt field, so both accessors read and write
     * that field.
     */
    void setBackgroundFlag(boolean isBackground) { shapeData.isHaveSpt = isBackground; }
    boolean isBackgroundFlag() { return shapeData.isHaveSpt; }

    void setShapeType(MSOShapeType shapeType) {
        // The type's value is narrowed to short for the instance, and getShapeType reads it back
        // from there.
        header.instance = CommonUtils.longToShort((long)shapeType.getValue());
        // Every type except NOT_PRIMITIVE sets the has-shape-type flag, so changing the type also
        // updates the flag.
        shapeData.isHaveShapeType = (shapeType != MSOShapeType.NOT_PRIMITIVE);
    }
    MSOShapeType getShapeType() { return MSOShapeType.fromValue(header.instance); }

    //-------------------------------------------------------------------------
    // Persistence
    //-------------------------------------------------------------------------
    @Override
    public long getTotalSize() {
        // Always 16: the 8-byte header plus the 8-byte FSP body.
        return getBodySize() + 8;
    }

    @Override
    public long getBodySize() {
        return 8;
    }

    @Override
    public void write(IEndianWriter os, boolean writeHeader)
    throws IOException
    {
        if (writeHeader) {
            writeHeader(os);
        }

        // Only the FSP body is written here.
        shapeData.write(os);
    }

}
