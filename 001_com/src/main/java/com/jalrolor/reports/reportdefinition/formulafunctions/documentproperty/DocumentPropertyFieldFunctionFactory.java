/*
 * Registers sixteen formula functions that each return one report or document property, such as
 * modification and data date and time, title, comments, file name and author, time zones, locales
 * and the current user's name, ID and time zone. A static block pairs each display name and
 * lower-case identifier with a SpecialVarFieldType and wraps the pair in a
 * SpecialVariableFieldFunction. The engine reads them through the count and index methods, and the
 * single instance comes from getInstance.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.documentproperty;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;
import com.jalrolor.reports.reportdefinition.formulafunctions.SpecialVariableFieldFunction;

public class DocumentPropertyFieldFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Created during class loading. The constructor does not touch functions, so it does not
     * matter that this runs before the static block fills the array.
     */
    private static FormulaFunctionFactory instance = new DocumentPropertyFieldFunctionFactory();
    /**
     * Filled only in the static block; the order of entries there fixes the index of each
     * function.
     */
    private static FormulaFunctionDefinition[] functions;

    private DocumentPropertyFieldFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Always 16, the number of entries built in the static block.
     */
    public int getNFunctionInstances()
    {
        return functions.length;
    }

    /**
     * No bounds check; indexes from 0 to 15 are valid, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return functions[i];
    }

	static {
        // Create special variable functions, each bound to its special var field type
        functions  = new FormulaFunctionDefinition[] { new SpecialVariableFieldFunction("ModificationDate", "modificationdate", SpecialVarFieldType.ModificationDate), new SpecialVariableFieldFunction("ModificationTime", "modificationtime", SpecialVarFieldType.ModificationTime), new SpecialVariableFieldFunction("DataDate", "datadate", SpecialVarFieldType.DataDate), new SpecialVariableFieldFunction("DataTime", "datatime", SpecialVarFieldType.DataTime), new SpecialVariableFieldFunction("ReportTitle", "reporttitle", SpecialVarFieldType.ReportTitle), new SpecialVariableFieldFunction("ReportComments", "reportcomments", SpecialVarFieldType.ReportComments), new SpecialVariableFieldFunction("Filename", "filename", SpecialVarFieldType.Filename), new SpecialVariableFieldFunction("FileAuthor", "fileauthor", SpecialVarFieldType.FileAuthor), new SpecialVariableFieldFunction("FileCreationDate", "filecreationdate", SpecialVarFieldType.FileCreationDate), new SpecialVariableFieldFunction("PrintTimeZone", "printtimezone", SpecialVarFieldType.PrintTimeZone), new SpecialVariableFieldFunction("DataTimeZone", "datatimezone", SpecialVarFieldType.DataTimeZone), new SpecialVariableFieldFunction("ContentLocale", "contentlocale", SpecialVarFieldType.ContentLocale), new SpecialVariableFieldFunction("SelectionLocale", "selectionlocale", SpecialVarFieldType.SelectionLocale), new SpecialVariableFieldFunction("CurrentCEUserName", "currentceusername", SpecialVarFieldType.CurrentCEUserName), new SpecialVariableFieldFunction("CurrentCEUserID", "currentceuserid", SpecialVarFieldType.CurrentCEUserId), new SpecialVariableFieldFunction("CurrentCEUserTimeZone", "currentceusertimezone", SpecialVarFieldType.CurrentCEUserTimeZone) };
    }
}
