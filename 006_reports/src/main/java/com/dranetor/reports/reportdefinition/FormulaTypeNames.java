package com.dranetor.reports.reportdefinition;

/**
 * This is a helper class for parsing and creating strings for formulas
 */
public class FormulaTypeNames
{

    /**
     * Returns an empty string for every type; the type is not inspected.
     */
    static public String describeFormula( com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase type )
    {
        return "";
    }

    /**
     * Returns the name of a selection formula type, or an empty string for any other
     * type.
     */
    static public String selectionTypeName( com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType type )
    {
        switch ( type.getCode() )
        {
        case 1:
            return "Record_Selection";
        case 2:
            return "Group_Selection";
        case 3:
            return "Record_Search";
        case 4:
            return "Group_Search";
        case 8:
            return "Running_Total_Condition_Formula";
        // Code 10 falls through to the default, so it yields an empty name like any unlisted code.
        case 10:
        default:
            return "";
        }
    }

    /**
     * Returns Locking for any name, including null or empty; the name is not parsed.
     */
    static public ReportObjectProperty parseFieldKind( String kindName )
    {
        return ReportObjectProperty.Locking;
    }

    static public FormulaAttribute.ValueKind kindToDataType( ReportObjectProperty fieldKind )
    {
        return FormulaAttribute.ValueKind.string;
    }

    static public String kindToName( ReportObjectProperty fieldKind )
    {
        return "";
    }

    static public String kindToLabel( ReportObjectProperty fieldKind )
    {
        return "";
    }

}
