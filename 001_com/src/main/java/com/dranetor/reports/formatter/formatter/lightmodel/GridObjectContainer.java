package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;

import java.awt.Graphics2D;

/**
 * A container which wraps grid objects and delegates the grid object API
 * to the first wrapped grid object.
 */
class GridObjectContainer extends ContainerObjectInfo implements IFCMGridObjectContainer
{
    /**
     * The first child is cached once. Every delegated drawing property reports this grid's values
     * only.
     */
    private final IFCMGridObject firstGridObject;

    /**
     * Constructs a grid object container.
     *
     * @param gridObject The formatted grid object
     * @param offset Grid absolute location on the printed page
     * @param logger  Logger Service
     */
    public GridObjectContainer(IFormattedObjectContainer gridObject, TwipPoint offset, ILoggerService logger)
    {
        super(gridObject, offset, logger);
        // At least one child is required. The assert runs only when assertions are enabled;
        // otherwise get(0) on an empty list throws IndexOutOfBoundsException.
        assert gridObject.getChildCount() > 0;
        // Calling getChildObjects here builds the child lists eagerly during construction. A first
        // child that is not an IFCMGridObject throws ClassCastException.
        firstGridObject = (IFCMGridObject)getChildObjects().get(0);// first grid object wrapped into this container
    }

    /**
     * Returns the adornments (borders) definition of the first wrapped grid object.
     *
     * @return The adornments of the first wrapped grid object
     *
     * @see IFCMAdornments
     */
    @Override
    public IFCMAdornments getAdornments()
    {
        // Borders come only from the first grid; the other grids' adornments are not consulted.
        return firstGridObject.getAdornments();
    }

    /**
     * The container contains all of its grids
     *
     * @return <tt>The number of child objects of this container - to be used
     * with {@link #getNthGridObject(int)}</tt>
     */
    @Override
    public int getGridObjectCount()
    {
        // This counts every child object, and all of them are expected to be grids.
        return getChildObjects().size();
    }

    /**
     * Gets the n-th child in the container
     *
     * @param i The position of the child "grid" to be retrieved
     * @return The n-th grid inside this container
     */
    @Override
    public IFCMGridObject getNthGridObject(int i)
    {
        // The cast happens on each call. An index outside 0 to count-1 throws
        // IndexOutOfBoundsException.
        return (IFCMGridObject)getChildObjects().get(i);
    }

    /**
     * Returns whether the object can grow or not.
     *
     * @see IFCMDrawingObject
     *
     * @return true if the object can grow; false if it is constant
     */
    @Override
    public boolean canGrow()
    {
        return firstGridObject.canGrow();
    }

    /**
     * Returns the way an area object is cropped.
     *
     * @param hdc The device context on which the report would be rendered
     * @return An enumerated value
     *
     * @see ClippingType
     */
    @Override
    public ClippingType getClippingType(Graphics2D hdc)
    {
        // The device context is passed through to the first grid unchanged.
        return firstGridObject.getClippingType(hdc);
    }

    /**
     * Returns the hyperlink text of the object.
     *
     * @see IFCMDrawingObject
     *
     * @return The hyperlink text of the first wrapped grid object
     */
    @Override
    public String getHyperlinkText()
    {
        return firstGridObject.getHyperlinkText();
    }

    /**
     * Returns the rotation of the object.
     *
     * @return The rotation of the first wrapped grid object.
     */
    @Override
    public int getObjectRotation()
    {
        return firstGridObject.getObjectRotation();
    }

    /**
     * Returns the ToolTip text of the object.
     *
     * @see IFCMDrawingObject
     *
     * @return The tool tip text of the first wrapped grid object
     */
    @Override
    public String getToolTipText()
    {
        return firstGridObject.getToolTipText();
    }

    /**
     * Returns whether the object is clipped or not.
     *
     * @see IFCMDrawingObject
     *
     * @return true if the object is clipped; false otherwise.
     */
    @Override
    public boolean isClipped()
    {
        // Only the first grid's clipping is reported, even if other grids are clipped.
        return firstGridObject.isClipped();
    }
}
