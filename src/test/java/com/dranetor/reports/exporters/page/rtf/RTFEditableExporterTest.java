/*
 * Builds a page with one body line holding one text element from proxies that span the
 * formatted-content and line models. The test then runs the editable RTF exporter through
 * initializeExportJob, processFormattedContent and finalizeExportJob, in that order. It checks the
 * page-setup control words and the single paragraph written for the line.
 */
package com.dranetor.reports.exporters.page.rtf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.Log4jLoggerService;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formattedlinemodel.ILMRichTextObject;
import com.dranetor.reports.formattedlinemodel.ILineModeller;
import com.priterio.sdk.enums.AlignmentType;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RTFEditableExporterTest
{
   /** An object of the given interfaces answering the named methods from the map, the rest with defaults. */
   private static Object fake(Class<?>[] types, Object... nameValues)
   {
      Map<String, Object> answers = new HashMap<>();
      for (int i = 0; i < nameValues.length; i += 2)
      {
         answers.put((String)nameValues[i], nameValues[i + 1]);
      }
      return Proxy.newProxyInstance(types[0].getClassLoader(), types, (proxy, method, args) -> {
         Object value = answers.get(method.getName());
         if (value instanceof Object[] && args != null && args.length == 1 && args[0] instanceof Integer)
         {
            return ((Object[])value)[(Integer)args[0]];
         }
         if (value != null || !method.getReturnType().isPrimitive())
         {
            return value;
         }
         Class<?> r = method.getReturnType();
         return r == boolean.class ? Boolean.FALSE : r == void.class ? null : r == long.class ? (Object)0L
                : r == float.class ? (Object)0f : r == double.class ? (Object)0.0 : r == byte.class ? (Object)(byte)0
                : r == short.class ? (Object)(short)0 : r == char.class ? (Object)'\0' : (Object)0;
      });
   }

   @SuppressWarnings("unchecked")
   private static <T> T fake(Class<T> type, Object... nameValues)
   {
      // Convenience overload for a single interface that casts the proxy to that type.
      return (T)fake(new Class<?>[] {type}, nameValues);
   }

   @Test
   void exportsAPageBodyLineAsAnRtfParagraph() throws Exception
   {
      RTFEditableExporter exporter = new RTFEditableExporter();
      exporter.setLoggerService(new Log4jLoggerService());

      IFCMFontInfo font = fake(IFCMFontInfo.class, "getFontName", "Arial", "getFontSize", 200, "isBold", true);
      // A text element with the run "Total"; its visible character count of 5 matches the run's
      // length.
      IFCMTextElement element = fake(IFCMTextElement.class, "getTextElementType", TextElementType.text,
                                     "getTextRun", "Total", "getVisibleCharacterCount", 5, "getFont", font);
      // getTextElementByIndex(0) returns the one element from the array.
      IFCMTextLine textLine = fake(IFCMTextLine.class, "getElementCount", 1, "getTextElementByIndex", new Object[] {element});
      // A left-aligned rich-text object that carries the text line, an empty IFCMTextObject and
      // fixed bounds.
      ILMRichTextObject text = fake(ILMRichTextObject.class, "getTextLine", textLine, "getIFCMObject", fake(IFCMTextObject.class),
                                    "getObjectBounds", new TwipRect(1440, 0, 4320, 240), "getObjectAlignment", AlignmentType.left);
      // The line's height of 240 shows up in the output as \sl-240, a negative RTF line spacing,
      // which means exact spacing.
      ILMPageLine line = fake(ILMPageLine.class, "getObjectCount", 1, "getObjectByIndex", new Object[] {text}, "getLineHeight", 240);
      ILMPageLineCollection body = fake(ILMPageLineCollection.class, "getLineCount", 1, "getLineByIndex", new Object[] {line});
      // getPageContents returns the one-line body collection built above.
      ILineModeller lineModeller = fake(ILineModeller.class, "modelFCMPage", 16, "getPageContents", body);
      // One proxy implements all three page interfaces, so casting it to any of them succeeds. The
      // page has no child objects, measures 12240 by 15840 twips and has 1440-twip (one-inch)
      // margins.
      Object page = fake(new Class<?>[] {IFCMPage.class, IFCMPageAttributes.class, IFCMObjectContents.class},
                         "getChildObjects", Collections.emptyList(), "getFullSize", new TwipSize(12240, 15840),
                         "getPageMargins", new Margins(1440, 1440, 1440, 1440));
      IFCMModeller modeller = fake(IFCMModeller.class, "modelContents", page, "getRichTextLineModeller", lineModeller);
      // The job information supplies an English locale and the system temporary directory.
      IReportInfoForExportJob info = fake(IReportInfoForExportJob.class, "getLocale", Locale.ENGLISH,
                                          "getTempDirectory", System.getProperty("java.io.tmpdir"));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      exporter.initializeExportJob(info, out);
      exporter.processFormattedContent(modeller);
      exporter.finalizeExportJob(false);

      String rtf = new String(out.toByteArray(), StandardCharsets.US_ASCII);
      assertTrue(rtf.startsWith("{\\rtf1") && rtf.endsWith("}"), rtf);
      // The paper size and the four margins are copied from the page's full size and page margins.
      assertTrue(rtf.contains("\\paperw12240\\paperh15840\\margl1440\\margr1440\\margt1440\\margb1440"), rtf);
      // the line's exact height, then the bold text in the new Arial font entry, closing the paragraph
      assertTrue(rtf.contains("\\sl-240\\cf0\\f2\\b Total\\par"), rtf);
   }
}
