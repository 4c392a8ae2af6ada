package com.dranetor.reports.queryengine.driverImpl;

import com.dranetor.reports.queryengine.driver.JdbcException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.driver.DriverInterface;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Lists the scalar functions the connection's metadata reports as supported, in four fixed groups.
 */
public class FunctionListReader
{
  Connection connection;

  final int SYSTEM_GROUP = 0;
  final int STRING_GROUP = 1;
  final int NUMERIC_GROUP = 2;
  final int DATETIME_GROUP = 3;

  final int TABLE_KIND = 0;
  final int VIEW_KIND = 1;
  final int SYNONYM_KIND = 2;
  final int SYSTEM_TABLE_KIND = 3;

  /**
   * Each entry is name|return type code|param count|param type codes|function kind, as parsed by
   * parseFunction; "PI|7|0|2" has no params, so 2 is read as the kind.
   */
  final String[] numericFunctions =
  {"ABS|7|1|7|2",
   "ACOS|7|1|7|2",
   "ASIN|7|1|7|2",
   "ATAN|7|1|7|2",
   "ATAN2|7|2|7|7|2",
   "CEILING|4|1|7|2",
   "COS|7|1|7|2",
   "COT|7|1|7|2",
   "DEGREES|7|1|7|2",
   "EXP|7|1|7|2",
   "FLOOR|4|1|7|2",
   "LOG|7|1|7|2",
   "LOG10|7|1|7|2",
   "MOD|4|2|4|4|2",
   "PI|7|0|2",
   "POWER|7|2|7|4|2",
   "RADIANS|7|1|7|2",
   "RAND|7|1|4|2",
   "ROUND|7|2|7|4|2",
   "SIGN|1|1|7|2",
   "SIN|7|1|7|2",
   "SQRT|7|1|7|2",
   "TAN|7|1|7|2",
   "TRUNCATE|7|2|7|5|2"
  };

  final String[] stringFunctions =
  {"ASCII|4|1|11|2",
   "BIT_LENGTH|4|1|11|2",
   "CHAR|11|1|4|2",
   "CHAR_LENGTH|4|1|11|2",
   "CHARACTER_LENGTH|4|1|11|2",
   "CONCAT|11|2|11|11|2",
   "DIFFERENCE|4|2|11|11|2",
   "INSERT|11|4|11|5|5|11|2",
   "LCASE|11|1|11|2",
   "LEFT|11|2|11|5|2",
   "LENGTH|4|1|11|2",
   "LOCATE|4|3|11|11|5|2",
   "LOCATE|4|2|11|11|2",
   "LTRIM|11|1|11|2",
   "OCTET_LENGTH|4|1|11|2",
   "REPEAT|11|2|11|5|2",
   "REPLACE|11|3|11|11|11|2",
   "RIGHT|11|2|11|5|2",
   "RTRIM|11|1|11|2",
   "SOUNDEX|11|1|11|2",
   "SPACE|11|1|5|2",
   "SUBSTRING|11|3|11|5|5|2",
   "UCASE|11|1|11|2"
  };

  final String[] systemFunctions =
  {"DATABASE|11|0|2",
   "IFNULL|250|2|255|255|2",
   "USER|11|0|2",
   };

  final String[] dateTimeFunctions =
  {"CURRENT_DATE|9|0|2",
   "CURRENT_TIME|9|1|4|2",
   "CURRENT_TIMESTAMP|9|1|4|2",
   "CURDATE|9|0|2",
   "CURTIME|10|0|2",
   "DAYNAME|11|1|9|2",
   "DAYOFMONTH|4|1|9|2",
   "DAYOFWEEK|4|1|9|2",
   "DAYOFYEAR|4|1|9|2",
   "HOUR|4|1|10|2",
   "MINUTE|4|1|10|2",
   "MONTH|4|1|9|2",
   "MONTHNAME|11|1|9|2",
   "NOW|15|0|2",
   "QUARTER|4|1|9|2",
   "SECOND|4|1|10|2",
   "TIMESTAMPADD|15|3|255|5|15|2",
   "TIMESTAMPDIFF|4|3|255|15|15|2",
   "WEEK|4|1|9|2",
   "YEAR|4|1|9|2"
  };

