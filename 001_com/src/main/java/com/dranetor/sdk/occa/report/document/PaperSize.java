/*
 * Enumeration of paper sizes as one shared instance per int code: codes 0 through 41, plus a
 * separate user code of 256. from_int, from_string, toString and value convert between instances,
 * codes and names. For every instance, value() and toString() lead back through from_int and
 * from_string to the same object. Unlike PaperOrientation, unknown codes and names fall back to
 * useDefault instead of throwing. Adding a size means keeping the constant, the instance, and all
 * three switch or if chains in step.
 */
package com.dranetor.sdk.occa.report.document;

public final class PaperSize
{
  /**
   * Each code from 0 to 41 appears exactly once as a case in from_int and in toString.
   */
  public static final int _useDefault = 0;
  public static final int _paperLetter = 1;
  public static final int _paperLetterSmall = 2;
  public static final int _paperTabloid = 3;
  public static final int _paperLedger = 4;
  public static final int _paperLegal = 5;
  public static final int _paperStatement = 6;
  public static final int _paperExecutive = 7;
  public static final int _paperA3 = 8;
  public static final int _paperA4 = 9;
  public static final int _paperA4Small = 10;
  public static final int _paperA5 = 11;
  public static final int _paperB4 = 12;
  public static final int _paperB5 = 13;
  public static final int _paperFolio = 14;
  public static final int _paperQuarto = 15;
  public static final int _paper10x14 = 16;
  public static final int _paper11x17 = 17;
  public static final int _paperNote = 18;
  public static final int _paperEnvelope9 = 19;
  public static final int _paperEnvelope10 = 20;
  public static final int _paperEnvelope11 = 21;
  public static final int _paperEnvelope12 = 22;
  public static final int _paperEnvelope14 = 23;
  public static final int _paperCsheet = 24;
  public static final int _paperDsheet = 25;
  public static final int _paperEsheet = 26;
  public static final int _paperEnvelopeDL = 27;
  public static final int _paperEnvelopeC5 = 28;
  public static final int _paperEnvelopeC3 = 29;
  public static final int _paperEnvelopeC4 = 30;
  public static final int _paperEnvelopeC6 = 31;
  public static final int _paperEnvelopeC65 = 32;
  public static final int _paperEnvelopeB4 = 33;
  public static final int _paperEnvelopeB5 = 34;
  public static final int _paperEnvelopeB6 = 35;
  public static final int _paperEnvelopeItaly = 36;
  public static final int _paperEnvelopeMonarch = 37;
  public static final int _paperEnvelopePersonal = 38;
  public static final int _paperFanfoldUS = 39;
  public static final int _paperFanfoldStdGerman = 40;
  public static final int _paperFanfoldLegalGerman = 41;
  /**
   * The user code jumps to 256, which leaves 42 to 255 unassigned, and from_int maps any of those
   * to useDefault.
   */
  public static final int _user = 256;
  /**
   * Each instance is built once when the class loads and is returned by every lookup, so == is
   * enough to test for a given size.
   */
  public static final PaperSize useDefault = new PaperSize(_useDefault);
  public static final PaperSize paperLetter = new PaperSize(_paperLetter);
  public static final PaperSize paperLetterSmall = new PaperSize(_paperLetterSmall);
  public static final PaperSize paperTabloid = new PaperSize(_paperTabloid);
  public static final PaperSize paperLedger = new PaperSize(_paperLedger);
  public static final PaperSize paperLegal = new PaperSize(_paperLegal);
  public static final PaperSize paperStatement = new PaperSize(_paperStatement);
  public static final PaperSize paperExecutive = new PaperSize(_paperExecutive);
  public static final PaperSize paperA3 = new PaperSize(_paperA3);
  public static final PaperSize paperA4 = new PaperSize(_paperA4);
  public static final PaperSize paperA4Small = new PaperSize(_paperA4Small);
  public static final PaperSize paperA5 = new PaperSize(_paperA5);
  public static final PaperSize paperB4 = new PaperSize(_paperB4);
  public static final PaperSize paperB5 = new PaperSize(_paperB5);
  public static final PaperSize paperFolio = new PaperSize(_paperFolio);
  public static final PaperSize paperQuarto = new PaperSize(_paperQuarto);
  public static final PaperSize paper10x14 = new PaperSize(_paper10x14);
  public static final PaperSize paper11x17 = new PaperSize(_paper11x17);
  public static final PaperSize paperNote = new PaperSize(_paperNote);
  public static final PaperSize paperEnvelope9 = new PaperSize(_paperEnvelope9);
  public static final PaperSize paperEnvelope10 = new PaperSize(_paperEnvelope10);
  public static final PaperSize paperEnvelope11 = new PaperSize(_paperEnvelope11);
  public static final PaperSize paperEnvelope12 = new PaperSize(_paperEnvelope12);
  public static final PaperSize paperEnvelope14 = new PaperSize(_paperEnvelope14);
  public static final PaperSize paperCsheet = new PaperSize(_paperCsheet);
  public static final PaperSize paperDsheet = new PaperSize(_paperDsheet);
  public static final PaperSize paperEsheet = new PaperSize(_paperEsheet);
  public static final PaperSize paperEnvelopeDL = new PaperSize(_paperEnvelopeDL);
  public static final PaperSize paperEnvelopeC5 = new PaperSize(_paperEnvelopeC5);
  public static final PaperSize paperEnvelopeC3 = new PaperSize(_paperEnvelopeC3);
  public static final PaperSize paperEnvelopeC4 = new PaperSize(_paperEnvelopeC4);
  public static final PaperSize paperEnvelopeC6 = new PaperSize(_paperEnvelopeC6);
  public static final PaperSize paperEnvelopeC65 = new PaperSize(_paperEnvelopeC65);
  public static final PaperSize paperEnvelopeB4 = new PaperSize(_paperEnvelopeB4);
  public static final PaperSize paperEnvelopeB5 = new PaperSize(_paperEnvelopeB5);
  public static final PaperSize paperEnvelopeB6 = new PaperSize(_paperEnvelopeB6);
  public static final PaperSize paperEnvelopeItaly = new PaperSize(_paperEnvelopeItaly);
  public static final PaperSize paperEnvelopeMonarch = new PaperSize(_paperEnvelopeMonarch);
  public static final PaperSize paperEnvelopePersonal = new PaperSize(_paperEnvelopePersonal);
  public static final PaperSize paperFanfoldUS = new PaperSize(_paperFanfoldUS);
  public static final PaperSize paperFanfoldStdGerman = new PaperSize(_paperFanfoldStdGerman);
  public static final PaperSize paperFanfoldLegalGerman = new PaperSize(_paperFanfoldLegalGerman);
  /**
   * user is the only instance whose code lies outside 0 to 41.
   */
  public static final PaperSize user = new PaperSize(_user);

