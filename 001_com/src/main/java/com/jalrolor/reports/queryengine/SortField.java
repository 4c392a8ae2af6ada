/*
 * A sort key made of one field and a direction, which can be saved to and loaded from the query
 * engine archive. On save, registerDependencies ties the key to its field before writeToArchive
 * stores the field's id and the direction. On load, readSortField builds an empty instance and
 * readState fills it from a SORT_FIELD record.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class SortField extends QEBase implements ISortField, IQEPersist {
	protected IField field = null;
	/**
	 * Stored as ascending; isDescending and setDescending present the inverse.
	 */
	protected boolean ascending = true;

	public SortField(Session session) {
		super(session);
	}

	public SortField(Session session, IField field, boolean ascending) {
		this(session);
		this.field = field;
		this.ascending = ascending;
	}

	@Override
	public IField getField() {
		return this.field;
	}

	@Override
	public void setField(IField field) throws QueryEngineException {
		this.field = field;
	}

	@Override
	public boolean isDescending() {
		return !this.ascending;
	}

	@Override
	public void setDescending(boolean descending) {
		this.ascending = !descending;
	}

	@Override
	public void registerDependencies(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)state;
		// A null field is allowed and passed on as null, but a field that can't be persisted stops
		// the save.
		if(null != this.field && !(this.field instanceof IQEPersist)) {
			throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
		} else {
			saveState.saveWithDependency(this, (IQEPersist)this.field);
		}
	}

	@Override
	public synchronized void writeToArchive(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)state;
		IOutputRecordArchive archive = saveState.getArchive();
		archive.writeRecord(QEFileFormat.SORT_FIELD, 2304, 4, saveState.getId(this));
		// Id 0 stands for no field, and readState leaves the field null when it reads 0.
		int fieldId = 0;
		if(null != this.field) {
			if(!(this.field instanceof IQEPersist)) {
				throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
			}

			fieldId = saveState.getId(this.field);
		}

		archive.writeByteField("Field", fieldId);
		archive.writeBooleanField("Ascending", ascending);
		archive.endRecord();
	}

	static SortField readSortField(Session session, LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
		SortField sortField = new SortField(session);
		sortField.readState(state, archive);
		return sortField;
	}

	synchronized void readState(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
		RecordInfo info = archive.readRecord(QEFileFormat.SORT_FIELD);
		state.add(this, info.typeId);
		int fieldId = archive.readLengthField("Field");
		if(0 != fieldId) {
			// The id is resolved through the load state, so the field's object must already have
			// been added there; the assertion checks that it was.
			this.field = (IField)state.getObjectForId(fieldId);
			CrystalAssert.assertTrue(null != this.field);
		}

		this.ascending = archive.readBooleanField("Ascending");
		archive.endRecord();
	}

	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public void setLoaded(boolean loaded) {
	}
}
