package com.torvevia.reports.jdbinterface.common;

/**
 * Kind of a field handled by the database interface: a column of a table, an expression computed
 * by the server, a parameter, or a summary. The query engine
 * switches on the codes: 1 database, 2 expression, 3 summary, 4 parameter.
 */
public final class FieldKind
{
    public final static int _database   = 1;
    public final static int _expression = 2;
    public final static int _summary    = 3;
    public final static int _parameter  = 4;

    public final static FieldKind database   = new FieldKind(_database);
    public final static FieldKind expression = new FieldKind(_expression);
    public final static FieldKind parameter  = new FieldKind(_parameter);
    public final static FieldKind summary    = new FieldKind(_summary);

    private final int code;

    private FieldKind(int code)
    {
        this.code = code;
    }

    public int value() { return code; }
}
