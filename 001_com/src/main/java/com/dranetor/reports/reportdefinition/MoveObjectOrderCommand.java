package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;

/**
 * A command that moves a ReportObject to another position in the z-order of
 * its section. The command is not valid for visible objects.
 */
public class MoveObjectOrderCommand extends ReportCommand
{

   //Keep these for the undo operation
   protected int oldOrder = -1;
   protected int newOrder = -1;
   protected final String objectKey;
   protected int targetOrder = -1;

   public static Command create(ReportDocument document, ReportObject object, int targetOrder)
   {
      // The target order is checked here only for being negative. The upper bound depends on the
      // section's contents.
      if ((document == null) || (object == null) || (targetOrder < 0))
      {
         throw new IllegalArgumentException();
      }
      return new MoveObjectOrderCommand(document, object, targetOrder);
   }

   private MoveObjectOrderCommand(ReportDocument document, ReportObject object, int targetOrder)
   {
      super(document, "MoveObjectOrderCommand");
      // The object is kept by name and looked up again in each step.
      this.objectKey = object.getName();
      this.targetOrder = targetOrder;
   }

   protected void validate()
   {
      //Verify that the object exists and the target order is in range
      ReportObject obj = (ReportObject) getDocument().getObjectByName(objectKey);
      if (obj == null)
      {
         throw new GeneralException("JRC00001259", "", ReportDefinitionResources.getFactory(), "ReportObjectError");
      }
      // targetOrder must be below the number of objects in the object's section.
      if (targetOrder >= obj.getSection().getReportObjects().size())
      {
         throw ExceptionFactory.invalidArgumentException("JRC00001260");
      }
      //this command is not valid for visible objects
      if (obj.isVisible())
      {
         throw new GeneralException("JRC00001261", "",  ReportDefinitionResources.getFactory(), "MoveObjectOrderError");
      }
   }

   @Override
   protected void prepare()
   {
      ReportObject obj = (ReportObject) getDocument().getObjectByName(objectKey);
      if (obj.isVisible())
      {
         throw new GeneralException("JRC00001262", "", ReportDefinitionResources.getFactory(), "MoveObjectOrderError");
      }
      //calculate the previous order (the current order, before the callee performed it!)
      Section section = obj.getSection();
      // oldOrder holds the section's index, not an order. moveObjectTo() resolves the section from
      // it.
      oldOrder = getSectionIndex(section);
      // newOrder is the object's current position in its section's object list. undo() moves the
      // object back to it.
      newOrder = section.getReportObjects().indexOf(obj);
   }

   @Override
   protected void execute()
   {
      // The object is moved from its current position to targetOrder. undo() moves it from
      // targetOrder back again.
      moveObjectTo(newOrder, targetOrder);
   }

   @Override
   public boolean isUndoable()
   {
      return true;
   }

   @Override
   protected void undo()
   {
      moveObjectTo(targetOrder, newOrder);
   }

   private void moveObjectTo(int fromIndex, int toIndex)
   {
      //move the object at fromIndex to toIndex.
      Section section = getSectionByIndex(oldOrder);
      // The object is taken by position, so the section's list must be in the same state as when
      // the positions were captured.
      ReportObject fromObj = section.getReportObjects().get(fromIndex);
      if (fromObj == null)
      {
         throw new GeneralException("JRC00001263", "", ReportDefinitionResources.getFactory(), "ReportObjectError");
      }
      getModel().placeObject(fromObj, toIndex);
   }
}
