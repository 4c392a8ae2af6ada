/*
 * Publishes a fixed, ordered table of document-property formula functions through one shared
 * factory instance. All but the last entry come from SpecialVariableFieldFunction.createFunction,
 * which pairs a display name and lowercase identifier with a SpecialVarFieldType and a boolean
 * flag. The last entry is a CurrentDateTimeFunction. Callers enumerate the table by asking for the
 * count and then fetching each index in turn.
 */
package com.priterio.reportformulacomponent.formulafunctions.documentproperty;

import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.SpecialVariableFieldFunction;

public class DocumentPropertyFieldFunctionFactory implements FormulaFunctionFactory
{
  /**
   * Private constructor to prevent creation of additional instances of this factory.
   * The single instance may be acquired with getDocumentPropertyFactory().
   */
  private DocumentPropertyFieldFunctionFactory()
  {}

  /**
   * Gets the DocumentPropertyFieldFunction factory.
   * @return the document property function factory.
   */
  public static FormulaFunctionFactory getDocumentPropertyFactory()
  {
    // Every call returns the same object, which is created when the class is initialized.
    return instance;
  }

  public int getNFunctionInstances()
  {
    // Returns 23, the number of entries in the table below.
    return functionInstances.length;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // Valid indexes run from 0 to 22. Any other index throws ArrayIndexOutOfBoundsException,
    // because the array is read without a bounds check.
    return functionInstances[index];
  }

  /**
   * Single instance of this factory.
   */
  private static FormulaFunctionFactory instance = new DocumentPropertyFieldFunctionFactory();

  /**
   * Several names map to the same field type: PrintDate, CurrentDate and Today all read printDate,
   * and PrintTime and CurrentTime both read printTime. The boolean passed to createFunction is
   * true only for the print date, print time and print time zone entries and their aliases. Entry
   * order fixes each function's index, so CurrentDateTimeFunction sits last at index 22 and
   * inserting an entry shifts every index after it.
   */
  private static FormulaFunctionDefinition[] functionInstances =
  {
      // modification date time
      SpecialVariableFieldFunction.createFunction("ModificationDate", "modificationdate", SpecialVarFieldType.modificationDate, false),
      SpecialVariableFieldFunction.createFunction("ModificationTime", "modificationtime", SpecialVarFieldType.modificationTime, false),
      // print date time
      SpecialVariableFieldFunction.createFunction("PrintDate", "printdate", SpecialVarFieldType.printDate, true),
      SpecialVariableFieldFunction.createFunction("PrintTime", "printtime", SpecialVarFieldType.printTime, true),
      SpecialVariableFieldFunction.createFunction("PrintTimeZone", "printtimezone", SpecialVarFieldType.printTimeZone, true),

      // aliases of the print date and time
      SpecialVariableFieldFunction.createFunction("CurrentDate", "currentdate", SpecialVarFieldType.printDate, true),
      SpecialVariableFieldFunction.createFunction("CurrentTime", "currenttime", SpecialVarFieldType.printTime, true),
      SpecialVariableFieldFunction.createFunction("Today", "today", SpecialVarFieldType.printDate, true),

      // data date time
      SpecialVariableFieldFunction.createFunction("DataDate", "datadate", SpecialVarFieldType.dataDate, false),
      SpecialVariableFieldFunction.createFunction("DataTime", "datatime", SpecialVarFieldType.dataTime, false),
      SpecialVariableFieldFunction.createFunction("ReportTitle", "reporttitle", SpecialVarFieldType.reportTitle, false),
      SpecialVariableFieldFunction.createFunction("ReportComments", "reportcomments", SpecialVarFieldType.reportComments, false),
      SpecialVariableFieldFunction.createFunction("Filename", "filename", SpecialVarFieldType.filename, false),
      SpecialVariableFieldFunction.createFunction("FileAuthor", "fileauthor", SpecialVarFieldType.fileAuthor, false),
      SpecialVariableFieldFunction.createFunction("FileCreationDate", "filecreationdate", SpecialVarFieldType.fileCreationDate, false),

      SpecialVariableFieldFunction.createFunction("DataTimeZone", "datatimezone", SpecialVarFieldType.dataTimeZone, false),
      SpecialVariableFieldFunction.createFunction("ContentLocale", "contentlocale", SpecialVarFieldType.contentLocale, false),
      SpecialVariableFieldFunction.createFunction("SelectionLocale", "selectionlocale", SpecialVarFieldType.selectionLocale, false),
      SpecialVariableFieldFunction.createFunction("CurrentCEUserName", "currentceusername", SpecialVarFieldType.currentCEUserName, false),
      SpecialVariableFieldFunction.createFunction("CurrentCEUserID", "currentceuserid", SpecialVarFieldType.currentCEUserID, false),
      SpecialVariableFieldFunction.createFunction("CurrentCEUserTimeZone", "currentceusertimezone", SpecialVarFieldType.currentCEUserTimeZone, false),
      SpecialVariableFieldFunction.createFunction("DefaultPageOrientation", "defaultpageorientation", SpecialVarFieldType.defaultPageOrientation, false),

      new CurrentDateTimeFunction(),
  };
}
