/*
 * Builds and keeps the byte layout of report records. For each kind of field (database, formula,
 * summary, special, running total, unbound, system, SQL expression, special variable), it maps the
 * field definition to a FieldRecord that holds its index and offset. Layouts are built by
 * loadFields, loadSystemFields and addFormula, or restored by readHeader followed by readAll,
 * which must read the sections in the same order that writeHeader and writeAll write them.
 * resolveDependencies then reorders formula and summary entries so that referenced formulas come
 * first. getItem routes a definition by its type to the matching map, and updateFieldHandles
 * registers data and unbound fields with the FieldManager.
 */
package com.jalrolor.reports.records;

import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.data.DataResources;
import com.jalrolor.reports.data.FieldLayoutException;
import com.jalrolor.reports.data.FormulaDependencies;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.print.FieldLocation;
import com.jalrolor.reports.crosstab.SqlFieldManager;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.InternalFieldDef;
import com.jalrolor.reports.crosstab.FieldManager;
import com.jalrolor.reports.crosstab.FormulaField2;
import com.jalrolor.reports.crosstab.SystemFieldDef;
import com.jalrolor.reports.crosstab.ParameterFieldProvider;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.SpecialVariableFieldDef;
import com.jalrolor.reports.crosstab.FieldHolder;
import com.jalrolor.reports.crosstab.DatabaseFieldDef;
import com.jalrolor.reports.crosstab.SystemFieldKind;
import com.jalrolor.reports.crosstab.SqlExpressionSlot;
import com.jalrolor.reports.crosstab.FieldList;
import com.jalrolor.reports.crosstab.ValueSizes;
import com.jalrolor.reports.crosstab.FormulaDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every map is a LinkedHashMap, so iteration follows insertion order. The write methods serialize
 * in that order, and resolveMap relies on it to store the dependency order it computes.
 */
public class FieldStore {
   /**
    * Keyed by DatabaseFieldDef. Holds every used database field, constant ones included, although
    * loadFields lays out only the non-constant ones.
    */
   private Map dataFields = new LinkedHashMap();
   /**
    * Byte length of one data record: a leading block of one byte per eight laid-out fields, then
    * each field's slot, then a trailing int32u slot. It is set by loadFields or readHeader.
    */
   private int recordLength = 0;
   /**
    * Number of memo or blob fields. Each of these occupies only an int32u slot in the record, not
    * its full length.
    */
   private int extraFieldCount = 0;
   /**
    * Recurring formulas. addFormula appends each formula's length to formulaLength, so
    * formulaLength is also the offset of the next recurring formula.
    */
   private Map formulaFields = new LinkedHashMap();
   private int formulaLength = 0;
   /**
    * Summary formulas. summaryLength grows the same way through addFormula, and setSummaryLength,
    * applyWidths and ensureMinimums can overwrite it.
    */
   private Map summaryFields = new LinkedHashMap();
   private int summaryLength = 0;
   private Map specialFields = new LinkedHashMap();
   private Map sqlExpressionFields = new LinkedHashMap();
   private Map systemFields = new LinkedHashMap();
   private Map runningTotalFields = new LinkedHashMap();
   private Map unboundFields = new LinkedHashMap();
   private Map specialVariableFields = new LinkedHashMap();
   /**
    * Holds only the RECORD_END entry, which addHeaderEntry replaces each time it runs.
    * findDataField routes InternalFieldDef lookups here.
    */
   private Map<InternalFieldDef, FieldRecord> headerEntries = new LinkedHashMap();
   /**
    * Null until readHeader or setRecordLayout calls buildSubrecords. getSubrecordCount tolerates
    * null, but getSubrecord and recurring addFormula do not.
    */
   private List<FieldRecord> subrecords;
   /**
    * Field holder whose list is refilled by updateFieldHandles and emptied by releaseFieldHandles.
    * It is detached from the FieldManager during each change.
    */
   private FieldHolder dataBuffer;

   public FieldStore(FieldManager fm) {
      this.dataBuffer = new RecordFieldHolder(fm);
   }

   public Collection getDataFields() {
      return this.dataFields.values();
   }

   public void clearDataFields() {
      this.dataFields.clear();
   }

   /**
    * Internal definitions such as RECORD_END live in headerEntries, not dataFields. A definition
    * found in neither map gives null.
    */
   public FieldRecord findDataField(BaseFieldDef def) {
      if (def instanceof InternalFieldDef) {
         return this.headerEntries.get(def);
      } else {
         return (FieldRecord)this.dataFields.get(def);
      }
   }

   public int getRecordLength() {
      return this.recordLength;
   }

   public int getExtraFieldCount() {
      return this.extraFieldCount;
   }

   public Collection getFormulaFields() {
      return this.formulaFields.values();
   }

   public void clearFormulaFields() {
      this.formulaFields.clear();
   }

   /**
    * An SqlExpressionSlot is not stored under its own key. It resolves to the SQL expression entry
    * of the field it wraps.
    */
   public FieldRecord findFormulaField(BaseFieldDef def) {
      if (def instanceof SqlExpressionSlot) {
         return this.findSqlExpressionField(((SqlExpressionSlot)def).getExpressionField());
      } else {
         return (FieldRecord)this.formulaFields.get(def);
      }
   }

   public int getFormulaLength() {
      return this.formulaLength;
   }

   public Collection getSummaryFields() {
      return this.summaryFields.values();
   }

   public void clearSummaryFields() {
      this.summaryFields.clear();
   }

