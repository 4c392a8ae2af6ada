/*
 * Base for field builders, holding a settable dateTime flag for subclasses and a helper that fills
 * an IField from a FieldDefinition.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.IField;

public abstract class EROMFieldBuilder extends EROMBuilderBase
{

   EROMFieldBuilder(ReportDocument document)
   {
      super(document);
   }

   protected boolean dateTimeFlag = false;

   public void setDateTimeFlag(boolean dateTimeFlag)
   {
      this.dateTimeFlag = dateTimeFlag;
   }

   /**
    * Type comes from the definition's base value type and length from its byte count.
    */
   protected void populateField(IField field, FieldDefinition fieldDefinition)
   {
      field.setName(fieldDefinition.getName());
      field.setType(JRCToEROMTypeUtility.convertToFieldValueType(fieldDefinition.getBaseValueType()));
      field.setDescription("");
      field.setHeadingText("");
      field.setLength(fieldDefinition.getNBytes());
   }

}
