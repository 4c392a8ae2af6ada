/*
 * Enumerates paper sizes: each size is one shared PaperSize instance carrying an int code, paired
 * with a public int constant of the same code. from_int and from_string map a code or a name to
 * that shared instance, while value and toString go the other way, so callers can compare sizes
 * with ==. Unlike PaperOrientation, both lookups fall back to useDefault on unknown input instead
 * of throwing.
 */
package com.jalrolor.sdk.occa.report.document;

public final class PaperSize
{
  /**
   * The underscore-prefixed ints are the raw codes and can serve as switch case labels where the
   * PaperSize objects cannot; each must equal the code passed to the matching instance below.
   */
  public static final int _useDefault = 0;
  public static final int _paperLetter = 1;
  public static final int _paperLetterSmall = 2;
  public static final int _paperTabloid = 3;
  public static final int _paperLedger = 4;
  public static final int _paperLegal = 5;
  public static final int _paperStatement = 6;
  public static final int _paperExecutive = 7;
  /**
   * Codes run without gaps from 0 to 41 across the named sizes.
   */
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
  /**
   * Envelope sizes occupy codes 19 to 23 and 27 to 38, separated by the three sheet sizes at 24 to
   * 26.
   */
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
  /**
   * The three fanfold sizes close the contiguous run at 39 to 41.
   */
  public static final int _paperFanfoldUS = 39;
  public static final int _paperFanfoldStdGerman = 40;
  public static final int _paperFanfoldLegalGerman = 41;
  /**
   * The user code stands apart at 256, so codes 42 through 255 have no size, and from_int maps
   * them to useDefault.
   */
  public static final int _user = 256;
  /**
   * Each size is created once here, and the private constructor is called nowhere else, which is
   * what makes reference comparison between sizes hold.
   */
  public static final PaperSize useDefault = new PaperSize(0);
  public static final PaperSize paperLetter = new PaperSize(1);
  public static final PaperSize paperLetterSmall = new PaperSize(2);
  public static final PaperSize paperTabloid = new PaperSize(3);
  public static final PaperSize paperLedger = new PaperSize(4);
  public static final PaperSize paperLegal = new PaperSize(5);
  public static final PaperSize paperStatement = new PaperSize(6);
  public static final PaperSize paperExecutive = new PaperSize(7);
  public static final PaperSize paperA3 = new PaperSize(8);
  public static final PaperSize paperA4 = new PaperSize(9);
  public static final PaperSize paperA4Small = new PaperSize(10);
  public static final PaperSize paperA5 = new PaperSize(11);
  public static final PaperSize paperB4 = new PaperSize(12);
  public static final PaperSize paperB5 = new PaperSize(13);
  public static final PaperSize paperFolio = new PaperSize(14);
  public static final PaperSize paperQuarto = new PaperSize(15);
  public static final PaperSize paper10x14 = new PaperSize(16);
  public static final PaperSize paper11x17 = new PaperSize(17);
  public static final PaperSize paperNote = new PaperSize(18);
  public static final PaperSize paperEnvelope9 = new PaperSize(19);
  public static final PaperSize paperEnvelope10 = new PaperSize(20);
  public static final PaperSize paperEnvelope11 = new PaperSize(21);
  public static final PaperSize paperEnvelope12 = new PaperSize(22);
  public static final PaperSize paperEnvelope14 = new PaperSize(23);
  public static final PaperSize paperCsheet = new PaperSize(24);
  public static final PaperSize paperDsheet = new PaperSize(25);
  public static final PaperSize paperEsheet = new PaperSize(26);
  public static final PaperSize paperEnvelopeDL = new PaperSize(27);
  public static final PaperSize paperEnvelopeC5 = new PaperSize(28);
  public static final PaperSize paperEnvelopeC3 = new PaperSize(29);
  public static final PaperSize paperEnvelopeC4 = new PaperSize(30);
  public static final PaperSize paperEnvelopeC6 = new PaperSize(31);
  public static final PaperSize paperEnvelopeC65 = new PaperSize(32);
  public static final PaperSize paperEnvelopeB4 = new PaperSize(33);
  public static final PaperSize paperEnvelopeB5 = new PaperSize(34);
  public static final PaperSize paperEnvelopeB6 = new PaperSize(35);
  public static final PaperSize paperEnvelopeItaly = new PaperSize(36);
  public static final PaperSize paperEnvelopeMonarch = new PaperSize(37);
  public static final PaperSize paperEnvelopePersonal = new PaperSize(38);
  public static final PaperSize paperFanfoldUS = new PaperSize(39);
  public static final PaperSize paperFanfoldStdGerman = new PaperSize(40);
  public static final PaperSize paperFanfoldLegalGerman = new PaperSize(41);
  /**
   * user is the one instance whose code lies outside 0 to 41.
   */
  public static final PaperSize user = new PaperSize(256);
  /**
   * Set once at construction and never reassigned, since the class has no setter.
   */
  private int sizeCode = 0;
  
