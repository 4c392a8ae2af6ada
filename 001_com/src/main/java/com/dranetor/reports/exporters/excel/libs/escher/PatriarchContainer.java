package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Container that represents a shape in the hierarchy.  It pairs
 * with the GroupShapeContainer class, which holds the patriarch.
 *
 */
public final class PatriarchContainer extends EscherContainerBase
{
    /**
     * The group shape that this container belongs to.
     */
    private final GroupShapeContainer drawingContext;

    /**
     * Group record for this object.  May be null.
     */
    private EscherGroupRecord shapeGroup;

    /**
     * The shape for this container.  It is not stored as a child record;
     * instead, it is explicitly written out in the appropriate place.
     */
    private EscherShapeRecord shape;

    /**
     * The ClientData (PropertyTable) for this object.
     */
	private EscherPropertyTable clientData;

    /**
     * The name record for this object.  May be null.
     */
	private EscherNameRecord shapeName;

    /**
     * Any extra records for this shape.
     */
    private EscherSerializableRecord extraRecord;

    /**
     * Any extra atoms for this shape.
     */
    private EscherBinaryRecord extraAtom;

    /**
     * Constructor.
     * @param drawingContext drawingContext
     */
    public PatriarchContainer(GroupShapeContainer drawingContext)
    {
        // -4092 is 0xF004, which passes the EscherRecord check on the upper four bits.
        super((short)-4092);
        this.drawingContext = drawingContext;
    }

    /**
     * Return true if this patriarch is actually a group of shapes.
     * @return group patriarch state
     */
    public boolean hasShapeGroup()
    {
        return shapeGroup != null;
    }

    /**
     * Removes the shape group record.
     */
    public void clearShapeGroup()
    {
        shapeGroup = null;
    }

    /**
     * Return the shapegroup object that describes ourself.
     * @return Shape group record.
     */
    public EscherGroupRecord getShapeGroup()
    {
        return shapeGroup;
    }

    /**
     * Set the ID of the shape.  We store the ID in an internal class instance.  We do not set this record as
     * one of our children (the escher record that takes care of writing ourself knows that it is there).
     * @param shapeID shape ID to set for the shape.
     */
    public void setShapeId(int shapeID)
    {
        // The shape record exists only between open() and close().
        if (null == shape)
        {
            // Do not call me before the container is initialized.
            throw new UnsupportedOperationException("call InitContainer() before setting shapeID");
        }
        shape.setSpid(shapeID);
    }

    /**
     * Return the shapeID for the shape.  See setShapeID().
     * @return the shape ID.  A value of -1 means the record is "null".
     */
    public int getShapeId()
    {
        // -1 is also the ID that open() gives a new shape, so -1 does not by itself mean the shape
        // is missing.
        if (null == shape)
        {
            // we are null so return -1
            return -1;
        }
        return shape.getSpid();
    }

    /**
     * Sets the offset of the shape.
     * @param offset Address of the Drawing object in the section after it is writen.
     */
    public void setOffset(long offset)
    {
        // Throws NullPointerException when the container has not been opened.
        shape.setOffset(offset);
    }

    /**
     * Gets the flags of the shape.
     * @return Flags of the shape
     */
    public long getFlags()
    {
        return shape.getFlags();
    }

    /**
     * Retrieve our EscherShapeRecord object.
     * @return The escher shape record object that we use internally.
     */
    public EscherShapeRecord getShape()
    {
        return shape;
    }

    /**
     * Sets the escher shape record.
     * @param shape the record to use for the shape record.
     */
    public void setShape(EscherShapeRecord shape)
    {
        this.shape = shape;
    }

    /**
     * Get the shape type of the shape.
     * @return Shape type of the shape.
     */
    public MSOShapeType getShapeType()
    {
        return shape.getShapeType();
    }

    /**
     * Gets the PropertyTable associated with the ClientData record.
     * @return the PropertyTable associated with this object.
     * The PropertyTable may be null.
     */
    public EscherPropertyTable getClientData()
    {
        return clientData;
    }

    /**
     * Gets the ClientName record.
     * @return The name record (may be null)
     */
    public EscherNameRecord getShapeName()
    {
    	return(shapeName);
    }

    /**
     * Sets the ClientName record.
     * If name is null or empty, then shapeName is set to null as well.
     * @param name The name for the shape.  If a name record already exists, it is reused.
     */
    public void setShapeName(String name)
    {
    	// An empty name removes the record instead of storing an empty name.
    	if (null == name || name.length() == 0)
        {
            shapeName = null;
        }
        else
        {
            if (null == shapeName)
            {
                shapeName = new EscherNameRecord();
            }
            shapeName.setText(name);
        }
    }

    /**
     * Gets the extra record marked with this shape.
     * @return the extra record, may be null.
     */
    public EscherSerializableRecord getExtraRecord()
    {
        return extraRecord;
    }

    /**
     * Sets the extra record marked with this shape.  Null is allowed to remove an extra record.
     * @param extraRecord the record to use for the shape record.
     */
    public void setExtraRecord(EscherSerializableRecord extraRecord)
    {
        this.extraRecord = extraRecord;

        // Keep the shape's flag in step with the extra record.
        if (null != shape)
        {
            // The group flag follows whether an extra record is present; setting the record before
            // open() leaves the flag unchanged.
            shape.setGroupFlag(null != extraRecord);
        }
    }

