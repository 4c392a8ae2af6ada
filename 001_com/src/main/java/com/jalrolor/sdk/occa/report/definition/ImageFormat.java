/*
 * Type-safe enumeration of image formats with two shared instances, bitmap and emf, backed by the
 * int codes 1 and 2. from_int and from_string map codes and names back to those same instances, so
 * formats can be compared by reference.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ImageFormat
{
  public static final int _INVALID = 0;
  public static final int _BITMAP = 1;
  public static final int _EMF = 2;
  public static final ImageFormat bitmap = new ImageFormat(1);
  public static final ImageFormat emf = new ImageFormat(2);
  private int code = 0;
  
  private ImageFormat(int _code)
  {
    this.code = _code;
  }
  
  public static final ImageFormat from_int(int value)
  {
    switch (value)
    {
    case 1: 
      return bitmap;
    case 2: 
      return emf;
    }
    // Any other code throws, including _INVALID (0), since no instance is ever built for it.
    throw new IndexOutOfBoundsException();
  }
  
  public static final ImageFormat from_string(String value)
  {
    // Matching is exact and case-sensitive, so "bitmap" throws IndexOutOfBoundsException; a null
    // value throws NullPointerException at this call.
    if (value.equals("BITMAP")) {
      return bitmap;
    }
    if (value.equals("EMF")) {
      return emf;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (this.code)
    {
    case 1: 
      return "BITMAP";
    case 2: 
      return "EMF";
    }
    // Not reached, because the constructor is private and only codes 1 and 2 are ever constructed.
    return null;
  }
  
  public int value()
  {
    return this.code;
  }
}
