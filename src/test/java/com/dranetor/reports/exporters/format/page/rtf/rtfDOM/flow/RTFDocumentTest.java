package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.logging.Log4jLoggerService;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class RTFDocumentTest
{
   @Test
   void writesTheHeaderTablesBeforeTheFormattedParagraphText() throws Exception
   {
      RTFDocument doc = new RTFDocument();
      doc.initialize(Locale.ENGLISH, System.getProperty("java.io.tmpdir"), new Log4jLoggerService());
      doc.startParagraph();
      doc.getTextFormat().setBold(true);
      doc.getTextFormat().setForegroundColour(new Color(255, 0, 0));
      doc.writeText("a{b}");
      doc.endParagraph();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.writeTo(out);
      doc.close();

      String rtf = new String(out.toByteArray(), StandardCharsets.US_ASCII);
      assertTrue(rtf.startsWith("{\\rtf1\\ansi\\uc1\\deff0"), rtf);
      assertTrue(rtf.endsWith("}"), rtf);
      // red follows white and black in the colour table, behind its empty default entry
      assertTrue(rtf.contains("{\\colortbl;\\red255\\green255\\blue255;\\red0\\green0\\blue0;\\red255\\green0\\blue0;"), rtf);
      assertTrue(rtf.indexOf("\\colortbl") < rtf.indexOf("\\b\\cf3"), rtf);
      // braces in the text are written as hex escapes
      assertTrue(rtf.contains("\\b\\cf3 a\\'7Bb\\'7D\\par"), rtf);
   }

   private static RTFDocument newDocument() throws Exception
   {
      RTFDocument doc = new RTFDocument();
      doc.initialize(Locale.ENGLISH, System.getProperty("java.io.tmpdir"), new Log4jLoggerService());
      return doc;
   }

   private static String finish(RTFDocument doc) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.writeTo(out);
      doc.close();
      return new String(out.toByteArray(), StandardCharsets.US_ASCII);
   }

   @Test
   void writesAControlCharacterAsTwoHexDigitsSoTheNextCharacterStays() throws Exception
   {
      RTFDocument doc = newDocument();
      doc.startParagraph();
      doc.writeText("a\u000Bb");
      doc.endParagraph();
      String rtf = finish(doc);
      assertTrue(rtf.contains("a\\'0bb\\par"), rtf);
   }

   @Test
   void aTabKeepsTheFontOfTheTextAroundIt() throws Exception
   {
      RTFDocument doc = newDocument();
      doc.startParagraph();
      doc.getTextFormat().setFont("Courier New", RTFFont.RTFFontFamily.MODERN, 0, 1);
      doc.writeText("a");
      doc.insertTab();
      doc.getTextFormat().setFont("Courier New", RTFFont.RTFFontFamily.MODERN, 0, 1);
      doc.writeText("b");
      doc.endParagraph();
      String rtf = finish(doc);
      // one font table entry for the font, and no font switch between the tab and "b"
      assertEquals(rtf.indexOf("Courier New;"), rtf.lastIndexOf("Courier New;"), rtf);
      assertFalse(rtf.substring(rtf.lastIndexOf('\t'), rtf.lastIndexOf("b\\par")).contains("\\f"), rtf);
   }
}
