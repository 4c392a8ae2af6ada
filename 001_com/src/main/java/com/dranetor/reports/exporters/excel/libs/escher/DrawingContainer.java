/*
 * Holds one drawing: a container record made of a drawing group record and a root group of shapes.
 * open builds the record from the drawing id, then the root group, then the root group's patriarch
 * shape, whose id the builder's config supplies for this drawing. close drops them again.
 * prepareWrite copies the root group's shape count and largest shape id into the record before it
 * is written. Any method that reads the record or the root group needs open to have run, as both
 * fields are null before open and after close.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
Drawing container holding the drawing record and the root group of shapes.
*/
final class DrawingContainer extends EscherContainerBase {

    /**
     * Becomes the drawing group record's instance value on each open, and is the key for asking
     * the config for the patriarch id.
     */
    private final int drawingId;
    private final EscherDrawingBuilder builder;
    /**
     * Rebuilt on every open, so counts set on an earlier record do not carry over.
     */
    private DrawingGroupRecord drawingGroupRecord;
    private GroupShapeContainer rootGroup;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public DrawingContainer(EscherDrawingBuilder builder, int drawingId) {
        super((short)0xF002);
        this.builder = builder;
        this.drawingId = drawingId;
    }

    //-------------------------------------------------------------------------
    // Manage resources
    //-------------------------------------------------------------------------
    public EscherDrawingBuilder getBuilder() {
        return builder;
    }

    DrawingGroupRecord getDrawingGroupRecord() {
        return drawingGroupRecord;
    }

    GroupShapeContainer getRootGroup() {
        return rootGroup;
    }

    /**
     * Counts the shapes in the root group and all of its child groups; the patriarch is not in
     * those lists, so it is not counted.
     */
    public int getShapeCount() {
        return rootGroup.countShapes();
    }

    //-------------------------------------------------------------------------
    // Persistence
    //-------------------------------------------------------------------------
    @Override
    public long getBodySize() {
        // The drawing group record always reports 16 bytes (8 of header, 8 of body), so the body
        // is 16 plus whatever total the root group reports.
        return drawingGroupRecord.getTotalSize() + rootGroup.getTotalSize();
    }

    @Override
    public void write(IEndianWriter os, boolean writeHdr)
    throws IOException
    {
        // Refreshes the record's counts before anything is written; writeHeader runs it again,
        // which only sets the same two values a second time.
        prepareWrite();

        if (writeHdr) {
            writeHeader(os);
        }

        // The record goes out before the root group, the same order getBodySize sums them in.
        drawingGroupRecord.write(os, true);
        rootGroup.write(os, true);
    }

    //-------------------------------------------------------------------------
    // Open and close child entities
    //-------------------------------------------------------------------------
    @Override
    public void open() {
        if (isInitialized()) {
            throw new UnsupportedOperationException(ALREADY_INITIALIZED_MESSAGE);
        }

        drawingGroupRecord = new DrawingGroupRecord(drawingId);

        // Implicitly create the root group
        rootGroup = new GroupShapeContainer(this, null);
        // The root group must be open before createPatriarch is called, because open resets the
        // patriarch field to null.
        rootGroup.open();

        // Create the root shape
        rootGroup.createPatriarch(builder.getBuilderConfig().getPatriarchShapeId(drawingId));

        initialized = true;
    }

    @Override
    public void close() {
        // Delete children
        drawingGroupRecord = null;

        // Delete root
        rootGroup.close();
        rootGroup = null;

        initialized = false;
    }

    //-------------------------------------------------------------------------
    // Persistence helpers
    //-------------------------------------------------------------------------
    @Override
    public void prepareWrite() {
        // NB: This makes this call idempotent
        drawingGroupRecord.setShapeCount(rootGroup.countShapes());
        // The largest id comes only from added shapes, not the patriarch, so it is -1 with no
        // shapes; for example, shapes with ids 1025 and 1026 give a count of 2 and a largest id of
        // 1026.
        drawingGroupRecord.setMaxShapeId(CommonUtils.longToInt(rootGroup.getMaxShapeId()));
    }

}
