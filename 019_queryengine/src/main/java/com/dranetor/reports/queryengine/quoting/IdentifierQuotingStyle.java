/*
 * Describes how a driver quotes SQL identifiers, as five fixed instances with codes 0 to 4: double
 * quotes, back quotes, square brackets, none, or unknown. Four comma-separated groups of driver
 * names are loaded once into a lookup map. forDriver resolves a driver through that map, shifts
 * the result by one and turns it into an instance with fromCode. isValidCode tests a code without
 * throwing, and toString returns a short style name.
 */
package com.dranetor.reports.queryengine.quoting;

import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class IdentifierQuotingStyle {
    /**
     * These codes are shared by fromCode, isValidCode and toString, and each of those switches
     * must list every code.
     */
    public static final int UNKNOWN_ID = 0;

    public static final int DOUBLE_QUOTE_ID = 1;

    public static final int BACK_QUOTE_ID = 2;

    public static final int SQUARE_BRACKET_ID = 3;

    public static final int NO_QUOTES_ID = 4;

    public static final IdentifierQuotingStyle UNKNOWN = new IdentifierQuotingStyle(0);

    public static final IdentifierQuotingStyle DOUBLE_QUOTE = new IdentifierQuotingStyle(1);

    public static final IdentifierQuotingStyle BACK_QUOTE = new IdentifierQuotingStyle(2);

    public static final IdentifierQuotingStyle SQUARE_BRACKET = new IdentifierQuotingStyle(3);

    public static final IdentifierQuotingStyle NO_QUOTES = new IdentifierQuotingStyle(4);

    private final int code;

    private IdentifierQuotingStyle(int code) {
        this.code = code;
    }

    /**
     * Four groups of driver names, each held as one comma-separated string.
     */
    private static final String[] driverNames = {
                                                    "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeOracle,ODBC3Oracle,ODBC3Oracle9,NativeDB2,ODBC3DB2,NativeLotusNotes,ODBC3LotusNotes,ADODefault,ODBC2Default,ODBC3Default", //$NON-NLS-1$
                                                    "ODBC3Access", //$NON-NLS-1$
                                                    "NativeAccess", //$NON-NLS-1$
                                                    "ODBC3Sybase,ODBC3Sybase11,ODBC3Informix" //$NON-NLS-1$
                                                };
    /**
     * Loaded once by the static initializer below; this class only reads it afterwards.
     */
    private static HashMap driverLookup = new HashMap();

    static {
        QueryBuilderUtilities.addListItemsToMap(driverNames, driverLookup);
    }

    public static IdentifierQuotingStyle forDriver(String driverName, String driverVersion) {
        Object obj = QueryBuilderUtilities.getMappedObject(driverLookup, driverName, driverVersion);
        if (obj != null) {
            // A lookup value v becomes code v+1, since 0 is UNKNOWN: 0 gives DOUBLE_QUOTE, 3 gives
            // NO_QUOTES, and anything above 3 makes fromCode throw IndexOutOfBoundsException; a
            // null lookup gives UNKNOWN.
            return fromCode(1 + ((Integer) obj).intValue());
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Returns the shared instance, so styles can be compared with ==; codes outside 0 to 4 throw.
     */
    public static IdentifierQuotingStyle fromCode(int result) throws IndexOutOfBoundsException {
        switch (result) {
        case UNKNOWN_ID:
            return UNKNOWN;

        case DOUBLE_QUOTE_ID:
            return DOUBLE_QUOTE;

        case BACK_QUOTE_ID:
            return BACK_QUOTE;

        case SQUARE_BRACKET_ID:
            return SQUARE_BRACKET;

        case NO_QUOTES_ID:
            return NO_QUOTES;

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Accepts the same range as fromCode, so a stored code can be checked before it is converted.
     */
    public static boolean isValidCode(int result) {
        switch (result) {
        case UNKNOWN_ID:
        case DOUBLE_QUOTE_ID:
        case BACK_QUOTE_ID:
        case SQUARE_BRACKET_ID:
        case NO_QUOTES_ID:
            return true;

        default:
            return false;
        }
    }

    public int getCode() {
        return this.code;
    }

    public String toString() {
        switch (this.code) {
        case UNKNOWN_ID:
            return "unknown"; //$NON-NLS-1$
        case DOUBLE_QUOTE_ID:
            return "doubleQuotation"; //$NON-NLS-1$
        case BACK_QUOTE_ID:
            return "backQuotation"; //$NON-NLS-1$
        case SQUARE_BRACKET_ID:
            return "squareBracket"; //$NON-NLS-1$
        case NO_QUOTES_ID:
            return "noQuotes"; //$NON-NLS-1$
        // Unreachable while the constructor stays private and only receives codes 0 to 4.
        default:
            com.dranetor.reports.common.assertions.Assert.assertTrue(false);
            break;
        }

        return ""; //$NON-NLS-1$
    }
}
