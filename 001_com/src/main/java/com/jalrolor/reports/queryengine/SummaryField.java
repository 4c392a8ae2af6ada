/*
 * Describes an aggregate over one field, such as a sum or a count, and reports its result's type,
 * size, precision and scale so it can stand in as a calculated field. Every result property
 * switches on the operation code: codes 1 to 4 pass through the summarized field's properties, 5
 * and 6 give a 4-byte int32 result, and 7 to 10 give an 8-byte number. On save, the operation is
 * written as a mapped name and the field as an id, and readState marks the instance as loaded.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;

public class SummaryField extends QEBase implements ISummaryField, IQEPersist, Cloneable {
	protected IField field = null;
	protected SummaryOperation operation;
	/**
	 * Set by readState and by setLoaded and reported by isLoaded; it starts false for a new
	 * summary.
	 */
	protected boolean modified;

	public SummaryField(Session session) {
		super(session);
		// New summaries default to SUM.
		this.operation = SummaryOperation.SUM;
		this.modified = false;
	}

	@Override
	public synchronized SummaryOperation getOperation() {
		return this.operation;
	}

	@Override
	public synchronized void setOperation(SummaryOperation operation) throws QueryEngineException {
		// NONE is refused, and the current operation stays in place.
		if(operation == SummaryOperation.NONE) {
			throw new QueryEngineException(QueryEngineResources.getFactory(), "Invalid summary type.");
		} else {
			this.operation = operation;
		}
	}

	@Override
	public synchronized IField getSummarizedField() {
		return this.field;
	}

	@Override
	public synchronized void setSummarizedField(IField field) throws QueryEngineException {
		this.field = field;
	}

	public String describe() {
		StringBuilder builder = new StringBuilder();
		builder.append(getOperationName(this.operation));
		// An unknown operation gives an empty name, and then the whole description is empty. A
		// missing field still gives the brackets, as in "COUNT()".
		if(builder.length() == 0) {
			return "";
		} else {
			builder.append('(');
			if(null != this.field) {
				builder.append(this.field.getDisplayName());
			}

			builder.append(')');
			return builder.toString();
		}
	}

	public String getAlias() {
		return null;
	}

	public boolean isNumeric() {
		// False whenever no field is set, whatever the operation.
		return null != this.field && this.field.getValueType().isNumeric();
	}

	@Override
	public ValueType getValueType() {
		switch(this.operation.getCode()) {
		case 1:
		case 2:
		case 3:
		case 4:
			// MAX over a date field, for example, keeps the date type; without a field the type is
			// unknown.
			return null != this.field?this.field.getValueType():ValueType.unknownType;
		case 5:
		case 6:
			// COUNT and DISTINCT COUNT always give a 32-bit integer, whatever field is counted.
			return ValueType.int32sType;
		case 7:
		case 8:
		case 9:
		case 10:
			return ValueType.numberType;
		default:
			// Any code outside 1 to 10 is asserted and reported as unknown.
			CrystalAssert.assertTrue(false);
			return ValueType.unknownType;
		}
	}

	@Override
	public int getFieldSize() {
		switch(this.operation.getCode()) {
		case 1:
		case 2:
		case 3:
		case 4:
			return null != this.field?this.field.getFieldSize():0;
		case 5:
		case 6:
			// 4 bytes for the counts and 8 for the deviation and variance results, pairing with
			// the types chosen in getValueType.
			return 4;
		case 7:
		case 8:
		case 9:
		case 10:
			return 8;
		default:
			CrystalAssert.assertTrue(false);
			return 0;
		}
	}

	@Override
	public FieldKind getFieldKind() {
		return FieldKind.calculatedKind;
	}

	@Override
	public String getDisplayName() {
		return this.describe();
	}

	/**
	 * A summary is named by what it computes, for example "AVG(Price)".
	 */
	@Override
	public String getName() {
		return this.describe();
	}

	@Override
	public String getDescription() {
		return this.describe();
	}

	@Override
	public String getFullName() {
		return this.describe();
	}

	/**
	 * Codes 1-4 keep the summarized field's attributes; the computed results have none.
	 */
	@Override
	public int getAttributes() {
		switch(this.operation.getCode()) {
		case 1:
		case 2:
		case 3:
		case 4:
			return null != this.field?this.field.getAttributes():0;
		default:
			return 0;
		}
	}

	@Override
	public int getPrecision() {
		switch(this.operation.getCode()) {
		case 1:
		case 2:
		case 3:
		case 4:
			return null != this.field?this.field.getPrecision():0;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			// Computed results carry no precision or scale of their own; the same holds in
			// getScale.
			return 0;
		default:
			CrystalAssert.assertTrue(false);
			return 0;
		}
	}

	@Override
	public int getScale() {
		switch(this.operation.getCode()) {
		case 1:
		case 2:
		case 3:
		case 4:
			return null != this.field?this.field.getScale():0;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			return 0;
		default:
			CrystalAssert.assertTrue(false);
			return 0;
		}
	}

	protected static String getOperationName(SummaryOperation operation) {
		switch(operation.getCode()) {
		case 1:
			return "SUM";
		case 2:
			return "AVG";
		case 3:
			return "MAX";
		case 4:
			return "MIN";
		case 5:
			return "COUNT";
		case 6:
			return "DISTINCT COUNT";
		case 7:
			return "STDDEV";
		case 8:
			return "POPULATION STDDEV";
		case 9:
			return "VARIANCE";
		case 10:
			return "POPULATION VARIANCE";
		default:
			CrystalAssert.assertTrue(false);
			return "";
		}
	}

	@Override
	public void registerDependencies(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)state;
		// The summary is marked as saved before the field check, so it stays marked even when its
		// field then can't be persisted.
		saveState.markSaved(this);
		if(null != this.field && !(this.field instanceof IQEPersist)) {
			throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
		} else {
			saveState.saveWithDependency(this, (IQEPersist)this.field);
		}
	}

	@Override
	synchronized public void writeToArchive(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)state;
		IOutputRecordArchive archive = saveState.getArchive();
		archive.writeRecord(QEFileFormat.SUMMARY_FIELD, 2304, 4, saveState.getId(this));
		// The code is written as a name from the save state's map, and readState turns it back
		// into a code through the load state's name map.
		archive.writeMappedField("SummaryOperation", this.operation.getCode(), saveState.getSummaryOpNames());
		int fieldId = 0;
		if(null != this.field) {
			if(!(this.field instanceof IQEPersist)) {
				throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
			}

			fieldId = saveState.getId(this.field);
		}

		// 0 means no field, mirroring SortField.
		archive.writeByteField("SummarizedField", fieldId);
		archive.endRecord();
	}

	static SummaryField readSummaryField(Session session, LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
		SummaryField summaryField = new SummaryField(session);
		summaryField.readState(state, archive);
		return summaryField;
	}

	synchronized void readState(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
		// Set first, so the instance counts as loaded even if reading the record fails later.
		this.modified = true;
		RecordInfo info = archive.readRecord(QEFileFormat.SUMMARY_FIELD);
		state.add(this, info.typeId);
		this.operation = SummaryOperation.fromCode(archive.readMappedField("SummaryOperation", state.getNameToValue()));
		int fieldId = archive.readLengthField("SummarizedField");
		if(0 != fieldId) {
			// Resolves only against objects already added to the load state; the assertion checks
			// that the id was found.
			this.field = (IField)state.getObjectForId(fieldId);
			CrystalAssert.assertTrue(null != this.field);
		}

		archive.endRecord();
	}

	@Override
	public boolean isLoaded() {
		return this.modified;
	}

	@Override
	public void setLoaded(boolean loaded) {
		this.modified = loaded;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
