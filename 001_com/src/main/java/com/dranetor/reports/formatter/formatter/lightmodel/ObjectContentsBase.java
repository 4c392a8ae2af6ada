/*
 * Base for model objects that contain other formatted objects: on first request it walks the
 * wrapped container tree once and sorts what it finds into two read-only lists, drawing objects
 * and child objects. Walking a nested container shifts this object's location for the duration, so
 * each descendant is placed at the sum of all offsets above it, and the location is put back
 * afterwards. Which descendants become children depends on whether this object is a section or a
 * column and whether the descendant sits directly in the wrapped container.
 */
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

abstract class ObjectContentsBase extends FCMObjectInfo
  implements IFCMObjectContents
{
  /**
   * Null until the first call to either getter; both lists are filled by the same build.
   */
  private List<IFCMObjectInfo> childObjects = null;
  

  private List<IFCMDrawingObject> drawingObjects = null;
  


  protected ObjectContentsBase(IFormattedObjectContainer formattedObject, TwipPoint objectPosition, ILoggerService logger)
  {
    super(formattedObject, objectPosition, logger);
  }
  
  private final void addDrawingObject(IFCMDrawingObject drawingObject)
  {
    drawingObjects.add(drawingObject);
  }
  

  private final void addChildObject(IFCMObjectInfo objectInfo)
  {
    // The cast needs every child made by the factory to be an FCMObjectInfo; the child takes on
    // this object's top-level flag.
    childObjects.add(objectInfo);
    ((FCMObjectInfo)objectInfo).setTopLevelReportObject(isTopLevelReportObject());
  }
  
  public final List<IFCMObjectInfo> getChildObjects()
  {
    // A null list triggers a build that fills both lists, so calling getDrawingObjects first also
    // prepares the children.
    if (childObjects == null) {
      buildObjects();
    }
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: getting child objects "));
    }
    return childObjects;
  }
  
  public final List<IFCMDrawingObject> getDrawingObjects()
  {
    if (drawingObjects == null) {
      buildObjects();
    }
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: getting container level objects"));
    }
    return drawingObjects;
  }
  
  private final void buildObjects()
  {
    childObjects = new ArrayList<>();
    drawingObjects = new ArrayList<>();
    buildChildContents((IFormattedObjectContainer)getFormattedObject());
    // Wrapped read-only after filling, so callers cannot change them; the add helpers run only
    // before this point.
    childObjects = Collections.unmodifiableList(childObjects);
    drawingObjects = Collections.unmodifiableList(drawingObjects);
  }
  

   private void buildChildContents(IFormattedObjectContainer container)
  {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage("FCM: building object contents");
    }
    for (int i = 0; i < container.getChildCount(); i++) {
      IFormattedObject formattedChild = container.getChild(i);
      assert (formattedChild != null);
      TwipPoint childLocation = container.getChildOffset(formattedChild);
      
      addFormattedObject(container, formattedChild, childLocation);
    }
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage("FCM: finished building object contents");
    }
  }

  private void addFormattedObject(IFormattedObject container, IFormattedObject formattedObject, TwipPoint objectLocation)
  {
    if ((formattedObject instanceof FormattedDrawingObject)) {
      // Drawing objects go only to the drawing list and handling ends here, so anything inside
      // them is not walked.
      addDrawingObject((IFCMDrawingObject)FCMFactory.getObject(formattedObject, new TwipPoint(getLocation().x + objectLocation.x, getLocation().y + objectLocation.y), logger));return;
    }
    
    // A non-area becomes a child when it sits directly in this object's container, or at any depth
    // when this object is a section; a section also becomes a child when this object is a column.
    // Areas are never children themselves, but their contents are still walked below.
    if (((!(formattedObject instanceof FormattedArea)) && ((container == getFormattedObject()) || ((getFormattedObject() instanceof FormattedSection)))) || (((formattedObject instanceof FormattedSection)) && ((getFormattedObject() instanceof FormattedColumn))))
    {
      // A cross-tab directly inside a section is skipped entirely, including its contents.
      if (((formattedObject instanceof FormattedCrossTabObject)) && ((getFormattedObject() instanceof FormattedSection))) {
        return;
      }
      addChildObject(FCMFactory.getObject(formattedObject, new TwipPoint(getLocation().x + objectLocation.x, getLocation().y + objectLocation.y), logger));
    }
    


    if ((formattedObject instanceof FormattedObjectContainer)) {
      addNestedContainer(formattedObject, objectLocation);
    }
  }
  
  private void addNestedContainer(IFormattedObject nestedContainer, TwipPoint parentLocation)
  {
    IFormattedObjectContainer nestedFormattedContainer = (IFormattedObjectContainer)nestedContainer;
    
    TwipPoint currentLocation = getLocation();
    

    // Example: location (100, 200), nested offset (50, 0) and a grandchild at (10, 10) give the
    // grandchild (160, 210); a zero offset leaves the location unchanged.
    if ((parentLocation.x != 0) || (parentLocation.y != 0)) {
      setLocation(new TwipPoint(currentLocation.x + parentLocation.x, currentLocation.y + parentLocation.y));
    }
    

    buildChildContents(nestedFormattedContainer);
    // Restores the location so siblings later in the loop are placed from the original origin.
    setLocation(currentLocation);
  }
}