   public FieldRecord findSummaryField(BaseFieldDef def) {
      return (FieldRecord)this.summaryFields.get(def);
   }

   public int getSummaryLength() {
      return this.summaryLength;
   }

   public Collection getSpecialFields() {
      return this.specialFields.values();
   }

   public void clearSpecialFields() {
      this.specialFields.clear();
   }

   public FieldRecord findSpecialField(BaseFieldDef def) {
      return (FieldRecord)this.specialFields.get(def);
   }

   public Collection getSqlExpressionFields() {
      return this.sqlExpressionFields.values();
   }

   public void clearSqlExpressionFields() {
      this.sqlExpressionFields.clear();
   }

   public FieldRecord findSqlExpressionField(BaseFieldDef def) {
      return (FieldRecord)this.sqlExpressionFields.get(def);
   }

   public Collection getUnboundFields() {
      return this.unboundFields.values();
   }

   public void clearUnboundFields() {
      this.unboundFields.clear();
   }

   public FieldRecord findUnboundField(BaseFieldDef def) {
      return (FieldRecord)this.unboundFields.get(def);
   }

   public Collection getSpecialVariableFields() {
      return this.specialVariableFields.values();
   }

   public void clearSpecialVariableFields() {
      this.specialVariableFields.clear();
   }

   public FieldRecord findSpecialVariableField(BaseFieldDef def) {
      return (FieldRecord)this.specialVariableFields.get(def);
   }

   public Collection getSystemFields() {
      return this.systemFields.values();
   }

   public void clearSystemFields() {
      this.systemFields.clear();
   }

   public FieldRecord findSystemField(BaseFieldDef def) {
      return (FieldRecord)this.systemFields.get(def);
   }

   public Collection getRunningTotalFields() {
      return this.runningTotalFields.values();
   }

   public void clearRunningTotalFields() {
      this.runningTotalFields.clear();
   }

   public FieldRecord findRunningTotalField(BaseFieldDef def) {
      return (FieldRecord)this.runningTotalFields.get(def);
   }

   /**
    * Writes a count record, one record per database field, then an end record. Fields that fm no
    * longer has are skipped in both passes, so the count matches what is written.
    */
   private void writeDataFields(DataWriter writer, FieldManager fm) throws SerializationException {
      // First pass only counts. The count has to precede the entries because readDataFields reads
      // it first to know how many entries follow.
      int count = 0;
      Iterator fi = this.dataFields.values().iterator();

      while(fi.hasNext()) {
         DatabaseFieldRecord fr = (DatabaseFieldRecord)fi.next();
         if (fm.hasField(fr.getField())) {
            ++count;
         } else {
            // A field missing from fm is reported by assertion but otherwise left out of the
            // count.
            CrystalAssert.assertTrue(false);
         }
      }

      writer.startRecord(11, 1793, 1);
      writer.writeInt16(count);
      writer.endRecord();
      int cnt = 0;
      fi = this.dataFields.values().iterator();

      // Second pass applies the same hasField filter as the first, so exactly count entries are
      // written. The assertion below checks this.
      while(fi.hasNext()) {
         DatabaseFieldRecord fr = (DatabaseFieldRecord)fi.next();
         if (fm.hasField(fr.getField())) {
            ++cnt;
            fr.writeContent(writer, fm);
         }
      }

      CrystalAssert.assertTrue(cnt == count);
      writer.startRecord(12, 1793, 0);
      writer.endRecord();
   }

