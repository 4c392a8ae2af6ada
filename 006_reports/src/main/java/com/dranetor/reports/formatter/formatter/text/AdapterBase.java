/*
 * Turns a formatted grid container into the formatted-content-model object tree. buildContents
 * walks the container's children depth first. It wraps each qualifying child in an adapter from
 * createObjectInfo at an absolute position and files it in one of two lists. Drawing objects go to
 * the container-level list. Other qualifying objects go to the contained list and take this
 * adapter's tryFlag. The origin field is shifted while the walk descends into composite children
 * and is restored afterwards, and the top-level walk runs only once per adapter.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.CompositeFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.DrawingObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedAreaObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatSection;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.GridContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.GridFormatter;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses hand the formatted object, its absolute position and the logger to
 * BaseFormattedObject, then fill the two lists through buildContents.
 */
class AdapterBase extends BaseFormattedObject
{

    /**
     * Qualifying non-drawing children in walk order, each stored as the adapter built by
     * createObjectInfo.
     */
    protected List containedObjects;
    /**
     * Adapters for DrawingObjectFormatter children at any depth the walk reaches, in walk order.
     */
    protected List containerLevelObjects;

    public AdapterBase(FormattedObject formattedobject, TwipPoint formatstate, ILoggerService ilogservice)
    {
        super(formattedobject, formatstate, ilogservice);
        containedObjects = new ArrayList();
        containerLevelObjects = new ArrayList();
    }

    public IFCMObjectInfo getObjectInfo()
    {
        return this;
    }

