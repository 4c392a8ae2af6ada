package com.dranetor.reports.saveddata.records;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.RunningTotalFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.CustomFunctionFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.SQLExpressionFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.SpecialVarFieldOffsetItem;

import com.dranetor.reports.common.AlignmentKind;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.collections.OrderedMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.DataTable;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.ManagedFieldSet;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.HasSection;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarType;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.saveddata.SavedDataContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads/writes all field records to and from the Saved Data stream.
 */
public class FieldRecordCollection implements HasSection
{
  /**
   * Database field records, keyed by field definition.
   */
  private Map databaseFields = new OrderedMap();

  /**
   * Length in bytes of the data record.
   */
  private int dataOffset = 0;

  /**
   * Number of memo and blob fields.
   */
  private int blobFieldCount = 0;

  /**
   * Recurring formula records, keyed by formula definition.
   */
  private Map recurringFormulas = new OrderedMap();

  /**
   * Length of all recurring formula results.
   */
  private int recurringFormulaLength = 0;

  /**
   * Formula records, keyed by formula definition.
   */
  private Map formulas = new OrderedMap();

  /**
   * Length of all formula field results.
   */
  private int formulaLength = 0;

  /**
   * Special formula records, keyed by formula definition.
   */
  private Map specialFormulas = new OrderedMap();

  /**
   * SQL expression field records, keyed by field definition.
   */
  private Map sqlExpressionFields = new OrderedMap();

  /**
   * Special field records, keyed by special field definition.
   */
  private Map specialFields = new OrderedMap();

  /**
   * Summary field records.
   */
  private Map summaryFields = new OrderedMap();

  /**
   * Object field records.
   */
  private Map objectFields = new OrderedMap();

  /**
   * Chart field records.
   */
  private Map chartFields = new OrderedMap();

  /**
   * Dependencies of the field collection, i.e. the database fields.
   */
  private ManagedFieldSet dependencies = null;

  /**
   * Creates an empty field record collection.
   * @param controller <code>FormulaContext2</code> owning the dependencies.
   */
  public FieldRecordCollection(IFieldManager controller)
  {
    // The dependency set is tied to the controller given here. collectDependencies later refills
    // this same set.
    this.dependencies = new ManagedFieldSet(controller);
  }

  /**
   * Returns a collection of all database fields defined in the context.
   * @return <code>Collection</code> of all database fields.
   */
  public Collection getDatabaseFields()
  {
    return (this.databaseFields.values());
  }

  /** Clears all database fields. */
  public void clearDatabaseFields()
  {
    this.databaseFields.clear();
  }

