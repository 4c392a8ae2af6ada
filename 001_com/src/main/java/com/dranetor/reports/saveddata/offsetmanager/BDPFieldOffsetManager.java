/*
 * Assigns each database and SQL expression field a byte offset and size within a fixed-length row,
 * and writes or reads that layout through a tagged record archive. computeLayout builds the layout
 * from field lists: it clears the maps, reserves a leading block, places each non-aggregate field
 * after it, and reserves four trailing bytes for the physical record number item that
 * addSpecialFieldItem creates. save and load walk the same record sequence (length, database
 * fields, SQL expression fields, closing record), so a change to one must be mirrored in the
 * other. The special item is rebuilt after load rather than stored.
 */
package com.dranetor.reports.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.collections.OrderedFieldValueMap;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BDPFieldOffsetManager
{
  /**
   * Database field items keyed by field; save writes them in this map's iteration order, and load
   * reinserts them in the order read.
   */
  private Map<DatabaseField, FieldOffsetItem> databaseFieldOffsets = new OrderedFieldValueMap();

  /**
   * Total row length in bytes, set by computeLayout or read by load; addSpecialFieldItem relies on
   * it to place the trailing four-byte item.
   */
  private int dataLength = 0;

  private Map<SQLExpressionField, FieldOffsetItem> sqlExpressionFieldOffsets = new OrderedFieldValueMap();

  /**
   * Holds only the physical record number item; it is not saved, not cleared by reset, and not
   * compared in equals or hashCode.
   */
  private Map<SpecialDatabaseField, FieldOffsetItem> specialFieldOffsets = new HashMap();

  public Collection<FieldOffsetItem> getDatabaseFieldItems()
  {
    return Collections.unmodifiableCollection(this.databaseFieldOffsets.values());
  }

  public void clearDatabaseFields()
  {
    this.databaseFieldOffsets.clear();
  }

  public FieldOffsetItem getDatabaseFieldItem(IField inField)
  {
    // Lookup by any IField; returns null when no database item was added for that field.
    return this.databaseFieldOffsets.get(inField);
  }

  public int getDataLength()
  {
    return this.dataLength;
  }

  public void save(ITslvOutputRecordArchive outputArchive, IFieldSerializer serializer)
    throws SaveLoadException
  {
    // The length record comes first because load reads it before any field lists.
    outputArchive.startRecord(3004, 3072, 4);
    outputArchive.storeInt32(this.dataLength);
    outputArchive.endRecord();

    saveDatabaseFields(outputArchive, serializer);

    saveSqlExpressionFields(outputArchive, serializer);

    outputArchive.startRecord(3005, 3072, 0);
    outputArchive.endRecord();
  }

  public void load(ITslvInputRecordArchive inputArchive, IFieldSerializer serializer)
    throws SaveLoadException
  {
    // Records must be read in exactly the order save wrote them: length, database fields, SQL
    // expression fields, closing record.
    inputArchive.loadNextRecord(3004, 3072, 3028);

    this.dataLength = inputArchive.loadInt32();

    inputArchive.skipRestOfRecord();

    loadDatabaseFields(inputArchive, serializer);

    loadSqlExpressionFields(inputArchive, serializer);

    inputArchive.loadNextRecord(3005, 3072, 3028);

    inputArchive.skipRestOfRecord();

    // The special item is not in the archive, so it is rebuilt here from the loaded dataLength;
    // this must come after dataLength is read.
    addSpecialFieldItem();
  }

  private void saveDatabaseFields(ITslvOutputRecordArchive outputArchive, IFieldSerializer serializer)
    throws SaveLoadException
  {
    // A count record precedes the items so loadDatabaseFields knows how many loadItem calls to
    // make.
    outputArchive.startRecord(3006, 3072, 4);
    outputArchive.storeInt32(this.databaseFieldOffsets.size());
    outputArchive.endRecord();

    for (FieldOffsetItem field : this.databaseFieldOffsets.values()) {
      field.saveField(outputArchive, serializer);
    }

    outputArchive.startRecord(3007, 3072, 0);
    outputArchive.endRecord();
  }

  private void loadDatabaseFields(ITslvInputRecordArchive inputArchive, IFieldSerializer serializer)
    throws SaveLoadException
  {
    inputArchive.loadNextRecord(3006, 3072, 3023);

    int fieldCount = inputArchive.loadInt32();

    inputArchive.skipRestOfRecord();

    for (int i = 0; i < fieldCount; i++)
    {
      FieldOffsetItem newItem = FieldOffsetItem.loadItem(inputArchive, serializer);

      // The cast holds when the archive was written by saveDatabaseFields, which stores only
      // database field items in this section.
      DatabaseField newField = (DatabaseField)newItem.getField();

      this.databaseFieldOffsets.put(newField, newItem);
    }

    inputArchive.loadNextRecord(3007, 3072, 3023);

    inputArchive.skipRestOfRecord();
  }

  private void saveSqlExpressionFields(ITslvOutputRecordArchive outputArchive, IFieldSerializer serializer)
    throws SaveLoadException
  {
    outputArchive.startRecord(3009, 3072, 4);
    outputArchive.storeInt32(this.sqlExpressionFieldOffsets.size());
    outputArchive.endRecord();

    for (FieldOffsetItem field : this.sqlExpressionFieldOffsets.values()) {
      field.saveField(outputArchive, serializer);
    }

    outputArchive.startRecord(3010, 3072, 0);
    outputArchive.endRecord();
  }

  private void loadSqlExpressionFields(ITslvInputRecordArchive inputArchive, IFieldSerializer serializer)
    throws SaveLoadException
  {
    inputArchive.loadNextRecord(3009, 3072, 3023);

    int fieldCount = inputArchive.loadInt32();

    inputArchive.skipRestOfRecord();

    for (int i = 0; i < fieldCount; i++)
    {
      FieldOffsetItem newItem = FieldOffsetItem.loadItem(inputArchive, serializer);
      SQLExpressionField newField = (SQLExpressionField)newItem.getField();
      this.sqlExpressionFieldOffsets.put(newField, newItem);
    }

    inputArchive.loadNextRecord(3010, 3072, 3023);

    inputArchive.skipRestOfRecord();
  }

  public FieldOffsetItem addDatabaseField(DatabaseField inDatabaseField, int fieldDescriptorStreamIndex)
  {
    // The new item's offset starts as the current item count and its index is the passed argument;
    // computeLayout later overwrites both for non-aggregate fields, while aggregate ones keep
    // them.
    FieldOffsetItem fieldItem = new FieldOffsetItem(inDatabaseField, this.databaseFieldOffsets.size(), fieldDescriptorStreamIndex);

    this.databaseFieldOffsets.put(inDatabaseField, fieldItem);
    return fieldItem;
  }

  public FieldOffsetItem addSqlExpressionField(SQLExpressionField inSqlExpressionField, int size)
  {
    // The size argument becomes the item's index, and the offset starts as the current SQL item
    // count; computeLayout overwrites both.
    FieldOffsetItem fieldItem = new FieldOffsetItem(inSqlExpressionField, this.sqlExpressionFieldOffsets.size(), size);

    this.sqlExpressionFieldOffsets.put(inSqlExpressionField, fieldItem);
    return fieldItem;
  }

  /**
   * Maximum bytes a value of the given type takes in a row, chosen by the type's numeric code.
   * Codes 0 to 10 and 15 take their value class's maximum; code 11 uses the declared size clamped
   * to 18..512, so 10 gives 18 and 600 gives 512; codes 13 and 14 always take 512. Code 12 and any
   * other code leave the switch and throw IllegalArgumentException.
   */
  static int getEncodedSize(ValueType inValueType, int size)
  {
    switch (inValueType.value())
    {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      return NumberValue.GetMaxEncodedSize(inValueType);
    case 7:
      return CurrencyValue.GetMaxEncodedSize();
    case 8:
      return BooleanValue.GetMaxEncodedSize();
    case 9:
      return DateValue.GetMaxEncodedSize();
    case 10:
      return TimeValue.GetMaxEncodedSize();
    case 15:
      return DateTimeValue.GetMaxEncodedSize();
    case 11:
      int sizeCopy = size;

      if (sizeCopy > 512)
        sizeCopy = 512;
      else if (sizeCopy < 18) {
        sizeCopy = 18;
      }
      return sizeCopy;
    case 13:
    case 14:
      return 512;
    case 12:
    }
    StringBuilder message = new StringBuilder();
    message.append("Value type '");
    message.append(inValueType);
    message.append("' is unexpected saved data column type.");
    throw new IllegalArgumentException(message.toString());
  }

  public void computeLayout(List<DatabaseField> inFields, List<SQLExpressionField> inSqlExpressionFields)
  {
    clearDatabaseFields();
    this.dataLength = 0;

    clearSqlExpressionFields();

    // Collects only the fields that take space in the row: non-aggregate database fields and every
    // SQL expression field.
    List fields = new ArrayList();

    for (DatabaseField databaseField : inFields)
    {
      FieldOffsetItem item = addDatabaseField(databaseField, 0);
      if (!databaseField.isAggregate())
        fields.add(item);
    }

    for (SQLExpressionField sqlExpressionField : inSqlExpressionFields)
    {
      ValueType fieldValueType = sqlExpressionField.getBaseValueType();
      CrystalAssert.ASSERT(!sqlExpressionField.isAggregate(), "Field definition is unexpectedly a constant field, not a SQL Expression field.");

      CrystalAssert.ASSERT(!fieldValueType.isMemo(), "Field definition is unexpectedly a memo field, not a SQL Expression field.");

      CrystalAssert.ASSERT(!fieldValueType.isBlob(), "Field definition is unexpectedly a blob field, not a SQL Expression field.");

      FieldOffsetItem item = addSqlExpressionField(sqlExpressionField, 0);
      fields.add(item);
    }

    // Reserves a leading block of one byte per eight laid-out fields plus one, so field data
    // starts after it; for example 3 fields give 3/8 + 1 = 1 and 8 fields give 2.
    this.dataLength = (fields.size() / 8 + 1);

    int fieldDescriptorStreamIndex = 0;
    for (FieldOffsetItem field : (List<FieldOffsetItem>)fields)
    {
      int encodedSize = getEncodedSize(field.getField().getBaseValueType(), field.getField().getSize());

      field.setSize(encodedSize);

      // Each field occupies one byte more than its recorded size, and the stored size excludes
      // that byte; a code 11 field of size 10 gets size 18 and takes 19 bytes.
      encodedSize++;

      // The index counts laid-out fields only, so aggregate database fields are skipped in the
      // numbering.
      field.setIndex(fieldDescriptorStreamIndex);
      fieldDescriptorStreamIndex++;

      // With 3 fields the first starts at 1; if its encoded size is 18, the next starts at 1 + 19
      // = 20.
      field.setOffset(this.dataLength);

      this.dataLength += encodedSize;
    }

    // The trailing four bytes hold the physical record number item that addSpecialFieldItem places
    // at dataLength - 4.
    this.dataLength += 4;

    addSpecialFieldItem();
  }

  /**
   * Builds an item without registering it in any map.
   */
  public FieldOffsetItem createFieldItem(Field inField, int inOffset, int inIndex) {
    return new FieldOffsetItem(inField, inOffset, inIndex);
  }

  public void reset()
  {
    // Unlike computeLayout, reset leaves the special item in place.
    this.dataLength = 0;
    clearDatabaseFields();
    clearSqlExpressionFields();
  }

  public void ensureMinimumLength()
  {
    // Four bytes is the room the trailing special item needs; a reset layout of 0 becomes 4.
    if (this.dataLength < 4)
      this.dataLength = 4;
  }

  public Collection<FieldOffsetItem> getSqlExpressionFieldItems()
  {
    return Collections.unmodifiableCollection(this.sqlExpressionFieldOffsets.values());
  }

  public void clearSqlExpressionFields()
  {
    this.sqlExpressionFieldOffsets.clear();
  }

  public FieldOffsetItem getSqlExpressionFieldItem(IField inField)
  {
    return this.sqlExpressionFieldOffsets.get(inField);
  }

  public int hashCode()
  {
    // Combines the length and both value collections; the special item is left out, matching
    // equals.
    int result = 37;
    result = 31 * result + EqualsUtil.getHashCode(this.dataLength);

    result = 31 * result + EqualsUtil.getHashCode(this.databaseFieldOffsets.values());

    result = 31 * result + EqualsUtil.getHashCode(this.sqlExpressionFieldOffsets.values());

    return result;
  }

  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }

    if ((obj == null) || (obj.getClass() != getClass())) {
      return false;
    }

    BDPFieldOffsetManager rhs = (BDPFieldOffsetManager)obj;

    // Compares the length and the two item collections through EqualsUtil; map keys and the
    // special item are not compared.
    return (EqualsUtil.areEqual(this.dataLength, rhs.dataLength)) && (EqualsUtil.containsAll(this.databaseFieldOffsets.values(), rhs.databaseFieldOffsets.values())) && (EqualsUtil.containsAll(this.sqlExpressionFieldOffsets.values(), rhs.sqlExpressionFieldOffsets.values()));
  }

  private void addSpecialFieldItem()
  {
    // The special item's index follows all database and SQL expression items, including aggregate
    // ones that got no row space.
    int fieldCount = this.databaseFieldOffsets.size() + this.sqlExpressionFieldOffsets.size();

    // the special field occupies the last 4 bytes of the record
    int offset = this.dataLength - 4;

    FieldOffsetItem specialFieldItem = new FieldOffsetItem(SpecialDatabaseField.PHYSICAL_RECORD_NUMBER, offset, fieldCount);

    // Its size comes from the field definition, not from getEncodedSize.
    specialFieldItem.setSize(SpecialDatabaseField.PHYSICAL_RECORD_NUMBER.getSize());

    this.specialFieldOffsets.put(SpecialDatabaseField.PHYSICAL_RECORD_NUMBER, specialFieldItem);
  }

  public Map<SpecialDatabaseField, FieldOffsetItem> getSpecialFieldItems()
  {
    return Collections.unmodifiableMap(this.specialFieldOffsets);
  }
}
