/*
 * Enumerates the hyperlink kinds as twelve shared instances, each tied to an int code and a name.
 * from_int and from_string look up those instances, and toString and value give back the name and
 * code. A value can therefore be stored as either one and restored to the same object, which can
 * be compared with ==.
 */
package com.jalrolor.sdk.occa.report.definition;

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
  /**
   * The codes skip 9: the series runs 0 to 8, then 10 to 12, so 9 is not a valid code anywhere in
   * this class.
   */
  public static final int _reportObjectDisabled = 10;
  public static final int _reportObjectAbsolute = 11;
  public static final int _reportObjectRelative = 12;

  public static final HyperlinkType website = new HyperlinkType(_website);
  public static final HyperlinkType email = new HyperlinkType(_email);
  public static final HyperlinkType html = new HyperlinkType(_html);
  public static final HyperlinkType crystalReport = new HyperlinkType(_crystalReport);
  public static final HyperlinkType websiteFieldValue = new HyperlinkType(_websiteFieldValue);
  public static final HyperlinkType emailFieldValue = new HyperlinkType(_emailFieldValue);
  public static final HyperlinkType undefined = new HyperlinkType(_undefined);
  public static final HyperlinkType drilldown = new HyperlinkType(_drilldown);
  public static final HyperlinkType reportObjectDisabled = new HyperlinkType(_reportObjectDisabled);
  public static final HyperlinkType reportObjectAbsolute = new HyperlinkType(_reportObjectAbsolute);
  public static final HyperlinkType reportObjectRelative = new HyperlinkType(_reportObjectRelative);
  /**
   * reportObject is built last here, but each constant depends only on its own code, so this order
   * has no effect on lookups.
   */
  public static final HyperlinkType reportObject = new HyperlinkType(_reportObject);

  /**
   * The initial value is always replaced by the constructor argument and never survives into a
   * built instance.
   */
  private int code = _undefined;

  private HyperlinkType(int code)
  {
    this.code = code;
  }

  /**
   * Cases are matched by value, not by order; an unknown code such as 9 or 13 throws
   * IndexOutOfBoundsException rather than returning undefined.
   */
  public static final HyperlinkType from_int(int code) {
    switch (code) {
      case _website: return website;
      case _email: return email;
      case _html: return html;
      case _crystalReport: return crystalReport;
      case _websiteFieldValue: return websiteFieldValue;
      case _emailFieldValue: return emailFieldValue;
      case _undefined: return undefined;
      case _drilldown: return drilldown;
      case _reportObject: return reportObject;
      case _reportObjectDisabled: return reportObjectDisabled;
      case _reportObjectAbsolute: return reportObjectAbsolute;
      case _reportObjectRelative: return reportObjectRelative;
      default: throw new IndexOutOfBoundsException();
    }
  }


  /**
   * Each name is the exact string toString returns for that instance, so from_string(x.toString())
   * yields x. Matching is case-sensitive, any other string throws IndexOutOfBoundsException, and
   * null throws NullPointerException.
   */
  public static final HyperlinkType from_string(String s) {
    if (s.equals("Website")) return website;
    else if (s.equals("Email")) return email;
    else if (s.equals("Html")) return html;
    else if (s.equals("CrystalReport")) return crystalReport;
    else if (s.equals("WebsiteFieldValue")) return websiteFieldValue;
    else if (s.equals("EmailFieldValue")) return emailFieldValue;
    else if (s.equals("Undefined")) return undefined;
    else if (s.equals("Drilldown")) return drilldown;
    else if (s.equals("ReportObject")) return reportObject;
    else if (s.equals("ReportObjectDisabled")) return reportObjectDisabled;
    else if (s.equals("ReportObjectAbsolute")) return reportObjectAbsolute;
    else if (s.equals("ReportObjectRelative")) return reportObjectRelative;
    else throw new IndexOutOfBoundsException();
  }


  /**
   * Every instance holds one of the twelve listed codes, so a name is found for each; for example,
   * drilldown, code 7, gives "Drilldown".
   */
  public String toString() {
    switch (code) {
      case _website:
        return "Website";
      case _email:
        return "Email";
      case _html:
        return "Html";
      case _crystalReport:
        return "CrystalReport";
      case _websiteFieldValue:
        return "WebsiteFieldValue";
      case _emailFieldValue:
        return "EmailFieldValue";
      case _undefined:
        return "Undefined";
      case _drilldown:
        return "Drilldown";
      case _reportObject:
        return "ReportObject";
      case _reportObjectDisabled:
        return "ReportObjectDisabled";
      case _reportObjectAbsolute:
        return "ReportObjectAbsolute";
      case _reportObjectRelative:
        return "ReportObjectRelative";
    }

    return null;
  }

  public int value() {
    return code;
  }

}
