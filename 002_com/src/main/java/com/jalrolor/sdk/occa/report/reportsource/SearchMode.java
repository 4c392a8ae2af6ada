package com.jalrolor.sdk.occa.report.reportsource;

/**
 * Type-safe enum with two shared instances, so identity comparison with == is valid.
 */
public final class SearchMode {
    private int _value = 0;
    private SearchMode(int value) {
        _value = value;
    }

    public static final int _forward = 0;
    public static final int _backward = 1;

// Enum definitions
    public static final SearchMode forward = new SearchMode(_forward);
    public static final SearchMode backward = new SearchMode(_backward);

   /**
    * Return the enum for the given "int" value
    * @param value the java underlying int value of an enum
    * @return SearchMode object or throws IndexOutOfBoundsException
    * @throws IndexOutOfBoundsException
    */
    public static final SearchMode from_int(int value)
    {
      // Any value other than 0 or 1 throws IndexOutOfBoundsException.
      switch (value) {
      case _forward: return forward;
      case _backward: return backward;
      default: throw new IndexOutOfBoundsException();
      }
    }

   /**
    * Return the enum for the given string value
    * @param string the XML value of an enum
    * @return SearchMode object or throws IndexOutOfBoundsException
    * @throws IndexOutOfBoundsException
    */
    public static final SearchMode from_string(String string)
    {
      // The match is exact and case-sensitive. An unknown string throws IndexOutOfBoundsException,
      // and a null string throws NullPointerException.
      if (string.equals("Forward")) return forward;
      if (string.equals("Backward")) return backward;
      throw new IndexOutOfBoundsException();
    }
   /**
    * Return the XML string value of this enumeration constant
    * @return String the XML string value
    */
    @Override
    public String toString() {
      // Gives the same strings that from_string accepts, so values round-trip through XML.
      switch (_value) {
        case _forward: return "Forward";
        case _backward: return "Backward";
        default: return null;
      }
    }
   /**
    * @return the java underlying int value of an enum
    */
    public int value() { return _value; }

}
