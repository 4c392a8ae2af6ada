package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A parameter of a stored procedure. */
public class ProcedureParamInfo extends FieldInfo {
    private final Mode mode;
    private final boolean nullable;

    public ProcedureParamInfo(String name, SQLType dataType, String typeName, long columnSize, short decimalDigits, boolean unsigned, Mode mode, boolean nullable) {
        super(name, dataType, typeName, columnSize, decimalDigits, unsigned);
        this.mode = mode;
        this.nullable = nullable;
    }

    public Mode ParameterMode() {
        return mode;
    }

    public boolean Nullable() {
        return nullable;
    }
}
