/*
 * Type-safe enumeration of area and section kinds whose codes are not contiguous: 0 to 5, then 7,
 * 8 and 255, with 6 unassigned. Each constant is a singleton, so Area compares kinds with != and
 * can rely on identity. The three converters must stay in step. A code or name outside the listed
 * set makes from_int and from_string throw IndexOutOfBoundsException, while toString would return
 * null for such a code.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class AreaSectionKind {
   public static final int _invalid = 0;
   public static final int _reportHeader = 1;
   public static final int _pageHeader = 2;
   public static final int _groupHeader = 3;
   public static final int _detail = 4;
   public static final int _groupFooter = 5;
   public static final int _pageFooter = 7;
   public static final int _reportFooter = 8;
   public static final int _wholeReport = 255;
   public static final AreaSectionKind invalid = new AreaSectionKind(0);
   public static final AreaSectionKind reportHeader = new AreaSectionKind(1);
   public static final AreaSectionKind pageHeader = new AreaSectionKind(2);
   public static final AreaSectionKind groupHeader = new AreaSectionKind(3);
   public static final AreaSectionKind detail = new AreaSectionKind(4);
   public static final AreaSectionKind groupFooter = new AreaSectionKind(5);
   public static final AreaSectionKind pageFooter = new AreaSectionKind(7);
   public static final AreaSectionKind reportFooter = new AreaSectionKind(8);
   public static final AreaSectionKind wholeReport = new AreaSectionKind(255);
   /**
    * The default 0 matches invalid but is always replaced in the constructor.
    */
   private int code = 0;

   private AreaSectionKind(int code) {
      this.code = code;
   }

   /**
    * For example, from_int(6) throws because no kind uses 6, and from_int(255) returns
    * wholeReport.
    */
   public static final AreaSectionKind from_int(int value) {
      switch (value) {
         case 0:
            return invalid;
         case 1:
            return reportHeader;
         case 2:
            return pageHeader;
         case 3:
            return groupHeader;
         case 4:
            return detail;
         case 5:
            return groupFooter;
         case 7:
            return pageFooter;
         case 8:
            return reportFooter;
         case 255:
            return wholeReport;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Names are PascalCase and are matched case-sensitively, so "detail" throws. A null name throws
    * NullPointerException.
    */
   public static final AreaSectionKind from_string(String name) {
      if (name.equals("Invalid")) {
         return invalid;
      } else if (name.equals("ReportHeader")) {
         return reportHeader;
      } else if (name.equals("PageHeader")) {
         return pageHeader;
      } else if (name.equals("GroupHeader")) {
         return groupHeader;
      } else if (name.equals("Detail")) {
         return detail;
      } else if (name.equals("GroupFooter")) {
         return groupFooter;
      } else if (name.equals("PageFooter")) {
         return pageFooter;
      } else if (name.equals("ReportFooter")) {
         return reportFooter;
      } else if (name.equals("WholeReport")) {
         return wholeReport;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "Invalid";
         case 1:
            return "ReportHeader";
         case 2:
            return "PageHeader";
         case 3:
            return "GroupHeader";
         case 4:
            return "Detail";
         case 5:
            return "GroupFooter";
         case 7:
            return "PageFooter";
         case 8:
            return "ReportFooter";
         case 255:
            return "WholeReport";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
