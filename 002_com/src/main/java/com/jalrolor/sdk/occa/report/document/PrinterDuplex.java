package com.jalrolor.sdk.occa.report.document;

/**
 * Defines the various methods of duplex (two-sided) printing. Please refer to
 * the print driver's documentation for information on support for these modes.
 *
 * @see PrintReportOptions
 */
public final class PrinterDuplex
{
  /**
   * These integers are the values that from_int accepts and that value() returns.
   */
  public static final int _useDefault      = 0;
  public static final int _simplex         = 1;
  public static final int _vertical        = 2;
  public static final int _horizontal      = 3;

  /**
   * Use the default value specified in the printer's driver.
   */
  public static final PrinterDuplex useDefault
    = new PrinterDuplex(_useDefault);

  /**
   * No duplex printing.
   */
  public static final PrinterDuplex simplex
    = new PrinterDuplex(_simplex);

  /**
   * Pages are bound along their length. (i.e. portrait mode: pages bound along
   * their height; landscape mode: pages bound along their width)
   */
  public static final PrinterDuplex vertical
    = new PrinterDuplex(_vertical);

  /**
   * Pages are bound across their width. (i.e. portrait mode: pages bound along
   * their width; landscape mode: pages bound along their height)
   */
  public static final PrinterDuplex horizontal
    = new PrinterDuplex(_horizontal);

  /**
   * Constructor.
   *
   * @param value Integer equivalent of printer duplex method
   */
  private PrinterDuplex(int value)
  {
    _value = value;
  }

  /**
   * Returns the <code>PrinterDuplex</code> for the specified integral
   * representation of a method of duplex printing.
   *
   * @param i Integral representation of a particular method of duplex
   * printing
   *
   * @return Method of duplex printing
   */
  public static final PrinterDuplex from_int(int i)
  {
    switch(i)
    {
    case _useDefault: return useDefault;
    case _simplex: return simplex;
    case _vertical: return vertical;
    case _horizontal: return horizontal;
    // Any other integer throws instead of returning null.
    default: throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Returns the <code>PrinterDuplex</code> for the specified string
   * representation of a method of duplex (two-sided) printing.
   *
   * @param s string representation of a particular method of duplex printing
   *
   * @return method of duplex printing
   */
  public static final PrinterDuplex from_string(String s)
  {
    // Matching is exact and case sensitive, and uses the same strings that toString returns, so
    // the two calls round-trip. A null argument throws NullPointerException.
    if(s.equals("Default")) return useDefault;
    if(s.equals("Simplex")) return simplex;
    if(s.equals("Vertical")) return vertical;
    if(s.equals("Horizontal")) return horizontal;
    throw new IndexOutOfBoundsException();
  }

  /**
   * Returns a string representation of this instance.
   *
   * @return String representation of this <code>PrinterDuplex</code>
   */
  public String toString()
  {
    switch(_value)
    {
    case _useDefault: return "Default";
    case _simplex: return "Simplex";
    case _vertical: return "Vertical";
    case _horizontal: return "Horizontal";
    }
    // Not reachable for the four shared instances.
    return null;
  }

  /**
   * Returns an integral representation of this instance.
   *
   * @return Integral representation of this <code>PrinterDuplex</code>
   */
  public int value()
  {
    return _value;
  }

  private int _value = 0;
}
