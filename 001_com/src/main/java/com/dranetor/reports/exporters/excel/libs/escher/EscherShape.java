/*
 * Shape container, record type -4092, holding one shape record and optional group, options, name,
 * client data and trailer records. initContainer must run first; it creates the shape and options
 * records that later calls use. getSize and writeRecords walk the children in the same fixed order
 * (group, shape, options, name, client data, trailer), so the length written in the header matches
 * the bytes that follow. dispose drops every child.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Shape container holding a shape and its records.
 */
final class EscherShape extends EscherContainer2 {
    /**
     * Drawing group this shape belongs to; only makePatriarch reads it.
     */
    private final EscherDrawingGroup parent;
    private ShapeGroupRecord shapeGroup;
    private ShapeRecord shape;
    private EscherOptRecord options;
    private ShapeNameRecord shapeName;
    private EscherAnchor clientData;
    private EscherRecordBase trailer;

    public EscherShape(EscherDrawingGroup parent) {
        super((short) -4092);
        this.parent = parent;
    }

    public boolean hasShapeGroup() {
        return null != shapeGroup;
    }

    public void clearShapeGroup() {
        this.shapeGroup = null;
    }

    public ShapeGroupRecord getShapeGroup() {
        return shapeGroup;
    }

    
    public void setShapeId(int id) {
        // Precondition: initContainer must have created the shape record.
        if (null == shape) throw new UnsupportedOperationException("call InitContainer() before setting shapeID");
        shape.setShapeId(id);
    }

    public int getShapeId() {
        // -1 means either no shape yet or the id initContainer assigned before any real id was
        // set.
        if (null == shape) return -1;
        return shape.getShapeId();
    }

    public void setShapeValue(long value) {
        // Dereferences shape without a check, so initContainer must come first; getShapeValue and
        // getShapeType have the same precondition.
        shape.setShapeValue(value);
    }

     
    public long getShapeValue() {
        return shape.getShapeValue();
    }

     
    public ShapeRecord getShape() {
        return shape;
    }

     
    public void setShape(ShapeRecord shapeRecord) {
        shape = shapeRecord;
    }

    public MSOShapeType getShapeType() {
        return shape.getShapeType();
    }

    public EscherOptRecord getOptions() {
        return options;
    }

    public ShapeNameRecord getShapeName() {
        return shapeName;
    }

     
    public void setShapeName(String name) {
        // A null or empty name removes the name record, so it is neither counted in getSize nor
        // written.
        if (null == name || 0 == name.length()) {
            this.shapeName = null;
            return;
        }
        if (null == shapeName) shapeName = new ShapeNameRecord();
        shapeName.setName(name);
    }

     
    public EscherAnchor getClientData() {
        return clientData;
    }

     
    public void setClientData(EscherAnchor clientData) {
        this.clientData = clientData;
        // Keeps the shape record's client-data flag in step with the field; before initContainer
        // only the field changes.
        if (null != shape) shape.setHasClientData(null != clientData);
    }

     
    public EscherRecordBase getTrailer() {
        return trailer;
    }

     
    public void setTrailer(EscherRecordBase clientTextbox) {
        this.trailer = clientTextbox;
    }

     
    @Override
    public void initContainer() {
        // A second call throws, so the records it creates are never replaced.
        if (isInitialized())
            throw new UnsupportedOperationException("Container already initialized");
        shape = new ShapeRecord();
        shape.setShapeId(-1);
        options = new EscherOptRecord();
        initialized = true;
    }

    @Override
    public void dispose() {
        shape = null;
        shapeGroup = null;
        options = null;
        shapeName = null;
        clientData = null;
        trailer = null;
    }

     
    @Override
    public void updateRecordCount() {
        // Header length is the sum of the children's total sizes and excludes the container's own
        // header.
        header.length = getSize();
    }

    public void createShapeGroup() {
        // Calling again keeps the existing group record.
        if (null != shapeGroup) {
            return;
        }
        shapeGroup = new ShapeGroupRecord();
        if (null == shape)
            throw new UnsupportedOperationException("Shapegroup doesn't have a shape");
        shape.setGroup(true);
    }

    public void makePatriarch(int shapeid) {
        // Only the container the drawing group already holds as its patriarch may become one.
        if (parent.getPatriarch() != this)
            throw new UnsupportedOperationException("Multiple patriarch containers can't exist");
        if (null == shape)
            throw new UnsupportedOperationException("cannot make null shape a patriarch");

        shape.setShapeId(shapeid);
        shape.setShapeType(MSOShapeType.PATRIARCH);
        shape.setFlag(true);
        shape.setFlag(true);
        // A patriarch always carries a group record, and its shape is marked as a group.
        createShapeGroup();
    }


     
    @Override
    public long getSize() {
        // Each present child adds its header plus its body; for example, a shape totalling 16 and
        // options totalling 30 give 46.
        long size = 0L;

        if (null != shapeGroup)
            size += shapeGroup.getTotalSize();

        // The shape record is required here, with no null check.
        size += shape.getTotalSize();

        if (null != options)
            size += options.getTotalSize();

        if (null != shapeName)
            size += shapeName.getTotalSize();

        if (null != clientData)
            size += clientData.getTotalSize();

        if (null != trailer)
            size += trailer.getTotalSize();

        return size;
    }

     
    @Override
    public void writeRecords(IEndianWriter writer, boolean writeHeader) throws IOException {
        // Runs before the header is written so the stored length matches the children written
        // below.
        updateRecordCount();

        if (writeHeader)
            writeHeader(writer);

        // This order must stay the same as in getSize.
        if (null != shapeGroup)
            shapeGroup.write(writer, true);

        shape.write(writer, true);

        if (null != options)
            options.write(writer, true);

        if (null != shapeName)
            shapeName.write(writer, true);

        if (null != clientData)
            clientData.write(writer, true);

        if (null != trailer)
            trailer.write(writer, true);
    }
}