  /**
   * No range check is done here; every call comes from the static fields above with a listed code.
   */
  private PaperSize(int code)
  {
    sizeCode = code;
  }
  
  /**
   * Maps a raw code to its shared instance; for example from_int(9) returns paperA4, whose value()
   * is 9 again.
   */
  public static final PaperSize from_int(int id)
  {
    switch (id)
    {
    // The case order follows the code numbers, but only the matching label matters; a missing case
    // would quietly return useDefault instead of failing.
    case 0: 
      return useDefault;
    case 1: 
      return paperLetter;
    case 2: 
      return paperLetterSmall;
    case 3: 
      return paperTabloid;
    case 4: 
      return paperLedger;
    case 5: 
      return paperLegal;
    case 6: 
      return paperStatement;
    case 7: 
      return paperExecutive;
    case 8: 
      return paperA3;
    case 9: 
      return paperA4;
    case 10: 
      return paperA4Small;
    case 11: 
      return paperA5;
    case 12: 
      return paperB4;
    case 13: 
      return paperB5;
    case 14: 
      return paperFolio;
    case 15: 
      return paperQuarto;
    case 16: 
      return paper10x14;
    case 17: 
      return paper11x17;
    case 18: 
      return paperNote;
    case 19: 
      return paperEnvelope9;
    case 20: 
      return paperEnvelope10;
    case 21: 
      return paperEnvelope11;
    case 22: 
      return paperEnvelope12;
    case 23: 
      return paperEnvelope14;
    case 24: 
      return paperCsheet;
    case 25: 
      return paperDsheet;
    case 26: 
      return paperEsheet;
    case 27: 
      return paperEnvelopeDL;
    case 28: 
      return paperEnvelopeC5;
    case 29: 
      return paperEnvelopeC3;
    case 30: 
      return paperEnvelopeC4;
    case 31: 
      return paperEnvelopeC6;
    case 32: 
      return paperEnvelopeC65;
    case 33: 
      return paperEnvelopeB4;
    case 34: 
      return paperEnvelopeB5;
    case 35: 
      return paperEnvelopeB6;
    case 36: 
      return paperEnvelopeItaly;
    case 37: 
      return paperEnvelopeMonarch;
    case 38: 
      return paperEnvelopePersonal;
    case 39: 
      return paperFanfoldUS;
    case 40: 
      return paperFanfoldStdGerman;
    case 41: 
      return paperFanfoldLegalGerman;
    // 256 is handled apart from the contiguous run so that the user instance can be reached by
    // code.
    case 256: 
      return user;
    }
    // Any unlisted code, including negatives and 42 to 255, yields useDefault rather than an
    // exception, so a bad stored code reads back as the default size.
    return useDefault;
  }
  
  /**
   * Tries each name in turn with String.equals, so matching is exact and case-sensitive, and the
   * cost grows with how far down the chain the name sits.
   */
  public static final PaperSize from_string(String name)
  {
    // Each string tested here is the one toString returns for that instance, so
    // from_string(size.toString()) gives back the same object.
    if (name.equals("Default")) {
      return useDefault;
    }
    if (name.equals("PaperLetter")) {
      return paperLetter;
    }
    if (name.equals("PaperLetterSmall")) {
      return paperLetterSmall;
    }
    if (name.equals("PaperTabloid")) {
      return paperTabloid;
    }
    if (name.equals("PaperLedger")) {
      return paperLedger;
    }
    if (name.equals("PaperLegal")) {
      return paperLegal;
    }
    if (name.equals("PaperStatement")) {
      return paperStatement;
    }
    if (name.equals("PaperExecutive")) {
      return paperExecutive;
    }
    if (name.equals("PaperA3")) {
      return paperA3;
    }
    if (name.equals("PaperA4")) {
      return paperA4;
    }
    if (name.equals("PaperA4Small")) {
      return paperA4Small;
    }
    if (name.equals("PaperA5")) {
      return paperA5;
    }
    if (name.equals("PaperB4")) {
      return paperB4;
    }
    if (name.equals("PaperB5")) {
      return paperB5;
    }
    if (name.equals("PaperFolio")) {
      return paperFolio;
    }
    if (name.equals("PaperQuarto")) {
      return paperQuarto;
    }
    // Names that begin with a digit keep the Paper prefix, so the accepted string is Paper10x14,
    // not 10x14.
    if (name.equals("Paper10x14")) {
      return paper10x14;
    }
    if (name.equals("Paper11x17")) {
      return paper11x17;
    }
    if (name.equals("PaperNote")) {
      return paperNote;
    }
    if (name.equals("PaperEnvelope9")) {
      return paperEnvelope9;
    }
    if (name.equals("PaperEnvelope10")) {
      return paperEnvelope10;
    }
    if (name.equals("PaperEnvelope11")) {
      return paperEnvelope11;
    }
    if (name.equals("PaperEnvelope12")) {
      return paperEnvelope12;
    }
    if (name.equals("PaperEnvelope14")) {
      return paperEnvelope14;
    }
    if (name.equals("PaperCsheet")) {
      return paperCsheet;
    }
    if (name.equals("PaperDsheet")) {
      return paperDsheet;
    }
    if (name.equals("PaperEsheet")) {
      return paperEsheet;
    }
    if (name.equals("PaperEnvelopeDL")) {
      return paperEnvelopeDL;
    }
    if (name.equals("PaperEnvelopeC5")) {
      return paperEnvelopeC5;
    }
    if (name.equals("PaperEnvelopeC3")) {
      return paperEnvelopeC3;
    }
    if (name.equals("PaperEnvelopeC4")) {
      return paperEnvelopeC4;
    }
    if (name.equals("PaperEnvelopeC6")) {
      return paperEnvelopeC6;
    }
    if (name.equals("PaperEnvelopeC65")) {
      return paperEnvelopeC65;
    }
    if (name.equals("PaperEnvelopeB4")) {
      return paperEnvelopeB4;
    }
    if (name.equals("PaperEnvelopeB5")) {
      return paperEnvelopeB5;
    }
    if (name.equals("PaperEnvelopeB6")) {
      return paperEnvelopeB6;
    }
    if (name.equals("PaperEnvelopeItaly")) {
      return paperEnvelopeItaly;
    }
    if (name.equals("PaperEnvelopeMonarch")) {
      return paperEnvelopeMonarch;
    }
    if (name.equals("PaperEnvelopePersonal")) {
      return paperEnvelopePersonal;
    }
    if (name.equals("PaperFanfoldUS")) {
      return paperFanfoldUS;
    }
    if (name.equals("PaperFanfoldStdGerman")) {
      return paperFanfoldStdGerman;
    }
    if (name.equals("PaperFanfoldLegalGerman")) {
      return paperFanfoldLegalGerman;
    }
    // The user size is matched by the name User, as toString produces for code 256.
    if (name.equals("User")) {
      return user;
    }
    // An unknown or wrongly cased name such as paperA4 returns useDefault, while a null name
    // throws NullPointerException at the first equals call.
    return useDefault;
  }
  
