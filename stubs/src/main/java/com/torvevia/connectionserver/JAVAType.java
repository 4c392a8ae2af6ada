package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
public enum JAVAType {
    JAVA_Byte, JAVA_Short, JAVA_Int, JAVA_Long, JAVA_Float, JAVA_Double, JAVA_BigDecimal, JAVA_String,
    JAVA_Binary, JAVA_Blob, JAVA_Clob, JAVA_Date, JAVA_Time, JAVA_Timestamp, JAVA_RefCursor
}
