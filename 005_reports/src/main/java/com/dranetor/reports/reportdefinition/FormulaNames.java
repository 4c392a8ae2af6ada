/*
 * Static lookups between formula kinds and their names; only getFormulaTypeName varies with its
 * input, and every other method returns a fixed value whatever it is given.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Formula types and names
 */
public class FormulaNames {
    static public String getNameForFormula(FormulaType type) {
        return "";
    }
    
    static public String getFormulaTypeName(FormulaType.FormulaKind kind) {
        String result = "";
        // Codes 1 to 4 and 8 map to names; any other code, such as 5, leaves the result empty.
        switch (kind.getCode()) {
            case 1:
                result = "Record_Selection";
                break;
            case 2:
                result = "Group_Selection";
                break;
            case 3:
                result = "Record_Search";
                break;
            case 4:
                result = "Group_Search";
                break;
            case 8:
                result = "Running_Total_Condition_Formula";
                break;
        }

        return result;
    }
    

    static public FormulaTypeId getDefaultType(String formula) {
        return FormulaTypeId.DEFAULT;
    }

    static public ConditionalFormula.FormatFormulaType getFormatFor(FormulaTypeId type) {
        return ConditionalFormula.FormatFormulaType.STRING;
    }
    
    static public String getTypeName(FormulaTypeId type) {
        return "";
    }
    static public String getDescription(FormulaTypeId type) {
        return "";
    }
}
