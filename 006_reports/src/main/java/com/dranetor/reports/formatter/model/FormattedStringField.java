/*
 * Presents a formatted string from the formatter as a record-content string field. Instances are
 * pooled: the pool builds them through the private constructor, bind attaches a source and clears
 * every cache, and the getters lazily build and cache the formatted content and the wrapped field
 * definition. Content, memo status and null status come from the source, while the field
 * definition comes from the connection target. release hands the cached objects back to their
 * pools before returning the instance itself to its pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;

class FormattedStringField extends ReportObject implements IRCMStringField {
   private FormattedStringFieldObject source = null;
   private String text = null;
   private FormattedTextContent formattedContent = null;
   private StringProperties properties = null;
   private FieldObject fieldDefinition = null;
   /**
    * Pools and the content factory are fetched once per instance from ObjectFactory.getInstance(),
    * so a reused instance keeps the same ones.
    */
   private final FormattedStringFieldPool pool = ObjectFactory.getInstance().getFormattedStringFieldPool();
   private final FormattedTextContent.FormattedTextFactory contentFactory = ObjectFactory.getInstance().getFormattedTextFactory();
   private final StringProperties.StringPropertiesPool propertiesPool = ObjectFactory.getInstance().getStringPropertiesPool();

   private FormattedStringField() {
   }

   /**
    * Clears all cached state from any earlier use, so a recycled instance never returns content or
    * a definition that belongs to its previous source.
    */
   FormattedStringField bind(FormattedStringFieldObject source) {
      super.reset();
      this.source = source;
      this.text = null;
      this.formattedContent = null;
      this.properties = null;
      this.fieldDefinition = null;
      return this;
   }

   public IRCMFormattedTextContent getFormattedContent() throws CrystalException {
      // The content is built only on the first call; later calls, including those from
      // getSimpleContent, return the same object until release.
      if (null == this.formattedContent) {
         this.formattedContent = this.contentFactory.acquireFormattedTextContent().initFrom(this.source);
      }

      return this.formattedContent;
   }

   protected FormattedObject getBaseFormatter() {
      return this.source;
   }

   public IRCMSimpleTextContent getSimpleContent() throws CrystalException {
      // Called for its side effect: it ensures formattedContent is populated before it is
      // dereferenced.
      this.getFormattedContent();
      return this.formattedContent.getSimpleContent();
   }

   public boolean isMemo() {
      Object reportObject = this.source.getReportObject();
      // Only a report definition field object carries a field definition with a memo flag; any
      // other kind of report object counts as not memo.
      if (reportObject instanceof com.jalrolor.reports.reportdefinition.FieldObject) {
         return ((com.jalrolor.reports.reportdefinition.FieldObject)reportObject).getFieldDefinition().isMemo();
      } else {
         return false;
      }
   }

   public boolean isFormatted() {
      return true;
   }

   public IRCMFieldDefinition getFieldDefinition() {
      if (null == this.fieldDefinition) {
         // The definition comes from the connection target, not from the source; the wrapped
         // result is cached and owned by this instance.
         com.jalrolor.reports.reportdefinition.ReportObject definition = this.getConnectionTarget();
         if (definition instanceof com.jalrolor.reports.reportdefinition.FieldObject) {
            com.jalrolor.reports.reportdefinition.FieldObject fieldObject = (com.jalrolor.reports.reportdefinition.FieldObject)definition;
            this.fieldDefinition = ReportObject.wrapFieldDefinition(fieldObject.getFieldDefinition());
         } else {
            CrystalAssert.check(false, "RCMFormattedStringFieldObject.getFieldDefinition - unexpected ReportObject: " + definition.getClass().getName());
         }
      }

      return this.fieldDefinition;
   }

   public boolean isNullValue() {
      // A field is null only when the source has no text; an empty string still counts as a value.
      return this.source.getText() == null;
   }

   protected void release() {
      // Owned children go back to their own pools first, and the instance returns itself last,
      // because after that the next acquire may hand it out again.
      super.release();
      if (this.formattedContent != null) {
         this.formattedContent.release();
         this.formattedContent = null;
      }

      if (this.properties != null) {
         this.properties.release();
         this.properties = null;
      }

      if (this.fieldDefinition != null) {
         this.fieldDefinition.release();
         this.fieldDefinition = null;
      }

      this.text = null;
      this.source = null;
      this.pool.release(this);
   }

   static class FormattedStringFieldPool extends ModelObjectPool {
      protected ModelObject create() {
         return new FormattedStringField();
      }

      FormattedStringField acquireFormattedStringField() {
         return (FormattedStringField)super.acquire();
      }

      void release(FormattedStringField field) {
         super.release(field);
      }
   }
}
