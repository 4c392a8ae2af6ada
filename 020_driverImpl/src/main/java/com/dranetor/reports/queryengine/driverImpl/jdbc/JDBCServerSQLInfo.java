/*
 * Builds descriptions of the scalar functions a database driver supports by matching fixed
 * signature tables against the comma-separated function lists from DatabaseMetaData.
 * GetServerSQLInformation walks the four categories in CATAGORY_ order, picks each category's
 * metadata list and table, and hands each table entry to GetOneFunction. GetOneFunction splits a
 * pipe-delimited entry into name, return type, argument types and flags, and drops any entry whose
 * name the driver does not report. The connection given to the constructor is the only shared
 * state.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

import java.lang.reflect.Method;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class JDBCServerSQLInfo {
    private static final Logger logger = Logger.getLogger(JDBCServerSQLInfo.class);
    public static final int FUNCTION_NAME = 0;
    public static final int FUNCTION_RETURN_TYPE = 1;
    public static final int FUNCTION_ARGUMENT_COUNTS = 2;
    public static final int FUNCTION_FLAGS = 3;
    public static final int CATAGORY_SYSTEM = 0;
    public static final int CATAGORY_STRING = 1;
    public static final int CATAGORY_NUMERIC = 2;
    public static final int CATAGORY_DATETIME = 3;

    public JDBCServerSQLInfo(JDBCConnection jdbcConn) {
        this.jdbcConnection = jdbcConn;
    }

    public List<Method> GetServerSQLInformation() {
        List<Method> serverFunctionCatalogList = new ArrayList<Method>();
        try {
            DatabaseMetaData metadata = this.jdbcConnection.GetDatabaseMetaData();
            // A missing metadata object yields null rather than an empty list, so callers must
            // check for both.
            if (metadata == null) {
                return null;
            }
            String availableFunctions = "";
            // The loop index matches the CATAGORY_ constants: 0 System, 1 String, 2 Numeric, 3
            // DateTime.
            for (int iCatalog = 0; iCatalog < 4; ++iCatalog) {
                ServerFunctionCatagory functionCatagory = new ServerFunctionCatagory();
                String[] functions = null;
                switch (iCatalog) {
                    case 0: {
                        functionCatagory.catalogName = "System";
                        availableFunctions = metadata.getSystemFunctions();
                        functions = SystemFunctions;
                        break;
                    }
                    case 1: {
                        functionCatagory.catalogName = "String";
                        availableFunctions = metadata.getStringFunctions();
                        functions = StringFunctions;
                        break;
                    }
                    case 2: {
                        functionCatagory.catalogName = "Numeric";
                        availableFunctions = metadata.getNumericFunctions();
                        functions = NumericFunctions;
                        break;
                    }
                    case 3: {
                        functionCatagory.catalogName = "DateTime";
                        availableFunctions = metadata.getTimeDateFunctions();
                        // This is the last case, so it needs no break; every index from 0 to 3
                        // sets functions, so the loop below never sees null.
                        functions = DateFunctions;
                    }
                }
                // A fresh category object is filled on each pass, and the driver's list for that
                // category is checked again for every table entry.
                for (String functionString : functions) {
                    ServerFunction serverFunction = this.GetOneFunction(functionString, availableFunctions);
                    if (serverFunction == null) continue;
                    functionCatagory.serverFunctions.add(serverFunction);
                }
            }
        } catch (SQLException sqlexp) {
            // Only SQLException is caught here; a malformed table entry throws
            // NumberFormatException or NoSuchElementException out of this method.
            logger.error(sqlexp.getLocalizedMessage(), sqlexp);
        }
        return serverFunctionCatalogList;
    }

    /**
     * Tokens are read in order: piece 0 is the name, 1 the return type, 2 the argument count plus
     * that many argument types, and 3 the flags. For "ATAN2|7|2|7|7|2" this gives name ATAN2,
     * return 7, count 2, arguments 7 and 7, then flags 2. Piece 2 consumes the argument tokens
     * itself, so the token after them still lands in piece 3. Returns null as soon as the name is
     * not listed.
     */
    ServerFunction GetOneFunction(String fnStr, String availableFunctions) {
        int nPiece = 0;
        StringTokenizer st = new StringTokenizer(fnStr, "|");
        ServerFunction function = new ServerFunction();
        if (function == null) {
            return null;
        }
        while (st.hasMoreTokens()) {
            switch (nPiece) {
                case 0: {
                    function.functionName = st.nextToken();
                    // Each comma-separated name is compared whole, so "LOG" is not found inside
                    // "LOG10", and a null list throws NullPointerException.
                    if (isListed(function.functionName, availableFunctions)) break;
                    return null;
                }
                case 1: {
                    int intType = Integer.parseInt(st.nextToken());
                    function.returnType = ValueType.fromInt(intType);
                    break;
                }
                case 2: {
                    int nArguments = Integer.parseInt(st.nextToken());
                    // A count of zero, as in "PI|7|0|2", reads no argument tokens, so the next
                    // token read is the flags.
                    if (nArguments <= 0) break;
                    for (int iArg = 0; iArg < nArguments; ++iArg) {
                        ServerFnArgumentInfo argument = new ServerFnArgumentInfo();
                        int argType = Integer.parseInt(st.nextToken());
                        argument.dataType = ValueType.fromInt(argType);
                        function.arguments.add(argument);
                    }
                    break;
                }
                case 3: {
                    function.flags = Integer.parseInt(st.nextToken());
                    break;
                }
                default: {
                    CrystalAssert.ASSERT(false);
                }
            }
            ++nPiece;
        }
        return function;
    }

    /**
     * Comparison uses equals, so it is case-sensitive, and each item is trimmed first so that
     * "ABS, ACOS" matches "ACOS". An empty list splits into one empty item and matches nothing but
     * an empty name.
     */
    private static boolean isListed(String name, String list) {
        for (String item : list.split(",")) {
            if (item.trim().equals(name)) return true;
        }
        return false;
    }

    /**
     * Set once by the constructor and read only for its metadata.
     */
    private JDBCConnection jdbcConnection = null;
    // Each entry: name|return type|argument count|argument types...|flags
    public static final String[] NumericFunctions = new String[]{"ABS|7|1|7|2", "ACOS|7|1|7|2", "ASIN|7|1|7|2", "ATAN|7|1|7|2", "ATAN2|7|2|7|7|2", "CEILING|4|1|7|2", "COS|7|1|7|2", "COT|7|1|7|2", "DEGREES|7|1|7|2", "EXP|7|1|7|2", "FLOOR|4|1|7|2", "LOG|7|1|7|2", "LOG10|7|1|7|2", "MOD|4|2|4|4|2", "PI|7|0|2", "POWER|7|2|7|4|2", "RADIANS|7|1|7|2", "RAND|7|1|4|2", "ROUND|7|2|7|4|2", "SIGN|1|1|7|2", "SIN|7|1|7|2", "SQRT|7|1|7|2", "TAN|7|1|7|2", "TRUNCATE|7|2|7|5|2"};
    /**
     * LOCATE appears twice, with three and with two arguments, so a driver listing LOCATE yields
     * two separate entries.
     */
    public static final String[] StringFunctions = new String[]{"ASCII|4|1|11|2", "BIT_LENGTH|4|1|11|2", "CHAR|11|1|4|2", "CHAR_LENGTH|4|1|11|2", "CHARACTER_LENGTH|4|1|11|2", "CONCAT|11|2|11|11|2", "DIFFERENCE|4|2|11|11|2", "INSERT|11|4|11|5|5|11|2", "LCASE|11|1|11|2", "LEFT|11|2|11|5|2", "LENGTH|4|1|11|2", "LOCATE|4|3|11|11|5|2", "LOCATE|4|2|11|11|2", "LTRIM|11|1|11|2", "OCTET_LENGTH|4|1|11|2", "REPEAT|11|2|11|5|2", "REPLACE|11|3|11|11|11|2", "RIGHT|11|2|11|5|2", "RTRIM|11|1|11|2", "SOUNDEX|11|1|11|2", "SPACE|11|1|5|2", "SUBSTRING|11|3|11|5|5|2", "UCASE|11|1|11|2"};
    public static final String[] SystemFunctions = new String[]{"DATABASE|11|0|2", "IFNULL|250|2|255|255|2", "USER|11|0|2"};
    public static final String[] DateFunctions = new String[]{"CURRENT_DATE|9|0|2", "CURRENT_TIME|9|1|4|2", "CURRENT_TIMESTAMP|9|1|4|2", "CURDATE|9|0|2", "CURTIME|10|0|2", "DAYNAME|11|1|9|2", "DAYOFMONTH|4|1|9|2", "DAYOFWEEK|4|1|9|2", "DAYOFYEAR|4|1|9|2", "HOUR|4|1|10|2", "MINUTE|4|1|10|2", "MONTH|4|1|9|2", "MONTHNAME|11|1|9|2", "NOW|15|0|2", "QUARTER|4|1|9|2", "SECOND|4|1|10|2", "TIMESTAMPADD|15|3|255|5|15|2", "TIMESTAMPDIFF|4|3|255|15|15|2", "WEEK|4|1|9|2", "YEAR|4|1|9|2"};

    /**
     * One is made per category pass, holding the category name and the functions the driver
     * reported for it.
     */
    private class ServerFunctionCatagory {
        public String catalogName = "";
        public List<ServerFunction> serverFunctions = new ArrayList<ServerFunction>();
    }

    class ServerFunction {
        public String functionName = "";
        public ValueType returnType = null;
        public List<ServerFnArgumentInfo> arguments = new ArrayList<ServerFnArgumentInfo>();
        public int flags = 0;
    }

    /**
     * GetOneFunction fills only dataType, so argumentName stays empty.
     */
    class ServerFnArgumentInfo {
        public String argumentName = "";
        public ValueType dataType = null;
    }
}