  /**
   * The constructor always overwrites this initializer, and the constructor is the only place a
   * code is set.
   */
  private int code = _useDefault;

  /**
   * The constructor is private, so the static instances are the only ones, and code always holds
   * one of the listed constants.
   */
  private PaperSize(int code)
  {
    this.code = code;
  }

  /**
   * Maps a code to its shared instance through a switch. For example, from_int(9) returns paperA4
   * and from_int(256) returns user.
   */
  public static final PaperSize from_int(int i)
  {
    switch (i)
    {
      // Cases are matched against the constants above, so renumbering a constant changes which
      // instance a previously stored code maps to.
      case _useDefault: return useDefault;
      case _paperLetter: return paperLetter;
      case _paperLetterSmall: return paperLetterSmall;
      case _paperTabloid: return paperTabloid;
      case _paperLedger: return paperLedger;
      case _paperLegal: return paperLegal;
      case _paperStatement: return paperStatement;
      case _paperExecutive: return paperExecutive;
      case _paperA3: return paperA3;
      case _paperA4: return paperA4;
      case _paperA4Small: return paperA4Small;
      case _paperA5: return paperA5;
      case _paperB4: return paperB4;
      case _paperB5: return paperB5;
      case _paperFolio: return paperFolio;
      case _paperQuarto: return paperQuarto;
      case _paper10x14: return paper10x14;
      case _paper11x17: return paper11x17;
      case _paperNote: return paperNote;
      case _paperEnvelope9: return paperEnvelope9;
      case _paperEnvelope10: return paperEnvelope10;
      case _paperEnvelope11: return paperEnvelope11;
      case _paperEnvelope12: return paperEnvelope12;
      case _paperEnvelope14: return paperEnvelope14;
      case _paperCsheet: return paperCsheet;
      case _paperDsheet: return paperDsheet;
      case _paperEsheet: return paperEsheet;
      case _paperEnvelopeDL: return paperEnvelopeDL;
      case _paperEnvelopeC5: return paperEnvelopeC5;
      case _paperEnvelopeC3: return paperEnvelopeC3;
      case _paperEnvelopeC4: return paperEnvelopeC4;
      case _paperEnvelopeC6: return paperEnvelopeC6;
      case _paperEnvelopeC65: return paperEnvelopeC65;
      case _paperEnvelopeB4: return paperEnvelopeB4;
      case _paperEnvelopeB5: return paperEnvelopeB5;
      case _paperEnvelopeB6: return paperEnvelopeB6;
      case _paperEnvelopeItaly: return paperEnvelopeItaly;
      case _paperEnvelopeMonarch: return paperEnvelopeMonarch;
      case _paperEnvelopePersonal: return paperEnvelopePersonal;
      case _paperFanfoldUS: return paperFanfoldUS;
      case _paperFanfoldStdGerman: return paperFanfoldStdGerman;
      case _paperFanfoldLegalGerman: return paperFanfoldLegalGerman;
      // Case 256 has to stay listed explicitly, because otherwise the default branch would turn
      // user into useDefault.
      case _user: return user;
      // Any unlisted code, such as 42, 255 or a negative number, quietly yields useDefault rather
      // than an error, so a caller cannot tell a bad code from code 0.
      default:        return useDefault;
    }
  }

