/*
 * Gathers the per-type formats of a field: boolean, date, date-time, numeric, string and time
 * formats, plus one common format. Each of the seven has its own getter and setter, and the whole
 * is cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IFieldFormat extends IClone
{
	IBooleanFieldFormat getBooleanFormat();

	/**
	 * The common format sits beside the type-specific ones rather than replacing them.
	 */
	ICommonFieldFormat getCommonFormat();

	IDateFieldFormat getDateFormat();

	IDateTimeFieldFormat getDateTimeFormat();

	INumericFieldFormat getNumericFormat();

	IStringFieldFormat getStringFormat();

	ITimeFieldFormat getTimeFormat();

	void setBooleanFormat(IBooleanFieldFormat p0);

	void setCommonFormat(ICommonFieldFormat p0);

	void setDateFormat(IDateFieldFormat p0);

	void setDateTimeFormat(IDateTimeFieldFormat p0);

	void setNumericFormat(INumericFieldFormat p0);

	void setStringFormat(IStringFieldFormat p0);

	void setTimeFormat(ITimeFieldFormat p0);

}
