package com.dranetor.sdk.occa.report.document;

/**
 * Typesafe enumeration of paper trays: the only instances are the static constants below, so two
 * PaperSource values with the same code are always the same object and can be compared with ==.
 * Codes 12 and 13 are not defined; from_int rejects them.
 */
public final class PaperSource {
  /** Int value of paper source: upper */
  public static final int _upper = 1;
  /** Int value of paper source: lower */
  public static final int _lower = 2;
  /** Int value of paper source: middle */
  public static final int _middle = 3;
  /** Int value of paper source: manual */
  public static final int _manual = 4;
  /** Int value of paper source: envelope */
  public static final int _envelope = 5;
  /** Int value of paper source: envManual */
  public static final int _envManual = 6;
  /** Int value of paper source: auto */
  public static final int _auto = 7;
  /** Int value of paper source: tractor */
  public static final int _tractor = 8;
  /** Int value of paper source: smallFmt */
  public static final int _smallFmt = 9;
  /** Int value of paper source: largeFmt */
  public static final int _largeFmt = 10;
  /** Int value of paper source: largeCapacity */
  public static final int _largeCapacity = 11;
  /** Int value of paper source: cassette */
  public static final int _cassette = 14;
  /** Int value of paper source: formSource */
  public static final int _formSource = 15;

  /** Paper tray: upper. */
  public final static PaperSource upper = new PaperSource(_upper);

  /** Paper tray: lower. */
  public final static PaperSource lower = new PaperSource(_lower);

  /** Paper tray: middle. */
  public final static PaperSource middle = new PaperSource(_middle);

  /** Paper tray: manual. */
  public final static PaperSource manual = new PaperSource(_manual);

  /** Paper tray: envelope. */
  public final static PaperSource envelope = new PaperSource(_envelope);

  /** Paper tray: envManaul. */
  public final static PaperSource envManual = new PaperSource(_envManual);

  /** automatic selection of paper source. */
  public final static PaperSource auto = new PaperSource(_auto);

  /** Paper tray: tractor. */
  public final static PaperSource tractor = new PaperSource(_tractor);

  /** Paper tray: small format. */
  public final static PaperSource smallFmt = new PaperSource(_smallFmt);

  /** Paper tray: large format. */
  public final static PaperSource largeFmt = new PaperSource(_largeFmt);

  /** Paper tray: large capacity tray. */
  public final static PaperSource largeCapacity = new PaperSource(_largeCapacity);
  
  /** Paper tray: cassette tray. */
  public final static PaperSource cassette = new PaperSource(_cassette);
  
  /** Form source. */
  public final static PaperSource formSource = new PaperSource(_formSource);

  /** Paper source code. */
  private int code = _formSource;

  /**
	 * private constructor.
	 */
  private PaperSource(int source) {
    // Only the static constants call this, so each code maps to exactly one shared instance.
    code = source;
  }

  /**
	 * find paper souce from int. If input does not match
	 * any defined paper sources, throw IndexOutOfBoundsException.
	 * @param code int value to convert
	 * @return converted PaperSource
	 */
  public final static PaperSource from_int(int code) {
    // Returns the shared constant rather than a new object, which keeps identity comparison valid.
    // Any undefined code, such as 0, 12 or 13, throws IndexOutOfBoundsException.
    switch (code) {
      case _upper:
        return upper;
      case _lower:
        return lower;
      case _middle:
        return middle;
      case _manual:
        return manual;
      case _envelope:
        return envelope;
      case _envManual:
        return envManual;
      case _auto:
        return auto;
      case _tractor:
        return tractor;
      case _smallFmt:
        return smallFmt;
      case _largeFmt:
        return largeFmt;
      case _largeCapacity:
        return largeCapacity;
      case _cassette:
        return cassette;
      case _formSource:
        return formSource;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
	 * find paper source from string. If input does not match
	 * any defined paper sources, throw IndexOutOfBoundsException.
	 * This is the reverse function of PaperSource::toString
	 * @param str string to convert
	 * @return converted PaperSource
	 */
  public final static PaperSource from_string(String str) {
    // Matching is exact and case sensitive: "upper" or " Upper" throws. A null str throws
    // NullPointerException before any match is tried.
    if (str.equals("Upper")) {
      return upper;
    }
    if (str.equals("Lower")) {
      return lower;
    }
    if (str.equals("Middle")) {
      return middle;
    }
    if (str.equals("Manual")) {
      return manual;
    }
    if (str.equals("Envelope")) {
      return envelope;
    }
    if (str.equals("EnvManual")) {
      return envManual;
    }
    if (str.equals("Auto")) {
      return auto;
    }
    if (str.equals("Tractor")) {
      return tractor;
    }
    if (str.equals("SmallFmt")) {
      return smallFmt;
    }
    if (str.equals("LargeFmt")) {
      return largeFmt;
    }
    if (str.equals("LargeCapacity")) {
      return largeCapacity;
    }
    if (str.equals("Cassette")) {
      return cassette;
    }
    if (str.equals("FormSource")) {
      return formSource;
    }
    // unknown paper source
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Yields the exact strings that from_string accepts, so from_string(x.toString()) returns x for
   * every constant.
   */
  public String toString() {
    switch (code) {
      case _upper:
        return "Upper";
      case _lower:
        return "Lower";
      case _middle:
        return "Middle";
      case _manual:
        return "Manual";
      case _envelope:
        return "Envelope";
      case _envManual:
        return "EnvManual";
      case _auto:
        return "Auto";
      case _tractor:
        return "Tractor";
      case _smallFmt:
        return "SmallFmt";
      case _largeFmt:
        return "LargeFmt";
      case _largeCapacity:
        return "LargeCapacity";
      case _cassette:
        return "Cassette";
      case _formSource:
        return "FormSource";
    }
    // Not reached by any instance built here, since every constant's code has a case above.
    return null;
  }

  /**
	 * Accessor.
	 * @return int code value
	 */
  public int value() {
    // Returns the numeric code, for example 14 for cassette; from_int(value()) returns the same
    // instance.
    return code;
  }
}
