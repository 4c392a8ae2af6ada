package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A column of a result as a job describes it, with the Java type it is fetched as. */
public class ColumnDescription extends FieldInfo {
    private final JAVAType javaType;

    public ColumnDescription(String name, SQLType dataType, String typeName, long columnSize, short decimalDigits, boolean unsigned, JAVAType javaType) {
        super(name, dataType, typeName, columnSize, decimalDigits, unsigned);
        this.javaType = javaType;
    }

    public JAVAType JAVADataType() {
        return javaType;
    }

    public long Size() {
        return ColumnSize();
    }

    /** Limits how much of the column is fetched. */
    public void Size(long size) {
        setColumnSize(size);
    }
}
