/*
 * Tests the plain-text page exporter against proxy fakes of the content and line models. `fake`
 * answers by method name; an array answer is indexed by a single int argument and a map answer is
 * looked up by a single argument. This lets fake line collections, lines and line modellers hand
 * out lines, text objects and areas. Each test filters and applies properties, runs initialize,
 * `processFormattedContent` and finalize over one last page, and compares the whole output.
 * Checked are column placement and alignment, padding to a minimum line count, header and footer
 * order, and the chosen charset.
 */
package com.dranetor.reports.exporters.page.txt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.Log4jLoggerService;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formattedlinemodel.ILMPlainTextObject;
import com.dranetor.reports.formattedlinemodel.ILineModeller;
import com.dranetor.reports.formattedlinemodel.LMTypes;
import com.priterio.sdk.enums.AlignmentType;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class TextExporterTest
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
         // This serves the by-index getters: `getObjectByIndex(1)` on an array answer returns
         // element 1, and an index past the end throws `ArrayIndexOutOfBoundsException`.
         if (value instanceof Object[] && args != null && args.length == 1 && args[0] instanceof Integer)
         {
            return ((Object[])value)[(Integer)args[0]];
         }
         // This serves `getAreaContents`: an area type missing from the map returns null.
         if (value instanceof Map && args != null && args.length == 1)
         {
            return ((Map<?, ?>)value).get(args[0]);
         }
         if (value != null || !method.getReturnType().isPrimitive())
         {
            return value;
         }
         Class<?> r = method.getReturnType();
         return r == boolean.class ? Boolean.FALSE : r == void.class ? null : (Object)0;
      });
   }

   @SuppressWarnings("unchecked")
   private static <T> T fake(Class<T> type, Object... nameValues)
   {
      return (T)fake(new Class<?>[] {type}, nameValues);
   }

   /**
    * The bounds run from `left` to `left + width` across and from 0 to 240 down.
    */
   private static ILMPlainTextObject text(String s, int left, int width, AlignmentType alignment)
   {
      return fake(ILMPlainTextObject.class, "getPlainText", s, "getObjectBounds",
                  new TwipRect(left, 0, left + width, 240), "getObjectAlignment", alignment);
   }

   private static ILMPageLineCollection lines(ILMPageLine... lines)
   {
      // The count is the array length and `getLineByIndex` indexes the same array, so the count
      // and the lookups always agree.
      return fake(ILMPageLineCollection.class, "getLineCount", lines.length, "getLineByIndex", lines);
   }

   @Test
   void writesThePageBodyLinesAtTheirColumnsAndPadsToTheMinimumLines() throws Exception
   {
      TextExporter exporter = new TextExporter();
      exporter.setLoggerService(new Log4jLoggerService());
      // The defaults are taken from the format info, changed, then passed through
      // `validateAndFilterExportProperties` before `setExportProperties`.
      Properties props = exporter.getFormatInfo().getDefaultProperties();
      props.setProperty(TextExporter.minLinesPerPagePropertyID, "3");
      exporter.validateAndFilterExportProperties(props, false);
      exporter.setExportProperties(props);

      // 12 characters per inch: one column is 120 twips, one line 226 twips
      ILMPageLine first = fake(ILMPageLine.class, "getBaselineOffset", 226, "getObjectCount", 2, "getObjectByIndex",
                               new Object[] {text("ab", 1440 + 240, 600, AlignmentType.right),
                                             text("xyz", 1440 + 1200, 240, AlignmentType.left)});
      Map<LMTypes.LMAreaType, ILMPageLineCollection> areas = new HashMap<>();
      // Only the page body is mapped; header and footer lookups return null.
      areas.put(LMTypes.LMAreaType.LMPageBody, lines(first));
      ILineModeller lineModeller = fake(ILineModeller.class, "getAreaContents", areas);
      // A left margin of 1440 makes x = 1440 column 0 of the text output.
      Object page = fake(new Class<?>[] {IFCMPage.class, IFCMPageAttributes.class},
                         "getPageMargins", new Margins(1440, 0, 0, 0), "getFullSize",
                         new TwipSize(12240, 15840), "isLastPage", true);
      IFCMModeller modeller = fake(IFCMModeller.class, "modelContents", page, "getPlainTextLineModeller", lineModeller);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // This info fake answers nothing, so every info call gets null, false or zero.
      exporter.initializeExportJob(fake(IReportInfoForExportJob.class), out);
      exporter.processFormattedContent(modeller);
      exporter.finalizeExportJob(false);

      // "ab" is right aligned in columns 2-6, "xyz" cut to the 2 columns at 10-11
      String nl = System.lineSeparator();
      // "ab" starts 240 past the margin, at column 240/120 = 2, and its 600 twips span 5 columns,
      // 2 to 6. Right alignment puts "ab" in columns 5 and 6 after five spaces. "xyz" starts at
      // column 1200/120 = 10 with only 240/120 = 2 columns, so just "xy" is written, after three
      // spaces for columns 7 to 9. One text line plus two empty lines reaches the minimum of 3.
      assertEquals("     ab   xy" + nl + nl + nl, new String(out.toByteArray(), StandardCharsets.UTF_8));
   }

   /** Exports one last page holding the given areas, each a single left-aligned line of text at its baseline. */
   private static byte[] exportPage(Properties props, Object... areaTextBaseline) throws Exception
   {
      TextExporter exporter = new TextExporter();
      exporter.setLoggerService(new Log4jLoggerService());
      exporter.validateAndFilterExportProperties(props, false);
      exporter.setExportProperties(props);
      Map<LMTypes.LMAreaType, ILMPageLineCollection> areas = new HashMap<>();
      // The values come in triples of area, text and baseline. Each text starts at the margin,
      // column 0, and is 120 twips per character wide, so it exactly fills its columns.
      for (int i = 0; i < areaTextBaseline.length; i += 3)
      {
         String s = (String)areaTextBaseline[i + 1];
         areas.put((LMTypes.LMAreaType)areaTextBaseline[i],
                   lines(fake(ILMPageLine.class, "getBaselineOffset", areaTextBaseline[i + 2], "getObjectCount", 1,
                              "getObjectByIndex", new Object[] {text(s, 1440, 120 * s.length(), AlignmentType.left)})));
      }
      ILineModeller lineModeller = fake(ILineModeller.class, "getAreaContents", areas);
      Object page = fake(new Class<?>[] {IFCMPage.class, IFCMPageAttributes.class},
                         "getPageMargins", new Margins(1440, 0, 0, 0), "getFullSize",
                         new TwipSize(12240, 15840), "isLastPage", true);
      IFCMModeller modeller = fake(IFCMModeller.class, "modelContents", page, "getPlainTextLineModeller", lineModeller);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      exporter.initializeExportJob(fake(IReportInfoForExportJob.class), out);
      exporter.processFormattedContent(modeller);
      exporter.finalizeExportJob(false);
      return out.toByteArray();
   }

   @Test
   void theDefaultModeWritesThePageHeaderAndFooterAroundTheBody() throws Exception
   {
      TextExporter exporter = new TextExporter();
      // The baselines 226, 452 and 678 are one, two and three line heights of 226 twips. The three
      // areas therefore land on consecutive rows, and the expected output has no blank lines
      // between them.
      byte[] out = exportPage(exporter.getFormatInfo().getDefaultProperties(),
                              LMTypes.LMAreaType.LMPageHeader, "head", 226,
                              LMTypes.LMAreaType.LMPageBody, "body", 452,
                              LMTypes.LMAreaType.LMPageFooter, "foot", 678);

      String nl = System.lineSeparator();
      // With the untouched default properties, header, body and footer are all written in page
      // order.
      assertEquals("head" + nl + "body" + nl + "foot" + nl, new String(out, StandardCharsets.UTF_8));
   }

   @Test
   void theChosenCharsetIsKeptWhenThePropertiesAreFiltered() throws Exception
   {
      Properties props = new TextExporter().getFormatInfo().getDefaultProperties();
      // The charset is set before filtering, so the test fails if filtering drops or resets it.
      props.setProperty(TextExporter.charSetEnumPropertyID, "ISO-8859-1");
      byte[] out = exportPage(props, LMTypes.LMAreaType.LMPageBody, "caf\u00e9", 226);

      // é is the single byte 0xE9 in ISO-8859-1 but two bytes in UTF-8. Decoding as ISO-8859-1
      // yields "café" only if the exporter wrote that charset.
      assertEquals("caf\u00e9" + System.lineSeparator(), new String(out, StandardCharsets.ISO_8859_1));
   }
}
