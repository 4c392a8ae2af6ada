/*
 * Publishes sixteen document-property formula functions through the FormulaFunctionProvider
 * interface. Each one is a SpecialVarFunction that pairs a display name and a lower-case
 * identifier with a SpecialVarType. Because the constructor is private, a single shared instance
 * is created at class load and handed out by getInstance. Callers read getFunctionCount, then call
 * getFunction with indexes from zero up to that count minus one. Indexes follow the order of the
 * static array, so inserting an entry shifts the index of every entry after it.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.documentproperty;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.reportdefinition.formulafunctions.SpecialVarFunction;
import com.dranetor.reports.reportdefinition.SpecialVarType;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Provides access to the document property formula functions.
 */
public class DocumentPropertyFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static FormulaFunctionProvider m_instance = new DocumentPropertyFunctions();

    /** The definitions of the document property functions. */
    private static FormulaFunctionDefinition[] m_functions =
        {
            new SpecialVarFunction("ModificationDate",
                "modificationdate", SpecialVarType.modificationDate),
            new SpecialVarFunction("ModificationTime",
                "modificationtime", SpecialVarType.modificationTime),
            new SpecialVarFunction("DataDate", "datadate",
                SpecialVarType.dataDate),
            new SpecialVarFunction("DataTime", "datatime",
                SpecialVarType.dataTime),
            new SpecialVarFunction("ReportTitle", "reporttitle",
                SpecialVarType.reportTitle),
            new SpecialVarFunction("ReportComments",
                "reportcomments", SpecialVarType.reportComments),
            new SpecialVarFunction("Filename", "filename",
                SpecialVarType.fileName),
            new SpecialVarFunction("FileAuthor", "fileauthor",
                SpecialVarType.fileAuthor),
            new SpecialVarFunction("FileCreationDate",
                "filecreationdate", SpecialVarType.fileCreationDate),
            new SpecialVarFunction("PrintTimeZone", "printtimezone",
                SpecialVarType.printTimeZone),
            new SpecialVarFunction("DataTimeZone", "datatimezone",
                SpecialVarType.dataTimeZone),

            new SpecialVarFunction("ContentLocale", "contentlocale",
                SpecialVarType.contentLocale),
            new SpecialVarFunction("SelectionLocale",
                "selectionlocale", SpecialVarType.selectionLocale),
            new SpecialVarFunction("CurrentCEUserName",
                "currentceusername", SpecialVarType.currentCeUserName),

            new SpecialVarFunction("CurrentCEUserID",
                "currentceuserid", SpecialVarType.currentCeUserId),

            new SpecialVarFunction("CurrentCEUserTimeZone",
                "currentceusertimezone", SpecialVarType.currentCeUserTimeZone), };

    /** Not publicly instantiable. */
    private DocumentPropertyFunctions()
    {
    }

    /**
     * Returns the same provider object on every call; it is built once when the class initialises.
     */
    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    /**
     * Equals the array length of 16, so valid getFunction indexes run from 0 to 15.
     */
    public int getFunctionCount()
    {
        return m_functions.length;
    }

    /**
     * Indexes straight into the array with no range check of its own. For example, index 4 yields
     * ReportTitle and index 15 yields CurrentCEUserTimeZone, while a negative index or 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return m_functions[i];
    }

}
