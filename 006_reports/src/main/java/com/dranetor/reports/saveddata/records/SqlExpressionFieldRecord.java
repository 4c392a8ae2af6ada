package com.dranetor.reports.saveddata.records;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.ObjectRef;

/**
 * Reads/writes SQL Expression field records to and from the Saved Data stream.
 */
public class SqlExpressionFieldRecord extends SortableRecord
{

  /** Whether the field is void. */
  private boolean voidFlag = false;

  /** Text of the SQL expression field. */
  private String text = "";

  /**
   * Creates a SQL expression field record.
   * @param reference The SQL expression field definition associated with this record.
   * @param dataOffset The offset of this field in the record data.
   * @param subtype Index of the record.
   * @param text Text of the SQL expression field.
   */
  public SqlExpressionFieldRecord(ObjectRef reference, int dataOffset, int subtype, String text)
  {
    // The text is kept as given. The void flag stays false here and is only set when a record is
    // read from a stream.
    super(reference, dataOffset, subtype);

    this.text = text;
  }

  /**
   * Returns <i>true</i> if the field is void.
   * @return <i>true</i> if the field is void.
   */
  public boolean isVoid()
  {
    return (voidFlag);
  }

  /**
   * Returns the text of the SQL expression field.
   * @return Text of the SQL expression field.
   */
  public String getText()
  {
    return (this.text);
  }

  /**
   * Writes out a SQL expression record.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  protected void writeTo(ITslvOutputRecordArchive writer, FormulaContext2 controller) throws ReportException
  {
    // Layout inside this record is the base record fields, then the void flag, then the text.
    // readFrom must consume them in this same order.
    writer.startRecord(63, 1793, 4);

    super.writeTo(writer, controller);

    writer.storeBoolean(voidFlag);
    writer.storeString(text);

    writer.endRecord();
  }

  /**
   * Creates a new SQL expression record and reads its contents from <code>reader</code>. If
   * an error occurs, an exception is thrown.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @return <code>SqlExpressionFieldRecord</code>
   * @throws ReportException on error.
   */
  public static SqlExpressionFieldRecord readSqlExpressionRecord(ITslvInputRecordArchive reader, FormulaContext2 controller)
    throws ReportException
  {
    // The private constructor leaves the text empty and the flag false. readFrom then fills both
    // from the stream.
    SqlExpressionFieldRecord record = new SqlExpressionFieldRecord();

    record.readFrom(reader, controller);

    return (record);
  }

  /**
   * Reads a SQL Expression record.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  protected void readFrom(ITslvInputRecordArchive reader, FormulaContext2 controller) throws ReportException
  {
    // Fields are read in the order writeTo wrote them: base fields, then the void flag, then the
    // text.
    reader.loadRecord(63, 1793, 2);
    super.readFrom(reader, controller);

    this.voidFlag = reader.loadBoolean();
    this.text = reader.loadString();

    reader.skipRestOfRecord();
  }

  /**
   * Creates an empty SQL expression field record.
   */
  private SqlExpressionFieldRecord()
  {
  }

}
