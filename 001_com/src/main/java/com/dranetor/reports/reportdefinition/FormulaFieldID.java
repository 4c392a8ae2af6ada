/*
 * Marks formula field IDs as the formula field definition type and makes every archive save
 * through this class throw NotImplementedException with code JRC00001159.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;

public abstract class FormulaFieldID extends FieldID
{
	/**
	 * Every formula field ID reports the formula type.
	 */
	@Override
	FieldDefinitionType getFieldDefinitionType()
	{
		return FieldDefinitionType.FORMULA;
	}

	@Override
	public void save(IOutputArchive arch)
			throws SaveLoadException, ArchiveException, NotImplementedException
	{
		throw new NotImplementedException("JRC00001159");
	}
}
