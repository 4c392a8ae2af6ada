package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedArea;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSection;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for all FCM objects that have child objects and/or drawing object.
 * Typical objects for which this class is used are container, section and grid cell objects.
 * This class exposes additional information about children and drawing objects
 * to the FCM object info interface in the FCM - {@link IFCMObjectContents}
 */
abstract class ContainerObjectInfo extends FCMObjectInfo implements IFCMObjectContents
{
    /**
     * List of the FCMs child objects.
     */
    private List<IFCMObjectInfo> childObjects=null;

    /**
     * List of the FCMs child drawing objects.
     */
    private List<IFCMDrawingObject> drawingObjects=null;

    /**
     * Constructs a container object info base.
     *
     * @param formattedObject The formatter model object
     * @param offset The absolute location of the object on the printed page
     * @param logger Logger service
     */
    protected ContainerObjectInfo(IFormattedObjectContainer formattedObject, TwipPoint offset, ILoggerService logger)
    {
        // The child and drawing lists stay null here. Either getter builds both lists on its first
        // call.
        super(formattedObject, offset, logger);
    }

    /**
     * Adds the specified drawing object.
     *
     * @param drawingObject A non-null drawing object
     */
    private final void addDrawingObject(IFCMDrawingObject drawingObject)
    {
        // This is only called while buildObjectLists is running: after the list is created and
        // before it is wrapped as unmodifiable. Calling it at any other time would fail.
        drawingObjects.add(drawingObject);
    }

    /**
     * Adds the specified object to the list of child objects.
     * @param obj A non-null FCMObjectInfo
     */
    private final void addChildObject(IFCMObjectInfo obj) {
        // The child takes this container's top-level flag at the moment it is added. Changing the
        // container's flag later does not reach children that were already added.
        childObjects.add(obj);
        ((FCMObjectInfo)obj).setTopLevelReportObject(isTopLevelReportObject());        
    }

