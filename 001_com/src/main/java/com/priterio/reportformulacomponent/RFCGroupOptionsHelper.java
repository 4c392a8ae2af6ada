/*
 * Maps group-selection conditions between an integer index and an English name for boolean, date,
 * time and date-time values. getConditionName picks a name table by the type's code and indexes
 * it, and getConditionIndex reverses this with a case-insensitive search. For date-time both
 * methods join the date and time tables into one index space, dates first, so the order of table
 * entries is the index contract.
 */
package com.priterio.reportformulacomponent;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

/**
 * A class that encapsulates basic Group Selection support for 
 * grouping values correctly. 
 */
public class RFCGroupOptionsHelper {
    /**
     * Positions 0 to 6; getConditionIndex returns 0 for "any change", but getConditionName gives
     * an empty string for index 0.
     */
    public static final String []BOOLEAN_CONDITIONS = 
        {
            "any change",
            "change to Yes",
            "change to No",
            "every Yes",
            "every No",
            "next is Yes",
            "next is No"
        };

        /**
         * Eight names; this length, 8, is also the offset of the time names in the date-time index
         * space.
         */
        public static final String[] DATE_CONDITIONS = 
    {
        "daily",
        "weekly",
        "biweekly",
        "semimonthly",
        "monthly",
        "quarterly",
        "semiannually",
        "annually"
    };
    
    public static final String[] TIME_CONDITIONS = 
    {
        "by second",
        "by minute",
        "by hour",
        "by AMPM"
    };


    /**
     * A type code other than 8, 9, 10 or 15 returns "", as do boolean index 0 and a date-time
     * index past both tables; an out-of-range index that reaches an array read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getConditionName(ValueType type, int condition)
    {
        switch (type.value())
        {
          case 8: // boolean
            CrystalAssert.ASSERT(condition < BOOLEAN_CONDITIONS.length, "Failed Assert: condition < EnglishBooleanConditions.length");
            if (condition != 0)
            {
                return BOOLEAN_CONDITIONS[condition];
            }
            break;
              
          case 9: // date
          {
              CrystalAssert.ASSERT(condition < DATE_CONDITIONS.length, "Failed Assert: condition < EnglishDateConditions.length");
              return DATE_CONDITIONS[condition];
          }
          
          case 10: // time
          {
              CrystalAssert.ASSERT(condition < TIME_CONDITIONS.length, "Failed Assert: condition < EnglishTimeConditions.length");
              return TIME_CONDITIONS[condition];
          }            

          // Example: condition 9 is not below 8, so it becomes 9 - 8 = 1 and yields "by minute";
          // 12 becomes 4, past the four time names, and ends as "".
          case 15: // date-time: date conditions first, then time conditions
          {
              if (condition <  DATE_CONDITIONS.length)
              {
                  return DATE_CONDITIONS[condition];
              }
              condition -= DATE_CONDITIONS.length;
              if (condition < TIME_CONDITIONS.length)
              {
                  return TIME_CONDITIONS[condition];
              }
              CrystalAssert.ASSERT(false, "Invalid condition value");
              break;
          }                

            
        }
        return "";
    }

    
    /**
     * str must be non-null because equalsIgnoreCase is called on it; no match, or a type code
     * outside 8, 9, 10 and 15, throws IllegalArgumentException.
     */
    public static int getConditionIndex(String str, ValueType type)
    {
        int length = 0;
        int i;
        switch (type.value())
        {
          case 8: // boolean
          {
              
            length = BOOLEAN_CONDITIONS.length;
            for (i = 0; i < length; i++)
            {
                if (str.equalsIgnoreCase(BOOLEAN_CONDITIONS[i]))
                {
                    return i;
                }
            }
            throw new IllegalArgumentException();
          }
              
          case 9: // date
          {
              length = DATE_CONDITIONS.length;
              for (i = 0; i < length; i++)
              {
                  if (str.equalsIgnoreCase(DATE_CONDITIONS[i]))
                  {
                      return i;
                  }
              }
              throw new IllegalArgumentException();
          }
          
          case 10: // time
          {

              length = TIME_CONDITIONS.length;
              for (i = 0; i < length; i++)
              {
                  if (str.equalsIgnoreCase(TIME_CONDITIONS[i]))
                  {
                      return i;
                  }
              }
              throw new IllegalArgumentException();
          }            

          // A time match is shifted by the date table's length, so "By Hour" gives 2 + 8 = 10,
          // which getConditionName maps back to "by hour".
          case 15: // date-time
          {
              length = DATE_CONDITIONS.length;
              for (i = 0; i < length; i++)
              {
                  if (str.equalsIgnoreCase(DATE_CONDITIONS[i]))
                  {
                      return i;
                  }
              }
              length = TIME_CONDITIONS.length;
              for (i = 0; i < length; i++)
              {
                  if (str.equalsIgnoreCase(TIME_CONDITIONS[i]))
                  {
                      return i + DATE_CONDITIONS.length;
                  }
              }
              throw new IllegalArgumentException();            
          }                

        }

        throw new IllegalArgumentException();        
    }
}
