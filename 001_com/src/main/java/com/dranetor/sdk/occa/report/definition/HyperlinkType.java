/*
 * Defines a closed set of twelve hyperlink kinds as singletons, each with an int code, and
 * converts them to and from that code and a display name. The codes run 0 to 8 and 10 to 12. Code
 * 9 is never assigned, so from_int(9) throws like any other unknown code.
 */
package com.dranetor.sdk.occa.report.definition;

public final class HyperlinkType {
   public static final int _website = 0;
   public static final int _email = 1;
   public static final int _html = 2;
   public static final int _crystalReport = 3;
   public static final int _websiteFieldValue = 4;
   public static final int _emailFieldValue = 5;
   public static final int _undefined = 6;
   public static final int _drilldown = 7;
   public static final int _reportObject = 8;
   public static final int _reportObjectDisabled = 10;
   public static final int _reportObjectAbsolute = 11;
   public static final int _reportObjectRelative = 12;
   public static final HyperlinkType website;
   public static final HyperlinkType email;
   public static final HyperlinkType html;
   public static final HyperlinkType crystalReport;
   public static final HyperlinkType websiteFieldValue;
   public static final HyperlinkType emailFieldValue;
   public static final HyperlinkType undefined;
   public static final HyperlinkType drilldown;
   public static final HyperlinkType reportObjectDisabled;
   public static final HyperlinkType reportObjectAbsolute;
   public static final HyperlinkType reportObjectRelative;
   public static final HyperlinkType reportObject;
   /**
    * The initial 6 matches the undefined code, but the constructor always overwrites it with its
    * argument.
    */
   private int code = 6;

   private HyperlinkType(int code) {
      this.code = code;
   }

   /**
    * The switch covers every assigned code. Code 9, and anything below 0 or above 12, throws
    * IndexOutOfBoundsException.
    */
   public static final HyperlinkType from_int(int value) {
      switch(value) {
      case 0:
         return website;
      case 1:
         return email;
      case 2:
         return html;
      case 3:
         return crystalReport;
      case 4:
         return websiteFieldValue;
      case 5:
         return emailFieldValue;
      case 6:
         return undefined;
      case 7:
         return drilldown;
      case 8:
         return reportObject;
      case 10:
         return reportObjectDisabled;
      case 11:
         return reportObjectAbsolute;
      case 12:
         return reportObjectRelative;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Matching is exact and case-sensitive on the same strings toString returns, so
    * from_string(x.toString()) gives back x for each instance. An unknown name throws
    * IndexOutOfBoundsException.
    */
   public static final HyperlinkType from_string(String enumVal) {
      if (enumVal.equals("Website")) {
         return website;
      } else if (enumVal.equals("Email")) {
         return email;
      } else if (enumVal.equals("Html")) {
         return html;
      } else if (enumVal.equals("CrystalReport")) {
         return crystalReport;
      } else if (enumVal.equals("WebsiteFieldValue")) {
         return websiteFieldValue;
      } else if (enumVal.equals("EmailFieldValue")) {
         return emailFieldValue;
      } else if (enumVal.equals("Undefined")) {
         return undefined;
      } else if (enumVal.equals("Drilldown")) {
         return drilldown;
      } else if (enumVal.equals("ReportObject")) {
         return reportObject;
      } else if (enumVal.equals("ReportObjectDisabled")) {
         return reportObjectDisabled;
      } else if (enumVal.equals("ReportObjectAbsolute")) {
         return reportObjectAbsolute;
      } else if (enumVal.equals("ReportObjectRelative")) {
         return reportObjectRelative;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Returns null only for a code with no case, and the static block creates no such code.
    */
   public String toString() {
      switch(this.code) {
      case 0:
         return "Website";
      case 1:
         return "Email";
      case 2:
         return "Html";
      case 3:
         return "CrystalReport";
      case 4:
         return "WebsiteFieldValue";
      case 5:
         return "EmailFieldValue";
      case 6:
         return "Undefined";
      case 7:
         return "Drilldown";
      case 8:
         return "ReportObject";
      case 10:
         return "ReportObjectDisabled";
      case 11:
         return "ReportObjectAbsolute";
      case 12:
         return "ReportObjectRelative";
      default:
         return null;
      }
   }

   public int value() {
      return this.code;
   }

   static {
      // Fields are assigned here in a different order than declared. This has no effect, because
      // all of them are set before the class can be used.
      website = new HyperlinkType(0);
      email = new HyperlinkType(1);
      html = new HyperlinkType(2);
      crystalReport = new HyperlinkType(3);
      websiteFieldValue = new HyperlinkType(4);
      emailFieldValue = new HyperlinkType(5);
      undefined = new HyperlinkType(6);
      drilldown = new HyperlinkType(7);
      reportObjectDisabled = new HyperlinkType(10);
      reportObjectAbsolute = new HyperlinkType(11);
      reportObjectRelative = new HyperlinkType(12);
      // reportObject is created last, yet its code 8 sits between drilldown and
      // reportObjectDisabled.
      reportObject = new HyperlinkType(8);
   }
}
