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
 * ObjectContainerContents is an implementation of the IFCMObjectContents interface 
 * that wraps an object container and contains a collection of child objects 
 * (IFCMObjectInfo) and a collection of drawing objects (IFCMDrawingObject).<p>
 *
 * @see com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer
 */
abstract class ObjectContainerContents extends FCMObjectInfo implements IFCMObjectContents
{ 

	/**
	 * Array of the child objects for this object. This is lazily
	 * initialized the first time the list is requested.
	 */
	private List<IFCMObjectInfo> childObjects = null;

	/**
	 * Array of the drawing objects for this object. This is lazily
	 * initialized the first time the list is requested.
	 */
	private List<IFCMDrawingObject> drawingObjects = null;
	
	/**
	 * Constructor for this class; it sets the wrapped object and 
	 * its position.<p> 
	 * 
	 * @param object is an IFormattedObjectContainer to be wrapped.
	 * @param position is the object's position in the page.
	 * @param loggerService is the logger used for debug output.
	 */
	protected ObjectContainerContents(IFormattedObjectContainer object, 
                                      TwipPoint position,
                                      ILoggerService loggerService)
	{
        // Both lists stay null until one of them is first requested.
        super(object, position, loggerService);
	}
    
    /**
     * Adds a drawing object into an array of drawing objects.<p>
     * 
     * @param drawingObject is an IFCMDrawingObject to be added to the collection of Drawing Objects for this ObjectContainerContents.
     */
    private final void addDrawingObject(IFCMDrawingObject drawingObject)
    {
        // Called only while buildContents runs. Afterwards the list is unmodifiable and add would
        // throw UnsupportedOperationException.
        drawingObjects.add(drawingObject);
    }

    /**
     * Adds a child object into an array of FCMObjectInfo objects.<p>
     * 
     * @param childObject is an IFCMObjectInfo to be added to the collection of child objects for this ObjectContainerContents.
     */
    private final void addChildObject(IFCMObjectInfo childObject)
    {
        childObjects.add(childObject);
        ((FCMObjectInfo)childObject).setTopLevelReportObject(isTopLevelReportObject());
    }
	
    /**
     * Standard accessor to the array of child objects.<p> 
     *
     * @return a list of child objects of this container.
     */
    public final List<IFCMObjectInfo> getChildObjects()
    {
        // If either list is null, both are built, because buildContents always fills the two
        // together.
        if (childObjects == null)
            buildContents();      
        
        if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
                .append("FCM object info: getting child objects "));
        
        return childObjects;
    }

    /**
     * Standard accessor to the array of drawing objects.<p>
     *
     * @return a list of drawing objects present in the object.
     */
    public final List<IFCMDrawingObject> getDrawingObjects()
    {
        if (drawingObjects == null)
            buildContents();      
        
        if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer()
                .append("FCM object info: getting container level objects"));        
        
        return drawingObjects;
    }

    /**
     * Builds both lists from the wrapped container and makes them unmodifiable.<p>
     */
    private final void buildContents() 
    {
    	childObjects = new ArrayList<IFCMObjectInfo>();
    	drawingObjects = new ArrayList<IFCMDrawingObject>();
        // The wrapped object must be an IFormattedObjectContainer, or this cast throws
        // ClassCastException.
        addContainerContents((IFormattedObjectContainer) this.getWrappedObject());
    	
        // freeze the lists
        childObjects = Collections.unmodifiableList(childObjects);
        drawingObjects = Collections.unmodifiableList(drawingObjects);
    }

    /**
     * Adds all the objects of a container to drawingObjects or childObjects.<p>
     * 
     * @param container is the object which holds the objects that are added to its own contents.
     */
    private void addContainerContents(IFormattedObjectContainer container) 
    {
		if (logger.isEnabled(LogLevel.DEBUG))
			logger.logDebugMessage("FCM: building object contents");        
        
        // The count is re-read on every pass.
        for (int index = 0; index < container.getObjectCount(); index++)
        {
            IFormattedObject formattedObject = container.getObjectAtIndex(index);
            assert formattedObject != null;
            // The position is relative to the container being scanned.
            addObject(container, formattedObject, container.getObjectPosition(formattedObject));         
        }
        
        if (logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: finished building object contents");            
    }

    /**
     * This function is used internally when building the contents.<p>
     * 
     * @param parent is the formatted object whose contents are being added.
     * @param child is the object being added.
     * @param position is the relative position of the object being added to the parent.
     */
	private void addObject(IFormattedObject parent, IFormattedObject child, TwipPoint position)
    { 
		if (child instanceof FormattedDrawingObject)
		{
            // Drawing objects are placed at the current location plus the relative position:
            // location (100,200) with position (50,0) gives (150,200). They never become child
            // objects and are never descended into.
            addDrawingObject((IFCMDrawingObject) 
                FCMFactory.getObject(child,  
                                     new TwipPoint(getLocation().x + position.x, getLocation().y + position.y), 
                                     logger));
            return;
		}
		// Non-area objects become children when they sit directly in the wrapped object, or at any
		// depth when a section is wrapped. Sections inside a wrapped column also become children.
		if ((!(child instanceof FormattedArea) 
                && (parent == getWrappedObject() || getWrappedObject() instanceof FormattedSection)) 
        || (child instanceof FormattedSection && getWrappedObject() instanceof FormattedColumn)) 
		{
            // a cross-tab directly inside a section is skipped together with its contents
            if (child instanceof FormattedCrossTabObject && getWrappedObject() instanceof FormattedSection)
            {
                return;
            }
            addChildObject(FCMFactory.getObject(child,  
                                                new TwipPoint(getLocation().x + position.x, getLocation().y + position.y), 
                                                logger));
		}
		// Containers are descended into whether or not they were added as a child. Their contents
		// are then tested with that container as the parent.
		if (child instanceof FormattedObjectContainer)
		{
            addNestedContainer(child, position);
		}
    }

	/**
	 * This helper function is used by ObjectContainerContents.addObject(). It assumes 
     * that the formatted object being passed in is a container: 
     * IFormattedObjectContainer, and adds its contents with the location 
     * temporarily shifted by the given offset.<p>
	 * 
	 * @param child is the container object whose child objects will be added.
	 * @param p2 is the relative position of the child objects that are being added.
	 */
	private void addNestedContainer(IFormattedObject child, TwipPoint p2) 
    {
        IFormattedObjectContainer childContainer = (IFormattedObjectContainer) child;
		// The location is shifted for the duration of the nested scan so offsets accumulate. With
		// the outer location at (100,100), a nested container at (20,30) and an inner object at
		// (5,5), the object lands at (125,135).
		TwipPoint oldLocation = getLocation();
		// A zero offset leaves the location unchanged.
		if (p2.x != 0 || p2.y != 0)
            setLocation(new TwipPoint(oldLocation.x + p2.x, oldLocation.y + p2.y));
		addContainerContents(childContainer);		
		// Restored so that siblings after this container use the outer location.
		setLocation(oldLocation);
    }
	
}
