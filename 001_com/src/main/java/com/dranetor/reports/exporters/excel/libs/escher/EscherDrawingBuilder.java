package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

public abstract class EscherDrawingBuilder {

    private final EscherBuilderContext builderConfig;
    private DrawingContainer drawingContainer;
    private EscherShapeIdTable shapeIdTable;

    public EscherDrawingBuilder(EscherBuilderContext config) {
        builderConfig = config;
    }

    public EscherBuilderContext getBuilderConfig() {
        return builderConfig;
    }

    public long getShapeCount() {
        // Throws NullPointerException before beginDrawing or after endDrawing, since no container
        // exists then.
        return drawingContainer.getShapeCount();
    }

    /**
     * @return the size in bytes of the open drawing, 0 when no drawing is open
     */
    public long getSize() {
        return (null == drawingContainer) ? 0 : drawingContainer.getTotalSize();
    }

    /**
     * Releases the open drawing, if any.
     */
    public void dispose() {
        endDrawing();
    }

    public PatriarchContainer getShape(int nShapeId) {
        return drawingContainer.getRootGroup().getShapeById(nShapeId);
    }

    /**
     * @return the shape of the root group whose id is now nShapeId (an id given after the shape was added, as
     *         EscherDrawingSheetForExcel gives its shapes), null if there is none
     */
    public PatriarchContainer findShape(int nShapeId) {
        GroupShapeContainer rootGroup = drawingContainer.getRootGroup();
        for (int i = 0; i < rootGroup.getShapeCount(); ++i) {
            if (rootGroup.getShape(i).getShapeId() == nShapeId) {
                return rootGroup.getShape(i);
            }
        }
        return null;
    }

    protected DrawingContainer getContainer() {
        return drawingContainer;
    }

    //-------------------------------------------------------------------------
    // Implemented by derived classes to realize shapes
    //-------------------------------------------------------------------------
    public abstract void resetState();
    public abstract void prepareShapes();
    public abstract void writeRecords(IEndianWriter os) throws IOException;
    public abstract void writeShape(PatriarchContainer shape, IEndianWriter os) throws IOException;
    public abstract int getShapeIndex(MSOShapeType baseShape, Object nStreamPos);

    //-------------------------------------------------------------------------
    // Manage shapes
    //-------------------------------------------------------------------------
    protected EscherShapeIdTable getShapeIdTable() {
        return shapeIdTable;
    }

    protected void flushShapes() {
        // Refreshes the drawing record counts before the options atom copies the shape count.
        drawingContainer.prepareWrite();

        builderConfig.getDocument().getOptionsAtom().updateShapeProperty(
            drawingContainer.getDrawingGroupRecord().getDrawingId(),
            drawingContainer.getShapeCount());
    }

    //------------------------------------------------------------------------
    protected void beginDrawing() {
        // No-op if already started
        if (null != drawingContainer) {
            return;
        }

        // The container opens its root group and patriarch at once, so the patriarch exists before
        // any shape is added.
        drawingContainer = new DrawingContainer(this, builderConfig.getDrawingId());
        drawingContainer.open();

        shapeIdTable = new EscherShapeIdTable();

        // Registers the drawing with a shape count of 0; flushShapes later writes the real count.
        builderConfig.getDocument().getOptionsAtom().setShapeProperty(builderConfig.getDrawingIndex(), 0);
    }

    //------------------------------------------------------------------------
    protected void endDrawing() {
        // No-op if already done
        if (null == drawingContainer) {
            return;
        }

        // Release the drawing
        builderConfig.getDocument().getOptionsAtom().removeShape(
            drawingContainer.getDrawingGroupRecord().getDrawingId());
        drawingContainer.close();
        drawingContainer = null;
        shapeIdTable = null;
    }

    //-------------------------------------------------------------------------
    // Add a new shape to the active sheet
    //-------------------------------------------------------------------------
    protected PatriarchContainer createShape(MSOShapeType baseShape) {
        // The shape id comes from the builder config for this drawing id, and the shape goes into
        // the root group.
        PatriarchContainer result = drawingContainer.getRootGroup().addShape(
            builderConfig.allocateShapeId(drawingContainer.getDrawingGroupRecord().getDrawingId()));
        result.getShape().setShapeType(baseShape);

        return result;
    }

    /**
     * Starts the drawing afresh: the open drawing, if any, is released and a new one is begun.
     */
    protected void resetContent() {
        endDrawing();
        beginDrawing();
    }

    /**
     * Brings the drawing's counts up to date before it is written.
     */
    protected void finishContent() {
        flushShapes();
    }

    protected void registerShape(PatriarchContainer shape) {
        // Null shapes are ignored. This throws if called while no drawing is open, because
        // shapeIdTable is null then.
        if (null != shape) {
            shapeIdTable.addShapeId(shape.getShapeId());
        }
    }
}
