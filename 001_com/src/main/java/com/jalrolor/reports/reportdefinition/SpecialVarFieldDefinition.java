/*
 * Defines a special variable field whose behaviour follows its SpecialVarFieldType. The public
 * constructor derives the value type and size from the type index, while load builds an instance
 * with no type and fills it from a record. The field's timing (before records, in group, static)
 * comes from the type, and its long name comes from an indexed resource string. For PageNofM, its
 * dependency set also takes in the page number and total page count fields.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;

import java.util.Set;

/**
* Special var field defintion.
* The value type and size of the field follow from its SpecialVarFieldType.
*/
public class SpecialVarFieldDefinition extends FieldDefinition 
{

	private SpecialVarFieldType type;

	/**
	 * Set while addToDependencySet runs; finding it already set on entry means this field was
	 * reached again through its own dependencies.
	 */
	private boolean resolving = false;


	/**
	 * Leaves type null. Only load uses this constructor, and readRecord sets the type afterwards
	 * without running the value-type switch below.
	 */
	private SpecialVarFieldDefinition(com.jalrolor.reports.reportdefinition.FieldManagerBase fm) 
	{
		super(fm);
	}

	SpecialVarFieldDefinition(com.jalrolor.reports.reportdefinition.FieldManagerBase fm, SpecialVarFieldType spvt)
	{

		super(fm);
		this.type = spvt;
		// Each group of indices gets a value type and size; for example, index 7 gives int32u with
		// its size from Utils.getValueSize, and index 24 gives a string of size 28.
		switch (spvt.getIndex())
		{
			case 0:
			case 2:
			case 4:
			case 16:
				this.setValueType(ValueType.dateType);
				this.size = Utils.getValueSize(ValueType.dateType);
				break;
			case 1:
			case 3:
			case 5:
				this.setValueType(ValueType.timeType);
				this.size = Utils.getValueSize(ValueType.timeType);
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 18:
			case 20:
			case 29:
			case 30:
				this.setValueType(ValueType.int32uType);
				this.size = Utils.getValueSize(ValueType.int32uType);
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 19:
			case 21:
			case 22:
			case 23:
				this.setValueType(ValueType.stringType);
				this.size = 131070; // limit on the length of a string field
				break;
			case 24:
			case 25:
				this.setValueType(ValueType.stringType);
				this.size = 28;
				break;
			case 26:
			case 27:
			case 28:
				this.setValueType(ValueType.booleanType);
				this.size = Utils.getValueSize(ValueType.booleanType);
				break;
			// Any index not listed leaves the value type and size unset by this constructor after
			// the assert.
			default:

				CrystalAssert.a(false, "Unexpected SpecialVarFieldType");
		}
	}

	// field identification

	@Override
	public FieldID getFieldID() 
	{
		// A new FieldID is built on each call.
		return SpecialVarFieldID.of(this.type);
	}
	@Override
	public boolean isSpecialVariableField()
	{
		return true;
	}
	@Override
	public boolean isEvaluatedBeforeRecords()
	{
		return type.isReportLevel();
	}
	@Override
	public boolean isEvaluatedInGroup()
	{
		return type.isRecordLevel();
	}

	@Override
	public boolean isStaticField()
	{
		return type.isHierarchical();
	}

	// naming

	@Override
	public String getLongName()
	{

		// Indices up to 25 use their own number in the resource key, and larger ones are shifted;
		// for example, index 26 loads SPECIALVARTYPE1001 and index 30 loads SPECIALVARTYPE1005.
		if (type.getIndex() <= 25)
		{
			return ReportDefinitionResources.loadString(this.fieldManager.getReportDefinition().getLocale(), "SPECIALVARTYPE" + String.valueOf(type.getIndex()));
		}
		else
		{
			// extended types are numbered from 1000 in the resources
			return ReportDefinitionResources.loadString(this.fieldManager.getReportDefinition().getLocale(), 
										 "SPECIALVARTYPE" + String.valueOf(type.getIndex() - 25 + 1000));
		}
	}

	@Override
	public String getPlainName()
	{
		return getFormulaIdentifier();
	}


	@Override
	public String getFormulaForm()
	{
		return type.toString();
	}

	public SpecialVarFieldType getType()
	{
		return this.type;
	}

	// identity

	@Override
	boolean identityEquals(Object other)
	{
		if (!(other instanceof SpecialVarFieldDefinition))
		{
			return false;
		}
		SpecialVarFieldDefinition isfd = (SpecialVarFieldDefinition)other;
		// Identity rests on the type alone, compared with ==, so any two definitions with the same
		// type count as the same field.
		return (this.type == isfd.type);
	}

	@Override
	int identityHashCode()
	{
		return this.type.hashCode();
	}

	@Override
	public void addToDependencySet(Set s, DependencyFieldSetOptions options) throws DependencyCycleException
	{
		try 
		{
			if (this.resolving)
			{
				// A cycle is reported when the field is already being resolved; the finally block
				// clears the flag in every case, so later calls start fresh.
				this.throwDependencyCycle();
			}
			this.resolving = true;
			
			// Add this field through the superclass before following its dependents.
			super.addToDependencySet(s, options);
			
			// PageNofM also depends on the page number and total page count fields, which are
			// fetched from this field's manager.
			if (this.getType() == SpecialVarFieldType.PageNofM)
			{
				FieldDefinition pageNumber = 
					this.fieldManager.getSpecialVarField(SpecialVarFieldType.PageNumber);
				FieldDefinition.collectDependencies(pageNumber, s, options);
	
				FieldDefinition totalPageCount = 
					this.fieldManager.getSpecialVarField(SpecialVarFieldType.TotalPageCount);
				
				FieldDefinition.collectDependencies(totalPageCount, s, options);
			}
		}
		finally
		{
			this.resolving = false;
		}
	}
	
	//
	// Serialization.
	//

	boolean isExtended() 
	{
		// Extended types are those above index 25, the same split that getLongName uses for
		// resource keys.
		return type.getIndex() > 25;
	}

	@Override
	void writeRecord(ITslvOutputRecordArchive oar) throws SaveLoadException, ArchiveException 
	{

		// Only non-extended types, indices 0 to 25, may be written with this record; the index
		// follows the base record data.
		CrystalAssert.a(!this.isExtended());

		oar.writeRecordInfo(120, 1792, 2);
		super.writeRecord(oar);
		oar.writeLength(type.getIndex());
		oar.endRecord();
	}


	static SpecialVarFieldDefinition load(ITslvInputRecordArchive iar, com.jalrolor.reports.reportdefinition.FieldManagerBase fm) 
		throws SaveLoadException, ArchiveException
	{
		SpecialVarFieldDefinition fd = new SpecialVarFieldDefinition(fm);
		fd.readRecord(iar);
		return fd;
	}

	@Override
	void readRecord(ITslvInputRecordArchive iar) throws SaveLoadException, ArchiveException 
	{
		CrystalAssert.a(this.fieldManager != null);
		iar.readRecordInfoAt(120, 1792, 101);
		super.readRecord(iar);
		// The type index is read after the base record data, in the same order that writeRecord
		// uses.
		this.type = SpecialVarFieldType.fromIndex(iar.readCount());
		iar.endRecord();
	}


	@Override
	void saveType(IOutputArchive oar) throws SaveLoadException, ArchiveException 
	{
		// The type index follows the base type data, so a reader must take it after that data.
		super.saveType(oar);
		oar.writeLength(type.getIndex());
	}
}
