/*
 * Models an unformatted string field over a formatter's other-field object, which getTextFormatter
 * exposes to the TextObject2 base. Paragraph properties are acquired lazily from the shared pool
 * and bound to the source's common properties. release returns both those properties and this
 * instance to their pools.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;

public class StringField extends TextObject2 implements IRCMStringField {
   private StringProperties textProperties = null;
   private FormattedOtherField source = null;
   private final StringProperties.StringPropertiesPool propertiesPool = ObjectFactory.getInstance().getStringPropertiesPool();
   private final StringFieldPool pool = ObjectFactory.getInstance().getStringFieldPool();

   private StringField() {
   }

   /**
    * Dropping the cached properties here makes the next getSimpleTextProperties call bind to the
    * new source.
    */
   StringField bind(FormattedOtherField source) {
      super.reset();
      this.source = source;
      this.textProperties = null;
      return this;
   }

   public IRCMStringProperties getSimpleTextProperties() {
      if (this.textProperties == null) {
         this.textProperties = this.propertiesPool.acquireStringProperties().bind(this.source.getCommonProperties());
      }

      return this.textProperties;
   }

   protected FormattedOtherField getTextFormatter() {
      return this.source;
   }

   public boolean isMemo() {
      // Memo status comes only from the source's value type.
      return this.source.getValueType() == ValueType.MEMO;
   }

   public boolean isFormatted() {
      return false;
   }

   protected void release() {
      // Properties are released before the instance is pooled, so a reused instance starts without
      // them.
      super.release();
      if (this.textProperties != null) {
         this.textProperties.release();
         this.textProperties = null;
      }

      this.pool.release(this);
   }

   static class StringFieldPool extends ModelObjectPool {
      protected ModelObject create() {
         return new StringField();
      }

      StringField acquireStringField() {
         return (StringField)super.acquire();
      }

      void release(StringField field) {
         super.release(field);
      }
   }
}