    /**
     * Indexes straight into containedObjects, so an index outside 0 to count-1 throws
     * IndexOutOfBoundsException; the debug text is built only when DEBUG logging is on.
     */
    public IFCMObjectInfo getContainedObjectByIndex(int i)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: getting contained object with index ").append(i));
        return (IFCMObjectInfo)containedObjects.get(i);
    }

    /**
     * Unlike addContainedObject, this does not copy the tryFlag onto the added object.
     */
    public void addContainerLevelObject(IFCMObjectInfo ifcmobjectinfo)
    {
        containerLevelObjects.add(ifcmobjectinfo);
    }

    /**
     * The added object must be a BaseFormattedObject or the cast throws ClassCastException. It
     * receives the tryFlag value current at this moment, so a later change here does not reach
     * objects already added.
     */
    public void addContainedObject(IFCMObjectInfo ifcmobjectinfo)
    {
        containedObjects.add(ifcmobjectinfo);
        ((BaseFormattedObject)ifcmobjectinfo).setTryFlag(tryFlag);
    }

    public int getContainedObjectCount()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: number of contained objects: ").append(containedObjects.size()));
        return containedObjects.size();
    }

    public int getContainerLevelObjectCount()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: number of container level objects: ").append(containerLevelObjects.size()));
        return containerLevelObjects.size();
    }

    /**
     * Uses the same indexing rule as getContainedObjectByIndex, applied to the container-level
     * list.
     */
    public IFCMObjectInfo getContainerLevelObjectByIndex(int i)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: getting container level object with index ").append(i));
        return (IFCMObjectInfo)containerLevelObjects.get(i);
    }

    /**
     * Empties both lists and the inherited childrenByOrder collection but leaves contentsBuilt
     * untouched, so a later buildContents call still returns at once if the top-level walk already
     * ran.
     */
    protected void clearObjects()
    {
        containerLevelObjects.clear();
        containedObjects.clear();
        childrenByOrder.clear();
    }

    /**
     * First called with the top-level formattedObject, then recursively with nested composites.
     * Child positions are relative to their own container, so origin supplies the offset that
     * makes them absolute.
     */
    protected void buildContents(GridContainer gridcontainer)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: building object contents");
        // The walk goes on only while the inherited contentsBuilt flag is true; the top-level pass
        // sets it false at the end.
        if(!contentsBuilt)
            return;
        for(int i = 0; i < gridcontainer.getChildCount(); i++)
        {
            FormattedObject formattedobject = gridcontainer.getChild(i);
            CrystalAssert.check(formattedobject != null);
            // This is the child's position inside the current container, not on the page.
            TwipPoint formatstate = gridcontainer.getPosition(formattedobject);
            // Example: origin (100, 200) and a child at (30, 40) give an adapter at (130, 240).
            // Drawing objects are listed but never descended into.
            if(formattedobject instanceof DrawingObjectFormatter)
            {
                addContainerLevelObject(createObjectInfo(formattedobject, new TwipPoint(origin.x + formatstate.x, origin.y + formatstate.y)));
            } else
            {
                // A child counts as a contained object when it is neither an area nor a grid
                // container, and either this is the top-level container or the top-level object is
                // a section.
                if(formattedobject instanceof FormattedAreaObject ? false : !(formattedobject instanceof FormattedGridContainer) && (gridcontainer == formattedObject || (formattedObject instanceof FormatSection)))
                {
                    addContainedObject(createObjectInfo(formattedobject, new TwipPoint(origin.x + formatstate.x, origin.y + formatstate.y)));
                } else
                {
                    // Otherwise a section child still counts when the top-level object is an area
                    // formatter, so an area's sections are listed even from nested levels.
                    if(formattedobject instanceof FormatSection && (formattedObject instanceof AreaFormatter))
                        addContainedObject(createObjectInfo(formattedobject, new TwipPoint(origin.x + formatstate.x, origin.y + formatstate.y)));
                }
                // Descend into nested containers, shifting the origin by the child's position
                if(!(formattedobject instanceof FormattedSubreportObject) && (formattedobject instanceof CompositeFormatter))
                {
                    // Any CompositeFormatter reaching this point is cast to GridContainer, and the
                    // cast fails if it is not one. Subreports never get here, so their contents
                    // are not listed.
                    GridContainer gridcontainer1 = (GridContainer)formattedobject;
                    TwipPoint formatstate1 = origin;
                    // A child at (0, 0) leaves origin as the same object. With origin (100, 200)
                    // and a child at (30, 40), the nested walk uses (130, 240).
                    if(formatstate.x != 0 || formatstate.y != 0)
                        origin = new TwipPoint(formatstate1.x + formatstate.x, formatstate1.y + formatstate.y);
                    buildContents(gridcontainer1);
                    // Restoring the saved origin keeps later siblings at this level from picking
                    // up the nested offset.
                    origin = formatstate1;
                }
            }
        }

        // Contents of the top-level object are built only once
        if(gridcontainer == formattedObject)
            contentsBuilt = false;
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: finished building object contents");
    }

    /**
     * The first matching type wins, so an object that passes several tests gets the earliest
     * adapter in this order. Anything that matches none becomes a plain BaseFormattedObject at the
     * same position.
     */
    protected IFCMObjectInfo createObjectInfo(FormattedObject formattedobject, TwipPoint formatstate)
    {
        if(formattedobject instanceof FormattedOnDemandSubreportObject)
            return new OnDemandSubreportObject((FormattedOnDemandSubreportObject)formattedobject, formatstate, logger);
        if(formattedobject instanceof FormattedTextObject)
            return new TextObject((FormattedTextObject)formattedobject, formatstate, logger);
        if(formattedobject instanceof FormattedOtherField)
            return new FieldObject((FormattedOtherField)formattedobject, formatstate, logger);
        if(formattedobject instanceof FormattedSubreportObject)
            return new SubreportObject((FormattedSubreportObject)formattedobject, formatstate, logger);
        if(formattedobject instanceof FormattedBoxObject)
            return new BoxObjectInfo((FormattedBoxObject)formattedobject, formatstate, logger);
        if(formattedobject instanceof FormattedLineObject)
            return new LineObjectInfo((FormattedLineObject)formattedobject, formatstate, logger);
        if(formattedobject instanceof GraphicObjectFormatter)
            return new GraphicObjectInfo((GraphicObjectFormatter)formattedobject, formatstate, logger);
        if(formattedobject instanceof FormatSection)
            return new SectionAdapter((FormatSection)formattedobject, formatstate, logger);
        if(formattedobject instanceof FormattedPage)
            return new PageAttributesAdapter((FormattedPage)formattedobject, formatstate, logger);
        if(formattedobject instanceof GridFormatter)
            return new CrossTabObjectInfo((GridFormatter)formattedobject, formatstate, logger);
        else
            return new BaseFormattedObject(formattedobject, formatstate, logger);
    }
}
