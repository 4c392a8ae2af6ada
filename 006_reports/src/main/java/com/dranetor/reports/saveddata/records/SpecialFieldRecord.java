package com.dranetor.reports.saveddata.records;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.SpecialVarField;

/**
 * Reads/writes special field records to and from the Saved Data stream.
 */
public class SpecialFieldRecord extends SortableRecord
{
  /**
   * Creates a record for a special field.
   * @param reference Special field definition associated with this record.
   * @param dataOffset The offset of this field in the record data.
   * @param subtype Index of the record.
   */
  SpecialFieldRecord(SpecialVarField reference, int dataOffset, int subtype)
  {
    super(reference, dataOffset, subtype);
  }

  /**
   * Writes this special field record to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  protected void writeTo(ITslvOutputRecordArchive writer, FormulaContext2 controller) throws ReportException
  {
    // A special field carries no data of its own, so only the base record fields sit between the
    // start and end markers.
    writer.startRecord(23, 1793, 4);

    super.writeTo(writer, controller);

    writer.endRecord();
  }

  /**
   * Creates a new special field record and reads its contents from <code>reader</code>. If
   * an error occurs, an exception is thrown.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @return <code>SpecialFieldRecord</code>
   * @throws ReportException on error.
   */
  public static SpecialFieldRecord readSpecialRecord(ITslvInputRecordArchive reader,
    FormulaContext2 controller) throws ReportException
  {
    // Built empty through the private constructor. Every value comes from readFrom.
    SpecialFieldRecord record = new SpecialFieldRecord();

    record.readFrom(reader, controller);

    return (record);
  }

  /**
   * Reads a special field record.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  protected void readFrom(ITslvInputRecordArchive reader, FormulaContext2 controller) throws ReportException
  {
    // This must mirror writeTo, which puts nothing but the base record fields inside this record.
    reader.loadRecord(23, 1793, 2);

    super.readFrom(reader, controller);

    reader.skipRestOfRecord();
  }

  /**
   * Creates an empty special field record.
   */
  private SpecialFieldRecord()
  {
  }
}
