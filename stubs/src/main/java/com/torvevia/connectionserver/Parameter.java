package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.math.BigDecimal;
import java.sql.Date;

/** A value passed to a procedure or statement, with the Java type it is bound as. */
public class Parameter {
    private final Object value;
    private final JAVAType type;
    private final int maxLength;

    private Parameter(Object value, JAVAType type, int maxLength) {
        this.value = value;
        this.type = type;
        this.maxLength = maxLength;
    }

    public static Parameter getInstance(byte value) {
        return new Parameter(Byte.valueOf(value), JAVAType.JAVA_Byte, 0);
    }

    public static Parameter getInstance(Byte value) {
        return new Parameter(value, JAVAType.JAVA_Byte, 0);
    }

    public static Parameter getInstance(Integer value) {
        return new Parameter(value, JAVAType.JAVA_Int, 0);
    }

    public static Parameter getInstance(Long value) {
        return new Parameter(value, JAVAType.JAVA_Long, 0);
    }

    public static Parameter getInstance(Double value) {
        return new Parameter(value, JAVAType.JAVA_Double, 0);
    }

    public static Parameter getInstance(BigDecimal value) {
        return new Parameter(value, JAVAType.JAVA_BigDecimal, 0);
    }

    /** A string bound with room for maxLength characters. */
    public static Parameter getInstance(String value, int maxLength) {
        return new Parameter(value, JAVAType.JAVA_String, maxLength);
    }

    public static Parameter getInstance(Date value) {
        return new Parameter(value, JAVAType.JAVA_Date, 0);
    }

    /**
     * A date or a date-time, bound as SQL_Date (the date part only) or as SQL_TimeStamp, as the
     * caller's sqlType says.
     */
    public static Parameter getInstance(java.util.Date value, SQLType sqlType) {
        if (sqlType == SQLType.SQL_TimeStamp) {
            return new Parameter(value == null ? null : new java.sql.Timestamp(value.getTime()), JAVAType.JAVA_Timestamp, 0);
        }
        return new Parameter(value == null ? null : new Date(value.getTime()), JAVAType.JAVA_Date, 0);
    }

    public static Parameter getInstance(CTime value) {
        return new Parameter(value, JAVAType.JAVA_Time, 0);
    }

    public static Parameter getInstance(RefCursor value) {
        return new Parameter(value, JAVAType.JAVA_RefCursor, 0);
    }
}
