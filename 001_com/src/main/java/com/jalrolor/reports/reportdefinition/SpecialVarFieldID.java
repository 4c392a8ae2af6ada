/*
 * Identifies a special variable field by its SpecialVarFieldType alone; resolve finds the field
 * through the given field manager, and save and load store only the type index.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

public class SpecialVarFieldID extends FieldID
{
	private final SpecialVarFieldType type;
	
	private SpecialVarFieldID(SpecialVarFieldType type)
	{
		this.type = type;
	}
	
	public static SpecialVarFieldID of(SpecialVarFieldType type)
	{
		// Returns a new instance on each call.
		return new SpecialVarFieldID(type);	
	}
	
	// resolve it
	@Override
	public FieldDefinition resolve(IFieldManager rtfm)
	{
		return rtfm.findSpecialVarField(type);
	}
	
	@Override
	FieldDefinitionType getDefinitionType()
	{
		return FieldDefinitionType.SPECIAL_VARIABLE_TYPE;
	}

	static FieldID load(IInputArchive iar) 
		throws SaveLoadException, ArchiveException
	{
		return new SpecialVarFieldID(SpecialVarFieldType.fromIndex(iar.readCount()));
	}


	@Override
	public void save(IOutputArchive oar)
		throws SaveLoadException, ArchiveException
	{
		// Written with writeLength and read back by load with readCount and
		// SpecialVarFieldType.fromIndex.
		oar.writeLength(type.getIndex());
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("SpecialVarFieldID:");
		
		sb.append("<specialVarFieldType=" + type + ">");
		
		return sb.toString();
	}

}
