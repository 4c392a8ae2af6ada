/*
 * Builds the catalogue of scalar functions that the connected database reports it supports,
 * grouped into four categories in a fixed order: System, String, Numeric and DateTime. For each
 * category, getServerFunctions reads the driver's comma-separated name list from DatabaseMetaData.
 * It keeps only the built-in pipe-separated definitions whose name appears in that list, and
 * parseServerFunction turns each kept definition into a ServerFunction with its return type,
 * argument types and kind. jdbcConnection must be assigned before getServerFunctions is called,
 * and any SQLException surfaces as JdbcException.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ServerHandle {
   /**
    * Package-private and never set in this class; getServerFunctions dereferences it, so it must
    * be assigned first.
    */
   Connection jdbcConnection;
   final int systemCategory = 0;
   final int stringCategory = 1;
   final int numericCategory = 2;
   final int dateTimeCategory = 3;
   final int systemFunctionKind = 0;
   final int stringFunctionKind = 1;
   final int numericFunctionKind = 2;
   final int dateTimeFunctionKind = 3;
   // Definition format: NAME|returnType|argCount|argType...|kind
   final String[] numericFunctionDefs = new String[]{"ABS|7|1|7|2", "ACOS|7|1|7|2", "ASIN|7|1|7|2", "ATAN|7|1|7|2", "ATAN2|7|2|7|7|2", "CEILING|4|1|7|2", "COS|7|1|7|2", "COT|7|1|7|2", "DEGREES|7|1|7|2", "EXP|7|1|7|2", "FLOOR|4|1|7|2", "LOG|7|1|7|2", "LOG10|7|1|7|2", "MOD|4|2|4|4|2", "PI|7|0|2", "POWER|7|2|7|4|2", "RADIANS|7|1|7|2", "RAND|7|1|4|2", "ROUND|7|2|7|4|2", "SIGN|1|1|7|2", "SIN|7|1|7|2", "SQRT|7|1|7|2", "TAN|7|1|7|2", "TRUNCATE|7|2|7|5|2"};
   /**
    * LOCATE appears twice, with three and with two arguments, so both overloads are kept when the
    * database lists LOCATE.
    */
   final String[] stringFunctionDefs = new String[]{"ASCII|4|1|11|2", "BIT_LENGTH|4|1|11|2", "CHAR|11|1|4|2", "CHAR_LENGTH|4|1|11|2", "CHARACTER_LENGTH|4|1|11|2", "CONCAT|11|2|11|11|2", "DIFFERENCE|4|2|11|11|2", "INSERT|11|4|11|5|5|11|2", "LCASE|11|1|11|2", "LEFT|11|2|11|5|2", "LENGTH|4|1|11|2", "LOCATE|4|3|11|11|5|2", "LOCATE|4|2|11|11|2", "LTRIM|11|1|11|2", "OCTET_LENGTH|4|1|11|2", "REPEAT|11|2|11|5|2", "REPLACE|11|3|11|11|11|2", "RIGHT|11|2|11|5|2", "RTRIM|11|1|11|2", "SOUNDEX|11|1|11|2", "SPACE|11|1|5|2", "SUBSTRING|11|3|11|5|5|2", "UCASE|11|1|11|2"};
   final String[] systemFunctionDefs = new String[]{"DATABASE|11|0|2", "IFNULL|250|2|255|255|2", "USER|11|0|2"};
   final String[] dateTimeFunctionDefs = new String[]{"CURRENT_DATE|9|0|2", "CURRENT_TIME|9|1|4|2", "CURRENT_TIMESTAMP|9|1|4|2", "CURDATE|9|0|2", "CURTIME|10|0|2", "DAYNAME|11|1|9|2", "DAYOFMONTH|4|1|9|2", "DAYOFWEEK|4|1|9|2", "DAYOFYEAR|4|1|9|2", "HOUR|4|1|10|2", "MINUTE|4|1|10|2", "MONTH|4|1|9|2", "MONTHNAME|11|1|9|2", "NOW|15|0|2", "QUARTER|4|1|9|2", "SECOND|4|1|10|2", "TIMESTAMPADD|15|3|255|5|15|2", "TIMESTAMPDIFF|4|3|255|15|15|2", "WEEK|4|1|9|2", "YEAR|4|1|9|2"};

   /**
    * Returns null when the metadata object is null, and otherwise a list with all four categories.
    * A category is added even when none of its functions is supported, leaving its functions list
    * empty.
    */
   List getServerFunctions(int numCat) throws QueryEngineException {
      ArrayList list = new ArrayList();

      try {
         DatabaseMetaData dbmd = this.jdbcConnection.getMetaData();
         if (dbmd == null) {
            return null;
         } else {
            String functionList = "";

            // j only runs from 0 to 3, so the default branch is never taken and funcDefs is always
            // set before the inner loop.
            for(int j = 0; j < 4; ++j) {
               IDatabaseDriver.ServerFunctionCatagory serverFunctionCatagory = new IDatabaseDriver.ServerFunctionCatagory();
               String[] funcDefs = null;
               switch (j) {
                  case 0:
                     serverFunctionCatagory.categoryName = "System";
                     functionList = dbmd.getSystemFunctions();
                     funcDefs = this.systemFunctionDefs;
                     break;
                  case 1:
                     serverFunctionCatagory.categoryName = "String";
                     functionList = dbmd.getStringFunctions();
                     funcDefs = this.stringFunctionDefs;
                     break;
                  case 2:
                     serverFunctionCatagory.categoryName = "Numeric";
                     functionList = dbmd.getNumericFunctions();
                     funcDefs = this.numericFunctionDefs;
                     break;
                  case 3:
                     serverFunctionCatagory.categoryName = "DateTime";
                     functionList = dbmd.getTimeDateFunctions();
                     funcDefs = this.dateTimeFunctionDefs;
                     break;
                  default:
                     break;
               }

               // Definitions are checked in array order, so the functions keep that order within
               // each category.
               for(int i = 0; i < funcDefs.length; ++i) {
                  IDatabaseDriver.ServerFunction serverFunction = this.parseServerFunction(funcDefs[i], functionList);
                  if (serverFunction != null) {
                     serverFunctionCatagory.functions.add(serverFunction);
                  }
               }

               list.add(serverFunctionCatagory);
            }

            return list;
         }
      } catch (SQLException e) {
         // Converts the JDBC failure into the query engine's own exception type, keeping the
         // SQLException as its cause.
         throw new JdbcException(e);
      }
   }

   /**
    * componentNum counts fields rather than tokens, because field 2 also consumes one token per
    * argument. Tracing "MOD|4|2|4|4|2": the name is MOD, the return type is forCode(4), the count
    * 2 consumes the two 4s as argument types, and the final 2 becomes the kind.
    */
   IDatabaseDriver.ServerFunction parseServerFunction(String fnDef, String supportedFunctions) {
      int componentNum = 0;
      StringTokenizer tokenizer = new StringTokenizer(fnDef, "|");
      IDatabaseDriver.ServerFunction serverFunction = new IDatabaseDriver.ServerFunction();
      if (serverFunction == null) {
         return null;
      } else {
         while(tokenizer.hasMoreTokens()) {
            switch (componentNum) {
               case 0:
                  serverFunction.functionName = tokenizer.nextToken();
                  // Whole-name match against the comma-separated list; unlisted functions return
                  // null and are dropped.
                  if (!isListedFunction(supportedFunctions, serverFunction.functionName)) {
                     return null;
                  }
                  break;
               case 1:
                  serverFunction.returnType = ValueType.forCode(Integer.parseInt(tokenizer.nextToken()));
                  break;
               case 2:
                  // A non-numeric token here, or in any numeric field, throws
                  // NumberFormatException out of this method.
                  int argCount = Integer.parseInt(tokenizer.nextToken());
                  if (argCount > 0) {
                     for(int i = 0; i < argCount; ++i) {
                        IDatabaseDriver.ServerFnArgumentInfo serverFnArgumentInfo = new IDatabaseDriver.ServerFnArgumentInfo();
                        serverFnArgumentInfo.argumentType = ValueType.forCode(Integer.parseInt(tokenizer.nextToken()));
                        serverFunction.arguments.add(serverFnArgumentInfo);
                     }
                  }
                  break;
               case 3:
                  serverFunction.kind = Integer.parseInt(tokenizer.nextToken());
                  break;
               default:
                  // Reached only when a definition has tokens left after the kind field.
                  CrystalAssert.assertTrue(false);
            }

            ++componentNum;
         }

         return serverFunction;
      }
   }

   /**
    * Each listed name is trimmed and then compared case-sensitively, so "ABS, ACOS" matches
    * "ACOS", while "ATAN2" does not match "ATAN".
    */
   private static boolean isListedFunction(String supportedFunctions, String functionName) {
      StringTokenizer names = new StringTokenizer(supportedFunctions, ",");
      while (names.hasMoreTokens()) {
         if (names.nextToken().trim().equals(functionName)) {
            return true;
         }
      }
      return false;
   }
}
