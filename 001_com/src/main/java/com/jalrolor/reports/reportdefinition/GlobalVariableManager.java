/*
 * Keeps formula variables, sending shared-scope lookups, additions and stores to a parent manager
 * when one is set and handling the rest itself. Its own variables are written to a record archive
 * as a count record, one record per variable with name, type code and scope code, and an empty
 * closing record; reading expects the same sequence. The nested ValueTypeCodes translates between
 * value types and the codes stored in those variable records.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.formulas.FormulaVariableManager;

public class GlobalVariableManager extends FormulaVariableManager
{
  // Shared variables are kept by this manager when it is set.
  private GlobalVariableManager parent;

  /**
   * A null parent makes this manager keep shared variables itself.
   */
  public GlobalVariableManager(GlobalVariableManager parent)
  {
    this.parent = parent;
  }

  /**
   * Matches by identity, not by name; a shared variable reports its index in the parent's list,
   * and a variable that is not found raises IndexOutOfBoundsException rather than returning -1.
   */
  public int indexOf(FormulaVariable variable)
  {
    if ((variable.getScope() == FormulaVariable.Scope.SHARED) && (this.parent != null)) {
      return this.parent.indexOf(variable);
    }
    int i = getNVariables();
    for (int j = 0; j < i; j++) {
      if (variable == getNthVariable(j)) {
        return j;
      }
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public FormulaVariable getVariable(String name, FormulaVariable.Scope scope)
  {
    // Once a parent is set, shared lookups never fall back to this manager's own list, even when
    // the parent returns null.
    if ((scope == FormulaVariable.Scope.SHARED) && (this.parent != null)) {
      return this.parent.getVariable(name, scope);
    }

    return super.getVariable(name, scope);
  }

  /**
   * Looks in both scopes; shared lookups go to the parent when one is set.
   */
  public boolean hasVariable(String name)
  {
    return (getVariable(name, FormulaVariable.Scope.SHARED) != null) || (getVariable(name, FormulaVariable.Scope.GLOBAL) != null);
  }

  @Override
  public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType type)
  {
    if ((scope == FormulaVariable.Scope.SHARED) && (this.parent != null)) {
      return this.parent.addVariable(name, scope, type);
    }

    return super.addVariable(name, scope, type);
  }

  @Override
  protected void storeVariable(FormulaVariable variable)
  {
    // Shared variables stored through this method land in the parent too, matching what
    // addVariable and getVariable do.
    if ((variable.getScope() == FormulaVariable.Scope.SHARED) && (this.parent != null))
      this.parent.storeVariable(variable);
    else
      super.storeVariable(variable);
  }

  void writeVariables(ITslvOutputRecordArchive archive)
    throws SaveLoadException, ArchiveException
  {
    archive.startRecord(278, 1792, 4);

    // The count covers only the variables in this manager's own list, which is also what the loop
    // below writes.
    int i = getNVariables();
    archive.writeCount(i);
    archive.endRecord();

    for (int j = 0; j < i; j++) {
      FormulaVariable variable = getNthVariable(j);
      archive.startRecord(280, 1792, 4);
      archive.writeString(variable.getName());
      // The value type goes through ValueTypeCodes; a type it does not map raises
      // IndexOutOfBoundsException partway through writing.
      archive.writeLength(ValueTypeCodes.toArchiveCode(variable.getFormulaValueType()));
      archive.writeLength(variable.getScope().getCode());
      archive.endRecord();
    }

    // An empty closing record ends the list; readVariables opens and closes the same record.
    archive.startRecord(279, 1792, 0);

    archive.endRecord();
  }

  void readVariables(ITslvInputRecordArchive archive)
    throws SaveLoadException, ArchiveException
  {
    // Reading into a manager that already holds variables breaks this assertion when assertions
    // are enabled.
    assert (getNVariables() == 0);
    archive.startRecord(278, 1792, 101);
    // The count read here decides how many variable records follow.
    int i = archive.readUnsignedShort();
    archive.endRecord();

    // Each variable record is read and closed before deciding whether to keep it, so skipped
    // entries still advance the archive; kept ones go through super.addVariable, which bypasses
    // the parent forwarding, so a shared variable read here stays in this manager.
    for (int j = 0; j < i; j++) {
      archive.startRecord(280, 1792, 101);
      String name = archive.readString();
      FormulaValueType type = ValueTypeCodes.toFormulaValueType(archive.readCount());
      FormulaVariable.Scope scope = FormulaVariable.Scope.fromCode(archive.readCount());
      archive.endRecord();
      // Variables whose scope code is 2 are not restored.
      if (scope.getCode() != 2)
        super.addVariable(name, scope, type);
    }
    // The closing record must be present after the variable records.
    archive.startRecord(279, 1792, 101);
    archive.endRecord();
  }

  // Maps formula value types to the codes stored in the archive and back.
  private static final class ValueTypeCodes
  {
    public static final int UNKNOWN = 0;
    public static final int NUMBER = 1;
    public static final int CURRENCY = 2;
    public static final int BOOLEAN = 3;
    public static final int DATE = 4;
    public static final int TIME = 5;
    public static final int DATE_TIME = 6;
    public static final int STRING = 7;
    public static final int RESERVED_8 = 8;
    public static final int NUMBER_RANGE = 9;
    public static final int CURRENCY_RANGE = 10;
    public static final int DATE_RANGE = 11;
    public static final int TIME_RANGE = 12;
    public static final int DATE_TIME_RANGE = 13;
    public static final int STRING_RANGE = 14;
    public static final int NUMBER_ARRAY = 15;
    public static final int CURRENCY_ARRAY = 16;
    public static final int BOOLEAN_ARRAY = 17;
    public static final int DATE_ARRAY = 18;
    public static final int TIME_ARRAY = 19;
    public static final int DATE_TIME_ARRAY = 20;
    public static final int STRING_ARRAY = 21;
    public static final int NUMBER_RANGE_ARRAY = 22;
    public static final int CURRENCY_RANGE_ARRAY = 23;
    public static final int DATE_RANGE_ARRAY = 24;
    public static final int TIME_RANGE_ARRAY = 25;
    public static final int DATE_TIME_RANGE_ARRAY = 26;
    public static final int STRING_RANGE_ARRAY = 27;
    public static final int RESERVED_28 = 28;
    public static final int RESERVED_29 = 29;

    /**
     * Codes 0 to 27 map back to value types except 8; 8 and every code outside that range raise
     * IndexOutOfBoundsException.
     */
    public static FormulaValueType toFormulaValueType(int code)
    {
      switch (code) {
      case 0:
        return FormulaValueType.unknown;
      case 1:
        return FormulaValueType.number;
      case 2:
        return FormulaValueType.currency;
      case 3:
        return FormulaValueType.bool;
      case 4:
        return FormulaValueType.date;
      case 5:
        return FormulaValueType.time;
      case 6:
        return FormulaValueType.dateTime;
      case 7:
        return FormulaValueType.string;
      case 9:
        return FormulaValueType.numberRange;
      case 10:
        return FormulaValueType.currencyRange;
      case 11:
        return FormulaValueType.dateRange;
      case 12:
        return FormulaValueType.timeRange;
      case 13:
        return FormulaValueType.dateTimeRange;
      case 14:
        return FormulaValueType.stringRange;
      case 15:
        return FormulaValueType.numberArray;
      case 16:
        return FormulaValueType.currencyArray;
      case 17:
        return FormulaValueType.booleanArray;
      case 18:
        return FormulaValueType.dateArray;
      case 19:
        return FormulaValueType.timeArray;
      case 20:
        return FormulaValueType.dateTimeArray;
      case 21:
        return FormulaValueType.stringArray;
      case 22:
        return FormulaValueType.numberRangeArray;
      case 23:
        return FormulaValueType.currencyRangeArray;
      case 24:
        return FormulaValueType.dateRangeArray;
      case 25:
        return FormulaValueType.timeRangeArray;
      case 26:
        return FormulaValueType.dateTimeRangeArray;
      case 27:
        return FormulaValueType.stringRangeArray;
      }
      throw new IndexOutOfBoundsException();
    }

    public static int toArchiveCode(FormulaValueType type)
    {
      // Switches on the type's own value, which is numbered differently from the archive codes:
      // value 11 is written as 7, which toFormulaValueType reads back as string, and value 4102 as
      // 9, read back as numberRange. Any unlisted value raises IndexOutOfBoundsException.
      switch (type.value()) {
      case 11:
        return 7;
      case 9:
        return 4;
      case 10:
        return 5;
      case 6:
        return 1;
      case 7:
        return 2;
      case 8:
        return 3;
      case 15:
        return 6;
      case 255:
        return 0;
      case 12294:
        return 22;
      case 12295:
        return 23;
      case 12297:
        return 24;
      case 12298:
        return 25;
      case 12299:
        return 27;
      case 4102:
        return 9;
      case 4103:
        return 10;
      case 4105:
        return 11;
      case 4106:
        return 12;
      case 4111:
        return 13;
      case 4107:
        return 14;
      case 8198:
        return 15;
      case 8199:
        return 16;
      case 8200:
        return 17;
      case 8201:
        return 18;
      case 8202:
        return 19;
      case 8207:
        return 20;
      case 8203:
        return 21;
      case 12303:
        return 26;
      }
      throw new IndexOutOfBoundsException();
    }
  }
}