    /**
     * Gets the extra atom marked with this shape.
     * @return the extra atom, may be null.
     */
    public EscherBinaryRecord getExtraAtom()
    {
        return extraAtom;
    }

    /**
     * Sets the extra atom marked with this shape.  Null is allowed.
     * @param extraAtom the atom to use for the shape record.
     */
    public void setExtraAtom(EscherBinaryRecord extraAtom)
    {
        this.extraAtom = extraAtom;
    }

    /**
     * This function initializes the container, Called as part of the EscherRecord interface.
     */
    @Override
    public void open()
    {
        if (isInitialized())
        {
            // open() may be called only once; close() does not reset the initialized flag.
            throw new UnsupportedOperationException("Container already initialized");
        }

        // Shape manually created
        shape = new EscherShapeRecord();

        // Not a patriarch.
        shape.setSpid(-1);
        // Every opened container starts with an empty property table.
        clientData = new EscherPropertyTable();
        initialized = true;
    }

    /**
     * This function initializes the container to null, Called as part of the EscherRecord
     * interface.
     */
    @Override
    public void close()
    {
        // Clear all records.
        shapeGroup = null;
        // The initialized flag is left set, so open() cannot be called again after close(), and
        // methods that use shape will fail.
        shape = null;
        clientData = null;
        shapeName = null;
        extraRecord = null;
        extraAtom = null;
    }

    /**
     * Update the record size before writing.
     */
    @Override
    public void prepareWrite()
    {
        // Set our size.
        header.length = getBodySize();
    }

    /**
     * If a ShapeGroup record does not exist, then create a new one.
     * Throws if the shape isn't loaded.
     */
    public void createShapeGroup()
    {
        // Do we already have a shape group record?
        if (null != shapeGroup)
        {
            // Just return, we already have one.
            return;
        }

        // We need to create one.
        shapeGroup = new EscherGroupRecord();

        // If the shape is NULL then we are trying to turn a
        // shape into a group and we don't have a shape
        if (null == this.shape)
        {
            // The group record has already been assigned before this check, so hasShapeGroup()
            // reports true even though this throws.
            throw new UnsupportedOperationException("Shapegroup doesn't have a shape");
        }

        // Mark the shape as a group.
        shape.setGroupFlag(true);
    }

    /**
     * Turns the current shape object into a patriarch.
     * @param numShapes shape ID to give the patriarch
     */
    public void makePatriarch(int numShapes)
    {
        // Make sure that we are in the drawing group
        if (drawingContext.getPatriarch() != this)
        {
            // Only the container registered as its drawing context's patriarch may become one.
            throw new UnsupportedOperationException("Multiple patriarch containers can't exist");
        }

        // Ensure we have a shape record.
        if (null == shape)
        {
            throw new UnsupportedOperationException("cannot make null shape a patriarch");
        }

        // Set shape ID
        shape.setSpid(numShapes);

        // Shape type used for the patriarch
        shape.setShapeType(MSOShapeType.PATRIARCH);

        // Mark the shape as the patriarch
        shape.setPatriarchFlag(true);

        // The patriarch flag is set twice; the second call has no further effect.
        shape.setPatriarchFlag(true);

        // Ensure the ShapeGroup exists.
        createShapeGroup();
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getBodySize()
     */
    @Override
    public long getBodySize()
    {
        // size of the group record and its 8 bytes of header if it exists.
        long size = 0;

        if (null != shapeGroup)
        {
            // Each child's total size includes its own 8-byte header.
            size += shapeGroup.getTotalSize();
        }

        // Size of the shape record
        // Note that this size already includes the header size
        size += shape.getTotalSize();

        if (null != clientData)
        {
            size += clientData.getTotalSize();
        }

        // Shape Name record
        if (null != shapeName)
        {
        	size += shapeName.getTotalSize();
        }

        // Extra Record
        if (null != extraRecord)
        {
            size += extraRecord.getTotalSize();
        }

        // Extra Atom
        if (null != extraAtom)
        {
            size += extraAtom.getTotalSize();
        }

        return size;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#write(com.dranetor.reports.common.io.IEndianWriter, boolean)
     */
    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException
    {
        // Update our size before writing.
        prepareWrite();

        if (writeHeader)
        {
            writeHeader(writer);
        }

        // All marked children.
        if (null != shapeGroup)
        {
            // Children are written in the same order that getBodySize() sums them: group, shape,
            // client data, name, extra record, extra atom.
            shapeGroup.write(writer, true);
        }

        // Always has a shape.
        shape.write(writer, true);

        if (null != clientData)
        {
            clientData.write(writer, true);
        }

        // The shape name
        if (null != shapeName)
        {
        	shapeName.write(writer, true);
        }

        // Extra Record
        if (null != extraRecord)
        {
            extraRecord.write(writer, true);
        }

        // Extra Atom
        if (null != extraAtom)
        {
            extraAtom.write(writer, true);
        }
    }

}
