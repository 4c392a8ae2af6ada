/*
 * Holds one Flash data binding: a formula field, a plain field, a name, a flag, an optional
 * formula name, optional parameter info and a cross tab. Instances come from the factory methods
 * or from readFrom. writeTo and readFields must keep the same order. A record 400 carries the
 * formula field, a presence flag with the optional formula name, the field, the name, the flag and
 * a parameter-info flag. Any FlashParamInfo records follow, and then an empty record 401. isValid
 * reaches the report definition through the formula field's manager to look up a cross tab by
 * formula name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaInfo;

import java.util.Set;

/**
 *  class representing data binding for Flash files.
 */

public class FlashDataBinding
{
    // factory method. 
	public static FlashDataBinding create()
	{
		// Every field is left at its default: all references are null and flagged is false.
		return new FlashDataBinding();
	}

	// factory method. 
	public static FlashDataBinding createBinding(FlashParamInfo paramInfo, FormulaFieldDefinition formulaField, FieldDefinition field, String name, boolean flagged, String formulaName,
			CrossTabObject crossTab)
	{
		return new FlashDataBinding(paramInfo, formulaField, field, name, flagged, formulaName, crossTab);
	}

	// factory method. 
	public static FlashDataBinding createWithFormula(FlashParamInfo paramInfo, IFieldManager cppFieldManager, String newFormlaName,
			FormulaValueType formulaType, String formulaText, FormulaInfo.Syntax syntax, FieldDefinition field, String name, boolean flagged, String formulaName, CrossTabObject crossTab)
	{
		// The binding is built with a null formula field first, because the new field below is
		// created with this binding as an argument. The field is attached afterwards through
		// setFormulaField. If cppFieldManager or newFormlaName is null, formulaField stays null
		// and isValid later returns false.
		FlashDataBinding binding = new FlashDataBinding(paramInfo, null, field, name, flagged, formulaName, crossTab);
		if (cppFieldManager != null && newFormlaName != null)
		{
			FormulaFieldDefinition ff = cppFieldManager.createFlashGridFormulaField(newFormlaName, FormulaFieldDefinitionBase.FormulaType.valueGridFormula, crossTab, binding);
			// A null formulaText or formulaType leaves the new field's text or value type as the
			// field manager created it.
			if (formulaText != null)
			{
				ff.setFormulaText(formulaText, syntax);
			}
			if (formulaType != null)
			{
				ff.setValueType(formulaType);
			}
			binding.setFormulaField(ff);
		}
		return binding;
	}

	private FlashDataBinding()
	{
	}

	private FlashDataBinding(FlashParamInfo paramInfo, FormulaFieldDefinition formulaField, FieldDefinition field, String name, boolean flagged, String _formulaName,
			CrossTabObject crossTab)
	{
		this.paramInfo = paramInfo;
		this.formulaField = formulaField;
		this.field = field;
		this.name = name;
		this.flagged = flagged;
		this.formulaName = _formulaName;
		this.crossTab = crossTab;
	}

	public static FlashDataBinding readFrom(ITslvInputRecordArchive archive, ReportDefinition reportDef2, Section currentSec) throws SaveLoadException, ArchiveException
	{
		FlashDataBinding binding = new FlashDataBinding();
		binding.readFields(archive, reportDef2, currentSec);
		return binding;
	}

	private void readFields(ITslvInputRecordArchive archive, ReportDefinition reportDef2, Section currentSec) throws SaveLoadException, ArchiveException
	{
		// start record of a data binding
		archive.readRecordInfoAt(400, 1792, 103);
		// The fields are read through the report's field manager, in exactly the order writeTo
		// wrote them.
		IFieldManager fieldmgr = reportDef2.getFieldManager();
		this.formulaField = (FormulaFieldDefinition) fieldmgr.readField(archive);
		// This flag matches hasFormulaName in writeTo. When it is false, formulaName keeps its
		// null default.
		if (archive.readBoolean())
		{
			this.formulaName = archive.readString();
		}
		this.field = fieldmgr.readField(archive);
		this.name = archive.readString();
		this.flagged = archive.readBoolean();
		boolean hasParamInfo = archive.readBoolean();
		// The first record is closed before the parameter info because FlashParamInfo.readFrom
		// reads its own records. The hasParamInfo flag read just above decides whether those
		// records exist.
		archive.endRecord();
		if (hasParamInfo)
		{
			this.paramInfo = FlashParamInfo.readFrom(archive, reportDef2, currentSec);
		}
		// end record of a data binding
		archive.readRecordInfoAt(401, 1792, 103);
		archive.endRecord();
	}

