package com.dranetor.reports.queryengine;

/** 
 * ColumnKind defines different kinds of tables (or objects which can be
 * treated as tables).
 */

public final class ColumnKind {
    /**
     * Always one of the eight codes below, since the only constructor is private.
     */
    private int code = 0;

    /** The object is not known to be in any particular kind of table format. */
    public static final int UNKNOWN_CODE = 0;

    /** The object is a table, as is stored in a database. */
    public static final int BASE_TABLE_CODE = 1;

    /** The object is a database view of a table. */
    public static final int VIEW_CODE = 2;

    /**
     * The object is a system table of the database.
     */
    public static final int SYSTEM_TABLE_CODE = 3;

    /** The object is a synonym for a database object. */
    public static final int SYNONYM_CODE = 4;

    /** The object is a stored procedure. */
    public static final int STORED_PROC_CODE = 5;

    /** The object is an alias of a table. */
    public static final int ALIAS_CODE = 6;

    /** The object is a rowset table. */
    public static final int ROWSET_TABLE_CODE = 7;

    /** The object is not known to be in any particular kind of table format. */
    public static final ColumnKind UNKNOWN = new ColumnKind(UNKNOWN_CODE);

    /** The object is a table, as is stored in a database. */
    public static final ColumnKind BASE_TABLE = new ColumnKind(BASE_TABLE_CODE);

    /** The object is a database view of a table. */
    public static final ColumnKind VIEW = new ColumnKind(VIEW_CODE);

    /**
     * The object is a system table of the database.
     */
    public static final ColumnKind SYSTEM_TABLE = new ColumnKind(SYSTEM_TABLE_CODE);

    /** The object is a synonym for a database object. */
    public static final ColumnKind SYNONYM = new ColumnKind(SYNONYM_CODE);

    /** The object is a stored procedure. */
    public static final ColumnKind STORED_PROC = new ColumnKind(STORED_PROC_CODE);

    /** The object is an alias of a table. */
    public static final ColumnKind ALIAS = new ColumnKind(ALIAS_CODE);

    /** The object is a rowset table. */
    public static final ColumnKind ROWSET_TABLE = new ColumnKind(ROWSET_TABLE_CODE);

    /**
     * Only the eight constants exist, so instances can be compared with ==.
     */
    private ColumnKind(int code) {
        this.code = code;
    }

    /** Returns the ColumnKind for the given code. */
    public static final ColumnKind fromValue(int value)
            throws IndexOutOfBoundsException {
        // Any code outside 0 to 7 throws IndexOutOfBoundsException.
        switch (value) {
        case UNKNOWN_CODE:
            return UNKNOWN;
        case BASE_TABLE_CODE:
            return BASE_TABLE;
        case VIEW_CODE:
            return VIEW;
        case SYSTEM_TABLE_CODE:
            return SYSTEM_TABLE;
        case SYNONYM_CODE:
            return SYNONYM;
        case STORED_PROC_CODE:
            return STORED_PROC;
        case ALIAS_CODE:
            return ALIAS;
        case ROWSET_TABLE_CODE:
            return ROWSET_TABLE;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /** Returns the code of this ColumnKind. */
    public int getValue() {
        return code;
    }

    /**
     * The empty default is never reached by the eight constants.
     */
    public String toString() {
        switch (code) {
        case UNKNOWN_CODE:
            return "unknown";
        case BASE_TABLE_CODE:
            return "baseTable";
        case VIEW_CODE:
            return "view";
        case SYSTEM_TABLE_CODE:
            return "systemTable";
        case SYNONYM_CODE:
            return "synonym";
        case STORED_PROC_CODE:
            return "storedProc";
        case ALIAS_CODE:
            return "alias";
        case ROWSET_TABLE_CODE:
            return "rowsetTable";
        default:
            return "";
        }
    }
    // ColumnKind
}
