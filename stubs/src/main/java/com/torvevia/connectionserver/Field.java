package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.math.BigDecimal;

/** One value of a record, read as the Java type its column is bound to. */
public class Field {
    private final Object value;

    public Field(Object value) {
        this.value = value;
    }

    public boolean NullData() {
        return value == null;
    }

    public Object getObject() {
        return value;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public byte getByte() {
        return ((Number) value).byteValue();
    }

    public long getLong() {
        return ((Number) value).longValue();
    }

    public double getDouble() {
        return ((Number) value).doubleValue();
    }

    public BigDecimal getBigDecimal() {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public byte[] getBytes() {
        return (byte[]) value;
    }

    public CDate getCDate() {
        return (CDate) value;
    }

    public CTime getCTime() {
        return (CTime) value;
    }

    public CTimeStamp getCTimeStamp() {
        return (CTimeStamp) value;
    }

    public Blob getBlob() {
        return (Blob) value;
    }

    public Clob getClob() {
        return (Clob) value;
    }
}
