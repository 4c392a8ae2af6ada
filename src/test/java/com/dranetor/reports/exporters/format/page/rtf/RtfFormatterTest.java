/*
 * Runs the RTF export format's formatter through its lifecycle against proxy-built collaborators,
 * checking which RTF file reaches the destination. The destination reports a JUnit temporary
 * folder and base name "report" as its format properties, and records every file handed to its
 * exportToDestination. The modeller yields one blank letter-size page. Each test calls
 * startExport, then optionally exportModel, then terminateExport, in that order. The delivered
 * list lives on the test instance, and JUnit creates a new instance for each test method by
 * default, so files recorded in one test never show up in another.
 */
package com.dranetor.reports.exporters.format.page.rtf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.exportcore.ContentFormatter;
import com.dranetor.reports.exportinterface.ICommonDestinationFormatOptions;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.exceptions.NothingExportedException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.priterio.sdk.enums.PageOrientationType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RtfFormatterTest
{
   /**
    * JUnit injects a fresh folder for each test and deletes it afterwards. The destination reports
    * this folder as the output directory, so the expected file is dir/report.rtf.
    */
   @TempDir
   Path dir;

   /** destination that reports its output folder and records the files handed to it */
   private final List<File> delivered = new ArrayList<>();

   /**
    * Builds the destination from two proxies. The options proxy implements both option interfaces,
    * so it answers whichever one the formatter casts it to. It returns the temporary folder for
    * getOutputDirectory, "report" for getBaseFileName and null for every other method.
    */
   private IDestinationExporter destination()
   {
      Object options = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IExportFormatProperties.class, ICommonDestinationFormatOptions.class}, (p, m, a) ->
               m.getName().equals("getOutputDirectory") ? dir.toString()
               : m.getName().equals("getBaseFileName") ? "report" : null);
      return (IDestinationExporter)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IDestinationExporter.class},
            (p, m, a) -> {
               // Hands the options proxy out as the format properties.
               if (m.getName().equals("getFormatProperties")) return options;
               // Records the File passed as the first argument so tests can check it, then reports
               // the delivery as successful.
               if (m.getName().equals("exportToDestination")) { delivered.add((File)a[0]); return true; }
               // Any other boolean method answers true and everything else answers null, so calls
               // such as termExport succeed without doing anything.
               return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });
   }

   /**
    * One proxy implements both IFCMPage and IFCMPageAttributes, and getPageAttributes returns the
    * proxy itself. The page has no child or drawing objects and is 12240 by 15840 twips (8.5 by 11
    * inches at 1440 twips per inch). It has 720-twip (half-inch) margins on each side and portrait
    * orientation.
    */
   private static IFCMModeller pageModeller()
   {
      Object page = Proxy.newProxyInstance(RtfFormatterTest.class.getClassLoader(),
            new Class<?>[] {IFCMPage.class, IFCMPageAttributes.class}, (p, m, a) -> {
               switch (m.getName())
               {
                  case "getPageAttributes": return p;
                  case "getChildObjects": case "getDrawingObjects": return Collections.emptyList();
                  case "getFullSize": return new TwipSize(12240, 15840);
                  case "getPageMargins": return new Margins(720, 720, 720, 720);
                  case "getPageOrientation": return PageOrientationType.portrait;
                  // Any other method answers 0 if it returns int, false if it returns boolean, and
                  // null otherwise.
                  default: return m.getReturnType() == int.class ? (Object)0 : m.getReturnType() == boolean.class ? Boolean.FALSE : null;
               }
            });
      // The modeller returns the same single page from modelContents and null for everything else.
      return (IFCMModeller)Proxy.newProxyInstance(RtfFormatterTest.class.getClassLoader(), new Class<?>[] {IFCMModeller.class},
            (p, m, a) -> m.getName().equals("modelContents") ? page : null);
   }

   /**
    * Exporting one page must deliver exactly one file, named from the output directory and base
    * name, that opens with {\rtf1, closes with a brace and holds a colour table.
    */
   @Test
   void writesTheExportedPagesToAnRtfFileForTheDestination() throws Exception
   {
      // The formatter is cast to ContentFormatter to reach setDestinationExporter and the
      // lifecycle calls.
      ContentFormatter formatter = (ContentFormatter)new RtfExportFormat(RTFExporter.RTF_FORMAT_INDEX).getFormatter();
      formatter.setDestinationExporter(destination());

      assertTrue(formatter.startExport());
      assertTrue(formatter.exportModel(pageModeller()));
      assertTrue(formatter.terminateExport());

      assertEquals(1, delivered.size());
      File out = delivered.get(0);
      // The delivered path is the output directory joined with the base name plus ".rtf".
      assertEquals(dir.resolve("report.rtf").toFile(), out);
      String rtf = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII);
      assertTrue(rtf.startsWith("{\\rtf1") && rtf.endsWith("}"), rtf);
      assertTrue(rtf.contains("{\\colortbl"), rtf);
   }

   /**
    * With no exportModel between startExport and terminateExport, nothing is delivered and no
    * report.rtf is created in the folder.
    */
   @Test
   void writesNoFileWhenNoPageWasExported() throws Exception
   {
      ContentFormatter formatter = (ContentFormatter)new RtfExportFormat(RTFExporter.RTF_FORMAT_INDEX).getFormatter();
      formatter.setDestinationExporter(destination());

      assertTrue(formatter.startExport());
      assertTrue(formatter.terminateExport());

      assertTrue(delivered.isEmpty());
      assertFalse(dir.resolve("report.rtf").toFile().exists());
   }

   /**
    * A folder already occupies the output file's path, so the RTF file cannot be written.
    * terminateExport must then throw NothingExportedException. The destination's termExport must
    * still be called exactly once, and nothing may be delivered.
    */
   @Test
   void endsTheDestinationExportWhenTheRtfFileCannotBeWritten() throws Exception
   {
      IDestinationExporter inner = destination();
      List<String> ended = new ArrayList<>();
      // Forwards every call to the inner destination by reflection and notes each termExport.
      // Method.invoke accepts a null args array for no-argument methods.
      IDestinationExporter dest = (IDestinationExporter)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IDestinationExporter.class}, (p, m, a) -> {
               if (m.getName().equals("termExport")) ended.add("termExport");
               return m.invoke(inner, a);
            });
      ContentFormatter formatter = (ContentFormatter)new RtfExportFormat(RTFExporter.RTF_FORMAT_INDEX).getFormatter();
      formatter.setDestinationExporter(dest);
      Files.createDirectory(dir.resolve("report.rtf"));   // the output file's name is taken by a folder

      assertTrue(formatter.startExport());
      assertTrue(formatter.exportModel(pageModeller()));
      assertThrows(NothingExportedException.class, formatter::terminateExport);

      assertEquals(List.of("termExport"), ended);
      assertTrue(delivered.isEmpty());
   }
}
