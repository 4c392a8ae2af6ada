/*
 * Base for formatted drawing objects that carry a fixed size and no data position, context or
 * parameters. Their property, highlight, hide, move and resize hooks do nothing, and they report
 * themselves as neither clipped, resizable nor movable. encapsulate writes their geometry and
 * three lookup indexes to an output archive.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.MovableObject;

public abstract class DrawingObjectFormatter extends ReportObjectFormatter {
   protected DrawingObjectFormatter(MovableObject drawingObject, TwipSize size) throws FormatException {
      // Only the drawing object is passed up; context, position and parameters are all null.
      super(null, null, drawingObject, null);
      this.setSize(size);
   }

   public String toString() {
      return "Formatted drawing object (" + this.reportObject.getName() + ")";
   }

   public boolean isClipped() {
      return false;
   }

   MovableObject getDrawingObject() {
      return (MovableObject)this.reportObject;
   }

   public void applyProperties(ChangeContext changeContext, boolean flag1, boolean flag2) throws FormatException {
   }

   /**
    * Writes, in this order, the bounds position, the size position taken relative to the bounds,
    * and then the indexes of the drawing object, its object properties and its adornment within
    * the encapsulation info. Any ReportException is logged and rethrown as an
    * EncapsulationException.
    */
   public void encapsulate(EncapsulationInfo context, ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException {
      try {
         TwipSize bounds = context.getBounds();
         TwipPoint boundsState = TwipPoint.ZERO_POSITION.create(bounds);
         TwipPoint sizeState = TwipPoint.ZERO_POSITION.create(this.getSize()).create(bounds);
         boundsState.store(writer);
         sizeState.store(writer);
         int index = context.indexOfDrawingObject(this.getDrawingObject());
         // Each lookup must succeed; -1 means the item is not registered in the encapsulation
         // info.
         CrystalAssert.check(index != -1, "Cannot find drawing object in encapInfo");
         writer.storeInt32(index);
         index = context.getReportObjectPropertiesIndex(this.getObjectProperties());
         CrystalAssert.check(index != -1, "Cannot find object properties in encapInfo");
         writer.storeInt32(index);
         index = context.indexOf(this.getAdornment());
         CrystalAssert.check(index != -1, "Cannot find adornment in encapInfo");
         writer.storeInt32(index);
      } catch (ReportException e) {
         ExceptionLogger.log(e);
         throw new EncapsulationException(e);
      }
   }

   void setHighlighted(boolean value) {
   }

   void setHidden(boolean value) {
   }

   void setMoved(boolean value) {
   }

   void setResized(boolean value) {
   }

   public boolean isResizable() {
      return false;
   }

   public boolean isMovable() {
      return false;
   }
}
