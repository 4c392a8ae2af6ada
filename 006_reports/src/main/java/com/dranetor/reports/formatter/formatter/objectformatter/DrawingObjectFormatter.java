package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.Size;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationContext;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.MovableObject;

/**
 * Formatter for a fixed-size drawing object. It is never clipped, moved or resized, and the
 * property and flag setters do nothing.
 */
public abstract class DrawingObjectFormatter extends ReportObjectFormatter {
   protected DrawingObjectFormatter(MovableObject drawingObject, Size size) throws FormatException {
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
    * Writes the bounds state, then the size state limited to the bounds, then table indices for
    * the drawing object, its properties and its adornment. This write order is the stored layout.
    * A ReportException is logged and rethrown wrapped.
    */
   public void encapsulate(EncapsulationContext context, BinaryWriter writer) throws EncapsulationException, SerializationException {
      try {
         Size bounds = context.getBounds();
         FormatState boundsState = FormatState.DEFAULT.create(bounds);
         FormatState sizeState = FormatState.DEFAULT.create(this.getSize()).create(bounds);
         boundsState.write(writer);
         sizeState.write(writer);
         int index = context.indexOfDrawingObject(this.getDrawingObject());
         CrystalAssert.check(index != -1, "Cannot find drawing object in encapInfo");
         writer.writeInt(index);
         index = context.indexOfObjectProperties(this.getObjectProperties());
         CrystalAssert.check(index != -1, "Cannot find object properties in encapInfo");
         writer.writeInt(index);
         index = context.indexOf(this.getAdornment());
         CrystalAssert.check(index != -1, "Cannot find adornment in encapInfo");
         writer.writeInt(index);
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