  /**
   * Returns the database field that matches <code>reference</code>, or
   * <i>null</i> if one could not be found within this context.
   * @param reference Definition of the field to get.
   * @return Database field that matches <code>reference</code>.
   */
  public FieldOffsetItem getDatabaseField(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.databaseFields.get(reference));
  }

  /**
   * Size of the data row in bytes.
   * @return Size of the data row.
   */
  public int getDataOffset()
  {
    return (this.dataOffset);
  }

  /**
   * Returns number of memo and blob fields in the data context.
   * @return <code>int</code>
   */
  public int getBlobFieldCount()
  {
    return (this.blobFieldCount);
  }

  /**
   * Returns all recurring formulas defined in the context.
   * @return <code>Collection</code> of all recurring formulas.
   */
  public Collection getRecurringFormulas()
  {
    return (this.recurringFormulas.values());
  }

  /** Clears recurring formulas. */
  public void clearRecurringFormulas()
  {
    this.recurringFormulas.clear();
  }

  /**
   * Returns the formula that matches <code>reference</code>, or <i>null</i> if one
   * could not be found within this context.
   * @param reference Definition of the formula to get.
   * @return Formula that matches <code>reference</code>.
   */
  public FieldOffsetItem getRecurringFormula(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.recurringFormulas.get(reference));
  }

  /**
   * Returns the length of all recurring formula results.
   * @return Recurring formula length.
   */
  public int getRecurringFormulaLength()
  {
    return (this.recurringFormulaLength);
  }

  /**
   * Returns all formulas defined in the context.
   * @return <code>Collection</code> of all formulas.
   */
  public Collection getFormulas()
  {
    return (this.formulas.values());
  }

  /** Clears all formulas. */
  public void clearFormulas()
  {
    this.formulas.clear();
  }

  /**
   * Returns the formula that matches <code>reference</code>, or <i>null</i> if one
   * could not be found within this context.
   * @param reference Definition of the formula to get.
   * @return Formula that matches <code>reference</code>.
   */
  public FieldOffsetItem getFormula(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.formulas.get(reference));
  }

  /**
   * Returns the length of all formula results.
   * @return Formula length.
   */
  public int getFormulaLength()
  {
    return (this.formulaLength);
  }

  /**
   * Returns all special formulas defined in the context.
   * @return <code>Collection</code> of all special formulas.
   */
  public Collection getSpecialFormulas()
  {
    return (this.specialFormulas.values());
  }

  /**
   * Returns the formula that matches <code>reference</code>, or <i>null</i> if one
   * could not be found within this context.
   * @param reference Definition of the formula to get.
   * @return Formula that matches <code>reference</code>.
   */
  public FieldOffsetItem getSpecialFormula(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.specialFormulas.get(reference));
  }

  /** Clears all special formulas. */
  public void clearSpecialFormulas()
  {
    this.specialFormulas.clear();
  }

  /**
   * Returns all SQL Expression fields defined in the context.
   * @return <code>Collection</code> of all SQL Expression fields.
   */
  public Collection getSqlExpressionFields()
  {
    return (this.sqlExpressionFields.values());
  }

  /** Clears all SQL Expression fields. */
  public void clearSqlExpressionFields()
  {
    this.sqlExpressionFields.clear();
  }

  /**
   * Returns a SQL Expression field by reference.
   * @param reference Definition of the field to get.
   * @return <code>SortableRecord</code>
   */
  public FieldOffsetItem getSqlExpressionField(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.sqlExpressionFields.get(reference));
  }

  /**
   * Returns all object fields in the context.
   * @return <code>Collection</code>
   */
  public Collection getObjectFields()
  {
    return (this.objectFields.values());
  }

  /** Clears all object fields. */
  public void clearObjectFields()
  {
    this.objectFields.clear();
  }

  /**
   * Returns an object field by reference.
   * @param reference Definition of the field to get.
   * @return <code>SummaryRecord</code>
   */
  public FieldOffsetItem getObjectField(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.objectFields.get(reference));
  }

  /**
   * Returns all chart fields in the context.
   * @return <code>Collection</code>
   */
  public Collection getChartFields()
  {
    return (this.chartFields.values());
  }

  /** Clears all chart fields. */
  public void clearChartFields()
  {
    this.chartFields.clear();
  }

  /**
   * Returns a chart field by reference.
   * @param reference Definition of the field to get.
   * @return <code>RunningTotalRecord</code>
   */
  public FieldOffsetItem getChartField(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.chartFields.get(reference));
  }

  /**
   * Returns all special fields in the context.
   * @return <code>Collection</code>
   */
  public Collection getSpecialFields()
  {
    return (this.specialFields.values());
  }

  /** Clears all special fields. */
  public void clearSpecialFields()
  {
    this.specialFields.clear();
  }

  /**
   * Returns a special field by reference.
   * @param reference Definition of the field to get.
   * @return <code>SpecialFieldRecord</code>
   */
  public FieldOffsetItem getSpecialField(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.specialFields.get(reference));
  }

  /**
   * Returns all summary fields in the context.
   * @return <code>Collection</code>
   */
  public Collection getSummaryFields()
  {
    return (this.summaryFields.values());
  }

  /** Clears all summary fields. */
  public void clearSummaryFields()
  {
    this.summaryFields.clear();
  }

  /**
   * Returns a summary field by reference.
   * @param reference Definition of the field to get.
   * @return <code>FormulaFieldRecord</code>
   */
  public FieldOffsetItem getSummaryField(FieldDefinition2 reference)
  {
    return ((FieldOffsetItem) this.summaryFields.get(reference));
  }

  /**
   * Write all database fields to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeDatabaseFields(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Count the fields that can be written; every field is expected to be writable.
    int totalDatabaseFieldCount = 0;

    // The count is written before the records, so it is taken in a first pass using the same
    // canWrite filter as the writing pass. The reader loops exactly this many times.
    for (Iterator i = this.databaseFields.values().iterator(); i.hasNext();)
    {
      SuppressibleRecord field = (SuppressibleRecord) i.next();
      if (!controller.canWrite(field.getReference()))
      {
        // Every database field is expected to be writable. One that is not is skipped in both
        // passes, so the written count still matches the records that follow.
        CrystalAssert.check(false);
        continue;
      }
      ++totalDatabaseFieldCount;
    }

    // Start section of database fields information.
    writer.startRecord(11, 1793, 1);
    // Total fields in section.
    writer.storeInt16s(totalDatabaseFieldCount);
    writer.endRecord();

    int i = 0;
    for (Iterator fields = this.databaseFields.values().iterator(); fields.hasNext();)
    {
      SuppressibleRecord field = (SuppressibleRecord) fields.next();
      if (!controller.canWrite(field.getReference()))
      {
        continue;
      }
      ++i;
      field.writeTo(writer, controller);
    }
    // If the two passes disagree, the reader would consume the wrong number of records.
    CrystalAssert.check(i == totalDatabaseFieldCount);

    // Terminate section of database field information.
    writer.startRecord(12, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all database field references.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readDatabaseFields(ITslvInputRecordArchive reader, IFieldManager controller)
    throws ReportException
  {
    // Begin database field section.
    reader.loadRecord(11, 1793, 2);
    // Set total database records.
    int totalRecords = reader.loadInt16s();
    reader.skipRestOfRecord();

    // Read each database field.
    for (int r = 0; r < totalRecords; ++r)
    {
      // Each record is built against this collection. Dependencies are rebuilt only after the
      // whole section has been read, so they cover every field.
      SuppressibleRecord dbFieldRecord = SuppressibleRecord.read(this, reader, controller);

      // Insert field record into table.
      this.databaseFields.put(dbFieldRecord.getReference(), dbFieldRecord);
    }

    // Populate the dependencies list.
    collectDependencies(controller);

    // End database field section.
    reader.loadRecord(12, 1793, 2);
    reader.skipRestOfRecord();
  }

  /**
   * Write all recurring formulas to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeRecurringFormulas(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Begin formula section of field information.
    writer.startRecord(13, 1793, 1);
    // Total formula fields in table.
    writer.storeInt16s(recurringFormulas.size());
    writer.endRecord();

    recurringFormulas.size();
    for (Iterator fs = recurringFormulas.values().iterator(); fs.hasNext();)
    {
      FormulaRecord formula = (FormulaRecord) fs.next();

      formula.writeTo(writer, controller);
    }

    // Terminate formula section.
    writer.startRecord(14, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all recurring formula references.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readRecurringFormulas(ITslvInputRecordArchive reader, IFieldManager controller)
    throws ReportException
  {
    // Begin formula section of field information.
    reader.loadRecord(13, 1793, 2);
    // Total formula records in table.
    int totalRecords = reader.loadInt16s();
    reader.skipRestOfRecord();

    // Read each formula from the data stream.
    for (int i = 0; i < totalRecords; ++i)
    {
      // Read in the formula.
      FormulaRecord record = FormulaRecord.read(reader, controller);

      // A record without a reference is still consumed from the stream, which keeps the reader
      // aligned, but it is not stored.
      if (record.getReference() != null)
      {
        this.recurringFormulas.put(record.getReference(), record);
      }
    }

    // Terminate recurring formula section.
    reader.loadRecord(14, 1793, 2);
    reader.skipRestOfRecord();
  }

  /**
   * Write all formulas to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeFormulas(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Begin formula section of field information.
    writer.startRecord(15, 1793, 1);
    // Total formula fields in table.
    writer.storeInt16s(formulas.size());
    writer.endRecord();

    for (Iterator fs = formulas.values().iterator(); fs.hasNext();)
    {
      FormulaRecord formula = (FormulaRecord) fs.next();

      formula.writeTo(writer, controller);
    }

    // Terminate formula section.
    writer.startRecord(16, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all formula references.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readFormulas(ITslvInputRecordArchive reader, IFieldManager controller)
    throws ReportException
  {
    // Begin formula section of field information.
    reader.loadRecord(15, 1793, 2);
    // Total formula records in table.
    int totalRecords = reader.loadInt16s();
    reader.skipRestOfRecord();

    // Read each formula from the data stream.
    for (int i = 0; i < totalRecords; ++i)
    {
      // Read in the formula.
      FormulaRecord record = FormulaRecord.read(reader, controller);
      // Records are keyed by reference, so a later record with the same reference replaces an
      // earlier one.
      this.formulas.put(record.getReference(), record);
    }

    // Terminate formula section.
    reader.loadRecord(16, 1793, 2);
    reader.skipRestOfRecord();
  }

  /**
   * Write all special formulas to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeSpecialFormulas(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Begin special formula section.
    writer.startRecord(17, 1793, 1);
    // Total formula fields in table.
    writer.storeInt16s(specialFormulas.size());
    writer.endRecord();

    for (Iterator fs = specialFormulas.values().iterator(); fs.hasNext();)
    {
      FormulaRecord formula = (FormulaRecord) fs.next();

      formula.writeTo(writer, controller);
    }

    // Terminate special formula section.
    writer.startRecord(18, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all special formula references.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readSpecialFormulas(ITslvInputRecordArchive reader, IFieldManager controller)
    throws ReportException
  {
    // Begin special formula section.
    reader.loadRecord(17, 1793, 2);
    // Total formula records in table.
    int totalRecords = reader.loadInt16s();
    reader.skipRestOfRecord();

    // Read each formula from the data stream.
    for (int i = 0; i < totalRecords; ++i)
    {
      // Read in the formula.
      FormulaRecord record = FormulaRecord.read(reader, controller);

      this.specialFormulas.put(record.getReference(), record);
    }

    // Terminate special formula section.
    reader.loadRecord(18, 1793, 2);
    reader.skipRestOfRecord();
  }

  /**
   * Write all summary fields to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeSummaryFields(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Start summary field section.
    writer.startRecord(117, 1793, 1);
    // Total number of summary fields.
    writer.storeInt16s(summaryFields.size());
    writer.endRecord();

    for (Iterator i = summaryFields.values().iterator(); i.hasNext();)
    {
      CustomFunctionFieldOffsetItem record = (CustomFunctionFieldOffsetItem) i.next();

      record.writeTo(writer, controller);
    }

    // Terminate summary field section.
    writer.startRecord(118, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all summary field references.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readSummaryFields(ITslvInputRecordArchive reader, IFieldManager controller) throws ReportException
  {
    // Start summary field section.
    reader.loadRecord(117, 1793, 19);
    // Total number of summary fields.
    int totalFields = reader.loadInt16s();
    reader.skipRestOfRecord();

    for (int i = 0; i < totalFields; ++i)
    {
      CustomFunctionFieldOffsetItem record = CustomFunctionFieldOffsetItem.read(reader, controller);
      this.summaryFields.put(record.getReference(), record);
    }

    // Terminate summary field section.
    reader.loadRecord(118, 1793, 19);
    reader.skipRestOfRecord();
  }

  /**
   * Write all object fields to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeObjectFields(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Start object field section.
    writer.startRecord(19, 1793, 1);
    // Total number of object fields.
    writer.storeInt16s(objectFields.size());
    writer.endRecord();

    for (Iterator i = objectFields.values().iterator(); i.hasNext();)
    {
      SummaryRecord record = (SummaryRecord) i.next();

      record.writeTo(writer, controller);
    }

    // Terminate object field section.
    writer.startRecord(21, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all object field references.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readObjectFields(ITslvInputRecordArchive reader, IFieldManager controller) throws ReportException
  {
    // Start object field section.
    reader.loadRecord(19, 1793, 2);
    // Total number of object fields.
    int totalFields = reader.loadInt16s();
    reader.skipRestOfRecord();

    for (int i = 0; i < totalFields; ++i)
    {
      SummaryRecord record = SummaryRecord.read(reader, controller);
      this.objectFields.put(record.getReference(), record);
    }

    // Terminate object field section.
    reader.loadRecord(21, 1793, 2);
    reader.skipRestOfRecord();
  }

  /**
   * Write all special fields to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeSpecialFields(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Start special field section.
    writer.startRecord(22, 1793, 1);
    // Total number of special fields.
    writer.storeInt16s(specialFields.size());
    writer.endRecord();

    for (Iterator i = specialFields.values().iterator(); i.hasNext();)
    {
      SpecialVarFieldOffsetItem record = (SpecialVarFieldOffsetItem) i.next();

      record.save(writer, controller);
    }

    // Terminate special field section.
    writer.startRecord(24, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all special field references.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readSpecialFields(ITslvInputRecordArchive reader, IFieldManager controller) throws ReportException
  {
    // Start special field section.
    reader.loadRecord(22, 1793, 2);
    // Total number of special fields.
    int totalFields = reader.loadInt16s();
    reader.skipRestOfRecord();

    for (int i = 0; i < totalFields; ++i)
    {
      SpecialVarFieldOffsetItem record = SpecialVarFieldOffsetItem.fromArchive(reader, controller);
      this.specialFields.put(record.getDefinition(), record);
    }

    // Terminate special field section.
    reader.loadRecord(24, 1793, 2);
    reader.skipRestOfRecord();
  }

  /**
   * Write all SQL expression field entries to <code>writer</code>.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void writeSqlExpressionFields(ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Start SQL Expression field section.
    writer.startRecord(61, 1793, 1);
    // Total number of SQL Expression fields.
    writer.storeInt16s(sqlExpressionFields.size());
    writer.endRecord();

    for (Iterator i = sqlExpressionFields.values().iterator(); i.hasNext();)
    {
      SQLExpressionFieldOffsetItem record = (SQLExpressionFieldOffsetItem) i.next();
      record.save(writer, controller);
    }

    // Terminate SQL Expression field section.
    writer.startRecord(62, 1793, 0);
    writer.endRecord();
  }

  /**
   * Reads all SQL expression field entries.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  private void readSqlExpressionFields(ITslvInputRecordArchive reader, IFieldManager controller)
    throws ReportException
  {
    // Start SQL Expression field section.
    reader.loadRecord(61, 1793, 25);
    // Total number of SQL Expression fields.
    int totalFields = reader.loadInt16s();
    reader.skipRestOfRecord();

    for (int i = 0; i < totalFields; ++i)
    {
      SQLExpressionFieldOffsetItem record = SQLExpressionFieldOffsetItem.fromArchive(reader, controller);
      this.sqlExpressionFields.put(record.getDefinition(), record);
    }

    // Terminate SQL Expression field section.
    reader.loadRecord(62, 1793, 25);
    reader.skipRestOfRecord();
  }

  /**
   * Writes a formula record to <code>writer</code>.
   * @param formula <code>FormulaRecord</code> to be written.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  public static void writeFormula(FormulaRecord formula, ITslvOutputRecordArchive writer, IFieldManager controller)
    throws ReportException
  {
    // Public static entry point for writing a single formula record through its protected writeTo.
    formula.writeTo(writer, controller);
  }

  /**
   * Reads a formula record from <code>reader</code> and assigns <code>reference</code>
   * to it. If an error occurs, an exception is thrown.
   * @param reference Formula definition for the record.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @return <code>FormulaRecord</code> read from <code>reader</code>.
   * @throws ReportException on error.
   */
  public static FormulaRecord readFormula(FormulaFieldDefinition reference, ITslvInputRecordArchive reader,
    IFieldManager controller)
    throws ReportException
  {
    // The stored record's reference is replaced by the caller's definition. A null record is
    // returned unchanged.
    FormulaRecord record = FormulaRecord.read(reader, controller);

    if (record != null)
    {
      record.setReference(reference);
    }

    return (record);
  }

  /**
   * Reads fields stored in the context.
   * @param reader <code>ITslvInputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  public void readFields(ITslvInputRecordArchive reader, IFieldManager controller)
    throws ReportException
  {
    // Read database fields from the Saved Data stream.
    readDatabaseFields(reader, controller);
    // Read all recurring formulas.
    readRecurringFormulas(reader, controller);
    // Read all formulas.
    readFormulas(reader, controller);
    // Read all special formulas.
    readSpecialFormulas(reader, controller);
    // Read all summary fields.
    readSummaryFields(reader, controller);
    // Read all object fields.
    readObjectFields(reader, controller);
    // Read all special fields.
    readSpecialFields(reader, controller);
    // Read all SQL expression fields.
    readSqlExpressionFields(reader, controller);
  }

  /**
   * Writes fields stored in the context.
   * @param writer <code>ITslvOutputRecordArchive</code>
   * @param controller <code>FormulaContext2</code>
   * @throws ReportException on error.
   */
  public void writeFields(ITslvOutputRecordArchive writer, IFieldManager controller) throws ReportException
  {
    // Write all database field definition records to the stream.
    writeDatabaseFields(writer, controller);

    // Write all recurring formula definition records to the stream.
    writeRecurringFormulas(writer, controller);

    // Write all formula definition records to the stream.
    writeFormulas(writer, controller);

    // Write all special formula definition records to the stream.
    writeSpecialFormulas(writer, controller);

    // Write all summary field definition records to the stream.
    writeSummaryFields(writer, controller);

    // Write all object field definition records to the stream.
    writeObjectFields(writer, controller);

    // Write all special field definition records to the stream.
    writeSpecialFields(writer, controller);

    // Write all SQL expression field definition records to the stream.
    writeSqlExpressionFields(writer, controller);
  }

  /**
   * Reads the field header written by <code>writeHeader</code>.
   * @param reader <code>ITslvInputRecordArchive</code> containing field context details.
   * @param postRas8Stream Version of the stream.
   * @return Special field count stored in the header.
   * @throws ReportException on error.
   */
  public int readHeader(ITslvInputRecordArchive reader, int postRas8Stream) throws ReportException
  {
    // The header holds eight 16-bit counts followed by five lengths. The first count must be zero,
    // matching what writeHeader stores.
    CrystalAssert.check(reader.loadInt16s() == 0, "The number of constant database fields is > 0.");

    reader.loadInt16s(); // Count of database fields other than memo and blob fields.
    this.blobFieldCount = reader.loadInt16s(); // Memo and blob field count.
    reader.loadInt16s(); // Formula count.
    reader.loadInt16s(); // Recurring formula count.
    reader.loadInt16s(); // Special formula count.
    reader.loadInt16s(); // Special field record count.
    // This last count is the caller-supplied special field count from writeHeader, not the special
    // field map size written just before it.
    int specialCount = reader.loadInt16s();

    // From stream version 1794 on, the five lengths are 32-bit; earlier streams store them as
    // 16-bit values. writeHeader always writes the 32-bit form.
    if (postRas8Stream >= 1794)
    {
      // The first and last length slots are read and discarded. writeHeader stores zero in both.
      reader.loadInt32();
      this.dataOffset = reader.loadInt32(); // Data record length.
      this.formulaLength = reader.loadInt32(); // Formula length.
      this.recurringFormulaLength = reader.loadInt32(); // Recurring formula length.
      reader.loadInt32();
    }
    else
    {
      reader.loadInt16s();
      this.dataOffset = reader.loadInt16s(); // Data record length.
      this.formulaLength = reader.loadInt16s(); // Formula length.
      this.recurringFormulaLength = reader.loadInt16s(); // Recurring formula length.
      reader.loadInt16s();
    }

    return specialCount;
  }

  /**
   * Writes the field header, based on which fields are used by the report.
   * @param writer <code>ITslvOutputRecordArchive</code> containing field context details.
   * @param context used to count the database fields.
   * @param specialFieldCount special field count to store in the header.
   * @throws ReportException on error.
   */
  public void writeHeader(ITslvOutputRecordArchive writer, IFieldManager context, int specialFieldCount)
    throws ReportException
  {
    int regularFieldCount = 0;
    int uneditable = 0;

    // Regular and memo/blob counts cover every field in the context, not only the fields added to
    // this collection.
    int nFields = context.getDatabaseFieldCount();

    // Count memo and blob fields separately from the other database fields.
    for (int n = 0; n < nFields; ++n)
    {
      DataTable field = context.getDatabaseField(n);

      if (!field.isYType() && !field.isTType())
      {
        ++regularFieldCount;
      }
      else
      {
        ++uneditable;
      }
    }

    // The order and width of every value here must match readHeader exactly.
    writer.storeInt16s(0); // Constant database field count.
    writer.storeInt16s(regularFieldCount);
    writer.storeInt16s(uneditable); // Memo and blob field count.

    writer.storeInt16s(this.formulas.size()); // Formula count.
    writer.storeInt16s(this.recurringFormulas.size()); // Recurring formula count.

    writer.storeInt16s(this.specialFormulas.size());

    writer.storeInt16s(this.specialFields.size());

    writer.storeInt16s(specialFieldCount);

    // Lengths are always written as 32-bit values, which is the form readHeader expects for
    // version 1794 and later.
    writer.storeInt32(0);
    writer.storeInt32(this.dataOffset); // Data record length.
    writer.storeInt32(this.formulaLength); // Formula length.

    writer.storeInt32(this.recurringFormulaLength); // Recurring formula length.
    writer.storeInt32(0);
  }

  /**
   * Writes the compact field header, based on which fields are used by the report.
   * @param writer <code>ITslvOutputRecordArchive</code> containing compact field context details.
   * @param context used to count the database fields.
   * @throws ReportException on error.
   */
  public void writeCompactHeader(ITslvOutputRecordArchive writer, IFieldManager context) throws ReportException
  {
    int regularFieldCount = 0;
    int uneditable = 0;

    int nFields = context.getDatabaseFieldCount();

    // Count memo and blob fields separately from the other database fields.
    for (int n = 0; n < nFields; ++n)
    {
      DataTable field = context.getDatabaseField(n);

      if (!field.isYType() && !field.isTType())
      {
        ++regularFieldCount;
      }
      else
      {
        ++uneditable;
      }
    }

    writer.storeInt16s(0); // Constant database field count.
    writer.storeInt16s(regularFieldCount);
    writer.storeInt16s(uneditable); // Memo and blob field count.

    writer.storeInt16s(this.formulas.size()); // Formula count.
    writer.storeInt16s(this.recurringFormulas.size()); // Recurring formula count.
    // Unlike writeHeader, the special formula count and the caller's special field count are not
    // written here. This header is therefore two 16-bit values shorter.
    writer.storeInt16s(this.specialFields.size());

    writer.storeInt32(0);
    writer.storeInt32(this.dataOffset); // Data record length.
    writer.storeInt32(this.formulaLength); // Formula length.

    writer.storeInt32(this.recurringFormulaLength); // Recurring formula length.
    writer.storeInt32(0);
  }

  /**
   * Writes the count of SQL expression fields.
   * @param writer <code>ITslvOutputRecordArchive</code> containing field context details.
   * @throws ReportException on error.
   */
  public void writeSqlExpressionFieldCount(ITslvOutputRecordArchive writer)
    throws ReportException
  {
    writer.storeInt16s(this.sqlExpressionFields.size()); // Count of SQL Expression fields.
  }

  /**
   * Adds a database field to be recorded in the saved data block.
   * @param reference Definition of the field to add.
   * @param dataOffset The offset of the field in the record data.
   * @return Newly added database field.
   */
  public FieldOffsetItem addDatabaseField(DataTable reference, int dataOffset)
  {
    // The current map size becomes the record's index, so records added in sequence are numbered
    // 0, 1, 2. Adding the same reference again replaces its earlier record.
    SuppressibleRecord record = new SuppressibleRecord(this, reference,
      this.databaseFields.size(), dataOffset);

    this.databaseFields.put(reference, record);

    return (record);
  }

  /**
   * Adds a recurring formula to be recorded in the saved data block.
   * @param reference Definition of the formula to add.
   * @param dataOffset The offset of the formula in the record data.
   * @return Newly added formula.
   */
  public FieldOffsetItem addRecurringFormulaRecord(FormulaFieldDefinition reference, int dataOffset)
  {
    // The index is the number of recurring formulas already held.
    FormulaRecord record = new FormulaRecord(reference, dataOffset,
      this.recurringFormulas.size(),
      AlignmentKind.recurring);

    this.recurringFormulas.put(reference, record);

    return (record);
  }

  /**
   * Adds an object field to be recorded in the saved data block.
   * @param reference Definition of the field to add.
   * @return Newly added object field.
   */
  public FieldOffsetItem addObjectField(SummaryFieldDefinition reference)
  {
    SummaryRecord record = new SummaryRecord(reference);

    this.objectFields.put(reference, record);

    return (record);
  }

  /**
   * Adds a chart field to be recorded in the saved data block.
   * @param reference Definition of the field to add.
   * @return Newly added chart field.
   */
  public FieldOffsetItem addChartField(TextObject reference)
  {
    RunningTotalFieldOffsetItem record = new RunningTotalFieldOffsetItem(reference);

    this.chartFields.put(reference, record);

    return (record);
  }

  /**
   * Rebuilds the database and SQL expression field records used by the report and
   * computes their offsets in the data record.
   * @param fields Field collection of the report.
   */
  public void computeLayout(IReportDefinition fields)
  {
    // Clearing the database fields also empties the dependency set and stops listening.
    // collectDependencies below restores both.
    resetDatabaseFields(fields.getFieldManager());

    // Prepare to collect new field information for the report in this layout.
    this.dataOffset = 0;
    this.blobFieldCount = 0;

    this.sqlExpressionFields.clear();

    // This list holds the fields that take space in the data record, in layout order: database
    // fields first, then SQL expression fields.
    List descriptions = new ArrayList();

    // Get root level context.
    IFieldManager localController = fields.getFieldManager();

    // Iterate through all the fields in this context.
    for (int i = 0, count = localController.getDatabaseFieldCount(); i < count; ++i)
    {
      // Get field.
      DataTable field = localController.getDatabaseField(i);

      // Do not add fields that are not in the report.
      if (!fields.containsObject(field))
      {
        continue;
      }

      // Constant fields are still kept as database records, with offset 0, even though they get no
      // slot in the data record.
      FieldOffsetItem fieldRecord = addDatabaseField(field, 0);

      // Constant fields take no space in the data record.
      if (!field.isTryKind())
      {
        descriptions.add(fieldRecord);
      }
    }

    // Collect dependencies.
    collectDependencies(localController);

    // Iterate through all the SQL expression fields in this context.
    for (int i = 0, count = localController.getSQLExpressionFieldCount(); i < count; ++i)
    {
      // Get field.
      SQLExpressionFieldDefinition field = localController.getSQLExpressionFieldAt(i);

      CrystalAssert.check(!field.isTryKind(),
        "Field definition is unexpectedly a constant field, not a SQL Expression field.");
      CrystalAssert.check(!field.isYType(),
        "Field definition is unexpectedly a memo field, not a SQL Expression field.");
      CrystalAssert.check(!field.isTType(),
        "Field definition is unexpectedly a blob field, not a SQL Expression field.");

      // Do not add fields that are not in the report.
      if (!fields.containsObject(field))
      {
        continue;
      }

      // Store the SQL expression field.
      SQLExpressionFieldOffsetItem fieldRecord =
        new SQLExpressionFieldOffsetItem(field, 0, 0, field.getSqlText());
      // SQL expression records are rebuilt on every layout from the field's current SQL text.
      this.sqlExpressionFields.put(field, fieldRecord);

      descriptions.add(fieldRecord);
    }

    // One bit per field precedes the field data.
    this.dataOffset = descriptions.size() / 8 + 1;

    // Assign each field its offset in the data record.
    int fieldSize = 0;
    // The bit area holds count / 8 + 1 bytes. For example, 10 fields give 2 bytes, 8 fields also
    // give 2, and no fields give 1. Field offsets start right after it.
    int currentSubType = 0;
    for (Iterator i = descriptions.iterator(); i.hasNext();)
    {
      FieldOffsetItem fieldRecord = (FieldOffsetItem) i.next();
      FieldDefinition2 field = fieldRecord.getDefinition();

      // Calculate field size depending on type; strings are a special case.
      fieldSize = 0;
      // Only fields in the layout list are counted as blobs here, so constant fields never add to
      // blobFieldCount.
      if (field.isYType() || field.isTType())
      {
        // Memo and blob fields take 4 bytes.
        fieldSize = 4;

        // Update number of blob fields.
        this.blobFieldCount++;
      }
      else
      {
        fieldSize = field.getValueSize();
      }

      // Any value wider than 512 bytes is expected to be a string, and its slot is capped at 512.
      if (fieldSize > 512)
      {
        CrystalAssert.check(field.getDefaultFormat() == ValueType.string,
          "Expected field type to be a string. Instead, field type is a " + field.getDefaultFormat());

        fieldSize = 512;
      }

      // Sort order follows layout order, so database fields always precede SQL expression fields.
      fieldRecord.setSortOrder(currentSubType++);
      // Each field takes its size plus one byte. For example, with fields of 4 and 8 bytes and a
      // 1-byte bit area, they land at offsets 1 and 6, ending at 15; the trailing 4 bytes make the
      // total 19.
      fieldRecord.setDataOffset(this.dataOffset);

      // Increase data offset by the field size plus one byte.
      this.dataOffset += (fieldSize + 1);

    }

    // Add base section tag last.
    this.dataOffset += 4;
  }

  /**
   * Adds the special field records for the fixed set of special field types.
   * @param fields Field collection of the report.
   */
  public void addSpecialFields(IReportDefinition fields)
  {
    // Clear out old results.
    this.specialFields.clear();

    // The call order fixes each record's index, from 0 for printDate through 12 for
    // fileCreationDate. It is also the order in which they are written.
    addSpecialField(fields, SpecialVarType.printDate);
    addSpecialField(fields, SpecialVarType.printTime);
    addSpecialField(fields, SpecialVarType.dataDate);
    addSpecialField(fields, SpecialVarType.dataTime);
    addSpecialField(fields, SpecialVarType.modificationDate);
    addSpecialField(fields, SpecialVarType.modificationTime);
    addSpecialField(fields, SpecialVarType.reportTitle);
    addSpecialField(fields, SpecialVarType.reportComments);
    addSpecialField(fields, SpecialVarType.recordSelection);
    addSpecialField(fields, SpecialVarType.groupSelection);
    addSpecialField(fields, SpecialVarType.fileName);
    addSpecialField(fields, SpecialVarType.reportSummary);
    addSpecialField(fields, SpecialVarType.fileCreationDate);
  }

  /**
   * Adds a special field record for the given special field type.
   * @param fields Field collection of the report.
   * @param type Special field type to be added.
   * @throws IllegalArgumentException if no special field of that type exists.
   */
  private void addSpecialField(IReportDefinition fields, SpecialVarType type)
  {
    SpecialVarField s = null;

    // Every listed type must exist in the definition root. A missing one throws, leaving the
    // records added before it in place.
    s = fields.getFieldManager().getSpecialVarField(type);

    if (s == null)
    {
      throw new IllegalArgumentException();
    }

    // The index is the number of special fields already added.
    SpecialVarFieldOffsetItem record = new SpecialVarFieldOffsetItem(s, 0, this.specialFields.size());

    this.specialFields.put(s, record);
  }

  /**
   * Creates a record of the type that matches the field definition.
   * @param reference Definition of the field or formula to add.
   * @param dataOffset First offset argument of the record.
   * @param offset Second offset argument of the record.
   * @return <code>SortableRecord</code>
   */
  public FieldOffsetItem createRecord(FieldDefinition2 reference, int dataOffset, int offset)
  {
    FieldOffsetItem record = null;

    // Type checks run in this order and the first match wins. A reference matching none of them
    // gets a plain SortableRecord.
    if (reference instanceof DataTable)
    {
      record = new SuppressibleRecord(this, (DataTable) reference, dataOffset, offset);
    }
    else if (reference instanceof FormulaFieldDefinition)
    {
      record = new FormulaRecord((FormulaFieldDefinition) reference, dataOffset, offset,
        reference.getAlignmentKind());
    }
    else if (reference instanceof SummaryFieldDefinition)
    {
      // Summary and running-total records ignore both offset arguments.
      record = new SummaryRecord((SummaryFieldDefinition) reference);
    }
    else if (reference instanceof TextObject)
    {
      record = new RunningTotalFieldOffsetItem((TextObject) reference);
    }
    else if (reference instanceof SpecialVarField)
    {
      SpecialVarField sp = (SpecialVarField) reference;

      record = new SpecialVarFieldOffsetItem(sp, dataOffset, offset);
    }
    else if (reference instanceof SQLExpressionFieldDefinition)
    {
      SQLExpressionFieldDefinition sxp = (SQLExpressionFieldDefinition) reference;
      record = new SQLExpressionFieldOffsetItem(sxp, dataOffset, offset, sxp.getSqlText());
    }
    else
    {
      record = new FieldOffsetItem(reference, dataOffset, offset);
    }

    return (record);
  }

  /**
   * Orders the formulas so that each formula follows the formulas it depends on.
   * @param definition Context used to order the formulas.
   */
  public void sortFormulas(SavedDataContext definition)
  {
    // Sort formulas first, then recurring formulas.
    sortFormulas(definition, this.formulas);
    // Each map is ordered on its own. An operand held only in the other map does not affect the
    // order.
    sortFormulas(definition, this.recurringFormulas);
  }

  /**
   * Sorts the formulas of one map.
   * @param definition Context used to order the formulas.
   * @param formulas Map of formulas to sort.
   */
  private void sortFormulas(SavedDataContext definition, Map formulas)
  {
    List formulaList = new ArrayList();
    // This is a live view of the map. sortFormula removes entries through it, so the map shrinks
    // as records are ordered.
    Collection pending = formulas.values();

    // Each pass removes at least the first pending record, so the loop always ends.
    while (pending.size() > 0)
    {
      FormulaRecord formula = (FormulaRecord) pending.iterator().next();

      sortFormula(definition, (FormulaFieldDefinition) formula.getReference(), pending,
        formulaList);
    }

    // The map is refilled in dependency order. Records that sortFormula did not add to the list
    // are dropped from the map.
    formulas.clear();

    for (Iterator i = formulaList.iterator(); i.hasNext();)
    {
      FormulaRecord formula = (FormulaRecord) i.next();
      formulas.put(formula.getReference(), formula);
    }
  }

  /**
   * Moves the record of <code>reference</code> from <code>formulas</code> to
   * <code>order</code>, after the formulas it depends on.
   * @param definition Context used to order the formulas.
   * @param reference Definition of the formula.
   * @param formulas Collection of formulas not yet ordered.
   * @param order List of ordered formulas.
   */
  public void sortFormula(SavedDataContext definition, FormulaFieldDefinition reference,
    Collection formulas, Collection order)
  {
    FormulaRecord found = null;

    // Find and remove the record of this formula.
    for (Iterator i = formulas.iterator(); i.hasNext();)
    {
      FormulaRecord current = (FormulaRecord) i.next();

      if (reference.equals(current.getReference()))
      {
        // The record is removed before its operands are visited. A formula reached again through a
        // cycle is then not found and returns, so the recursion ends.
        i.remove();
        found = current;

        break;
      }
    }

    // Already ordered or not present.
    if (found == null)
    {
      return;
    }

    // Order the operand formulas first.
    for (Iterator operands =
         reference.getFormulaInfo().getOperandFields().iterator();
         operands.hasNext(); )
    {
      // Only operands that are formulas with the same field info object as this formula are placed
      // first. Other operands add no ordering constraint.
      FieldDefinition2 operand = (FieldDefinition2) operands.next();

      // Only formula operands with the same field info are ordered.
      if (operand instanceof FormulaFieldDefinition &&
        definition.getFieldInfo(operand) ==
        definition.getFieldInfo(reference))
      {
        sortFormula(definition, (FormulaFieldDefinition) operand, formulas, order);
      }
    }

    // A defined pure formula is removed and not added back. A defined impure formula is kept and
    // marked as not applying to all. An undefined formula is kept unchanged.
    if (definition.isFieldDefined(reference))
    {
      if (!reference.isPureFormula())
      {
        order.add(found);
        ((FormulaRecord) found).setAppliesToAll(false);
      }
    }
    else
    {
      order.add(found);
    }
  }

  /**
   * Sets the total record length of all recurring formula results.
   * @param units Units converted to the base length.
   * @param length Number of four-byte entries added to the length.
   */
  public void setRecurringFormulaLength(int units, int length)
  {
    int bytesPerEntry = 4;
    // For example, length 3 adds 3 × 4 = 12 bytes to the converted unit count.
    this.recurringFormulaLength = DimensionUtil.toByteCount(units) + length * bytesPerEntry;
  }

  /**
   * Sets the length of the formula results.
   * @param units Units converted to the length.
   */
  public void setFormulaLength(int units)
  {
    this.formulaLength = DimensionUtil.toByteCount(units);
  }

  /**
   * Adds a formula record to be recorded in the saved data block.
   * @param reference Definition of the formula to add.
   * @param alignmentKind Selects the recurring, base or special formula section.
   */
  public void addFormulaRecord(FormulaFieldDefinition reference, AlignmentKind alignmentKind)
  {
    CrystalAssert.check(reference != null,
      "Formula field definition argument is null.");

    // Only add expressions used in the report.
    if (!reference.isReportFormula() && !reference.isGroupOrder() && !reference.isGroupName()
      && !reference.isRunningTotalCondition() && !reference.isTopNValue()
      && !reference.isGroupSortOrder())
    {
      return;
    }

    int fieldSize = 0;
    int currentSubType = 0;

    // Calculate position in data record buffer.
    if (alignmentKind == AlignmentKind.recurring)
    {
      // Verify record length is valid.
      CrystalAssert.check(this.recurringFormulaLength > 0,
        "Recurring formula record length is 0.");

      // The recurring length must already be positive, so setRecurringFormulaLength is expected
      // before the first recurring formula is added.
      fieldSize = this.recurringFormulaLength;
      currentSubType = this.recurringFormulas.size();
    }
    else if (alignmentKind == AlignmentKind.base)
    {
      fieldSize = this.formulaLength;
      currentSubType = this.formulas.size();
    }

    // The offset is the running length before this formula's size is added, so offsets accumulate.
    // Base sizes 8 then 4 starting from 0 land at 0 and 8, leaving a length of 12. Special
    // formulas always get offset 0 and index 0.
    FormulaRecord record = new FormulaRecord(reference, fieldSize, currentSubType,
      alignmentKind);

    fieldSize = reference.getValueSize();

    if (alignmentKind == AlignmentKind.recurring)
    {
      // Strings are limited to 512 bytes.
      if ((reference.getDefaultFormat() == ValueType.string) && (fieldSize > 512))
      {
        fieldSize = 512;
      }

      this.recurringFormulaLength += fieldSize;

      this.recurringFormulas.put(reference, record);
    }
    else if (alignmentKind == AlignmentKind.base)
    {
      // Base formula sizes are added uncapped, unlike recurring strings.
      this.formulaLength += fieldSize;
      this.formulas.put(reference, record);
    }
    else
    {
      // Special formulas add nothing to any length.
      this.specialFormulas.put(reference, record);
    }
  }

  /**
   * Resets all database fields.
   * @param controller <code>FormulaContext2</code>
   */
  private void resetDatabaseFields(IFieldManager controller)
  {
    this.databaseFields.clear();

    collectBaseDependencies(controller);
  }

  /**
   * Resets all lengths and records.
   * @param controller <code>FormulaContext2</code>
   */
  public void reset(IFieldManager controller)
  {
    // Reset length properties.
    this.dataOffset = 0;
    this.blobFieldCount = 0;
    this.recurringFormulaLength = 0;
    this.formulaLength = 0;

    // This also empties the dependency set and stops listening for changes.
    resetDatabaseFields(controller);

    // Clear SQL Expressions.
    this.sqlExpressionFields.clear();

    // Clear maps.
    this.formulas.clear();
    this.recurringFormulas.clear();
    this.specialFormulas.clear();
    this.summaryFields.clear();
    this.objectFields.clear();
    this.chartFields.clear();
    this.specialFields.clear();
  }

  /**
   * Returns the section.
   * @return <code>FilteredObjectSet</code>
   */
  public ManagedFieldSet getSection()
  {
    return (this.dependencies);
  }

  /**
   * Collects dependencies and registers to listen for changes.
   * @param controller <code>FormulaContext2</code>
   */
  private void collectDependencies(IFieldManager controller)
  {
    // Listening stops while the set is rebuilt from the current database fields, and resumes once
    // the set is complete.
    controller.removeListener(this);

    this.dependencies.clear();

    for (Iterator it = this.databaseFields.values().iterator(); it.hasNext();)
    {
      SuppressibleRecord fieldRecord = (SuppressibleRecord) it.next();
      this.dependencies.add(fieldRecord.getReference());
    }

    controller.addListener(this);
  }

  /**
   * Stops listening for changes and clears the dependencies.
   * @param controller <code>FormulaContext2</code>
   */
  private void collectBaseDependencies(IFieldManager controller)
  {
    // The collection is left unregistered with an empty set until collectDependencies runs again.
    controller.removeListener(this);

    this.dependencies.clear();
  }

  /**
   * Ensures minimum lengths of the data sections.
   */
  public void ensureMinimumLengths()
  {
    // The data record length is never left below 4 bytes, and the formula length is never left at
    // zero, even when there are no fields or formulas.
    if (this.dataOffset < 4)
    {
      this.dataOffset = 4;
    }

    if (this.formulaLength == 0)
    {
      this.formulaLength = 1;
    }
  }

  /**
   * Updates the data offset of each formula from the given array.
   * @param length Offsets indexed by formula index; entries that are not positive are ignored.
   * @param baseFormulaLength New formula length.
   */
  public void updateDataOffsets(int[] length, int baseFormulaLength)
  {
    // With a null array no offset changes, but the base formula length is still replaced.
    if (length != null)
    {
      int count = length.length;

      for (Iterator iter = this.formulas.values().iterator(); iter.hasNext();)
      {
        FormulaRecord formula = (FormulaRecord) iter.next();

        // Get indexed offset for the formula.
        int index = formula.getIndex();

        // Update the offset.
        if ((index < count) && (length[index] > 0))
        {
          // An index past the end of the array, or a non-positive entry, leaves the formula's
          // offset as it was.
          formula.setDataOffset(length[index]);
        }
      }
    }

    // Update base formula length.
    this.formulaLength = baseFormulaLength;
  }

}
