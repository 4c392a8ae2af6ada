/*
 * Declares getter and setter pairs for character-separated export: delimiter and separator
 * strings, number and date formatting flags, an export mode, and section options for report and
 * group sections. Its two nested enum-like classes map int codes and text names to shared
 * constants and back.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ICharacterSeparatedValuesExportFormatOptions extends IClone {
   void setDelimiter(String delimiter);

   String getDelimiter();

   void setSeparator(String separator);

   String getSeparator();

   void setPreserveNumberFormatting(boolean preserveNumberFormatting);

   boolean getPreserveNumberFormatting();

   void setPreserveDateFormatting(boolean preserveDateFormatting);

   boolean getPreserveDateFormatting();

   ExportMode getExportMode();

   void setExportMode(ExportMode exportMode);

   ExportSectionsOption getReportSectionsOption();

   void setReportSectionsOption(ExportSectionsOption reportSectionsOption);

   ExportSectionsOption getGroupSectionsOption();

   void setGroupSectionsOption(ExportSectionsOption groupSectionsOption);

   /**
    * Three choices per section kind. from_int and from_string always return the shared constants,
    * but the constructor is public, so other instances with any code can be built; these compare
    * unequal by reference, and toString gives null for codes outside 0 to 2.
    */
   public static final class ExportSectionsOption {
      public static final int _export = 0;
      public static final int _exportIsolated = 1;
      public static final int _doNotExport = 2;
      public static final ExportSectionsOption export = new ExportSectionsOption(0);
      public static final ExportSectionsOption exportIsolated = new ExportSectionsOption(1);
      public static final ExportSectionsOption doNotExport = new ExportSectionsOption(2);
      private int code = 0;

      public ExportSectionsOption(int code) {
         this.code = code;
      }

      public static final ExportSectionsOption from_int(int value) {
         switch(value) {
         case 0:
            return export;
         case 1:
            return exportIsolated;
         case 2:
            return doNotExport;
         default:
            throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Case-sensitive match on the same text toString returns; unknown text throws
       * IndexOutOfBoundsException and null throws NullPointerException.
       */
      public static final ExportSectionsOption from_string(String value) {
         if (value.equals("Export")) {
            return export;
         } else if (value.equals("ExportIsolated")) {
            return exportIsolated;
         } else if (value.equals("DoNotExport")) {
            return doNotExport;
         } else {
            throw new IndexOutOfBoundsException();
         }
      }

      public String toString() {
         switch(this.code) {
         case 0:
            return "Export";
         case 1:
            return "ExportIsolated";
         case 2:
            return "DoNotExport";
         default:
            return null;
         }
      }

      public int value() {
         return this.code;
      }
   }

   /**
    * Two modes with codes -1 and 0, whose text forms are "Legacy" and "Standard" rather than the
    * field names; the constructor is public here as well.
    */
   public static final class ExportMode {
      public static final int _legacyMode = -1;
      public static final int _standardMode = 0;
      public static final ExportMode legacyMode = new ExportMode(-1);
      public static final ExportMode standardMode = new ExportMode(0);
      private int code = 0;

      public ExportMode(int code) {
         this.code = code;
      }

      /**
       * Example: from_int(-1) returns legacyMode, while from_int(1) throws
       * IndexOutOfBoundsException.
       */
      public static final ExportMode from_int(int value) {
         switch(value) {
         case -1:
            return legacyMode;
         case 0:
            return standardMode;
         default:
            throw new IndexOutOfBoundsException();
         }
      }

      public static final ExportMode from_string(String value) {
         if (value.equals("Legacy")) {
            return legacyMode;
         } else if (value.equals("Standard")) {
            return standardMode;
         } else {
            throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Returns null for any code other than -1 or 0, which only a directly constructed instance
       * can hold.
       */
      public String toString() {
         switch(this.code) {
         case -1:
            return "Legacy";
         case 0:
            return "Standard";
         default:
            return null;
         }
      }

      public int value() {
         return this.code;
      }
   }
}
