/*
 * Builds the list of scalar functions that a JDBC connection supports, in four groups: System,
 * String, Numeric and DateTime. For each group, loadFunctions asks the connection's
 * DatabaseMetaData for that group's comma-separated function names. It then runs each built-in
 * table entry of the matching kind through parseFunction. parseFunction drops names the driver
 * does not list and turns the rest into a name, a return type, argument types and a trailing
 * level. The connection field has to be set before loadFunctions runs, and SQLExceptions are
 * rethrown as JdbcException.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.QueryEngineException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FunctionCatalog
{
    /**
     * Read on every loadFunctions call; a null connection makes the getMetaData call throw
     * NullPointerException.
     */
    Connection connection;
    final int SYSTEM_INDEX = 0;
    final int STRING_INDEX = 1;
    final int NUMERIC_INDEX = 2;
    final int DATETIME_INDEX = 3;
    final int KIND_SYSTEM = 0;
    final int KIND_STRING = 1;
    final int KIND_NUMERIC = 2;
    final int KIND_DATETIME = 3;
    // Entry format: name|return type|argument count|argument types...|level
    final String[] numericFunctions = {"ABS|7|1|7|2", "ACOS|7|1|7|2", "ASIN|7|1|7|2", "ATAN|7|1|7|2",
            "ATAN2|7|2|7|7|2", "CEILING|4|1|7|2", "COS|7|1|7|2", "COT|7|1|7|2", "DEGREES|7|1|7|2",
            "EXP|7|1|7|2", "FLOOR|4|1|7|2", "LOG|7|1|7|2", "LOG10|7|1|7|2", "MOD|4|2|4|4|2", "PI|7|0|2",
            "POWER|7|2|7|4|2", "RADIANS|7|1|7|2", "RAND|7|1|4|2", "ROUND|7|2|7|4|2", "SIGN|1|1|7|2",
            "SIN|7|1|7|2", "SQRT|7|1|7|2", "TAN|7|1|7|2", "TRUNCATE|7|2|7|5|2"};
    /**
     * LOCATE has two entries, with three and with two arguments, so when the driver lists it the
     * String group gets two items named LOCATE.
     */
    final String[] stringFunctions = {"ASCII|4|1|11|2", "BIT_LENGTH|4|1|11|2", "CHAR|11|1|4|2", "CHAR_LENGTH|4|1|11|2",
            "CHARACTER_LENGTH|4|1|11|2", "CONCAT|11|2|11|11|2", "DIFFERENCE|4|2|11|11|2",
            "INSERT|11|4|11|5|5|11|2", "LCASE|11|1|11|2", "LEFT|11|2|11|5|2", "LENGTH|4|1|11|2",
            "LOCATE|4|3|11|11|5|2", "LOCATE|4|2|11|11|2", "LTRIM|11|1|11|2", "OCTET_LENGTH|4|1|11|2",
            "REPEAT|11|2|11|5|2", "REPLACE|11|3|11|11|11|2", "RIGHT|11|2|11|5|2", "RTRIM|11|1|11|2",
            "SOUNDEX|11|1|11|2", "SPACE|11|1|5|2", "SUBSTRING|11|3|11|5|5|2", "UCASE|11|1|11|2"};
    final String[] systemFunctions = {"DATABASE|11|0|2", "IFNULL|250|2|255|255|2", "USER|11|0|2"};
    final String[] dateTimeFunctions = {"CURRENT_DATE|9|0|2", "CURRENT_TIME|9|1|4|2",
            "CURRENT_TIMESTAMP|9|1|4|2", "CURDATE|9|0|2", "CURTIME|10|0|2", "DAYNAME|11|1|9|2",
            "DAYOFMONTH|4|1|9|2", "DAYOFWEEK|4|1|9|2", "DAYOFYEAR|4|1|9|2", "HOUR|4|1|10|2", "MINUTE|4|1|10|2",
            "MONTH|4|1|9|2", "MONTHNAME|11|1|9|2", "NOW|15|0|2", "QUARTER|4|1|9|2", "SECOND|4|1|10|2",
            "TIMESTAMPADD|15|3|255|5|15|2", "TIMESTAMPDIFF|4|3|255|15|15|2", "WEEK|4|1|9|2", "YEAR|4|1|9|2"};

    /**
     * Returns one ItemGroup per group, always in the order System, String, Numeric, DateTime, or
     * null when the connection reports no metadata.
     */
    List loadFunctions(int kind)
            throws QueryEngineException
    {
        ArrayList list = new ArrayList();
        try
        {
            DatabaseMetaData metaData = this.connection.getMetaData();
            if (metaData == null)
            {
                return null;
            }
            String string = "";
            // The index selects both the driver's name list and the built-in table, so each table
            // is only checked against the list for its own kind.
            for (int index = 0; index < 4; ++index)
            {
                DriverRowset.ItemGroup tableInfo = new DriverRowset.ItemGroup();
                String[] array = null;
                switch (index)
                {
                    case 0:
                        tableInfo.name = "System";
                        string = metaData.getSystemFunctions();
                        array = this.systemFunctions;
                        break;
                    case 1:
                        tableInfo.name = "String";
                        string = metaData.getStringFunctions();
                        array = this.stringFunctions;
                        break;
                    case 2:
                        tableInfo.name = "Numeric";
                        string = metaData.getNumericFunctions();
                        array = this.numericFunctions;
                        break;
                    case 3:
                        tableInfo.name = "DateTime";
                        string = metaData.getTimeDateFunctions();
                        array = this.dateTimeFunctions;
                        break;
                }
                // An entry whose name the driver does not list yields null and is left out, so a
                // group can end up with no items while still being added to the result.
                for (int n = 0; n < array.length; ++n)
                {
                    DriverRowset.NameAndTypeList valueInfo = this.parseFunction(array[n], string);
                    if (valueInfo != null)
                    {
                        tableInfo.items.add(valueInfo);
                    }
                }
                list.add(tableInfo);
            }
        }
        catch (SQLException ex)
        {
            throw new JdbcException(ex);
        }
        return list;
    }

    /**
     * Parses one table entry. It returns null when the name is not found in the comma-separated
     * list s2 by a case-sensitive name match.
     */
    DriverRowset.NameAndTypeList parseFunction(String s, String s2)
    {
        // i counts fields, not tokens: field 2 consumes the argument count plus that many type
        // tokens, which keeps i in step with the entry format.
        int i = 0;
        StringTokenizer stringTokenizer = new StringTokenizer(s, "|");
        DriverRowset.NameAndTypeList valueInfo = new DriverRowset.NameAndTypeList();
        if (valueInfo == null)
        {
            return null;
        }
        // For "MOD|4|2|4|4|2": field 0 is MOD, field 1 is type 4, field 2 reads count 2 and then
        // the argument types 4 and 4, and field 3 sets count to 2. For "PI|7|0|2", field 2 reads 0
        // and adds no arguments.
        while (stringTokenizer.hasMoreTokens())
        {
            switch (i)
            {
                case 0:
                    valueInfo.name = stringTokenizer.nextToken();
                    // skip functions the driver does not report as supported
                    if (!isListed(valueInfo.name, s2))
                    {
                        return null;
                    }
                    break;
                case 1:
                    valueInfo.type = ValueType.fromInt(Integer.parseInt(stringTokenizer.nextToken()));
                    break;
                case 2:
                    int argumentCount = Integer.parseInt(stringTokenizer.nextToken());
                    if (argumentCount > 0)
                    {
                        for (int j = 0; j < argumentCount; ++j)
                        {
                            DriverRowset.NameAndType valueHolder = new DriverRowset.NameAndType();
                            valueHolder.type = ValueType.fromInt(Integer.parseInt(stringTokenizer.nextToken()));
                            valueInfo.items.add(valueHolder);
                        }
                    }
                    break;
                case 3:
                    // The trailing level of the entry is stored in count.
                    valueInfo.count = Integer.parseInt(stringTokenizer.nextToken());
                    break;
                // Reached only when an entry has more tokens than its declared argument count
                // accounts for.
                default:
                    Assert.assertTrue(false);
                    break;
            }
            ++i;
        }
        return valueInfo;
    }

    /**
     * Splits the driver's list on commas and trims each name before an exact, case-sensitive
     * comparison; an empty list matches nothing.
     */
    private boolean isListed(String name, String list)
    {
        StringTokenizer tokens = new StringTokenizer(list, ",");
        while (tokens.hasMoreTokens())
        {
            if (tokens.nextToken().trim().equals(name))
            {
                return true;
            }
        }
        return false;
    }
}