   /**
    * Mirror of writeDataFields. Entries are keyed by their own field, so a duplicate key in the
    * stream keeps the later entry.
    */
   private void readDataFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(11, 1793, 2);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         DatabaseFieldRecord fr = DatabaseFieldRecord.read(this, reader, fm);
         this.dataFields.put(fr.getField(), fr);
      }

      reader.startRecord(12, 1793, 2);
      reader.endRecord();
   }

   private void writeFormulaFields(DataWriter writer, FieldManager fm) throws SerializationException {
      writer.startRecord(13, 1793, 1);
      writer.writeInt16(this.formulaFields.size());
      writer.endRecord();
      Iterator fi = this.formulaFields.values().iterator();

      while(fi.hasNext()) {
         FormulaRecord fr = (FormulaRecord)fi.next();
         fr.writeContent(writer, fm);
      }

      writer.startRecord(14, 1793, 0);
      writer.endRecord();
   }

   private void readFormulaFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(13, 1793, 2);
      int count = reader.readInt16();
      reader.endRecord();

      // Every entry is read, which keeps the stream position right, but an entry whose field could
      // not be resolved to a definition is not stored.
      for(int i = 0; i < count; ++i) {
         FormulaRecord fr = FormulaRecord.read(this, reader, fm);
         if (fr.getField() != null) {
            this.formulaFields.put(fr.getField(), fr);
         }
      }

      reader.startRecord(14, 1793, 2);
      reader.endRecord();
   }

   private void writeSummaryFields(DataWriter writer, FieldManager fm) throws SerializationException {
      writer.startRecord(15, 1793, 1);
      writer.writeInt16(this.summaryFields.size());
      writer.endRecord();
      Iterator fi = this.summaryFields.values().iterator();

      while(fi.hasNext()) {
         FormulaRecord fr = (FormulaRecord)fi.next();
         fr.writeContent(writer, fm);
      }

      writer.startRecord(16, 1793, 0);
      writer.endRecord();
   }

   private void readSummaryFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(15, 1793, 2);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         FormulaRecord fr = FormulaRecord.read(this, reader, fm);
         this.summaryFields.put(fr.getField(), fr);
      }

      reader.startRecord(16, 1793, 2);
      reader.endRecord();
   }

   private void writeSpecialFields(DataWriter writer, FieldManager fm) throws SerializationException {
      writer.startRecord(17, 1793, 1);
      writer.writeInt16(this.specialFields.size());
      writer.endRecord();
      Iterator fi = this.specialFields.values().iterator();

      while(fi.hasNext()) {
         FormulaRecord fr = (FormulaRecord)fi.next();
         fr.writeContent(writer, fm);
      }

      writer.startRecord(18, 1793, 0);
      writer.endRecord();
   }

   private void readSpecialFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(17, 1793, 2);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         FormulaRecord fr = FormulaRecord.read(this, reader, fm);
         this.specialFields.put(fr.getField(), fr);
      }

      reader.startRecord(18, 1793, 2);
      reader.endRecord();
   }

   private void writeRunningTotalFields(DataWriter writer, FieldManager fm) throws SerializationException {
      writer.startRecord(117, 1793, 1);
      writer.writeInt16(this.runningTotalFields.size());
      writer.endRecord();
      Iterator fi = this.runningTotalFields.values().iterator();

      while(fi.hasNext()) {
         RunningTotalRecord fr = (RunningTotalRecord)fi.next();
         fr.writeContent(writer, fm);
      }

      writer.startRecord(118, 1793, 0);
      writer.endRecord();
   }

   /**
    * Reads the record pair 117 and 118 that writeRunningTotalFields writes. Unlike the formula
    * sections, RunningTotalRecord.read gets no FieldStore.
    */
   private void readRunningTotalFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(117, 1793, 19);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         RunningTotalRecord fr = RunningTotalRecord.read(reader, fm);
         this.runningTotalFields.put(fr.getField(), fr);
      }

      reader.startRecord(118, 1793, 19);
      reader.endRecord();
   }

   private void writeUnboundFields(DataWriter writer, FieldManager fm) throws SerializationException {
      writer.startRecord(19, 1793, 1);
      writer.writeInt16(this.unboundFields.size());
      writer.endRecord();
      Iterator fi = this.unboundFields.values().iterator();

      while(fi.hasNext()) {
         UnboundFieldRecord fr = (UnboundFieldRecord)fi.next();
         fr.writeContent(writer, fm);
      }

      writer.startRecord(21, 1793, 0);
      writer.endRecord();
   }

   private void readUnboundFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(19, 1793, 2);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         UnboundFieldRecord dsfi = UnboundFieldRecord.read(reader, fm);
         this.unboundFields.put(dsfi.getField(), dsfi);
      }

      reader.startRecord(21, 1793, 2);
      reader.endRecord();
   }

   private void writeSystemFields(DataWriter writer, FieldManager fm) throws SerializationException {
      writer.startRecord(22, 1793, 1);
      writer.writeInt16(this.systemFields.size());
      writer.endRecord();
      Iterator fi = this.systemFields.values().iterator();

      while(fi.hasNext()) {
         MarkerRecord fr = (MarkerRecord)fi.next();
         fr.writeContent(writer, fm);
      }

      writer.startRecord(24, 1793, 0);
      writer.endRecord();
   }

   private void readSystemFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(22, 1793, 2);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         MarkerRecord fr = MarkerRecord.read(reader, fm);
         this.systemFields.put(fr.getField(), fr);
      }

      reader.startRecord(24, 1793, 2);
      reader.endRecord();
   }

   private void writeSqlExpressionFields(DataWriter writer, FieldManager fm) throws SerializationException {
      writer.startRecord(61, 1793, 1);
      writer.writeInt16(this.sqlExpressionFields.size());
      writer.endRecord();
      Iterator fi = this.sqlExpressionFields.values().iterator();

      while(fi.hasNext()) {
         TextRecord fr = (TextRecord)fi.next();
         fr.writeContent(writer, fm);
      }

      writer.startRecord(62, 1793, 0);
      writer.endRecord();
   }

   private void readSqlExpressionFields(DataReader reader, FieldManager fm) throws SerializationException {
      reader.startRecord(61, 1793, 25);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         TextRecord fr = TextRecord.read(reader, fm);
         this.sqlExpressionFields.put(fr.getField(), fr);
      }

      reader.startRecord(62, 1793, 25);
      reader.endRecord();
   }

   /**
    * Thin wrapper that lets code outside the records package serialize a single FormulaRecord,
    * paired with readEntry.
    */
   public static void writeEntry(FormulaRecord entry, DataWriter writer, FieldManager fm) throws SerializationException {
      entry.writeContent(writer, fm);
   }

   /**
    * Reads one FormulaRecord and rebinds it to the given definition, overriding whatever field the
    * stream resolved. A null result from read is passed through unchanged.
    */
   public static FormulaRecord readEntry(FieldStore fields, FormulaDef field, DataReader reader, FieldManager fm) throws SerializationException {
      FormulaRecord entry = FormulaRecord.read(fields, reader, fm);
      if (entry != null) {
         entry.setField(field);
      }

      return entry;
   }

   /**
    * Sections are read in exactly the order writeAll writes them; reordering either method breaks
    * the format. addHeaderEntry runs last and sizes RECORD_END from the current recordLength, so
    * readHeader normally runs first.
    */
   public void readAll(DataReader reader, FieldManager fm) throws SerializationException {
      this.readDataFields(reader, fm);
      this.readFormulaFields(reader, fm);
      this.readSummaryFields(reader, fm);
      this.readSpecialFields(reader, fm);
      this.readRunningTotalFields(reader, fm);
      this.readUnboundFields(reader, fm);
      this.readSystemFields(reader, fm);
      this.readSqlExpressionFields(reader, fm);
      // Rebuilds the RECORD_END entry, which writeAll does not serialize.
      this.addHeaderEntry();
   }

   public void writeAll(DataWriter writer, FieldManager fm) throws SerializationException {
      this.writeDataFields(writer, fm);
      this.writeFormulaFields(writer, fm);
      this.writeSummaryFields(writer, fm);
      this.writeSpecialFields(writer, fm);
      this.writeRunningTotalFields(writer, fm);
      this.writeUnboundFields(writer, fm);
      this.writeSystemFields(writer, fm);
      this.writeSqlExpressionFields(writer, fm);
   }

   /**
    * Reads the header written by writeHeader. Of the eight 16-bit counts, it keeps the third as
    * extraFieldCount, the fifth (formula count) and the eighth (SQL expression count). Five
    * lengths follow, of which the second, third and fourth are kept. It then builds one subrecord
    * per SQL expression and returns how many it built.
    */
   public int readHeader(DataReader reader, int version, FieldManager fm) throws SerializationException {
      // The first word must be zero, matching the constant 0 that writeHeader writes first.
      CrystalAssert.assertTrue(reader.readInt16() == 0, "The number of constant database fields is > 0.");
      reader.readInt16();
      this.extraFieldCount = reader.readInt16();
      reader.readInt16();
      int formulaCount = reader.readInt16();
      reader.readInt16();
      reader.readInt16();
      int subrecordCount = reader.readInt16();
      // from version 1794 on the lengths are stored as 32-bit values
      if (version >= 1794) {
         reader.readInt32();
         this.recordLength = reader.readInt32();
         this.summaryLength = reader.readInt32();
         this.formulaLength = reader.readInt32();
         reader.readInt32();
      } else {
         reader.readInt16();
         this.recordLength = reader.readInt16();
         this.summaryLength = reader.readInt16();
         this.formulaLength = reader.readInt16();
         reader.readInt16();
      }

      // formulaCount becomes the start index for buildSubrecords, so the first subrecord offset is
      // byteCount(formulaCount + subrecordCount).
      this.buildSubrecords(fm, formulaCount, subrecordCount);
      return subrecordCount;
   }

   /**
    * Counts are taken from fm at write time rather than from dataFields: each used database field
    * is counted as normal or as memo/blob. For example, three used fields with one memo give 2 and
    * 1. The lengths are always written as 32-bit values, which readHeader handles on its version
    * 1794+ branch.
    */
   public void writeHeader(DataWriter writer, FieldManager fm, int sqlExpressionFieldCount) throws SerializationException {
      int databaseFieldCount = 0;
      int summaryFieldCount = 0;
      int totalFieldCount = fm.getDatabaseFieldCount();

      for(int index = 0; index < totalFieldCount; ++index) {
         DatabaseFieldDef field = fm.getDatabaseField(index);
         if (fm.getProvider().isFieldUsed(field)) {
            if (!field.isMemo() && !field.isBlob()) {
               ++databaseFieldCount;
            } else {
               ++summaryFieldCount;
            }
         }
      }

      writer.writeInt16(0);
      writer.writeInt16(databaseFieldCount);
      writer.writeInt16(summaryFieldCount);
      writer.writeInt16(this.summaryFields.size());
      writer.writeInt16(this.formulaFields.size());
      writer.writeInt16(this.specialFields.size());
      writer.writeInt16(this.systemFields.size());
      // The SQL expression count comes from the caller, not from sqlExpressionFields. readHeader
      // uses it as the number of subrecords.
      writer.writeInt16(sqlExpressionFieldCount);
      writer.writeInt32(0);
      writer.writeInt32(this.recordLength);
      writer.writeInt32(this.summaryLength);
      writer.writeInt32(this.formulaLength);
      writer.writeInt32(0);
   }

   /**
    * Same counting as writeHeader, but only six 16-bit words precede the five 32-bit lengths.
    * There is no special-field count and no SQL expression count.
    */
   public void writeLayoutHeader(DataWriter writer, FieldManager fm) throws SerializationException {
      int tableFieldCount = 0;
      int databaseFieldCount = 0;
      int totalFieldCount = fm.getDatabaseFieldCount();

      for(int index = 0; index < totalFieldCount; ++index) {
         DatabaseFieldDef field = fm.getDatabaseField(index);
         if (fm.getProvider().isFieldUsed(field)) {
            if (!field.isMemo() && !field.isBlob()) {
               ++databaseFieldCount;
            } else {
               ++tableFieldCount;
            }
         }
      }

      writer.writeInt16(0);
      writer.writeInt16(databaseFieldCount);
      writer.writeInt16(tableFieldCount);
      writer.writeInt16(this.summaryFields.size());
      writer.writeInt16(this.formulaFields.size());
      writer.writeInt16(this.systemFields.size());
      writer.writeInt32(0);
      writer.writeInt32(this.recordLength);
      writer.writeInt32(this.summaryLength);
      writer.writeInt32(this.formulaLength);
      writer.writeInt32(0);
   }

   public void writeFieldCount(DataWriter writer) throws SerializationException {
      writer.writeInt16(this.sqlExpressionFields.size());
   }

   /**
    * The new entry is built with the current map size, so the first data field gets 0. loadFields
    * later overwrites the index and offset of non-constant fields through setIndex and setOffset.
    */
   private FieldRecord addDataField(DatabaseFieldDef field, int startIndex) {
      DatabaseFieldRecord entry = new DatabaseFieldRecord(this, field, this.dataFields.size(), startIndex);
      this.dataFields.put(field, entry);
      return entry;
   }

   /**
    * Creates a recurring formula entry without changing formulaLength, unlike addFormula.
    */
   public FieldRecord addFormulaItem(FormulaDef field, int startIndex) {
      FormulaRecord entry = new FormulaRecord(this, field, startIndex, this.formulaFields.size(), FieldLocation.RECURRING);
      this.formulaFields.put(field, entry);
      return entry;
   }

   public FieldRecord addUnboundField(SummaryValue field) {
      UnboundFieldRecord entry = new UnboundFieldRecord(field);
      this.unboundFields.put(field, entry);
      return entry;
   }

   public FieldRecord addSpecialVariableField(SpecialVariableFieldDef field) {
      SpecialVariableRecord entry = new SpecialVariableRecord(field);
      this.specialVariableFields.put(field, entry);
      return entry;
   }

   /**
    * Recomputes the data record layout from scratch. Used database fields are added first, in
    * FieldManager order, then used SQL expression fields. Only non-constant fields receive
    * positions and offsets, and addHeaderEntry finally records the trailing slot.
    */
   public void loadFields(ParameterFieldProvider provider) {
      this.resetDataFields(provider.getFieldManager());
      this.recordLength = 0;
      this.extraFieldCount = 0;
      this.sqlExpressionFields.clear();
      List fields = new ArrayList();
      FieldManager fm = provider.getFieldManager();
      int count = fm.getDatabaseFieldCount();

      for(int index = 0; index < count; ++index) {
         DatabaseFieldDef field = fm.getDatabaseField(index);
         if (provider.isFieldUsed(field)) {
            FieldRecord item = this.addDataField(field, 0);
            // Constant fields stay in dataFields for lookup but take no space in the record.
            if (!field.isConstant()) {
               fields.add(item);
            }
         }
      }

      count = fm.getSqlExpressionFieldCount();

      for(int index = 0; index < count; ++index) {
         FormulaField2 field = fm.getSqlExpressionField(index);
         CrystalAssert.assertTrue(!field.isConstant(), "Field definition is unexpectedly a constant field, not a SQL Expression field.");
         CrystalAssert.assertTrue(!field.isMemo(), "Field definition is unexpectedly a memo field, not a SQL Expression field.");
         CrystalAssert.assertTrue(!field.isBlob(), "Field definition is unexpectedly a blob field, not a SQL Expression field.");
         if (provider.isFieldUsed(field)) {
            TextRecord entry = new TextRecord(field, 0, 0, field.getExpressionText());
            this.sqlExpressionFields.put(field, entry);
            fields.add(entry);
         }
      }

      // Reserves one byte per eight laid-out fields plus one. For example, 10 fields give 10/8+1 =
      // 2 bytes, and 0 fields give 1 byte. Field slots start after this block.
      this.recordLength = fields.size() / 8 + 1;
      int position = 0;

      int listFieldLength;
      // The increment adds each field's final length only after its offset is set, so each offset
      // is the start of its slot. For example, with a 1-byte block and lengths 4 and 10, the
      // offsets are 1 and 5 and the running length becomes 15.
      for(Iterator it = fields.iterator(); it.hasNext(); this.recordLength += listFieldLength) {
         FieldRecord fieldDef = (FieldRecord)it.next();
         BaseFieldDef field = fieldDef.getField();
         // memo and blob fields only take up an int32u slot in the record
         if (!field.isMemo() && !field.isBlob()) {
            listFieldLength = field.getLength();
         } else {
            listFieldLength = ValueSizes.sizeOf(ValueType.int32u);
            ++this.extraFieldCount;
         }

         // longer values are truncated to 512 bytes
         if (listFieldLength > 512) {
            // Only string or member values are expected to exceed 512. Any type is still capped,
            // and later offsets advance by 512.
            CrystalAssert.assertTrue(field.getValueType() == ValueType.string || field.getValueType().equals(ValueType.member), "Expected field type to be a string. Instead, field type is a " + field.getValueType());
            listFieldLength = 512;
         }

         // The position counts only laid-out fields, so constant database fields are not counted.
         fieldDef.setIndex(position);
         fieldDef.setOffset(this.recordLength);
         ++position;
      }

      // Appends the trailing int32u slot after the last field. addHeaderEntry points RECORD_END at
      // it.
      this.recordLength += ValueSizes.sizeOf(ValueType.int32u);
      this.addHeaderEntry();
   }

   /**
    * Rebuilds the system field map in a fixed order, so entries receive 0 through 12 from the map
    * size in addSystemField. If a kind is missing, the method stops with the entries added so far.
    */
   public void loadSystemFields(ParameterFieldProvider provider) {
      this.systemFields.clear();
      this.addSystemField(provider, SystemFieldKind.RECORD_NUMBER);
      this.addSystemField(provider, SystemFieldKind.GROUP_NUMBER);
      this.addSystemField(provider, SystemFieldKind.PAGE_NUMBER);
      this.addSystemField(provider, SystemFieldKind.TOTAL_PAGE_COUNT);
      this.addSystemField(provider, SystemFieldKind.PRINT_DATE);
      this.addSystemField(provider, SystemFieldKind.PRINT_TIME);
      this.addSystemField(provider, SystemFieldKind.DATA_DATE);
      this.addSystemField(provider, SystemFieldKind.DATA_TIME);
      this.addSystemField(provider, SystemFieldKind.MODIFICATION_DATE);
      this.addSystemField(provider, SystemFieldKind.MODIFICATION_TIME);
      this.addSystemField(provider, SystemFieldKind.PAGE_N_OF_M);
      this.addSystemField(provider, SystemFieldKind.RECORD_SELECTION);
      this.addSystemField(provider, SystemFieldKind.GROUP_SELECTION);
   }

   private void addSystemField(ParameterFieldProvider provider, SystemFieldKind systemField) {
      SystemFieldDef field = provider.getFieldManager().getSystemField(systemField);
      if (field == null) {
         // Every listed kind must exist in the FieldManager. A missing one aborts loadSystemFields
         // partway.
         throw new IllegalArgumentException();
      } else {
         MarkerRecord entry = new MarkerRecord(field, 0, this.systemFields.size());
         this.systemFields.put(field, entry);
      }
   }

   /**
    * Builds an entry of the matching record subclass without adding it to any map. The first
    * matching instanceof test wins, so the order of the branches decides the type for a definition
    * that matches several. Unmatched types get a plain FieldRecord.
    */
   public FieldRecord createItem(BaseFieldDef field, int fieldLength, int fieldIndex) {
      FieldRecord returnValue = null;
      if (field instanceof DatabaseFieldDef) {
         returnValue = new DatabaseFieldRecord(this, (DatabaseFieldDef)field, fieldLength, fieldIndex);
      } else if (field instanceof FormulaDef) {
         returnValue = new FormulaRecord(this, (FormulaDef)field, fieldLength, fieldIndex, field.getLocation());
      } else if (field instanceof SummaryValue) {
         returnValue = new UnboundFieldRecord((SummaryValue)field);
      } else if (field instanceof SpecialVariableFieldDef) {
         returnValue = new SpecialVariableRecord((SpecialVariableFieldDef)field);
      } else if (field instanceof SystemFieldDef) {
         returnValue = new MarkerRecord((SystemFieldDef)field, fieldLength, fieldIndex);
      } else if (field instanceof FormulaField2) {
         returnValue = new TextRecord((FormulaField2)field, fieldLength, fieldIndex, ((FormulaField2)field).getExpressionText());
      } else {
         returnValue = new FieldRecord(field, fieldLength, fieldIndex);
      }

      return returnValue;
   }

   /**
    * Summary fields are ordered before formula fields. Each map is resolved independently.
    */
   public void resolveDependencies(FormulaDependencies dependencies) {
      this.resolveMap(dependencies, this.summaryFields);
      this.resolveMap(dependencies, this.formulaFields);
   }

   // reorders the entries so that each formula follows the formulas it depends on
   private void resolveMap(FormulaDependencies dependencies, Map fields) {
      // pendingEntries is the map's live values view, so each removal in resolveField shrinks the
      // map itself. The loop ends once the map is empty.
      List resolvedEntries = new ArrayList();
      Collection pendingEntries = fields.values();

      // Each pass resolves the current first entry and removes at least that entry, so the loop
      // always terminates.
      while(pendingEntries.size() > 0) {
         Iterator pi = pendingEntries.iterator();
         FormulaRecord entry = (FormulaRecord)pi.next();
         FormulaDef field = (FormulaDef)entry.getField();
         this.resolveField(dependencies, field, pendingEntries, resolvedEntries);
      }

      // Refills the map in resolved order. Entries that resolveField did not add, those both
      // dependent and deferred, are no longer in the map afterwards.
      fields.clear();
      Iterator ri = resolvedEntries.iterator();

      while(ri.hasNext()) {
         FormulaRecord entry = (FormulaRecord)ri.next();
         fields.put(entry.getField(), entry);
      }

   }

   /**
    * Depth-first: the field is removed from pending, referenced formulas in the same evaluation
    * group are resolved before it, then the field is appended. A field already removed is skipped,
    * which also stops recursion around reference cycles.
    */
   public void resolveField(FormulaDependencies dependencies, FormulaDef field, Collection pendingEntries, Collection resolvedEntries) {
      FormulaRecord resolvedEntry = null;
      Iterator ri = pendingEntries.iterator();

      while(ri.hasNext()) {
         FormulaRecord entry = (FormulaRecord)ri.next();
         if (field.equals(entry.getField())) {
            ri.remove();
            resolvedEntry = entry;
            break;
         }
      }

      if (resolvedEntry != null) {
         Set depFields = field.getFormula().getReferencedFields();
         Iterator i = depFields.iterator();

         while(i.hasNext()) {
            BaseFieldDef field2 = (BaseFieldDef)i.next();
            // Only references within the same evaluation group are forced earlier. References to
            // other groups keep their own order.
            if (field2 instanceof FormulaDef && dependencies.getEvaluationGroup((BaseFieldDef)(FormulaDef)field2) == dependencies.getEvaluationGroup((BaseFieldDef)field)) {
               this.resolveField(dependencies, (FormulaDef)field2, pendingEntries, resolvedEntries);
            }
         }

         // Dependent fields that are not deferred are kept in order but marked inactive. Dependent
         // deferred fields are dropped from the resolved list.
         if (dependencies.isDependent(field)) {
            if (!field.isDeferred()) {
               resolvedEntries.add(resolvedEntry);
               resolvedEntry.setActive(false);
            }
         } else {
            resolvedEntries.add(resolvedEntry);
         }
      }
   }

   /**
    * The formula record begins with a block sized by byteCount over all data and subrecord fields,
    * followed by one int32u per field. The subrecords are then placed starting at the same bitmap
    * size.
    */
   public void setRecordLayout(FieldManager fm, int dataLength, int fieldCount) {
      this.formulaLength = com.jalrolor.reports.print.BitmapUtil.byteCount(dataLength + fieldCount) + fieldCount * ValueSizes.sizeOf(ValueType.int32u);
      this.buildSubrecords(fm, dataLength, fieldCount);
   }

   public void setSummaryLength(int summaryCount) {
      this.summaryLength = com.jalrolor.reports.print.BitmapUtil.byteCount(summaryCount);
   }

   /**
    * Only formulas used somewhere (on the report, in selection, sort, grouping or summaries) get
    * an entry. The location picks which map receives the entry and which length grows by the
    * field's length.
    */
   public void addFormula(FormulaDef field, FieldLocation fieldLocation) {
      CrystalAssert.assertTrue(field != null, "Formula field definition argument is null.");
      if (field.isUsedOnReport() || field.isUsedInRecordSelection() || field.isUsedInGroupSelection() || field.isUsedInSort() || field.isUsedInGrouping() || field.isUsedInSummary()) {
         int startIndex = 0;
         int fieldIndex = 0;
         // Recurring formulas need setRecordLayout or readHeader to have run first: formulaLength
         // must be positive and subrecords built. Indexes continue after the subrecords. For
         // example, 2 subrecords and 3 existing formulas give index 5.
         if (fieldLocation == FieldLocation.RECURRING) {
            CrystalAssert.assertTrue(this.formulaLength > 0, "Recurring formula record length is 0.");
            startIndex = this.formulaLength;
            fieldIndex = this.formulaFields.size() + this.subrecords.size();
         } else if (fieldLocation == FieldLocation.SUMMARY) {
            startIndex = this.summaryLength;
            fieldIndex = this.summaryFields.size();
         }

         FormulaRecord entry = new FormulaRecord(this, field, startIndex, fieldIndex, fieldLocation);
         int fieldSize = field.getLength();
         if (fieldLocation == FieldLocation.RECURRING) {
            // Only recurring string formulas are capped at 512 bytes. Summary formulas add their
            // full length.
            if (field.getValueType() == ValueType.string && fieldSize > 512) {
               fieldSize = 512;
            }

            this.formulaLength += fieldSize;
            this.formulaFields.put(field, entry);
         } else if (fieldLocation == FieldLocation.SUMMARY) {
            this.summaryLength += fieldSize;
            this.summaryFields.put(field, entry);
         } else {
            this.specialFields.put(field, entry);
         }

      }
   }

   private void resetDataFields(FieldManager fm) {
      this.dataFields.clear();
   }

   /**
    * Zeroes all lengths, empties every field map, and detaches dataBuffer from fm with an empty
    * list. headerEntries and subrecords are left as they are.
    */
   public void reset(FieldManager fm) {
      this.recordLength = 0;
      this.extraFieldCount = 0;
      this.formulaLength = 0;
      this.summaryLength = 0;
      this.resetDataFields(fm);
      this.sqlExpressionFields.clear();
      this.summaryFields.clear();
      this.formulaFields.clear();
      this.specialFields.clear();
      this.runningTotalFields.clear();
      this.unboundFields.clear();
      this.specialVariableFields.clear();
      this.systemFields.clear();
      this.releaseFieldHandles(fm);
   }

   /**
    * dataBuffer is detached before its list is changed and reattached afterwards, so fm sees only
    * the complete list. Data fields come first, then unbound fields, each in map order.
    */
   public void updateFieldHandles(FieldManager fm) {
      fm.detachFieldHolder(this.dataBuffer);
      FieldList unboundHandleList = new FieldList(fm);

      Iterator i = this.dataFields.values().iterator();
      while(i.hasNext()) {
         DatabaseFieldRecord fr = (DatabaseFieldRecord)i.next();
         unboundHandleList.add(fr.getField());
      }

      i = this.unboundFields.values().iterator();
      while(i.hasNext()) {
         UnboundFieldRecord fr = (UnboundFieldRecord)i.next();
         unboundHandleList.add(fr.getField());
      }

      FieldList dataBufferList = this.dataBuffer.getFields();
      dataBufferList.clear();
      dataBufferList.addAll(unboundHandleList);
      fm.attachFieldHolder(this.dataBuffer);
   }

   private void releaseFieldHandles(FieldManager fm) {
      fm.detachFieldHolder(this.dataBuffer);
      this.dataBuffer.getFields().clear();
   }

   /**
    * Guarantees the record is at least one int32u long and the summary length is at least 1 byte,
    * for layouts with no fields.
    */
   public void ensureMinimums() {
      if (this.recordLength < ValueSizes.sizeOf(ValueType.int32u)) {
         this.recordLength = ValueSizes.sizeOf(ValueType.int32u);
      }

      if (this.summaryLength == 0) {
         this.summaryLength = 1;
      }

   }

   /**
    * columnWidths is indexed by each summary entry's index. Only positive widths for indexes
    * inside the array replace an offset; other entries keep theirs. summaryLength is replaced even
    * when columnWidths is null.
    */
   public void applyWidths(int[] columnWidths, int summaryLength) {
      if (columnWidths != null) {
         int length = columnWidths.length;
         Iterator fi = this.summaryFields.values().iterator();

         while(fi.hasNext()) {
            FormulaRecord fr = (FormulaRecord)fi.next();
            int index = fr.getIndex();
            if (index < length && columnWidths[index] > 0) {
               fr.setOffset(columnWidths[index]);
            }
         }
      }

      this.summaryLength = summaryLength;
   }

   /**
    * Returns the summary definitions in map order, which after resolveDependencies is the
    * dependency order.
    */
   public List<FormulaDef> getFieldDefinitions() {
      List results = new ArrayList();
      Iterator it = this.getSummaryFields().iterator();

      while(it.hasNext()) {
         FieldRecord entry = (FieldRecord)it.next();
         results.add((FormulaDef)entry.getField());
      }

      return results;
   }

   /**
    * Takes the definitions before clearing, because clearSummaryFields empties the map they come
    * from. setSummaryLength sets the base, and addFormula then appends each formula's length.
    * Formulas no longer used are dropped by addFormula's filter.
    */
   public void rebuildSummaryFields() {
      List fields = this.getFieldDefinitions();
      this.setSummaryLength(fields.size());
      this.clearSummaryFields();
      Iterator it = fields.iterator();

      while(it.hasNext()) {
         FormulaDef field = (FormulaDef)it.next();
         this.addFormula(field, FieldLocation.SUMMARY);
      }

   }

   // entry for the int32u slot at the end of each record
   private void addHeaderEntry() {
      // Counts every data field, constant ones included, plus the SQL expression fields. The size
      // recordLength - 4 is the start of the trailing int32u slot.
      int numberOfFields = this.dataFields.size() + this.sqlExpressionFields.size();
      int fieldSize = this.recordLength - 4;
      FieldRecord item = new FieldRecord(InternalFieldDef.RECORD_END, fieldSize, numberOfFields);
      this.headerEntries.put(InternalFieldDef.RECORD_END, item);
   }

   /**
    * Routes by definition type. Formula definitions are searched in the formula, summary, special
    * and running-total maps, in that order, and the first hit wins. Unsupported types throw
    * FieldLayoutException, and a supported type with no entry fails the assertion.
    */
   public FieldRecord getItem(BaseFieldDef field) throws FieldLayoutException {
      FieldRecord item = null;
      if (field instanceof DatabaseFieldDef) {
         item = this.findDataField(field);
      } else if (field instanceof FormulaDef) {
         item = this.findFormulaField(field);
         if (item == null) {
            item = this.findSummaryField(field);
         }

         if (item == null) {
            item = this.findSpecialField(field);
         }

         if (item == null) {
            item = this.findRunningTotalField(field);
         }
      } else if (field instanceof FormulaField2) {
         item = this.findSqlExpressionField(field);
      } else if (field instanceof SummaryValue) {
         item = this.findUnboundField(field);
      } else if (field instanceof SpecialVariableFieldDef) {
         item = this.findSpecialVariableField(field);
      } else {
         if (!(field instanceof SystemFieldDef)) {
            throw new FieldLayoutException(DataResources.getBundle(), "InvalidFieldDefinitionType");
         }

         item = this.findSystemField(field);
      }

      CrystalAssert.assertTrue(item != null, "The offset item is null.");
      return item;
   }

   public int getSubrecordCount() {
      return this.subrecords != null ? this.subrecords.size() : 0;
   }

   public FieldRecord getSubrecord(int i) {
      return this.subrecords.get(i);
   }

   /**
    * Creates count SqlExpressionSlot entries, indexed 0 to count-1. Each starts after the previous
    * one's length. The first starts at byteCount(startIndex + count). A count of zero needs no
    * SqlFieldManager.
    */
   private void buildSubrecords(FieldManager fm, int startIndex, int count) {
      if (count == 0) {
         this.subrecords = Collections.emptyList();
      } else {
         // This assert is checked only when assertions are enabled; otherwise the cast below
         // throws ClassCastException for another manager type.
         assert fm instanceof SqlFieldManager;

         SqlFieldManager ctr = (SqlFieldManager)fm;
         int offset = com.jalrolor.reports.print.BitmapUtil.byteCount(startIndex + count);
         this.subrecords = new ArrayList(count);

         for(int index = 0; index < count; ++index) {
            SqlExpressionSlot field = new SqlExpressionSlot(ctr, index);
            FieldRecord entry = new FieldRecord(field, offset, index);
            this.subrecords.add(entry);
            offset += field.getLength();
         }
      }

   }

   /**
    * The map is chosen from oldKey's flags: constant means summary, special means special,
    * anything else means formula. The old key is always removed. The entry is reinserted only when
    * both the entry and newKey exist, and it moves to the end of the map's iteration order.
    */
   void replaceKey(FormulaDef oldKey, FormulaDef newKey) {
      FieldRecord item = null;
      Map map;
      if (oldKey.isConstant()) {
         map = this.summaryFields;
      } else if (oldKey.isSpecial()) {
         map = this.specialFields;
      } else {
         map = this.formulaFields;
      }

      item = (FieldRecord)map.get(oldKey);
      map.remove(oldKey);
      if (item != null && newKey != null) {
         // The stored entry must already refer to newKey; this method changes only the map key.
         assert item.getField() == newKey;

         map.put(newKey, item);
      }

   }
}
