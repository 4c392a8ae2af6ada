package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.SqlExpressionField;

/**
 * Field record that also carries a flag and a stored text value.
 */
public class TextElement extends FieldRecord
{

   private boolean flagged = false;
   private String text = "";

   /**
    * Constructor.
    */
   private TextElement()
   {
   }

   /**
    * Initialize an instance with the contents.
    * @param ref The field.
    * @param text The stored value.
    */
   public TextElement(SqlExpressionField ref, int index, int rgs, String text)
   {
      // The flag stays false for instances built this way.
      super(ref, index, rgs);
      this.text = text;
   }

   /**
    * @return property value
    */
   public boolean isFlagged()
   {
      return flagged;
   }

   /**
    * @return property value
    */
   public String getText()
   {
      return text;
   }

   /**
    * Create an instance from the saved state.
    * @param data The stream to read from.
    * @param suids The object factory.
    * @return The new instance.
    */
   public static TextElement read(ITslvInputRecordArchive data, ReportObjectFactory suids)
         throws ReportException, ReadException
   {
      TextElement result = new TextElement();
      result.readFields(data, suids);
      return result;
   }

   /**
    * Read the fields from the stream.
    * @param data The stream to read from.
    * @param suids The object factory.
    */
   void readFields(ITslvInputRecordArchive data, ReportObjectFactory suids)
         throws ReportException, ReadException
   {
      // Record 63 wraps the base fields followed by the flag and the text. Reading them in any
      // other order would misalign the stream.
      data.loadRecord(63, 1793, 2);
      super.readFields(data, suids);
      this.flagged = data.loadBoolean();
      this.text = data.loadString();
      data.skipRestOfRecord();
   }
}
