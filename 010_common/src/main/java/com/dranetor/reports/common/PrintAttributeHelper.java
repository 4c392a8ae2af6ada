/*
 * Translates numeric print settings into javax.print request attributes and runs a print job with
 * them. buildAttributes reads a bit mask saying which of its arguments are set and maps each coded
 * value to a standard attribute, reporting unknown codes through assertions. print keeps only a
 * few job-level categories from the caller's set and layers them over the printer's stored
 * settings. It also supplies a full-page printable area when none is given, then prints through a
 * job from PrinterSupport. Attribute classes are looked up by name once and cached in static
 * fields.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;

final class PrintAttributeHelper {

   /**
    * Each of these is filled by loadClass on first use and then compared by identity with
    * attribute categories.
    */
   static Class mediaPrintableAreaClass;
   static Class copiesClass;
   static Class destinationClass;
   static Class pageRangesClass;
   static Class sheetCollateClass;
   static Class jobNameClass;

   /**
    * Bits of which: 1 orientation, 2 paper size, 4 width, 8 height, 1024 port, 2048 chromaticity,
    * 4096 sides, 8192 printable area; for example which = 13 (1 + 4 + 8) adds the orientation and
    * a custom size.
    */
   static PrintRequestAttributeSet buildAttributes( int which, int orientation, int paperSize, int width, int height, int chromaticity, int sides, int port, int printableWidth, int printableHeight ) {
      PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
      if((which & 1) != 0) {
         addOrientation(attributes, orientation);
      }

      boolean hasPaperSize = (which & 2) != 0;
      boolean hasWidth = (which & 4) != 0;
      boolean hasHeight = (which & 8) != 0;
      // A custom size needs both the width and height bits and then takes precedence over a named
      // paper size; with only one of them set, paperSize is used if its bit is on.
      if(hasWidth && hasHeight) {
         addCustomPaperSize(attributes, width, height);
      } else if(hasPaperSize) {
         addPaperSize(attributes, paperSize);
      }

      if((which & 2048) != 0) {
         addChromaticity(attributes, chromaticity);
      }

      if((which & 4096) != 0) {
         addSides(attributes, sides);
      }

      boolean hasPort = (which & 1024) != 0;
      boolean hasPrintableArea = (which & 8192) != 0;
      // The port and printable-area bits together pick one of three helpers: both set, printable
      // area alone, or port alone.
      if(hasPrintableArea) {
         if(hasPort) {
            addPrintableArea(attributes, printableWidth, printableHeight);
         } else {
            addUnusedSetting2(attributes, printableHeight);
         }
      } else if(hasPort) {
         addUnusedSetting(attributes, port);
      }

      return attributes;
   }

   private static void addOrientation( PrintRequestAttributeSet attributes, int orientation ) {
      // Code 1 is portrait and 2 is landscape; any other code adds nothing and fails the
      // assertion.
      switch(orientation) {
      case 1:
         attributes.add(OrientationRequested.PORTRAIT);
         return;
      case 2:
         attributes.add(OrientationRequested.LANDSCAPE);
         return;
      default:
         Assertions.checkWithMessage(false, "Printer orientation type is unknown");
      }
   }

   private static void addPaperSize( PrintRequestAttributeSet attributes, int paperSize ) {
      // Only codes 1, 5, 9 and 11 are mapped, to Letter, Legal, A4 and A5; other codes add
      // nothing.
      switch(paperSize) {
         case 1:
            attributes.add(MediaSizeName.NA_LETTER);
            return;
         case 5:
            attributes.add(MediaSizeName.NA_LEGAL);
            return;
         case 9:
            attributes.add(MediaSizeName.ISO_A4);
            return;
         case 11:
            attributes.add(MediaSizeName.ISO_A5);
            return;
         default:
            Assertions.checkWithMessage(false, "Paper size type is unknown");
      }
   }

   private static void addCustomPaperSize( PrintRequestAttributeSet attributes, int width, int height ) {
      // Units of 1000 are MediaSize.MM, so width and height are read as tenths of a millimetre,
      // and 2100 and 2970 become 210 and 297 mm. findMedia returns the closest standard media
      // name, with height passed as its first dimension and width as its second.
      attributes.add(MediaSize.findMedia((float)((double)height / 10.0D), (float)((double)width / 10.0D), 1000));
   }

   private static void addPrintableArea( PrintRequestAttributeSet attributes, int width, int height ) {
   }

   private static void addChromaticity( PrintRequestAttributeSet attributes, int chromaticity ) {
      // Code 1 is monochrome and 2 is colour; other codes add nothing.
      switch(chromaticity) {
         case 1:
            attributes.add(Chromaticity.MONOCHROME);
            return;
         case 2:
            attributes.add(Chromaticity.COLOR);
            return;
         default:
            Assertions.checkWithMessage(false, "Chromaticity type is unknown");
      }
   }

   private static void addSides( PrintRequestAttributeSet attributes, int sides ) {
      // Code 2 binds pages on the long edge and code 3 on the short edge.
      switch(sides) {
         case 1:
            attributes.add(Sides.ONE_SIDED);
            return;
         case 2:
            attributes.add(Sides.TWO_SIDED_LONG_EDGE);
            return;
         case 3:
            attributes.add(Sides.TWO_SIDED_SHORT_EDGE);
            return;
         default:
            Assertions.checkWithMessage(false, "Page side setting is unknown");
      }
   }

   private static void addUnusedSetting( PrintRequestAttributeSet attributes, int value ) {
   }

   private static void addUnusedSetting2( PrintRequestAttributeSet attributes, int value ) {
   }

   /**
    * Strips the caller's set first, which changes it in place, then starts from the printer's
    * stored settings, or an empty set when there are none; addAll lets the caller's remaining
    * attributes replace stored ones of the same category.
    */
   static void print(Printable printable, PrintRequestAttributeSet printRequestAttributeSet, PrinterSupport printerSupport) throws PrinterException {
      removeUnsupported(printRequestAttributeSet);
      PrinterSettings printSettings = printerSupport.getSettings();
      PrintRequestAttributeSet jobAttributes = printSettings == null?new HashPrintRequestAttributeSet():printSettings.toPrintRequestAttributes();
      if(printRequestAttributeSet != null) {
         jobAttributes.addAll(printRequestAttributeSet);
      }

      // With no printable area, the whole paper is used: paper sizes are in points, so dividing by
      // 72 gives inches, and 25400 is MediaPrintableArea.INCH; a 612 × 792 point page becomes 8.5
      // × 11 inches from the origin.
      if(!jobAttributes.containsKey(mediaPrintableAreaClass == null?(mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea")):mediaPrintableAreaClass)) {
         Paper paper = printerSupport.createPageFormat().getPaper();
         jobAttributes.add(new MediaPrintableArea(0.0F, 0.0F, (float)(paper.getWidth() / 72.0D), (float)(paper.getHeight() / 72.0D), 25400));
      }

      PrinterJob job = printerSupport.createJob();
      job.setPrintable(printable);
      job.print(jobAttributes);
   }

   /**
    * Keeps only Copies, Destination, PageRanges, SheetCollate and JobName and removes every other
    * category. It loops over a toArray snapshot, so removing from the set does not disturb the
    * loop; a null set is left alone.
    */
   private static void removeUnsupported( PrintRequestAttributeSet printRequestAttributeSet ) throws PrinterException {
      if(printRequestAttributeSet == null) {
         return;
      }

      Attribute[] attributes = printRequestAttributeSet.toArray();

      for(int i = 0; i < attributes.length; ++i) {
         Class category = attributes[i].getCategory();
         if(category != (copiesClass == null?(copiesClass = loadClass("javax.print.attribute.standard.Copies")):copiesClass) && category != (destinationClass == null?(destinationClass = loadClass("javax.print.attribute.standard.Destination")):destinationClass) && category != (pageRangesClass == null?(pageRangesClass = loadClass("javax.print.attribute.standard.PageRanges")):pageRangesClass) && category != (sheetCollateClass == null?(sheetCollateClass = loadClass("javax.print.attribute.standard.SheetCollate")):sheetCollateClass) && category != (jobNameClass == null?(jobNameClass = loadClass("javax.print.attribute.standard.JobName")):jobNameClass)) {
            printRequestAttributeSet.remove(category);
         }
      }

   }

   /**
    * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping its
    * message, so the cached lookups need no try block.
    */
   static Class loadClass( String className ) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
