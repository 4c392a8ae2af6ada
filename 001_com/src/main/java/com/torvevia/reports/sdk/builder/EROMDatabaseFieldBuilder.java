/*
 * Converts a data-foundation field to an IDBField through a ConnectionDatabaseBuilder. For
 * dateTime fields only, it then overrides the type from the engine's date-time conversion option.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IDBField;

import java.util.TimeZone;

public class EROMDatabaseFieldBuilder extends EROMFieldBuilder
{
   /**
    * Package-private factory, since the constructor is private.
    */
   static EROMDatabaseFieldBuilder create(ReportDocument report)
   {
      return new EROMDatabaseFieldBuilder(report);
   }

   private EROMDatabaseFieldBuilder(ReportDocument reportDocument)
   {
      super(reportDocument);
   }
   
   private final ConnectionDatabaseBuilder connectionDatabaseBuilder = new ConnectionDatabaseBuilder(TimeZone.getDefault());
   
   IDBField convertField(IDFField field)
   {
      IDBField toDbField = connectionDatabaseBuilder.toDBField(field);

      // The source field's base value type decides this, not the type toDBField set; non-dateTime
      // fields keep toDBField's type. Example: a dateTime field under toStringType becomes a
      // string field.
      ValueType valueType = field.getBaseValueType();
      if (valueType == ValueType.dateTime)
      {
         ConvertDateTimeType convertDateTime = reportDocument.getEngine().getOptions().getConvertDateTimeType();
         // toDateType gives date and toStringType gives string; any other option leaves
         // dateTime.
         FieldValueType f = JRCToEROMTypeUtility.convertToFieldValueType(convertDateTime == ConvertDateTimeType.toDateType ? ValueType.date
               : convertDateTime == ConvertDateTimeType.toStringType ? ValueType.string
                     : valueType);
         toDbField.setType(f);
      }

      return toDbField;
   }
   
}
