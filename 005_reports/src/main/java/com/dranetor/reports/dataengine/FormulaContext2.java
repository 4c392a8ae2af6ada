/*
 * Exposes a fixed set of formula fields as indexed sections and answers formula evaluation lookups
 * for the current record. Cell values, field and special-field values, the global formula state
 * and the date-time all come from the RecordCursor2 passed in. The cursor's current position
 * therefore decides every result this context returns.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaResolver;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportSections;
import com.dranetor.reports.reportdefinition.ValueAccessor;

import java.util.Set;

class FormulaContext2 extends ValueAccessor
  implements ReportSections, FormulaResolver
{
  private final RecordCursor2 cursor;
  /**
   * Indexes used by getSection follow this set's iteration order.
   */
  private final Set fields;

  FormulaContext2(RecordCursor2 storage, Set formulas, ReportDefinition repdef, FormulaService fs)
    throws DataEngineException
    {
    super();
        this.cursor = storage;
        this.fields = formulas;
  }

  public int getSectionCount() {
    return this.fields.size();
  }

  /**
   * Copies the set to an array on every call, so the cost grows with the set size; index must be
   * below getSectionCount or the array access throws.
   */
  public CellValue getSection(int index) {
    return (CellValue)this.fields.toArray()[index];
  }

  public Value getSectionValue(int index)
    throws FormatException
  {
    return readValue(getSection(index));
  }

  public Value readValue(CellValue field)
    throws FormatException
  {
    return this.cursor.readValue(field);
  }

  /**
   * An operand of unknown type fails the assertion and yields null. Any other operand is cast to
   * CellValue and read through the cursor. A FormatException is rethrown wrapped in a
   * FormulaException, so formula callers see a single exception type.
   */
  public FormulaValue getCurValue(OperandField field) throws FormulaException
  {
    if (field.getFormulaValueType() == FormulaValueType.unknown) {
      CrystalAssert.check(false);
      return null;
    }
    try
    {
      return (FormulaValue)readValue((CellValue)field);
    } catch (FormatException e) {
      throw new FormulaException(e);
    }
  }

  public FormulaValue getFieldValue(OperandField field) throws FormulaException
  {
    return this.cursor.getFieldValue(field);
  }

  public FormulaValue getSpecialFieldValue(OperandField field) throws FormulaException
  {
    return this.cursor.getSpecialFieldValue(field);
  }

  public FormulaState getGlobalFormulaState() {
    return this.cursor.getGlobalFormulaState();
  }

  public DateTimeValue getDateTime()
  {
    return this.cursor.getDateTime();
  }
}
