/*
 * Gives the fixed name for each formula type code it knows, the empty string for code 10 and for
 * any other code, and the plain string form of a format formula name index.
 */
package com.jalrolor.reports.reportdefinition;

public class FormulaNameManager
{
  public static String getFormulaName(FormulaFieldDefinitionBase.FormulaType formulaType)
  {
    switch (formulaType.getCode()) {
    case 2:
      return "Group_Selection";
    case 1:
      return "Record_Selection";
    case 4:
      return "Group_Search";
    case 3:
      return "Record_Search";
    case 8:
      return "Running_Total_Condition_Formula";
    case 10:
      return "";
    case 23:
      return "Saved_Data_Selection";
    }

    return "";
  }

  public static String getFormulaNameForIndex(FormatFormulaNameIndex index)
  {
    return index.toString();
  }
}
