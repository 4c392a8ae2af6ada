/*
 * Turns record field values and text objects into single text cells and hands each one to a
 * RecordWriter. The typed fields (number, date, time, date-time, currency, boolean) all go through
 * writeSimpleContent, which trims them and lets lineMode pick the quoting. String fields and text
 * objects are never trimmed and always go through printQuotedValue. They also set inStringField
 * for the duration of the write, so flattenLineBreaks can turn their line breaks into spaces.
 * Every path builds its text in the same order: fixed-left, prefix, then the value or the
 * paragraph runs, then suffix and fixed-right.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextParagraph;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;

/**
 * Writes record field values and text objects to a RecordWriter. One StringBuilder and the
 * inStringField flag are shared across calls, so each write must finish before the next begins.
 */
class FieldTextFormatter {
   /**
    * When true, line breaks become spaces, but only while inStringField is set. That flag stays
    * false on the typed-field paths, so those values keep their breaks.
    */
   private boolean flattenLines;
   private boolean inStringField;
   /**
    * For typed fields, true sends the value to printQuotedValue and false sends it to printField.
    * String fields and text objects ignore this setting and always pass asLine true.
    */
   private boolean lineMode;
   /**
    * Reused by every write and cleared at the start of each one, so its contents are only valid
    * until the next call.
    */
   private StringBuilder buffer = new StringBuilder(32);

   FieldTextFormatter(boolean flattenLines, boolean lineMode) {
      this.flattenLines = flattenLines;
      this.inStringField = false;
      this.lineMode = lineMode;
   }

   /**
    * A null value becomes an empty unquoted field. Otherwise the decorated value is trimmed before
    * it is written.
    */
   void writeNumber(RecordWriter sink, IRCMNumberField field) throws CrystalException {
      if (!field.isNullValue()) {
         this.writeSimpleContent(sink, field.getSimpleContent(), this.lineMode, true);
      } else {
         sink.printField("");
      }

   }

   /**
    * Same null and trim handling as writeNumber. The same holds for the time, date-time, currency
    * and boolean writers below.
    */
   void writeDate(RecordWriter sink, IRCMDateField field) throws CrystalException {
      if (!field.isNullValue()) {
         this.writeSimpleContent(sink, field.getSimpleContent(), this.lineMode, true);
      } else {
         sink.printField("");
      }

   }

   void writeTime(RecordWriter sink, IRCMTimeField field) throws CrystalException {
      if (!field.isNullValue()) {
         this.writeSimpleContent(sink, field.getSimpleContent(), this.lineMode, true);
      } else {
         sink.printField("");
      }

   }

   void writeDateTime(RecordWriter sink, IRCMDateTimeField field) throws CrystalException {
      if (!field.isNullValue()) {
         this.writeSimpleContent(sink, field.getSimpleContent(), this.lineMode, true);
      } else {
         sink.printField("");
      }

   }

   void writeCurrency(RecordWriter sink, IRCMCurrencyField field) throws CrystalException {
      if (!field.isNullValue()) {
         this.writeSimpleContent(sink, field.getSimpleContent(), this.lineMode, true);
      } else {
         sink.printField("");
      }

   }

   void writeBoolean(RecordWriter sink, IRCMBooleanField field) throws CrystalException {
      if (!field.isNullValue()) {
         this.writeSimpleContent(sink, field.getSimpleContent(), this.lineMode, true);
      } else {
         sink.printField("");
      }

   }

   /**
    * Unlike the typed fields, the text is not trimmed, so leading and trailing spaces in string
    * data survive.
    */
   void writeStringField(RecordWriter sink, IRCMStringField field) throws CrystalException {
      if (!field.isNullValue()) {
         this.inStringField = true;
         this.writeSimple(sink, field.getSimpleContent(), true);
         // Reset right after the write so that later typed fields are not flattened.
         this.inStringField = false;
      } else {
         sink.printField("");
      }

   }

   /**
    * Text objects have no null case: they always produce a quoted cell. isSimpleContent decides
    * whether the text comes from the simple content or from the paragraphs.
    */
   void writeTextObject(RecordWriter sink, IRCMTextObject textObject) throws CrystalException {
      this.inStringField = true;
      if (textObject.isSimpleContent()) {
         this.writeSimple(sink, textObject.getSimpleContent(), true);
      } else {
         this.writeFormatted(sink, textObject.getFormattedContent(), true);
      }

      this.inStringField = false;
   }

