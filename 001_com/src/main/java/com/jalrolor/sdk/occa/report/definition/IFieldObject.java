/*
 * A report object bound to data. It holds a data-source string and a separate data-source name, a
 * value type, an IFieldFormat and an IFontColor for rendering.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

public interface IFieldObject extends IReportObject
{
	String getDataSource();

	String getDataSourceName();

	IFieldFormat getFieldFormat();

	FieldValueType getFieldValueType();

	IFontColor getFontColor();

	void setDataSource(String p0);

	void setDataSourceName(String p0);

	void setFieldFormat(IFieldFormat p0);

	void setFieldValueType(FieldValueType p0);

	void setFontColor(IFontColor p0);

}
