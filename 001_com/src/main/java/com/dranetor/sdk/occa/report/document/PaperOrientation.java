/*
 * Enumeration of page orientation as three shared instances, each wrapping an int code. from_int
 * and from_string map codes and names to those instances, and toString and value map back. An
 * unknown code or name throws IndexOutOfBoundsException.
 */
package com.dranetor.sdk.occa.report.document;

public final class PaperOrientation
{
  public static final int _useDefault = 0;
  public static final int _portrait = 1;
  public static final int _landscape = 2;
  public static final PaperOrientation useDefault = new PaperOrientation(_useDefault);
  public static final PaperOrientation portrait = new PaperOrientation(_portrait);
  public static final PaperOrientation landscape = new PaperOrientation(_landscape);

  private int code = _useDefault;

  /**
   * The private constructor limits the type to the three static instances, so they can be compared
   * with ==. For example, from_string("Portrait") returns the same object as portrait.
   */
  private PaperOrientation(int code)
  {
    this.code = code;
  }

  public static final PaperOrientation from_int(int value)
  {
    switch (value)
    {
      case _useDefault: return useDefault;
      case _portrait: return portrait;
      case _landscape: return landscape;
      default:        throw new IndexOutOfBoundsException();
    }
  }

  public static final PaperOrientation from_string(String str)
  {
    if (str.equals("Default")) return useDefault;
    else if (str.equals("Portrait")) return portrait;
    else if (str.equals("Landscape")) return landscape;
    else throw new IndexOutOfBoundsException();
  }

  public String toString() {
    switch (code) {
      case _useDefault: return "Default";
      case _portrait: return "Portrait";
      case _landscape: return "Landscape";
      default:        return null;
    }
  }

  public int value() {
    return code;
  }
}