   /**
    * Never trims, so spacing from the decorations and the paragraph runs is kept.
    */
   private void writeFormatted(RecordWriter sink, IRCMFormattedTextContent content, boolean asLine) throws CrystalException {
      this.writeFormattedContent(sink, content, asLine, false);
   }

   private void writeFormattedContent(RecordWriter sink, IRCMFormattedTextContent content, boolean asLine, boolean trim) throws CrystalException {
      // Clears whatever the previous call left in the shared buffer.
      this.buffer.delete(0, this.buffer.length());
      String text = content.getSimpleContent().getFixedLeft(false);
      this.buffer.append(text);
      text = content.getSimpleContent().getPrefix(false);
      this.buffer.append(text);
      int paragraphCount = content.getParagraphCount();
      if (paragraphCount > 0) {
         IRCMTextParagraph firstParagraph = null;
         firstParagraph = content.getTextParagraphByIndex(0);

         // Concatenates every element's text run of every paragraph, in order.
         for(int paragraphIndex = 0; paragraphIndex < paragraphCount; ++paragraphIndex) {
            IRCMTextParagraph paragraph = content.getTextParagraphByIndex(paragraphIndex);

            for(int elementIndex = 0; elementIndex < paragraph.getNElements(); ++elementIndex) {
               String textRun = paragraph.getNthElement(elementIndex).getTextRun();
               this.buffer.append(textRun);
            }

            // Paragraphs are joined with a newline and no trailing break. For example, paragraphs
            // "a", "b", "c" give "a\nb\nc", but for a formatted string field object they give
            // "abc".
            if (!content.isFormattedStringFieldObject() && paragraphIndex < paragraphCount - 1) {
               this.buffer.append("\n");
            }
         }
      }

      text = content.getSimpleContent().getSuffix(false);
      this.buffer.append(text);
      text = content.getSimpleContent().getFixedRight(false);
      this.buffer.append(text);
      text = this.buffer.toString();
      if (trim) {
         text = text.trim();
      }

      // Runs after trimming, so breaks at the ends are already gone when trim is true and only the
      // inner ones become spaces.
      text = this.flattenLineBreaks(text);
      if (asLine) {
         sink.printQuotedValue(text);
      } else {
         sink.printField(text);
      }

   }

   /**
    * Used by string fields and text objects, so the result is not trimmed.
    */
   private void writeSimple(RecordWriter sink, IRCMSimpleTextContent content, boolean asLine) {
      this.writeSimpleContent(sink, content, asLine, false);
   }

   /**
    * Builds fixed-left, prefix, value, suffix and fixed-right in that order. For example, prefix
    * "$", value "12.50" and suffix " " give "$12.50 ", which becomes "$12.50" when trim is true.
    */
   private void writeSimpleContent(RecordWriter sink, IRCMSimpleTextContent content, boolean asLine, boolean trim) {
      this.buffer.delete(0, this.buffer.length());
      String text = content.getFixedLeft(false);
      this.buffer.append(text);
      text = content.getPrefix(false);
      this.buffer.append(text);
      text = content.getValueString();
      this.buffer.append(text);
      text = content.getSuffix(false);
      this.buffer.append(text);
      text = content.getFixedRight(false);
      this.buffer.append(text);
      text = this.buffer.toString();
      if (trim) {
         text = text.trim();
      }

      text = this.flattenLineBreaks(text);
      if (asLine) {
         sink.printQuotedValue(text);
      } else {
         sink.printField(text);
      }

   }

   // Replaces line breaks with spaces while a string field or text object is written and flattening is on.
   private String flattenLineBreaks(String text) {
      if (this.flattenLines && this.inStringField) {
         int breakLength = "\r\n".length();

         int breakIndex;
         // CRLF pairs are replaced first so each pair becomes one space rather than two; for
         // example, "a\r\nb" gives "a b".
         while(-1 != (breakIndex = text.indexOf("\r\n"))) {
            text = text.substring(0, breakIndex) + ' ' + text.substring(breakIndex + breakLength, text.length());
         }

         // Any lone CR or LF left over is then replaced by a single space each.
         text = text.replace('\r', ' ').replace('\n', ' ');
      }

      return text;
   }
}
