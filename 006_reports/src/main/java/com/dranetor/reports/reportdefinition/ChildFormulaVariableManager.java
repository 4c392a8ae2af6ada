package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaVariableManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * <code>ChildFormulaVariableManager</code> manages formula variables for
 * a <code>ReportDefinition</code>. It inherits all of the functionality
 * of its super class except that variables created with local scope are
 * handled by its parent variable manager, when there is one.
 */
public class ChildFormulaVariableManager
  extends FormulaVariableManager
{
  /**
   * May be null. Without a parent, local variables are handled here exactly as in the base class.
   */
  private ChildFormulaVariableManager parent;

  public ChildFormulaVariableManager(ChildFormulaVariableManager parent)
  {
    this.parent = parent;
  }

  /**
   * If the passed variable is a local variable and the
   * parent variable manager exists, the parent is used to compute the index.
   * @param var The <code>FormulaVariable</code> used to find the index.
   * @return The index of the variable in the current variable manager.
   * @throws IndexOutOfBoundsException if the variable is not found.
   */
  public int indexOfVariable(FormulaVariable var)
  {
    // With a parent, the returned index is a position in the parent's list, not in this manager's
    // list.
    if (var.getScope() == FormulaVariable.Scope.LOCAL && parent != null)
    {
      return parent.indexOfVariable(var);
    }
    else
    {
      int lastVar = getNVariables();
      // Matching is by identity (==), not by name. A different object with the same name is not
      // found and ends in IndexOutOfBoundsException.
      for (int i = 0; i < lastVar; i++)
      {
        if (var == getNthVariable(i))
        {
          return i;
        }
      }
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Retrieves the variable. If the scope is Local and the parent manager exists, it is 
   * used to retrieve the variable.
   * @param varName The name of the variable.
   * @param varScope The <code>Scope</code> of the variable.
   * @return The <code>FormulaVariable</code> representing the variable or
   * <code>null</code> if the variable is not found. 
   */
  public FormulaVariable getVariable(String varName, FormulaVariable.Scope varScope)
  {
    if (varScope == FormulaVariable.Scope.LOCAL && parent != null)
    {
      return parent.getVariable(varName, varScope);
    }
    else
    {
      return super.getVariable(varName, varScope);
    }
  }

  public boolean hasVariable(String strVariableName)
  {
    // With a parent, the local lookup goes to the parent while the global lookup stays in this
    // manager.
    return
      (getVariable(strVariableName, FormulaVariable.Scope.LOCAL) != null ||
       getVariable(strVariableName, FormulaVariable.Scope.GLOBAL) != null);
  }

  /**
   * Creates the given variable in the variable map.
   * @param varName The name of the variable.
   * @param varScope The <code>Scope</code>.
   * @param varFormulaType The value type of the variable.
   * @return The <code>FormulaVariable</code> that was added to the map.
   */
  public FormulaVariable addVariable(String varName, FormulaVariable.Scope varScope, FormulaValueType varFormulaType)
  {
    if (varScope == FormulaVariable.Scope.LOCAL && parent != null)
    {
      // The parent is itself a ChildFormulaVariableManager, so local creation keeps moving up the
      // chain until it reaches a manager without a parent.
      return parent.addVariable(varName, varScope, varFormulaType);
    }
    else
    {
      return super.addVariable(varName, varScope, varFormulaType);
    }
  }

  /**
   * Removes the given variable from the variable map.
   * @param var The <code>FormulaVariable</code> to remove.
   */
  protected void release(FormulaVariable var)
  {
    if (var.getScope() == FormulaVariable.Scope.LOCAL && parent != null)
    {
      parent.release(var);
    }
    else
    {
      super.release(var);
    }
  }

  /**
   * Removes the variables except the variable in the set.
   * @param variablesToDontRemove The variables that shouldn't be removed.
   */
  void removeVariablesExcept(Set variablesToDontRemove)
  {
    // build a list of the variables we'll delete first to
    // avoid concurrent modification exceptions
    List listToFix = new ArrayList();
    // The count is captured once, which is sound because nothing is removed until the loop ends.
    for (int i = 0, n = getNVariables(); i < n; i++)
    {
      FormulaVariable var = getNthVariable(i);

      if((var.getScope() != FormulaVariable.Scope.LOCAL || parent == null) && (!variablesToDontRemove.contains(var)))
      {
        // variables held by the parent manager are skipped
        listToFix.add(var);
      }
    }

    // mark these variables as deleted
    java.util.Iterator toBeFixed = listToFix.iterator();
    while (toBeFixed.hasNext() == true)
    {
      // Calling super bypasses the delegating release override, so only this manager's own
      // list changes.
      super.release((FormulaVariable) toBeFixed.next());
    }
  }

  /**
   * <p>Writes the variables to the serializer.</p>
   *
   * @param writer Binary writer.
   * @exception ReportException Error serializing to ITslvOutputRecordArchive.
   * @exception ArchiveException Error serializing to ITslvOutputRecordArchive.
   */
  void writeVariables(ITslvOutputRecordArchive writer)
  throws ReportException, ArchiveException
  {
    //  Write the header of the list.
    writer.startRecord(278, 1792, 4);

    //  Write out the number of variables.
    int cVars= getNVariables();
    // The count in the header must equal the number of variable records that follow. readVariables
    // reads exactly that many.
    writer.storeInt32(cVars);

    //  End the header record.
    writer.endRecord();

    //  Now write each item in the list.
    for (int i= 0; i < cVars; i++)
    {
      FormulaVariable var= getNthVariable(i);

      //  Begin the object.
      writer.startRecord(280, 1792, 4);

      //  The name of the variable.
      writer.storeString(var.getName());

      //  The type and scope.
      writer.storeInt32(FormulaTypeMapping.toCode(var.getFormulaValueType()));
      // Every variable is written, including those whose scope code is 2. readVariables reads
      // their records but does not recreate them.
      writer.storeInt32(var.getScope().getCode());

      //  End the object.
      writer.endRecord();
    }

    //  End the list.
    writer.startRecord(279, 1792, 0);
    writer.endRecord();
  }

  /**
   * <p>Reads the variables from the serializer.</p>
   *
   * @param reader The current ITslvInputRecordArchive.
   * @exception ReportException Error reading from ITslvInputRecordArchive.
   * @exception ArchiveException Error reading from ITslvInputRecordArchive.
   */
  void readVariables(ITslvInputRecordArchive reader)
  throws ReportException, ArchiveException
  {
    //  Read the header of the list.
    reader.loadRecord(278, 1792, 101);

    //  Read out the number of variables.
    int cVars= reader.loadInt32();

    //  End the header record.
    reader.skipRestOfRecord();

    // Now read each item.
    for (int i= 0; i < cVars; i++)
    {
      // Each record holds the name, the value-type code and the scope code, in the same order as
      // writeVariables.
      reader.loadRecord(280, 1792, 101);

      String s= reader.loadString();

      FormulaValueType t= FormulaTypeMapping.toFormulaValueType(reader.loadInt32());
      FormulaVariable.Scope sc= FormulaVariable.Scope.fromCode(reader.loadInt32());

      reader.skipRestOfRecord();

      // items whose scope code is 2 are not added
      if (sc.getCode() != 2)
      {
        // Calling super bypasses the delegating addVariable, so loaded variables land in this
        // manager even when it has a parent.
        super.addVariable(s, sc, t);
      }
    }

    //  The end of the list.
    reader.loadRecord(279, 1792, 101);
    reader.skipRestOfRecord();
  }

  /**
  * Type code helper.
  */
  private final static class FormulaTypeMapping
  {
    // Certain formula object types are filtered out.
    public static final int unknownType = 0;
    public static final int numberType = 1;
    public static final int currencyType = 2;
    public static final int boolType = 3;
    public static final int dateType = 4;
    public static final int timeType = 5;
    public static final int dateTimeType = 6;
    public static final int stringType = 7;
    public static final int booleanRangeType = 8; // this type is not mapped
    public static final int numberRangeType = 9;
    public static final int currencyRangeType = 10;
    public static final int dateRangeType = 11;
    public static final int timeRangeType = 12;
    public static final int dateTimeRangeType = 13;
    public static final int stringRangeType = 14;
    public static final int numberArrayType = 15;
    public static final int currencyArrayType = 16;
    public static final int booleanArrayType = 17;
    public static final int dateArrayType = 18;
    public static final int timeArrayType = 19;
    public static final int dateTimeArrayType = 20;
    public static final int stringArrayType = 21;
    public static final int numberRangeArrayType = 22;
    public static final int currencyRangeArrayType = 23;
    public static final int dateRangeArrayType = 24;
    public static final int timeRangeArrayType = 25;
    public static final int dateTimeRangeArrayType = 26;
    public static final int stringRangeArrayType = 27;
    public static final int booleanRangeArrayType = 28;
    public static final int reservedType = 29;

    /**
     * Maps the codes to values.
     *
     * @param code The code.
     * @return The formula type.
     */
    public static FormulaValueType toFormulaValueType(int code)
    {
      // Codes 0 to 28 map back to value types, except booleanRangeType (8). That code,
      // reservedType (29) and any other value fall through to the exception below.
      switch (code)
      {
      case unknownType:
        return FormulaValueType.unknown;
      case numberType:
        return FormulaValueType.number;
      case currencyType:
        return FormulaValueType.currency;
      case boolType:
        return FormulaValueType.bool;
      case dateType:
        return FormulaValueType.date;
      case timeType:
        return FormulaValueType.time;
      case dateTimeType:
        return FormulaValueType.dateTime;
      case stringType:
        return FormulaValueType.string;
      case numberRangeType:
        return FormulaValueType.numberRange;
      case currencyRangeType:
        return FormulaValueType.currencyRange;
      case dateRangeType:
        return FormulaValueType.dateRange;
      case timeRangeType:
        return FormulaValueType.timeRange;
      case dateTimeRangeType:
        return FormulaValueType.dateTimeRange;
      case stringRangeType:
        return FormulaValueType.stringRange;
      case numberArrayType:
        return FormulaValueType.numberArray;
      case currencyArrayType:
        return FormulaValueType.currencyArray;
      case booleanArrayType:
        return FormulaValueType.booleanArray;
      case dateArrayType:
        return FormulaValueType.dateArray;
      case timeArrayType:
        return FormulaValueType.timeArray;
      case dateTimeArrayType:
        return FormulaValueType.dateTimeArray;
      case stringArrayType:
        return FormulaValueType.stringArray;
      case numberRangeArrayType:
        return FormulaValueType.numberRangeArray;
      case currencyRangeArrayType:
        return FormulaValueType.currencyRangeArray;
      case dateRangeArrayType:
        return FormulaValueType.dateRangeArray;
      case timeRangeArrayType:
        return FormulaValueType.timeRangeArray;
      case dateTimeRangeArrayType:
        return FormulaValueType.dateTimeRangeArray;
      case stringRangeArrayType:
        return FormulaValueType.stringRangeArray;

      }
      // An unmapped code throws instead of returning unknown. readVariables lets the exception
      // propagate.
      throw new IndexOutOfBoundsException();

    }

    /**
     * Maps a formula type to an integer code.
     *
     * @param type The formula type.
     * @return The code.
     */
    public static int toCode(FormulaValueType type)
    {
      // Cases are keyed by FormulaValueType.value(). Each must return the code that
      // toFormulaValueType maps back to the same type, so that a written variable reads back with
      // its type unchanged.
      switch (type.value())
      {
      case 255:
        return unknownType;
      case 6:
        return numberType;
      case 7:
        return currencyType;
      case 8:
        return boolType;
      case 9:
        return dateType;
      case 10:
        return timeType;
      case 15:
        return dateTimeType;
      case 11:
        return stringType;
      case 8198:
        return numberArrayType;
      case 8199:
        return currencyArrayType;
      case 8200:
        return booleanArrayType;
      case 8201:
        return dateArrayType;
      case 8202:
        return timeArrayType;
      case 8207:
        return dateTimeArrayType;
      case 8203:
        return stringArrayType;
      case 12294:
        return numberRangeArrayType;
      case 12295:
        return currencyRangeArrayType;
      case 12297:
        return dateRangeArrayType;
      case 12298:
        return timeRangeArrayType;
      case 12303:
        return dateTimeRangeArrayType;
      case 12299:
        return stringRangeArrayType;
      case 4102:
        return numberRangeType;
      case 4103:
        return currencyRangeType;
      case 4105:
        return dateRangeType;
      case 4106:
        return timeRangeType;
      case 4111:
        return dateTimeRangeType;
      case 4107:
        return stringRangeType;

      }

      throw new IndexOutOfBoundsException();
    }
  }; // ...class FormulaTypeMapping

}
