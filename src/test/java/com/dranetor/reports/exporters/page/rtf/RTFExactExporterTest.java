/*
 * Checks the exact-layout RTF exporter by running one export over a single page built from dynamic
 * proxies, then searching the RTF text for control words. `fake` answers interface methods by name
 * from a list of name and value pairs. `export` wires a page, a modeller and export-job info from
 * such fakes and calls `initializeExportJob`, `processFormattedContent` and `finalizeExportJob` in
 * that order, collecting the bytes in memory. Each test puts one box, graphic or field on the page
 * and asserts on shape properties, paper size, colours, picture output or the hyperlink field.
 */
package com.dranetor.reports.exporters.page.rtf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.logging.Log4jLoggerService;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RTFExactExporterTest
{
   /** An object of the given interfaces answering the named methods from the map, the rest with defaults. */
   private static Object fake(Class<?>[] types, Object... nameValues)
   {
      // The pairs are read as name then value, so an odd-length list throws
      // `ArrayIndexOutOfBoundsException` on its last name. Answers are keyed by method name only,
      // so overloads of one name share an answer.
      Map<String, Object> answers = new HashMap<>();
      for (int i = 0; i < nameValues.length; i += 2)
      {
         answers.put((String)nameValues[i], nameValues[i + 1]);
      }
      // The proxy uses the first interface's class loader, so every listed interface must be
      // visible from that loader.
      return Proxy.newProxyInstance(types[0].getClassLoader(), types, (proxy, method, args) -> {
         // `getPageAttributes` returns the proxy itself. A fake that implements both `IFCMPage`
         // and `IFCMPageAttributes` therefore serves as its own attributes, and the size, margin
         // and orientation answers are found on the same object.
         if (method.getName().equals("getPageAttributes"))
         {
            return proxy;
         }
         Object value = answers.get(method.getName());
         // A mapped value, or null for any reference return type, is returned as is. Only an
         // unanswered primitive return falls through, because null there would make the proxy
         // throw `NullPointerException` when unboxing.
         if (value != null || !method.getReturnType().isPrimitive())
         {
            return value;
         }
         Class<?> r = method.getReturnType();
         // Defaults are `false` for boolean, null for void, `0L` for long and an `Integer` 0 for
         // any other primitive return.
         return r == boolean.class ? Boolean.FALSE : r == void.class ? null : r == long.class ? (Object)0L : (Object)0;
      });
   }

   /**
    * Builds adornments with the given back colour and border flag, a blue fore colour, a line
    * width of 20, a zero-sized corner ellipse, `nullFill`, and single lines on all four sides.
    */
   private static IFCMAdornments adornments(Color back, boolean borders)
   {
      return (IFCMAdornments)fake(new Class<?>[] {IFCMAdornments.class}, "getBackColour", back, "getForeColour", Color.blue,
                                  "hasBorders", borders, "getLineWidth", 20, "getCornerEllipse", new TwipSize(0, 0),
                                  "getFillStyle", FillStyle.nullFill, "getLeftLineStyle", LineStyle.singleLine,
                                  "getRightLineStyle", LineStyle.singleLine, "getTopLineStyle", LineStyle.singleLine,
                                  "getBottomLineStyle", LineStyle.singleLine);
   }

   /** Exports one page holding the given child and drawing objects; returns the RTF text. */
   private static String export(List<?> children, List<?> drawings) throws Exception
   {
      RTFExactExporter exporter = new RTFExactExporter();
      exporter.setLoggerService(new Log4jLoggerService());
      // The page fake implements three interfaces, so whichever one the exporter casts to, the
      // same answers apply. The full size is 8.5 by 11 inches at 1440 twips per inch, with
      // 720-twip (half-inch) margins on every side.
      Object page = fake(new Class<?>[] {IFCMPage.class, IFCMPageAttributes.class, IFCMObjectContents.class},
                         "getChildObjects", children, "getDrawingObjects", drawings,
                         "getFullSize", new TwipSize(12240, 15840), "getPageMargins", new Margins(720, 720, 720, 720),
                         "getPageOrientation", PageOrientationType.portrait);
      // `modelContents` returns the same page object whatever argument it is given.
      IFCMModeller modeller = (IFCMModeller)fake(new Class<?>[] {IFCMModeller.class}, "modelContents", page);
      // Only the locale and the temp directory are answered; every other info method gets null,
      // false or zero.
      IReportInfoForExportJob info = (IReportInfoForExportJob)fake(new Class<?>[] {IReportInfoForExportJob.class},
                                          "getLocale", Locale.ENGLISH, "getTempDirectory", System.getProperty("java.io.tmpdir"));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The job is driven in its required order: initialize with the output stream, feed the
      // content, then finalize.
      exporter.initializeExportJob(info, out);
      exporter.processFormattedContent(modeller);
      exporter.finalizeExportJob(false);
      // Bytes above 127 would decode to replacement characters under US-ASCII and could fail a
      // `contains` check.
      return new String(out.toByteArray(), StandardCharsets.US_ASCII);
   }

   @Test
   void exportsABoxAsAFilledRectangleShape() throws Exception
   {
      // The box sits one inch from the left and half an inch from the top, 2 by 1 inches, and is
      // passed as a drawing object rather than a child object.
      Object box = fake(new Class<?>[] {IFCMBoxObject.class}, "getLocation", new TwipPoint(1440, 720),
                        "getSize", new TwipSize(2880, 1440), "getFullSize", new TwipSize(2880, 1440),
                        "getAdornments", adornments(Color.red, true));
      String rtf = export(Collections.emptyList(), Arrays.asList(box));
      // The message argument is the whole RTF, so a failing assertion prints the output.
      assertTrue(rtf.startsWith("{\\rtf1") && rtf.endsWith("}"), rtf);
      assertTrue(rtf.contains("{\\shp{\\*\\shpinst"), rtf);
      // printf placeholders are filled: portrait paper size (height first in RTF) and the shape's position
      assertFalse(rtf.contains("%i"), rtf);
      // 15840 is the 11-inch height and 12240 the 8.5-inch width. `shpleft` and `shptop` match the
      // box location 1440,720 exactly, so the 720-twip margins are not added to it.
      assertTrue(rtf.contains("\\paperh15840\\paperw12240") && rtf.contains("\\shpleft1440\\shptop720"), rtf);
      // rectangle, red fill and blue border as COLORREF values (0x00BBGGRR)
      assertTrue(rtf.contains("{\\sp{\\sn shapeType}{\\sv 1}}"), rtf);
      // Red has 255 in its low byte: 0x0000FF = 255.
      assertTrue(rtf.contains("{\\sp{\\sn fillColor}{\\sv 255}}"), rtf);
      // Blue has 255 in the high byte: 255 × 65536 = 16711680.
      assertTrue(rtf.contains("{\\sp{\\sn lineColor}{\\sv 16711680}}"), rtf);
      // The colour table lists blue as separate red, green and blue components.
      assertTrue(rtf.contains("\\red0\\green0\\blue255;"), rtf);
   }

   @Test
   void writesAPlaceholderPictureForAGraphicWithoutImage() throws Exception
   {
      // No image is answered, so any call for image data gets null. The unique key has a null
      // first part and the number 7.
      Object graphic = fake(new Class<?>[] {IFCMGraphicObject.class}, "getLocation", new TwipPoint(0, 0),
                            "getSize", new TwipSize(1440, 1440), "getFullSize", new TwipSize(1440, 1440),
                            "getAdornments", adornments(Color.white, false),
                            "getUniqueKey", new IFCMGraphicObject.UniqueGraphicID(null, 7L));
      String rtf = export(Arrays.asList(graphic), Collections.emptyList());
      // The placeholder picture is embedded in the shape's `pib` property as a Windows metafile.
      assertTrue(rtf.contains("{\\sp{\\sn pib}{\\sv {\\pict"), rtf);
      assertTrue(rtf.contains("\\wmetafile1 "), rtf);
      // a shape without borders has its line turned off
      assertFalse(rtf.contains("{\\sp{\\sn fLine}{\\sv 1}}"), rtf);
   }

   @Test
   void writesTheHyperlinkOfAFieldAroundItsValue() throws Exception
   {
      // `getFontColour` is answered with an empty `IFCMFontInfo` fake, whose methods all give
      // defaults.
      Object field = fake(new Class<?>[] {IFCMFieldObject.class}, "getLocation", new TwipPoint(1440, 720),
                          "getSize", new TwipSize(2880, 300), "getFullSize", new TwipSize(2880, 300),
                          "getAdornments", adornments(Color.white, false), "getStringValue", "Total",
                          "getFontColour", fake(new Class<?>[] {IFCMFontInfo.class}),
                          "getHorizontalAlignment", AlignmentType.left, "getHyperlinkText", "http://example.com/");
      String rtf = export(Arrays.asList(field), Collections.emptyList());
      // The link address is quoted inside a HYPERLINK field instruction, and the value text
      // appears elsewhere in the output.
      assertTrue(rtf.contains("{HYPERLINK \"http://example.com/\"}"), rtf);
      assertTrue(rtf.contains("Total"), rtf);
   }
}
