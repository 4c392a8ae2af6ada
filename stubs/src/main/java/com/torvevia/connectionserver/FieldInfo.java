package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** Name and SQL type of a column or parameter. */
public class FieldInfo {
    private final String name;
    private final SQLType dataType;
    private final String typeName;
    private long columnSize;
    private final short decimalDigits;
    private final boolean unsigned;

    public FieldInfo(String name, SQLType dataType, String typeName, long columnSize, short decimalDigits, boolean unsigned) {
        this.name = name;
        this.dataType = dataType;
        this.typeName = typeName;
        this.columnSize = columnSize;
        this.decimalDigits = decimalDigits;
        this.unsigned = unsigned;
    }

    public String Name() {
        return name;
    }

    public SQLType DataType() {
        return dataType;
    }

    public String TypeName() {
        return typeName;
    }

    public long ColumnSize() {
        return columnSize;
    }

    void setColumnSize(long columnSize) {
        this.columnSize = columnSize;
    }

    public short DecimalDigits() {
        return decimalDigits;
    }

    public boolean Unsigned() {
        return unsigned;
    }
}
