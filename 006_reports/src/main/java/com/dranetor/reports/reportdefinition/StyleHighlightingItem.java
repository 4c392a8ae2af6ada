/*
 * A highlighting item that keeps one operand field and serializes it alongside the state handled
 * by HighlightingItem. writeTo and readFields carry the operand through FormulaContext2 type data.
 * writeRecord and readRecord wrap it in a record together with the base body. getName renders the
 * condition text from the operand, and createValue reports FIRST when a change event concerns that
 * same operand object.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

class StyleHighlightingItem extends HighlightingItem
{
  private FieldDefinition2 operand = null;

  StyleHighlightingItem()
  {
  }

  /**
   * Copies share the operand reference rather than duplicating the field.
   */
  StyleHighlightingItem(StyleHighlightingItem other)
  {
    super(other);
    this.operand = other.operand;
  }

  HighlightingItem copy()
  {
    return new StyleHighlightingItem(this);
  }

  /**
   * Operands are compared by identity. Two items are equal only if they point at the same
   * FieldDefinition2 object and their base state matches.
   */
  public boolean equals(Object other)
  {
    if ((other != null) && (other instanceof StyleHighlightingItem))
    {
      if (this == other) {
        return true;
      }
      StyleHighlightingItem o = (StyleHighlightingItem)other;
      return (super.equals(o)) && (this.operand == o.operand);
    }

    return false;
  }

  public int hashCode()
  {
    return 37 * super.hashCode() + (this.operand == null ? 0 : this.operand.hashCode());
  }

  public void writeTo(ITslvOutputRecordArchive writer, FieldInsertFactory field)
    throws ReportException, ArchiveException
  {
    // The STYLE scope value comes first in the stream, ahead of the base fields and the operand.
    writer.storeInt32(HighlightingItem.ScopeKind.STYLE.getValue());
    super.writeTo(writer, field);

    FormulaContext2 context = field.getReport().getDefinitionRoot();
    this.operand.writeType(writer);
  }

  public void readFields(ITslvInputRecordArchive reader, FieldInsertFactory field)
    throws ArchiveException, ReportException
  {
    super.readFields(reader, field);

    FormulaContext2 context = field.getReport().getDefinitionRoot();
    CrystalAssert.check(context != null);
    this.operand = context.readFieldFromStream(reader, field.getSection());
  }

  void writeRecord(ITslvOutputRecordArchive writer, FieldCollection fields)
    throws ReportException, ArchiveException
  {
    writer.startRecord(342, 1792, 4);
    writeRecordBody(writer, false);
    fields.getDefinitionRoot().writeField(this.operand, writer);
    writer.endRecord();
  }

  /**
   * Unlike writeRecord, this does not open a record, so the caller must have loaded the matching
   * record first. It reads the base body, then the operand.
   */
  void readRecord(ITslvInputRecordArchive reader, FieldCollection fields)
    throws ReportException, ArchiveException
  {
    readRecordBody(reader);

    this.operand = fields.getDefinitionRoot().readFieldFrom(reader);
    reader.skipRestOfRecord();
  }

  /**
   * For an operand whose braced name is {x}, returns not isNull({x}) and {x}. The operand must be
   * set.
   */
  String getName()
  {
    String operandName = this.operand.getBracedName();
    return "not isNull(" + operandName + ") and " + operandName;
  }

  FieldDefinition2 getOperand()
  {
    return this.operand;
  }

  /**
   * Only the identical operand object with a key of kind 2 or 15 yields FIRST. Everything else
   * gives NONE, including an equal but distinct field.
   */
  HighlightingItem.EndpointKind createValue(Object causeItem, ObjectKey causeKey, FieldDefinition2 formatField)
  {
    if ((causeItem == this.operand) && ((causeKey.getKind() == 2) || (causeKey.getKind() == 15))) {
      return HighlightingItem.EndpointKind.FIRST;
    }
    return HighlightingItem.EndpointKind.NONE;
  }
}
