package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.LineObject;

/**
 * An individual drawing line element placed on the page.
 * FormattedLineObject.java
 */

public class FormattedLineObject extends FormattedDrawingObject
{
   /**
    * Initializes the instance.
    * 
    * @param lineDefinition
    *           The line graphic definition for this object.
    * @param objectSize
    *           The initial size of the line line.
    * 
    * @exception FormatterException
    *               Thrown if an error occurs.
    */
   protected FormattedLineObject(LineObject lineDefinition, TwipSize objectSize) throws FormatterException
   {
      super(lineDefinition, objectSize);
   }

   /**
    * Called to retrieve the line definition for this instance.
    * 
    * @return This instance's line graphic definition.
    */
   public LineObject getLineObject()
   {
      return (LineObject) reportObject;
   }

   public void encapsulate(FormatterContext context, ITslvOutputRecordArchive encap) throws EncapsulationException,
       ArchiveException
   {
      // Record 67 wraps whatever the parent writes. A line adds no fields of its own, so the
      // record holds only the drawing-object data followed by endRecord.
      encap.startRecord(67, context.getFormatId(), 1);
      super.encapsulate(context, encap);
      encap.endRecord();
   }

   public String toString()
   {
      return new StringBuffer("Formatted line object (").append(this.reportObject.getName()).append(")").toString();
   }
}
