/*
 * A paragraph piece that shows a field, named by a data-source string and formatted with an
 * IFieldFormat.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IParagraphFieldElement extends IParagraphElement
{
	String getDataSource();

	IFieldFormat getFieldFormat();

	void setDataSource(String p0);

	void setFieldFormat(IFieldFormat p0);

}
