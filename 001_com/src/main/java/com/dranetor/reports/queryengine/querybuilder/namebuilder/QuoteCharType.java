/*
 * Maps a connection name and major version to the kind of identifier quoting the database expects,
 * returned as one of five shared constants. A static table of comma-joined connection names is
 * loaded into a hash map at class initialization. getQuoteCharType looks up the connection through
 * QueryBuilderUtilities and passes the found value, plus one, to fromInt. Unmapped connections
 * yield unknown.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class QuoteCharType
{

    private QuoteCharType(int value)
    {
        this.value = value;
    }

    public static QuoteCharType getQuoteCharType(String connectionName, String connectionMajorVersion)
    {
        // A mapped 0 becomes doubleQuotation, 1 becomes backQuotation and 2 becomes squareBracket;
        // null falls back to unknown.
        Integer val = QueryBuilderUtilities.getMappedObject(quoteCharMap, connectionName, connectionMajorVersion);
        if(val != null)
            return fromInt(val.intValue() + 1);
        else
            return unknown;
    }

    /**
     * Returns the shared constant for 0 to 4. Any other value asserts through CrystalAssert and
     * then returns a new instance that is not identical to any constant.
     */
    public static QuoteCharType fromInt(int value)
    {
        switch(value)
        {
        case 0: // '\0'
            return unknown;

        case 1: // '\001'
            return doubleQuotation;

        case 2: // '\002'
            return backQuotation;

        case 3: // '\003'
            return squareBracket;

        case 4: // '\004'
            return noQuotes;
        }
        CrystalAssert.ASSERT(false);
        return new QuoteCharType(value);
    }

    /**
     * True for exactly the values that fromInt maps to a shared constant.
     */
    public static boolean isValidValue(int value)
    {
        switch(value)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            return true;
        }
        return false;
    }

    public int value()
    {
        return value;
    }

    @Override
    public String toString()
    {
        switch(value)
        {
        case 0: // '\0'
            return "unknown";

        case 1: // '\001'
            return "doubleQuotation";

        case 2: // '\002'
            return "backQuotation";

        case 3: // '\003'
            return "squareBracket";

        case 4: // '\004'
            return "noQuotes";
        }
        // Reached only by an instance made in the fromInt fallback; it asserts and prints as an
        // empty string.
        CrystalAssert.ASSERT(false);
        return "";
    }

    public static final int _unknown = 0;
    public static final int _doubleQuotation = 1;
    public static final int _backQuotation = 2;
    public static final int _squareBracket = 3;
    public static final int _noQuotes = 4;
    public static final QuoteCharType unknown = new QuoteCharType(0);
    public static final QuoteCharType doubleQuotation = new QuoteCharType(1);
    public static final QuoteCharType backQuotation = new QuoteCharType(2);
    public static final QuoteCharType squareBracket = new QuoteCharType(3);
    public static final QuoteCharType noQuotes = new QuoteCharType(4);
    private final int value;
    private static final String quoteCharStrings[] = {
        "ODBC3Informix,ODBC3Sybase,ODBC3Sybase11,NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeOracle,ODBC3Oracle,ODBC3Oracle9,NativeDB2,ODBC3DB2,NativeLotusNotes,ODBC3LotusNotes,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL", "ODBC3Access", "NativeAccess"
    };
    /**
     * Populated once by the static block, which runs after this initializer because static
     * initializers execute in textual order.
     */
    private static HashMap<String, Integer> quoteCharMap = new HashMap<String, Integer>();

    static 
    {
        QueryBuilderUtilities.addListItemsToMap(quoteCharStrings, quoteCharMap);
    }
}
