package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.logging.Log4jLoggerService;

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
}
