/*
 * Lists the value types a connection setting can declare, as five singleton instances with int
 * codes 0 to 3, plus 255 for unknown. toString and fromString convert to and from lowercase names.
 * fromString is lenient and maps any other text to UNKNOWN_TYPE, unlike
 * ConnectionInfoKind.from_string, which throws.
 */
package com.jalrolor.sdk.occa.report.data;

public final class ConnectionInfoValueType
{
  public static final int STRING_CODE = 0;
  public static final int BOOL_CODE = 1;
  public static final int INT_CODE = 2;
  public static final int DOUBLE_CODE = 3;
  public static final int UNKNOWN_CODE = 255;
  private static final String STRING_NAME = "string";
  private static final String BOOL_NAME = "bool";
  private static final String INT_NAME = "int";
  private static final String DOUBLE_NAME = "double";
  private static final String UNKNOWN_NAME = "unknown";
  public static final ConnectionInfoValueType STRING_TYPE = new ConnectionInfoValueType(0);
  public static final ConnectionInfoValueType BOOL_TYPE = new ConnectionInfoValueType(1);
  public static final ConnectionInfoValueType INT_TYPE = new ConnectionInfoValueType(2);
  public static final ConnectionInfoValueType DOUBLE_TYPE = new ConnectionInfoValueType(3);
  public static final ConnectionInfoValueType UNKNOWN_TYPE = new ConnectionInfoValueType(255);
  
  /**
   * The constructor always overwrites this initial value.
   */
  private int code = UNKNOWN_CODE;
  
  /**
   * Private, so the five constants are the only instances and can be compared with ==.
   */
  private ConnectionInfoValueType(int code) {
    this.code = code;
  }
  
  public int getCode() {
    return this.code;
  }
  
  public String toString() {
    switch (this.code) {
    case 0: 
      return "string";
    case 1: 
      return "bool";
    case 2: 
      return "int";
    case 3: 
      return "double";
    }
    return "unknown";
  }
  
  /**
   * Case-sensitive: "String" gives UNKNOWN_TYPE, and a null argument throws NullPointerException.
   */
  public static ConnectionInfoValueType fromString(String type) {
    if (type.equals("string")) {
      return STRING_TYPE;
    }
    if (type.equals("bool")) {
      return BOOL_TYPE;
    }
    if (type.equals("int")) {
      return INT_TYPE;
    }
    if (type.equals("double")) {
      return DOUBLE_TYPE;
    }
    return UNKNOWN_TYPE;
  }
}
