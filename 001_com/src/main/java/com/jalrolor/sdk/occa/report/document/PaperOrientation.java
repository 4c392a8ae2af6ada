/*
 * Enumerates three paper orientations, each as one shared instance carrying an int code, with
 * conversions from an int or a name and back again through value and toString.
 */
package com.jalrolor.sdk.occa.report.document;

public final class PaperOrientation
{
  public static final int _useDefault = 0;
  public static final int _portrait = 1;
  public static final int _landscape = 2;
  public static final PaperOrientation useDefault = new PaperOrientation(0);
  public static final PaperOrientation portrait = new PaperOrientation(1);
  public static final PaperOrientation landscape = new PaperOrientation(2);
  private int orientationCode = 0;
  
  private PaperOrientation(int code)
  {
    orientationCode = code;
  }
  
  /**
   * Unlike PaperSize.from_int, an unknown code such as 3 throws IndexOutOfBoundsException rather
   * than falling back to a default.
   */
  public static final PaperOrientation from_int(int code)
  {
    switch (code)
    {
    case 0: 
      return useDefault;
    case 1: 
      return portrait;
    case 2: 
      return landscape;
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Names are case-sensitive and match the toString output; an unknown name throws, and a null
   * name throws NullPointerException.
   */
  public static final PaperOrientation from_string(String name)
  {
    if (name.equals("Default")) {
      return useDefault;
    }
    if (name.equals("Portrait")) {
      return portrait;
    }
    if (name.equals("Landscape")) {
      return landscape;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (orientationCode)
    {
    case 0: 
      return "Default";
    case 1: 
      return "Portrait";
    case 2: 
      return "Landscape";
    }
    return null;
  }
  
  public int value()
  {
    return orientationCode;
  }
}