	public void writeTo(ITslvOutputRecordArchive archive, ReportDefinition reportDef2) throws SaveLoadException, ArchiveException
	{
		IFieldManager fieldmgr = reportDef2.getFieldManager();
		archive.writeRecordInfo(400, 1792, 2);
		fieldmgr.writeField(this.formulaField, archive);
		// A null formula name is written only as false. An empty string is written as true
		// followed by the string, so it reads back as an empty string, not as null.
		boolean hasFormulaName = (this.formulaName != null);
		archive.writeBoolean(hasFormulaName);
		if (hasFormulaName)
		{
			archive.writeString(this.formulaName);
		}
		fieldmgr.writeField(this.field, archive);
		archive.writeString(this.name);
		archive.writeBoolean(this.flagged);
		// whether there is param info...
		archive.writeBoolean(this.paramInfo != null);
		archive.endRecord();
		// Parameter info goes between the two records, and only when present, which keeps it in
		// step with the flag written before endRecord.
		writeParamInfo(archive);
		archive.writeRecordInfo(401, 1792, 2);
		archive.endRecord();
	}

	private void writeParamInfo(ITslvOutputRecordArchive archive) throws ArchiveException, SaveLoadException
	{
		if (this.paramInfo != null)
		{
			this.paramInfo.writeTo(archive);
		}
	}

	public boolean isValid()
	{
		// Without a formula field there is no field manager, and so no route to the report
		// definition.
		if (this.formulaField == null)
			return false;

		boolean isValid = false;

		// get crossTab
		FieldManagerBase _fieldMgr = this.formulaField.getFieldManager();
		if (_fieldMgr == null)
			return false;

		ReportDefinition repDef2 = (ReportDefinition) _fieldMgr.getReportDefinition();
		if (repDef2 == null)
			return false;

		// A null or empty formula name returns false. Otherwise the result is whatever setCrossTab
		// returns, and that is always true, whatever getCrossTabByName gives back. For example, a
		// formulaName of "Sales" makes isValid return true.
		if (this.formulaName != null && !this.formulaName.equals(""))
		{
			isValid = this.setCrossTab(repDef2.getCrossTabByName(this.formulaName));
		}
		return isValid;
	}

	/**
	 *  Sets the cross tab and passes it on to a grid formula field.
	 */
	public boolean setCrossTab(CrossTabObject ct)
	{
		// Compares by reference, so passing the current object changes nothing. Passing null
		// clears the cross tab. The grid formula field is updated only when the value actually
		// changes.
		if (this.crossTab != ct)
		{
			this.crossTab = ct;
			if (this.formulaField instanceof GridFormulaFieldDefinition)
				((GridFormulaFieldDefinition) formulaField).setCrossTab(ct);
		}
		return true;
	}

	public CrossTabObject getCrossTab()
	{
		return this.crossTab;
	}

	public FlashParamInfo getParamInfo()
	{
		return this.paramInfo;
	}

	public FormulaFieldDefinition getFormulaField()
	{
		return this.formulaField;
	}

	public FieldDefinition getField()
	{
		return this.field;
	}

	public String getName()
	{
		return this.name;
	}

	public boolean isFlagged()
	{
		return this.flagged;
	}

	public String getFormulaName()
	{
		return this.formulaName;
	}

	public void setField(FieldDefinition field)
	{
		this.field = field;
	}

	public void setFormulaName(String formulaName)
	{
		this.formulaName = formulaName;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	public void setFormulaField(FormulaFieldDefinition formulaField)
	{
		this.formulaField = formulaField;
	}

	/**
	 *  Adds the field definitions of this binding to the supplied set
	 */
	public void collectFieldDefinitions(Set<FieldDefinition> fieldSet, DependencyFieldSetOptions options)
	{

		FieldDefinition fieldDef = null;

		// The formula field and the plain field are each passed to buildDependencyFieldSet with
		// the same set and options. A field that is null is skipped.
		if (null != this.formulaField)
		{
			fieldDef = this.formulaField;
			FieldDefinition.buildDependencyFieldSet(fieldDef, fieldSet, options);
		}

		if (null != this.field)
		{
			fieldDef = this.field;
			FieldDefinition.buildDependencyFieldSet(fieldDef, fieldSet, options);
		}
	}

	private FlashParamInfo paramInfo = null;
	private FormulaFieldDefinition formulaField = null;
	private FieldDefinition field = null;
	private String name;
	private boolean flagged;
	private String formulaName = null;
	private CrossTabObject crossTab;
}