  /*
   * <p>Returns the function groups with the functions that the connection's metadata reports as supported.
   *
   */
  List readFunctions(int kind) throws QueryEngineException
  {
    // The four groups are added in System, String, Numeric, DateTime order, even when a group ends
    // up with no functions.
    ArrayList<DriverInterface.FunctionGroup> focusList = new ArrayList<DriverInterface.FunctionGroup>();

    try
    {

      // retrieve the SQL metadata object
      DatabaseMetaData md = connection.getMetaData();
      if (md == null)
      {
        return null;
      }

      String mdFunctions = "";

      // The bound of 4 must match the number of group cases; any other index leaves functionTable
      // null, and the loop below would throw NullPointerException.
      for (int gIndex = 0; gIndex < 4; gIndex++)
      {
        DriverInterface.FunctionGroup fGroup = new DriverInterface.FunctionGroup();

        String[] functionTable = null;

        // retrieve function information for supported groups
        switch (gIndex)
        {
          case SYSTEM_GROUP:
            fGroup.name = "System";
            mdFunctions = md.getSystemFunctions();
            functionTable = systemFunctions;
            break;

          case STRING_GROUP:
            fGroup.name = "String";
            mdFunctions = md.getStringFunctions();
            functionTable = stringFunctions;
            break;

          case NUMERIC_GROUP:
            fGroup.name = "Numeric";
            mdFunctions = md.getNumericFunctions();
            functionTable = numericFunctions;
            break;
          case DATETIME_GROUP:
            fGroup.name = "DateTime";
            mdFunctions = md.getTimeDateFunctions();
            functionTable = dateTimeFunctions;
        }

        // add to the group all of its functions that are supported
        for (int fIndex = 0; fIndex < functionTable.length; fIndex++)
        {
          DriverInterface.FunctionInfo function;

          function = parseFunction(functionTable[fIndex], mdFunctions);
          if (function != null)
          {
            fGroup.functions.add(function);
          }
        }
        focusList.add(fGroup);
      }

    }
    catch (SQLException e)
    {
      // SQL failures while reading metadata are rethrown as the driver's exception type.
      throw new JdbcException(e);
    }
    return focusList;

  }

  /*
   *<p> Parses a function from the parameter fTable.  Checks the function is supported in the metadata list.
   * The format of the string is defined as ...
   * Function name|
   * return type|
   * Param count|
   * [param1|param2|...paramN]...  // optional
   * function kind
   *
   * No exception handling, if a function is badly formatted an exception is raised by tokenizing
   * the string.
  */
  DriverInterface.FunctionInfo parseFunction(String fTable, String mappings)
  {
    // Tokens are read in a fixed order; a non-numeric field throws NumberFormatException, and too
    // few tokens throws NoSuchElementException.
    StringTokenizer parser = new StringTokenizer(fTable, "|");
    int tokenCount = 0;
    int paramCount = 0;

    DriverInterface.FunctionInfo f1 = new DriverInterface.FunctionInfo();
    if (f1 == null)
    {
      return null;
    }

    while (parser.hasMoreTokens())
    {
      switch (tokenCount)
      {
        case 0: // Function name
          f1.name = parser.nextToken();
          // The name must match a whole entry of the comma list, so "CHAR" does not match
          // inside "CHAR_LENGTH".
          if (("," + mappings.replace(" ", "") + ",").indexOf("," + f1.name + ",") == -1)
          {     // if the function is not in the metadata mappings return null
            return null;
          }
          break;

        case 1: // Return type
          f1.returnType = ValueType.fromInt(Integer.parseInt(parser.nextToken()));
          break;

        case 2: // Param count followed by the param types
          // The parameter types are taken inside this case, so the next loop pass reads the
          // function kind.
          paramCount = Integer.parseInt(parser.nextToken());
          if (paramCount > 0)
          {
            for (int i = 0; i < paramCount; i++)
            {
              DriverInterface.FunctionParameter p = new DriverInterface.FunctionParameter();
              p.valueType = ValueType.fromInt(Integer.parseInt(parser.nextToken()));
              f1.parameters.add(p);
            }
          }

          break;

        case 3:
          f1.functionKind = Integer.parseInt(parser.nextToken());
          break;

        // More than four logical fields trips the assertion.
        default:
          Assertions.check(false);

      }
      tokenCount++;
    }

    return f1;
  }

}
