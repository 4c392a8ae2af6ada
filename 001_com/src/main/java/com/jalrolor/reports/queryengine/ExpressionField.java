/*
 * Field whose value is defined by expression text on a connection; its type, size, attributes,
 * precision and scale come from the connection's getFieldInfo, run against the text and the
 * field's table set. Metadata is resolved lazily: getValueType and getFieldSize call parse until
 * it succeeds, while a constructor given a complete FieldInfo can skip that step. writeToArchive
 * and loadFromArchive handle Name, ExpressionText, DataType, FieldSize, IsParsed, the table
 * references, Attributes and Precision in that order, with tables written as ids and turned back
 * into tables through the load state. Parsing, the lazy getters, archiving and cloning are
 * synchronized on the instance.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.SimpleTables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpressionField extends QEBaseWithDependencies implements IExpressionField, IQEPersist, Cloneable {

  protected Connection connection = null;
  protected String name = null;
  protected String expressionText = null;
  protected ValueType valueType = ValueType.unknownType;
  protected int fieldSize = 0;
  protected int attributes = 0;
  protected int precision = 0;
  protected int scale = 0;
  /**
   * True once metadata is known; it is set by a successful parse, by the constructor when the
   * FieldInfo has a known type and a non-zero size, or from an archive.
   */
  protected boolean parsed = false;
  /**
   * Tables the expression draws on; the collection is created empty on the first getTables call,
   * so read it through getTables rather than directly.
   */
  protected ITables tables = null;
  /**
   * Set when the field came from loadFromArchive; setLoaded can change it afterwards.
   */
  protected boolean loaded = false;


  /**
   * Copies any given metadata, but parsed is set only for a complete FieldInfo; for example, one
   * with unknownType, or with size 0, is copied yet leaves parsed false, so the first getValueType
   * call still asks the connection.
   */
  public ExpressionField(Connection connection, String expressionText, String id, FieldInfo fieldInfo) {
    this(connection);
    this.expressionText = expressionText;
    this.name = id;

    if (fieldInfo != null) {
      this.valueType = fieldInfo.valueType;
      this.fieldSize = fieldInfo.size;
      this.attributes = fieldInfo.attributes;
      this.precision = fieldInfo.precision;
      this.scale = fieldInfo.scale;
      if (this.valueType != ValueType.unknownType && this.fieldSize != 0) {
        this.parsed = true;
      }
    }
  }

  /**
   * Used by load before the archive is read; connection must not be null, since its session is
   * read at once.
   */
  ExpressionField(Connection connection) {
    super((Session)connection.getSession());
    this.connection = connection;
  }

  public IConnection getConnection() {
    return this.connection;
  }

  public synchronized ITables getTables() {
    if (this.tables == null) {
      this.tables = new SimpleTables();
    }
    return this.tables;
  }

  public String getExpressionText() {
    return this.expressionText;
  }

  public boolean isParsed() {
    return this.parsed;
  }

  /**
   * When the connection returns null, the previous metadata and parsed flag stay as they were, so
   * the lazy getters retry on their next call; a QueryEngineException from getFieldInfo also
   * leaves every field unchanged.
   */
  public synchronized void parse() throws QueryEngineException {
    FieldInfo fieldInfo = this.connection.getFieldInfo(this.expressionText, this.getTables());

    if (fieldInfo != null) {
      this.valueType = fieldInfo.valueType;
      this.fieldSize = fieldInfo.size;
      this.attributes = fieldInfo.attributes;
      this.precision = fieldInfo.precision;
      this.scale = fieldInfo.scale;
      this.parsed = true;
    }
  }

  public String getName() {
    return this.name;
  }
  public String getSourceText() {
    return "";
  }
  public boolean isSummary() {
    return false;
  }

  /**
   * A failed parse is ignored here, so callers get unknownType, or the last stored type, rather
   * than an exception.
   */
  public synchronized ValueType getValueType() {
    try {
      if (!this.parsed) this.parse();
    }
    catch (QueryEngineException e) {
    }
    return this.valueType;
  }

  /**
   * Uses the same lazy parse as getValueType; an unparsed field with no info returns 0.
   */
  public synchronized int getFieldSize() {
    try {
      if (!this.parsed) this.parse();
    }
    catch (QueryEngineException e) {
    }
    return this.fieldSize;
  }

  public FieldKind getFieldKind() {
    return FieldKind.tableKind;
  }

  /**
   * An expression field is described by its expression text.
   */
  public String getDescription() {
    return this.expressionText;
  }

  public String getFullName() {
    return this.getName();
  }

  public String getDisplayName() {
    return this.getName();
  }

  /**
   * Unlike getValueType and getFieldSize, this getter and the next two never trigger a parse, and
   * they may return 0 until one happens.
   */
  public synchronized int getAttributes() {
    return this.attributes;
  }

  public synchronized int getScale() {
    return this.scale;
  }

  public synchronized int getPrecision() {
    return this.precision;
  }

  /**
   * Hands the field and its table collection to the save state; getTables ensures a collection
   * exists even when the expression uses no tables.
   */
  public void registerDependencies(Object ssio) throws SaveLoadException,  ArchiveException,  QueryEngineException {
    SaveState saveState = (SaveState)ssio;
    saveState.saveWithDependencies(this, this.getTables());
  }
  public synchronized void writeToArchive(Object ssio) throws SaveLoadException,  ArchiveException,  QueryEngineException {
    SaveState saveState = (SaveState)ssio;
    IOutputRecordArchive archive = saveState.getArchive();
    // The record header carries the save state's id for this object; loadFromArchive checks
    // info.size against 2305 and 2306 to decide which trailing fields to read.
    archive.writeRecord(QEFileFormat.EXPRESSION_FIELD_RECORD,
                        2306,
                        4,
                        saveState.getId(this));
    archive.writeStringField("Name", this.name);
    archive.writeStringField("ExpressionText", this.expressionText);
    // The type is stored as a name through the save state's value-name map; loading maps it back
    // with the load state's name-to-value map.
    archive.writeMappedField("DataType", this.valueType.getCode(), saveState.getValueNames());
    archive.writeByteField("FieldSize", this.fieldSize);
    archive.writeBooleanField("IsParsed", this.parsed);
    // Tables are written as references under TABLE_REFERENCES, each entry named Table;
    // loadFromArchive reads the same tag to rebuild the set.
    QEFileFormat.writeReferences(this.tables, saveState, QEFileFormat.TABLE_REFERENCES, "Table");

    archive.writeByteField("Attributes", this.attributes);
    archive.writeByteField("Precision", this.precision);
    archive.endRecord();
  }

  /**
   * Builds an empty field on the connection and fills it from the current archive record.
   */
  static ExpressionField load(Session session, Connection connection, LoadState loadState, IInputRecordArchive archive) throws SaveLoadException,  ArchiveException,  QueryEngineException {
    ExpressionField field = new ExpressionField(connection);
    field.loadFromArchive(loadState, archive);
    return field;
  }

  synchronized void loadFromArchive(LoadState loadState, IInputRecordArchive archive) throws SaveLoadException,  ArchiveException,  QueryEngineException {
    this.loaded = true;
    RecordInfo info = archive.readRecord(QEFileFormat.EXPRESSION_FIELD_RECORD);
    // Registers this object with the load state under the record's typeId.
    loadState.add(this, info.typeId);
    this.name = archive.readStringField("Name");
    this.expressionText = archive.readStringField("ExpressionText");
    this.valueType = ValueType.forCode(archive.readMappedField("DataType", loadState.getNameToValue()));
    this.fieldSize = archive.readLengthField("FieldSize");
    this.parsed = archive.readBooleanField("IsParsed");

    // Table ids are collected while the record is read and are turned into tables only after
    // endRecord.
    List tableIdList = new ArrayList();
    int tableIdCount = archive.findRecordId(QEFileFormat.TABLE_REFERENCES);
    for (int tableIdIndex = 0; tableIdIndex < tableIdCount; tableIdIndex++) {
      int tableId = archive.readLengthField("Table");
      tableIdList.add(new Integer(tableId));
    }

    archive.skipRecord();

    // Attributes and precision are only present in newer record versions.
    if (info.size >= 2305) {
      this.attributes = archive.readLengthField("Attributes");
    }
    // For example, a record of size 2305 gives attributes but leaves precision at 0, and one under
    // 2305 leaves both at 0.
    if (info.size >= 2306) {
      this.precision = archive.readLengthField("Precision");
    }
    archive.endRecord();

    if (!tableIdList.isEmpty()) {
      ITables tables = this.getTables();
      Iterator idIter = tableIdList.iterator();
      while (idIter.hasNext()) {
        Integer tableId = (Integer)idIter.next();
        ITable table = (ITable)loadState.getObjectForId(tableId.intValue());
        // Any id the load state cannot resolve fails the whole load with ErrorLoadingExpression,
        // after the assertion; tables added before it stay in the set.
        if (table == null) {
          CrystalAssert.assertTrue(false);
          throw new SaveLoadException(QueryEngineResources.getFactory(), "ErrorLoadingExpression");
        }
        else {
          tables.add(table);
        }
      }
    }
  }

  public boolean isLoaded() {
    return this.loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  /**
   * Delegates to the superclass clone while holding this object's lock.
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