    /**
     * Returns the child FCM objects of this container.
     *
     * @see IFCMObjectInfo
     *
     * @return An unmodifiable list of FCM objects
     * @see Collections#unmodifiableList(java.util.List)
     */
    @Override
    public final List<IFCMObjectInfo> getChildObjects()
    {
        // A null list is the only sign that nothing has been built yet. Both lists are built
        // together, so whichever getter is called first pays for the build.
        if (this.childObjects == null)
        {
            // The build method will populate both lists.
            buildObjectLists();
        }

        // The message is built only when debug is enabled, so it costs nothing otherwise.
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getBuffer().
                              append("FCM object info: getting child objects "));
        }

        return childObjects;
    }

    /**
     * Returns the FCM drawing objects of this container.
     *
     * @see IFCMDrawingObject
     *
     * @return An unmodifiable list of FCM drawing objects.
     * @see Collections#unmodifiableList(java.util.List)
     */
    @Override
    public final List<IFCMDrawingObject> getDrawingObjects()
    {
        if (this.drawingObjects == null)
        {
            // The build method will populate both lists.
            buildObjectLists();
        }

        if (logger.isEnabled(LogLevel.DEBUG)){
            logger.logDebugMessage(logger.getSharedStringBuffer().
                                   getBuffer().append("FCM object info: getting container level objects"));
        }

        return drawingObjects;
    }

    /**
     * Builds the list of child FCM objects and drawing objects.
     */
    private final void buildObjectLists(){
        // Create the lists
        this.childObjects = new ArrayList<IFCMObjectInfo>();
        // Both lists must exist before buildContents, because one walk can add to either of them.
        this.drawingObjects = new ArrayList<IFCMDrawingObject>();

        // Populate the lists.
        buildContents((IFormattedObjectContainer)getFormattedObject());

        // To prevent accidental modification, make the lists "unmodifiable"
        this.childObjects = Collections.unmodifiableList(this.childObjects);
        // The lists are wrapped only after they are filled. From here on, every add throws
        // UnsupportedOperationException.
        this.drawingObjects = Collections.unmodifiableList(this.drawingObjects);
    }

    /**
     * Builds the FCM contents for the container
     *
     * @param formattedObject The formatted container representing the FCM object
     */
    private void buildContents(IFormattedObjectContainer formattedObject)
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: building object contents");
        }

        for (int j = 0; j < formattedObject.getChildCount(); j++)
        {
            IFormattedObject childObject;

            childObject = formattedObject.getChild(j);
            assert childObject != null;

            // The offset is the child's position inside the container being walked. It is added to
            // this object's current location, which addContainerContents shifts for nested
            // containers.
            addFormattedObject(formattedObject, childObject, formattedObject.getChildOffset(childObject));
        }

        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: finished building object contents");
        }
    }

    /**
     * Adds the FCM object for a formatted child and, if the child is a container,
     * copies its contents into the current container object.
     *
     * @param parent The formatted container holding the child
     * @param formattedChild The formatted child being added
     * @param offset The distance from the top left corner of the current container object to the top left corner of the child.
     */
    private void addFormattedObject(IFormattedObject parent, IFormattedObject formattedChild, TwipPoint offset)
    {
        // A drawing object found at any depth goes to the drawing list. It is never added as a
        // child and never descended into.
        if (formattedChild instanceof FormattedDrawingObject)
        {
            // if the object is a drawing object pass the absolute location as a parameter
            addDrawingObject((IFCMDrawingObject)FCMFactory.getObject(formattedChild,
                             new TwipPoint(getLocation().x + offset.x,
                                           getLocation().y + offset.y),
                             this.logger) );
            return;
        }
        else if ( !(formattedChild instanceof FormattedArea) && ( parent == getFormattedObject() || getFormattedObject() instanceof FormattedSection ) ||
             (formattedChild instanceof FormattedSection && getFormattedObject() instanceof FormattedColumn ) )
        {
            // exclude cross tabs from the section content
            if (formattedChild instanceof FormattedCrossTabObject && getFormattedObject() instanceof FormattedSection)
                return;

            // Only direct children and non-area objects are added, except in a section, where
            // nested objects are added too. A section inside a column is also added. The absolute
            // position is the location plus the offset.
            addChildObject(FCMFactory.getObject(formattedChild,
                           new TwipPoint(getLocation().x + offset.x,
                                         getLocation().y + offset.y),
                           this.logger ));
        }
        // Copy in the innards of the container.
        if (formattedChild instanceof FormattedObjectContainer)
        {
            // Nested containers are flattened: their contents land in this object's lists whether
            // or not the container itself was added.
            addContainerContents(formattedChild, offset);
        }

    }

    /**
     * Copies the contents of a container into the current container object.
     *
     * @param formattedChild The container being copied in
     * @param offset The distance from the top left corner of the current container object to the top left corner of the container being copied in.
     */
    private void addContainerContents(IFormattedObject formattedChild, TwipPoint offset)
    {
        // The caller passes only FormattedObjectContainer instances here.
        IFormattedObjectContainer childContainer = (IFormattedObjectContainer)formattedChild;

        // The location is shifted by the offset while the container contents are built
        // and restored afterwards.
        TwipPoint currentLocation = getLocation();

        // If the offset between our parent and this container is 0,0 we don't need to do
        // the location change.
        if (offset.x != 0 || offset.y != 0) {
            // The location is shifted so that offsets relative to the nested container add up to
            // page positions. For example, location (1000,500), container offset (200,100) and
            // grandchild offset (50,20) give (1250,620).
            setLocation(new TwipPoint(currentLocation.x + offset.x, currentLocation.y + offset.y));
        }
        // this is a container
        buildContents(childContainer);
        // The location is restored so that later siblings are placed relative to this object's own
        // location again.
        setLocation(currentLocation); // we do not want to modify this location - keep the old one

    }
}
