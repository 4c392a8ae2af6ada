package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.SpecialVarField;

/**
 * Field record for a SpecialVarField with no data beyond the base fields.
 */
public class BasicElement extends FieldRecord
{

   /**
    * Constructor.
    */
   private BasicElement()
   {
   }

   /**
    * Initialize an instance with the contents.
    * @param ref The field.
    */
   BasicElement(SpecialVarField ref, int index, int rgs)
   {
      super(ref, index, rgs);
   }

   /**
    * Create an instance from the saved state.
    * @param data The stream to read from.
    * @param suids The object factory.
    * @return The new instance.
    */
   public static BasicElement read(ITslvInputRecordArchive data, ReportObjectFactory suids)
         throws ReportException
   {
      BasicElement result = new BasicElement();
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
      // Record 23 holds only the base FieldRecord fields. It is opened and closed here so the
      // stream ends up past the whole record.
      data.loadRecord(23, 1793, 2);
      super.readFields(data, suids);
      data.skipRestOfRecord();
   }
}
