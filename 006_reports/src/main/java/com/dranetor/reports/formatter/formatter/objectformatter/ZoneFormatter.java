/*
 * Formats one zone of a container: it forwards each y change to its children, requires non-null
 * children, always asks to be kept together, and writes itself as an archive record holding the
 * base data, a computed x value twice and a flags byte.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.TextObject;

public class ZoneFormatter extends AbstractFormatObject
{
   ZoneFormatter(
      ContainerFormatter parent,
      ReportObject object,
      int y)
   {
      super(parent, object, y);
   }


   void setY(int _y)
   {
      super.setY(_y);

      int children = getChildCount();

      // Each child is moved to the new y after the superclass has updated this zone.
      for(int i=0; i<children; i++)
      {
         FormatChild child = getChild(i);
         CrystalAssert.check(child!=null);

         child.updateY(_y);
      }
   }


   void addChild(FormatChild child)
   {
      CrystalAssert.check(child!=null);

      super.addChild(child);
   }


   TextObject getYDefinition()
   {
      return definition.getDefinition();
   }


   boolean isKeepTogether()
   {
      return true;
   }


   public void write(
      EncapsulationInfo encapsulationContext,
      ITslvOutputRecordArchive binaryWriter)
      throws EncapsulationException, ArchiveException
   {
      // The record opens before the superclass writes, so that data lands inside it; endRecord
      // closes it after the last field.
      binaryWriter.startRecord(
         54,
         0x0550,
         1);

      super.write(encapsulationContext, binaryWriter);

      GridObject gridObject = ((GridObject)parent.getObjectDefinition());
      // The parent's definition must be a GridObject; the value is the parent's offset for this
      // zone plus the grid's getWidthAuto value.
      int _x1 = parent.computeOffset(this) + gridObject.getWidthAuto();
      binaryWriter.storeInt32(_x1);

      byte tableFlags = 0;
      if (definition.getFormatOptions().getLinkTarget() == null) {
        // Bit 0 is set only when the format options have no link target; no other bits are used.
        tableFlags |= 0x1;
      }
      binaryWriter.storeInt8u(tableFlags);

      binaryWriter.storeInt32(_x1);

      binaryWriter.endRecord();
   }
}