  /**
   * Matches names exactly and case-sensitively, testing them in turn until one fits. User is the
   * last of 43 checks. A null argument throws NullPointerException from the first equals call.
   */
  public static final PaperSize from_string(String str)
  {
    // Each name here equals the string toString returns for the same instance, so
    // from_string(paperA4.toString()) returns paperA4. A name in a different case, such as
    // "papera4", falls through to useDefault.
    if (str.equals("Default")) return useDefault;
    else if (str.equals("PaperLetter")) return paperLetter;
    else if (str.equals("PaperLetterSmall")) return paperLetterSmall;
    else if (str.equals("PaperTabloid")) return paperTabloid;
    else if (str.equals("PaperLedger")) return paperLedger;
    else if (str.equals("PaperLegal")) return paperLegal;
    else if (str.equals("PaperStatement")) return paperStatement;
    else if (str.equals("PaperExecutive")) return paperExecutive;
    else if (str.equals("PaperA3")) return paperA3;
    else if (str.equals("PaperA4")) return paperA4;
    else if (str.equals("PaperA4Small")) return paperA4Small;
    else if (str.equals("PaperA5")) return paperA5;
    else if (str.equals("PaperB4")) return paperB4;
    else if (str.equals("PaperB5")) return paperB5;
    else if (str.equals("PaperFolio")) return paperFolio;
    else if (str.equals("PaperQuarto")) return paperQuarto;
    else if (str.equals("Paper10x14")) return paper10x14;
    else if (str.equals("Paper11x17")) return paper11x17;
    else if (str.equals("PaperNote")) return paperNote;
    else if (str.equals("PaperEnvelope9")) return paperEnvelope9;
    else if (str.equals("PaperEnvelope10")) return paperEnvelope10;
    else if (str.equals("PaperEnvelope11")) return paperEnvelope11;
    else if (str.equals("PaperEnvelope12")) return paperEnvelope12;
    else if (str.equals("PaperEnvelope14")) return paperEnvelope14;
    else if (str.equals("PaperCsheet")) return paperCsheet;
    else if (str.equals("PaperDsheet")) return paperDsheet;
    else if (str.equals("PaperEsheet")) return paperEsheet;
    else if (str.equals("PaperEnvelopeDL")) return paperEnvelopeDL;
    else if (str.equals("PaperEnvelopeC5")) return paperEnvelopeC5;
    else if (str.equals("PaperEnvelopeC3")) return paperEnvelopeC3;
    else if (str.equals("PaperEnvelopeC4")) return paperEnvelopeC4;
    else if (str.equals("PaperEnvelopeC6")) return paperEnvelopeC6;
    else if (str.equals("PaperEnvelopeC65")) return paperEnvelopeC65;
    else if (str.equals("PaperEnvelopeB4")) return paperEnvelopeB4;
    else if (str.equals("PaperEnvelopeB5")) return paperEnvelopeB5;
    else if (str.equals("PaperEnvelopeB6")) return paperEnvelopeB6;
    else if (str.equals("PaperEnvelopeItaly")) return paperEnvelopeItaly;
    else if (str.equals("PaperEnvelopeMonarch")) return paperEnvelopeMonarch;
    else if (str.equals("PaperEnvelopePersonal")) return paperEnvelopePersonal;
    else if (str.equals("PaperFanfoldUS")) return paperFanfoldUS;
    else if (str.equals("PaperFanfoldStdGerman")) return paperFanfoldStdGerman;
    else if (str.equals("PaperFanfoldLegalGerman")) return paperFanfoldLegalGerman;
    else if (str.equals("User")) return user;
    else return useDefault;
  }

