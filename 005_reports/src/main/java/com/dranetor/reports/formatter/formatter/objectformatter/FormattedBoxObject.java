package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.BoxElement;

/**
 * An individual boxline element placed on the page. FormattedBoxObject.java
 */

public class FormattedBoxObject extends FormattedDrawingObject
{
   /**
    * Initializes the object.
    * 
    * @param boxDefinition
    *           The box line definition for this object.
    * @param objectSize
    *           The initial size of the box line.
    * 
    * @exception FormatterException
    *               Thrown if an error occurs.
    */
   protected FormattedBoxObject(BoxElement boxDefinition, TwipSize objectSize) throws FormatterException
   {
      // Call parent's constructor.
      super(boxDefinition, objectSize);
   }
   
   /**
    * Sets whether the box is closed at its top edge.
    * 
    * @param newValue
    *           true if the top edge is closed.
    */

   void setResized(boolean newValue)
   {
      // Only records the per-edge flag. isClosedAtTop still reports closed whenever the
      // definition's line border is on, so passing false cannot open the top of a bordered box.
      closedAtTop = newValue;
   }

   /**
    * Sets whether the box is closed at its bottom edge.
    * 
    * @param newValue
    *           true if the bottom edge is closed.
    */

   void setClipped(boolean newValue)
   {
      // Stores the bottom flag only. isClosedAtBottom ORs it with the definition's line border, so
      // false has no effect on a bordered box.
      closedAtBottom = newValue;
   }

   /**
    * Sets whether the box is closed at its left edge.
    * 
    * @param newValue
    *           true if the left edge is closed.
    */

   void setMoved(boolean newValue)
   {
      closedAtLeft = newValue;
   }

   /**
    * Sets whether the box is closed at its right edge.
    * 
    * @param newValue
    *           true if the right edge is closed.
    */

   void setVisible(boolean newValue)
   {
      closedAtRight = newValue;
   }

   /**
    * Called to retrieve the box definition for this instance.
    * 
    * @return This instance's box line definition.
    */

   BoxElement getBoxDefinition()
   {
      return (BoxElement) reportObject;
   }

   /**
    * Each edge is closed when its own flag is set or the definition has a line border. A bordered
    * box is therefore closed on all four sides.
    */
   public boolean isClosedAtTop()
   {
      return closedAtTop || getBoxDefinition().getLineBorder();
   }

   public boolean isClosedAtBottom()
   {
      return closedAtBottom || getBoxDefinition().getLineBorder();
   }

   public boolean isClosedAtLeft()
   {
      return closedAtLeft || getBoxDefinition().getLineBorder();
   }

   public boolean isClosedAtRight()
   {
      return closedAtRight || getBoxDefinition().getLineBorder();
   }

   public void encapsulate(FormatterContext context, ITslvOutputRecordArchive encap) throws EncapsulationException,
       ArchiveException
   {
      int flags = 0;
      // Record 68 is opened before the parent writes, so the drawing-object fields and the flags
      // end up in one record, which endRecord closes.
      encap.startRecord(68, context.getFormatId(), 1);
      super.encapsulate(context, encap);

      // Only the top (0x0001) and bottom (0x0002) bits are written. For example, a bordered box
      // always writes 0x0003, and one closed only at the bottom writes 0x0002.
      if (closedAtTop || getBoxDefinition().getLineBorder())
         flags |= 0x0001;

      if (closedAtBottom || getBoxDefinition().getLineBorder())
         flags |= 0x0002;

      encap.storeInt32(flags);

      encap.endRecord();
   }

   protected boolean isBoxClosedByDefinition()
   {
      return getBoxDefinition().getLineBorder();
   }

   public String toString()
   {
      return new StringBuffer("Formatted box object (").append(this.reportObject.getName()).append(")").toString();
   }

}
