/*
 * Adapts report text format properties to the record-content string properties interface. Most
 * getters pass values straight through, while word wrap and text interpretation are converted by
 * mapper classes. A null binding falls back to one static default shared by all instances, which
 * the getters only read.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.textformat.ReadingOrder;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;
import com.dranetor.reports.recordcontentmodel.IRCMTextInterpretationType;
import com.dranetor.reports.recordcontentmodel.IRCMWordWrapType;
import com.dranetor.reports.reportdefinition.TextFormatProperties;

class StringProperties extends ModelObject implements IRCMStringProperties {
   private TextFormatProperties properties;
   private final StringPropertiesPool pool;
   // Used whenever no format properties are supplied.
   private static final TextFormatProperties defaultProperties;

   /**
    * Starts on the default, so a freshly created instance can answer its getters even before bind.
    */
   private StringProperties() {
      this.properties = defaultProperties;
      this.pool = ObjectFactory.getInstance().getStringPropertiesPool();
   }

   /**
    * Null input yields the default, so while bound the getters never see a null properties object.
    */
   StringProperties bind(TextFormatProperties properties) {
      this.properties = properties;
      if (this.properties == null) {
         this.properties = defaultProperties;
      }

      return this;
   }

   public IRCMWordWrapType wordWrap() {
      return WordWrapTypes.fromWordWrapType(this.properties.getWordWrap());
   }

   public int firstLineIndent() {
      return this.properties.getFirstLineIndent();
   }

   public int leftIndent() {
      return this.properties.getLeftIndent();
   }

   public int rightIndent() {
      return this.properties.getRightIndent();
   }

   public int lineSpacing() {
      return this.properties.getLineSpacing();
   }

   public LineSpacingType lineSpacingType() {
      return this.properties.getLineSpacingType();
   }

   public int characterSpacing() {
      return this.properties.getCharacterSpacing();
   }

   public int maxNLines() {
      return this.properties.getMaxNLines();
   }

   public IRCMTextInterpretationType textInterpretation() {
      return TextInterpretationMapper.mapTextInterpretation(this.properties.getTextInterpretation());
   }

   public ReadingOrder readingOrder() {
      return this.properties.getReadingOrder();
   }

   protected void release() {
      // After this the getters can't be used until bind supplies properties again.
      this.properties = null;
      this.pool.release(this);
   }

   static {
      // Built once when the class loads, before any instance can be constructed.
      defaultProperties = new TextFormatProperties(true);
   }

   static class StringPropertiesPool extends ModelObjectPool {
      /**
       * An instance taken from the free list holds null properties, so bind must follow acquire.
       */
      StringProperties acquireStringProperties() {
         return (StringProperties)super.acquire();
      }

      void release(StringProperties properties) {
         super.release(properties);
      }

      protected ModelObject create() {
         return new StringProperties();
      }
   }
}
