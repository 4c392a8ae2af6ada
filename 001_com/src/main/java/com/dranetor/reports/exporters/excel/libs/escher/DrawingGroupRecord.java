package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
Drawing record holding the shape count and the largest shape id of a drawing.
*/
final class DrawingGroupRecord extends EscherRecord {
    // Using the FDG struct to handle this record. Not a lot of data and
    // easier to handle this way...
    private final EscherStructs.FDG drawingGroup = new EscherStructs.FDG();

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public DrawingGroupRecord(int nDrawingId) {
        // Record type 0xF008. The drawing id, not any body field, identifies the drawing.
        super((short)0xF008);
        // Set record instance to drawing ID
        header.instance = CommonUtils.intToShort(nDrawingId);
    }

    //-------------------------------------------------------------------------
    // Manage resource IDs
    //-------------------------------------------------------------------------
    public int getDrawingId() {
        // Returns the id stored in the header instance by the constructor.
        return header.instance;
    }

    //-------------------------------------------------------------------------
    // Persistence
    //-------------------------------------------------------------------------
    @Override
    public long getTotalSize() {
        // Body plus the 8-byte header, 16 bytes in all. It stays fixed whatever the counts are.
        return getBodySize() + 8;
    }

    @Override
    public long getBodySize() {
        return 8;
    }

    /**
     * Written as-is. DrawingContainer.prepareWrite refreshes this value before every write.
     */
    void setShapeCount(int nShapes) {
        drawingGroup.shapeCount = nShapes;
    }

    void setMaxShapeId(int nMaxShapeId) {
        drawingGroup.lastShapeId = nMaxShapeId;
    }

    @Override
    public void write(IEndianWriter os, boolean writeHdr)
    throws IOException
    {
        if (writeHdr) {
            writeHeader(os);
        }
        drawingGroup.write(os);
    }
}
