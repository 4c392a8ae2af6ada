/*
 * Wraps a data-foundation field as a report field definition. From the wrapped field it takes the
 * name and table alias, and derives the value type and byte size, which both depend on the
 * report's date-time conversion option. toField turns it into a processing-plan DatabaseField.
 * writeRecord stores an outer 8055 record that wraps the base 8054 record, followed by the table
 * alias. load and readRecord reverse this, then look the field up again in the report's data
 * foundation by alias and name.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.value.ValueType;

public class DatabaseFieldDefinition extends FieldDefinition implements IDatabaseField {
	private IReportDataFoundation reportDataFoundation;
	private IDFField dbField;
	private String tableAlias;

	/**
	 * Loading constructor: dbField stays null until readRecord looks it up.
	 */
	private DatabaseFieldDefinition(FieldManagerBase owner) {
		super(owner);
		reportDataFoundation = null;
		dbField = null;
	}

	/**
	 * The field must be non-null, because loadFromField reads it at once; normalizeType also reads
	 * the report options through fieldManager.
	 */
	DatabaseFieldDefinition(FieldManagerBase owner, IReportDataFoundation dataMetaDataFoundation, IDFField field) {
		super(owner);
		reportDataFoundation = null;
		dbField = null;
		reportDataFoundation = dataMetaDataFoundation;
		dbField = field;
		loadFromField();
	}

	private void loadFromField() {
		setName(dbField.getName());
		tableAlias = dbField.getTable().getAlias();
		// The type is normalized, but computeSize receives the raw type so that it can detect
		// dateTime itself.
		valueType = normalizeType(dbField.getValueType());
		nBytesInField = computeSize(dbField.getValueType(), dbField.getFieldSize());
	}

	/**
	 * Example: type value 17 becomes number. dateTime becomes string under toStringType and date
	 * under toDateType; with any other option it stays dateTime.
	 */
	private ValueType normalizeType(ValueType typeCode) {
		ValueType valuetype = typeCode;
		// value types 16 to 18 are treated as numbers
		switch (typeCode.value()) {
		case 16:
		case 17:
		case 18:
			valuetype = ValueType.number;
			break;
		}
		if (valuetype == ValueType.dateTime) {
			ReportDefinitionModel reportdefinitionmodel = fieldManager.reportDefinition;
			ConvertDateTimeType converdatetime = reportdefinitionmodel.getReportOptions().getConvertDateTimeType();
			if (converdatetime == ConvertDateTimeType.toStringType) {
				valuetype = ValueType.string;
			} else if (converdatetime == ConvertDateTimeType.toDateType) {
				valuetype = ValueType.date;
			}
		}
		return valuetype;
	}

	/**
	 * Size comes from Utils.getMaxSize on the normalized type, except that a raw dateTime gets 46
	 * under toStringType or the encoded size of a date under toDateType.
	 */
	private int computeSize(ValueType typeCode, int i) {
		ValueType realtype = normalizeType(typeCode);
		int j = Utils.getMaxSize(realtype, i);
		// The branch tests the type before normalization, so it adjusts only when convertToString
		// or convertToDate is in effect.
		if (typeCode == ValueType.dateTime) {
			ReportDefinitionModel reportdefinitionmodel = fieldManager.reportDefinition;
			ConvertDateTimeType converdatetime = reportdefinitionmodel.getReportOptions().getConvertDateTimeType();
			if (converdatetime == ConvertDateTimeType.toStringType) {
				j = 46;
			} else if (converdatetime == ConvertDateTimeType.toDateType) {
				j = Utils.getMaxEncodedSize(ValueType.date);
			}
		}
		return j;
	}

	@Override
	public DatabaseField toField() throws DataProcessingException {
		// The table alias here comes from dbField, not from the tableAlias field that
		// setTableAlias can change.
		return new DatabaseField(dbField.getTableAlias(), dbField.getName(), getDisplayName(), getFormulaForm(),
				getDescription(), getValueType(), getDataSize());
	}

	@Override
	public FieldID getFieldID() {
		// The ID holds the reference name, which is the qualified full name, so it can find this
		// field again by that name.
		return DatabaseFieldID.of(getReferenceName());
	}

	@Override
	public boolean isDatabaseField() {
		return true;
	}

	/** A database field takes a new value with each record read. */
	@Override
	public boolean isEvaluatedWhileReadingRecords() {
		return true;
	}

	/** Its value comes from the data source (a record sort accepts it, as it does SQL expressions). */
	@Override
	public boolean isDataDependent() {
		return true;
	}

	@Override
	public String getAliasOrName() {
		// When no alias is set, the bare field name is stored as the alias, so this getter changes
		// state on its first call.
		String ie_copy = alias;
		if (ie_copy == null || ie_copy.length() == 0) {
			ie_copy = getBaseNameFor(false);
			setAlias(ie_copy);
		}
		return ie_copy;
	}

	@Override
	public boolean isAggregate() {
		return dbField.isAggregate();
	}

	@Override
	public boolean isDeferred() {
		return dbField.isDeferred();
	}

	public IReportDataFoundation getReportDataFoundation() {
		return reportDataFoundation;
	}

	public IDFField getDbField() {
		return dbField;
	}

	/**
	 * Whether the database indexes this field. The data foundation keeps no index information, so
	 * no field is known to be indexed.
	 */
	public boolean isIndexed() {
		return INDEXED;
	}

	private static final boolean INDEXED = false;

	/**
	 * Swaps the wrapped field and rerun loadFromField, which overwrites the name, table alias,
	 * value type and size.
	 */
	void setField(IDFField field) {
		dbField = field;
		loadFromField();
	}

	/** Formulas write a database field as {table.field}: its formula identifier is the reference name. */
	@Override
	String getRawName() {
		return getReferenceName();
	}

	@Override
	public String getReferenceName() {
		return getBaseNameFor(true);
	}

	@Override
	public String getQualifiedName() {
		return dbField.GetFullName();
	}

	@Override
	public String getDescription() {
		return dbField.getDescription();
	}

	@Override
	public String getBaseNameFor(boolean isQuote) {
		// Example: true gives dbField.GetFullName() and false gives only dbField.getName().
		String name = isQuote ? getQualifiedName() : dbField.getName();
		return name;
	}

	@Override
	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String s) {
		tableAlias = s;
	}

	@Override
	void saveTo(IOutputArchive iarchive) throws ArchiveException {
		// Writes the base data, then the alias, then the name; a reader must take them in this
		// order.
		super.saveTo(iarchive);
		iarchive.storeString(tableAlias);
		iarchive.storeString(name);
	}

	@Override
	void writeRecord(ITslvOutputRecordArchive itslvoutputrecordarchive) throws ArchiveException {
		// Opens the outer 8055 record, then the inner 8054 record that holds only the base-class
		// data.
		itslvoutputrecordarchive.startRecord(8055, 3072, 4);
		itslvoutputrecordarchive.startRecord(8054, 3072, 2);
		super.writeRecord(itslvoutputrecordarchive);
		itslvoutputrecordarchive.endRecord();
		// Written after the inner record closes, so readRecord must skip to the end of 8054 before
		// reading it.
		itslvoutputrecordarchive.storeString(dbField.getTableAlias());
		itslvoutputrecordarchive.endRecord();
	}

	static DatabaseFieldDefinition load(ITslvInputRecordArchive itslvinputrecordarchive, FieldManagerBase owner)
			throws SaveLoadException {
		DatabaseFieldDefinition databasefielddefinition = null;
		// Only record 8055 is accepted; any other id trips the assert when assertions are on and
		// otherwise throws SaveLoadException.
		RecordType recordtype = itslvinputrecordarchive.loadAnyRecord(new RecordInfo());
		switch (recordtype.id) {
		default:
			assert (false) : "Unexpected FileFormat";
			throw new SaveLoadException("JRC00001037", "", ReportDefinitionResources.getFactory(),
					"ErrorLoadingDatabaseFieldDef");
		case 8055:
			databasefielddefinition = new DatabaseFieldDefinition(owner);
			databasefielddefinition.readRecord(itslvinputrecordarchive);
			break;
		}
		return databasefielddefinition;
	}

	@Override
	void readRecord(ITslvInputRecordArchive itslvinputrecordarchive) throws SaveLoadException {
		// Reads in the order writeRecord wrote: inner record and base data, skip the rest of the
		// inner record, then the alias, then skip the rest of the outer record.
		itslvinputrecordarchive.loadNextRecord(8054, 3072, 8001);
		super.readRecord(itslvinputrecordarchive);
		itslvinputrecordarchive.skipRestOfRecord();
		tableAlias = itslvinputrecordarchive.loadString();
		itslvinputrecordarchive.skipRestOfRecord();
		reportDataFoundation = fieldManager.reportDefinition.getDataFoundation();
		IDFField dbField;
		try {
			// Uses the name that super.readRecord restored; a lookup failure is rethrown as
			// SaveLoadException with the cause attached.
			dbField = reportDataFoundation.getFieldByTableAndName(tableAlias, name);
			this.dbField = dbField;
		} catch (DFException dfException) {
			throw new SaveLoadException("JRC00003219", null, ReportDefinitionResources.getFactory(), "ErrorLoadingDatabaseFieldDef", dfException);
		}
	}

	@Override
	public boolean isNullConvertedToDefault() {
		// Follows the report-wide option rather than any setting on the field itself.
		return fieldManager.reportDefinition.getReportOptions().getConvertDatabaseNullToDefault();
	}
}
