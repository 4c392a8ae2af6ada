/*
 * Maps integer schema codes to shared instances for the four named codes and wraps any other code
 * in a new instance. SCHEMA_LIMIT and SCHEMA_V0701 share the value 1793, and DEFAULT_SCHEMA is the
 * very same object as LIMIT_SCHEMA. isBelowLimit compares the raw code with 1793.
 */
package com.jalrolor.reports.reportdefinition;

public class SavedDataSchema
{
  public static final int SCHEMA_ZERO = 0;
  public static final int SCHEMA_MAX = 65535;
  public static final int SCHEMA_V0700 = 1792;
  public static final int SCHEMA_LIMIT = 1793;
  public static final int SCHEMA_V0701 = 1793;
  public static final SavedDataSchema ZERO_SCHEMA = new SavedDataSchema(SCHEMA_ZERO);
  public static final SavedDataSchema MAX_SCHEMA = new SavedDataSchema(SCHEMA_MAX);
  public static final SavedDataSchema V0700_SCHEMA = new SavedDataSchema(SCHEMA_V0700);
  public static final SavedDataSchema LIMIT_SCHEMA = new SavedDataSchema(SCHEMA_LIMIT);
  public static final SavedDataSchema DEFAULT_SCHEMA = LIMIT_SCHEMA;
  private int value = 0;



  private SavedDataSchema(int value)
  {
    this.value = value;
  }



  public static final SavedDataSchema fromValue(int value)
  {
    switch (value)
    {
      case SCHEMA_ZERO:
        return ZERO_SCHEMA;
      case SCHEMA_MAX:
        return MAX_SCHEMA;
      case SCHEMA_V0700:
        return V0700_SCHEMA;
      // This branch also serves SCHEMA_V0701, which has the same value; a separate case for it
      // would be a duplicate label and would not compile.
      case SCHEMA_LIMIT:
        return LIMIT_SCHEMA;
      default:
        return new SavedDataSchema(value);
    }
  }



  public int getValue()
  {
    return this.value;
  }



  public final boolean isBelowLimit()
  {
    // Strict comparison: V0700_SCHEMA (1792) and ZERO_SCHEMA are below the limit, while the limit,
    // the default and MAX_SCHEMA are not.
    return (this.value < SCHEMA_LIMIT);
  }
}