  /**
   * Returns the name that from_string accepts. The null default is reached only for a code outside
   * the listed values, and the private constructor never creates such a code.
   */
  public String toString() {
    switch (code) {
      // Code 0 prints as Default, without the Paper prefix, which is the same name from_string
      // maps to useDefault.
      case _useDefault: return "Default";
      case _paperLetter: return "PaperLetter";
      case _paperLetterSmall: return "PaperLetterSmall";
      case _paperTabloid: return "PaperTabloid";
      case _paperLedger: return "PaperLedger";
      case _paperLegal: return "PaperLegal";
      case _paperStatement: return "PaperStatement";
      case _paperExecutive: return "PaperExecutive";
      case _paperA3: return "PaperA3";
      case _paperA4: return "PaperA4";
      case _paperA4Small: return "PaperA4Small";
      case _paperA5: return "PaperA5";
      case _paperB4: return "PaperB4";
      case _paperB5: return "PaperB5";
      case _paperFolio: return "PaperFolio";
      case _paperQuarto: return "PaperQuarto";
      case _paper10x14: return "Paper10x14";
      case _paper11x17: return "Paper11x17";
      case _paperNote: return "PaperNote";
      case _paperEnvelope9: return "PaperEnvelope9";
      case _paperEnvelope10: return "PaperEnvelope10";
      case _paperEnvelope11: return "PaperEnvelope11";
      case _paperEnvelope12: return "PaperEnvelope12";
      case _paperEnvelope14: return "PaperEnvelope14";
      case _paperCsheet: return "PaperCsheet";
      case _paperDsheet: return "PaperDsheet";
      case _paperEsheet: return "PaperEsheet";
      case _paperEnvelopeDL: return "PaperEnvelopeDL";
      case _paperEnvelopeC5: return "PaperEnvelopeC5";
      case _paperEnvelopeC3: return "PaperEnvelopeC3";
      case _paperEnvelopeC4: return "PaperEnvelopeC4";
      case _paperEnvelopeC6: return "PaperEnvelopeC6";
      case _paperEnvelopeC65: return "PaperEnvelopeC65";
      case _paperEnvelopeB4: return "PaperEnvelopeB4";
      case _paperEnvelopeB5: return "PaperEnvelopeB5";
      case _paperEnvelopeB6: return "PaperEnvelopeB6";
      case _paperEnvelopeItaly: return "PaperEnvelopeItaly";
      case _paperEnvelopeMonarch: return "PaperEnvelopeMonarch";
      case _paperEnvelopePersonal: return "PaperEnvelopePersonal";
      case _paperFanfoldUS: return "PaperFanfoldUS";
      case _paperFanfoldStdGerman: return "PaperFanfoldStdGerman";
      case _paperFanfoldLegalGerman: return "PaperFanfoldLegalGerman";
      // The user instance prints as User, which matches the last name checked in from_string.
      case _user: return "User";
      default:        return null;
    }
  }

  /**
   * Returns the raw code. Passing it back to from_int yields this same instance; for example, user
   * gives 256, and from_int(256) returns user.
   */
  public int value() {
    return code;
  }
}