  /**
   * Produces the name that from_string accepts, keyed on the stored code; for example code 27
   * gives PaperEnvelopeDL.
   */
  public String toString()
  {
    switch (sizeCode)
    {
    // Each case returns a fixed literal, so renaming a string here without the same change in
    // from_string breaks the round trip for that size.
    case 0: 
      return "Default";
    case 1: 
      return "PaperLetter";
    case 2: 
      return "PaperLetterSmall";
    case 3: 
      return "PaperTabloid";
    case 4: 
      return "PaperLedger";
    case 5: 
      return "PaperLegal";
    case 6: 
      return "PaperStatement";
    case 7: 
      return "PaperExecutive";
    case 8: 
      return "PaperA3";
    case 9: 
      return "PaperA4";
    case 10: 
      return "PaperA4Small";
    case 11: 
      return "PaperA5";
    case 12: 
      return "PaperB4";
    case 13: 
      return "PaperB5";
    case 14: 
      return "PaperFolio";
    case 15: 
      return "PaperQuarto";
    case 16: 
      return "Paper10x14";
    case 17: 
      return "Paper11x17";
    case 18: 
      return "PaperNote";
    case 19: 
      return "PaperEnvelope9";
    case 20: 
      return "PaperEnvelope10";
    case 21: 
      return "PaperEnvelope11";
    case 22: 
      return "PaperEnvelope12";
    case 23: 
      return "PaperEnvelope14";
    case 24: 
      return "PaperCsheet";
    case 25: 
      return "PaperDsheet";
    case 26: 
      return "PaperEsheet";
    case 27: 
      return "PaperEnvelopeDL";
    case 28: 
      return "PaperEnvelopeC5";
    case 29: 
      return "PaperEnvelopeC3";
    case 30: 
      return "PaperEnvelopeC4";
    case 31: 
      return "PaperEnvelopeC6";
    case 32: 
      return "PaperEnvelopeC65";
    case 33: 
      return "PaperEnvelopeB4";
    case 34: 
      return "PaperEnvelopeB5";
    case 35: 
      return "PaperEnvelopeB6";
    case 36: 
      return "PaperEnvelopeItaly";
    case 37: 
      return "PaperEnvelopeMonarch";
    case 38: 
      return "PaperEnvelopePersonal";
    case 39: 
      return "PaperFanfoldUS";
    case 40: 
      return "PaperFanfoldStdGerman";
    case 41: 
      return "PaperFanfoldLegalGerman";
    case 256: 
      return "User";
    }
    // Reached only for a code that has no case in the switch, and returns null rather than a
    // placeholder string.
    return null;
  }
  
  /**
   * Returns the raw code, equal to the matching underscore constant, so it can drive a switch on
   * those constants or a round trip through from_int.
   */
  public int value()
  {
    return sizeCode;
  }
}
