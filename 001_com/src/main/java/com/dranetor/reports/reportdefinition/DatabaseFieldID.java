/*
 * Identifies a database field by its full name string alone. resolve asks a field manager for the
 * field by that name, and save and load write and read just that one string. A missing field turns
 * into null here rather than an exception.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

public class DatabaseFieldID extends FieldID {

	private final String fullName;

	private DatabaseFieldID(String fullName) {
		this.fullName = fullName;
	}

	public static DatabaseFieldID of(String fullName) {
		return new DatabaseFieldID(fullName);
	}

	@Override
	public FieldDefinition resolve(IFieldManager fieldManager) {
		// A field not in use yet is added (as the com.jalrolor twin's createDatabaseField does); a missing
		// field gives null instead of an exception.
		try {
			return fieldManager.getDatabaseField(fullName);
		} catch (FieldNotFoundException nanobug) {
			return null;
		}
	}

	@Override
	FieldDefinitionType getFieldDefinitionType() {
		return FieldDefinitionType.DATABASE;
	}

	/**
	 * Reads the single string that save writes, so the two must stay in step.
	 */
	static FieldID load(IInputArchive archive) throws SaveLoadException, ArchiveException {
		return new DatabaseFieldID(archive.loadString());
	}

	@Override
	public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
		archive.storeString(fullName);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("DatabaseFieldID:");
		result.append("<" + "fullName" + "=" + this.fullName + ">");
		return result.toString();
	}
}
