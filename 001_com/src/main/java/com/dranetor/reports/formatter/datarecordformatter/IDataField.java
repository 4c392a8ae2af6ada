package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;

/** An object describing the desired contents to be presented in the output. */
public interface IDataField
{
	public boolean isFormatted();
	public ValueType getValueType();
	/**
	 * Global fields are cached once in DataFieldValueCache, independent of group path; other
	 * fields are cached per group path.
	 */
	public boolean isGlobal();
	public int getGroupLevel(); 

	public String getName();
	public ReportObject getReportObject();
	public FieldDefinition getFieldDefinition();
	public String getKindName();

	public int getDataSourceKind();
}
