/*
 * Formats a combined date-time value through a DateTimeOrder, a separator string between the
 * parts, and a DateTimeFieldFormatConditionFormulas holder. It is cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IDateTimeFieldFormat extends IClone
{
	DateTimeFieldFormatConditionFormulas getConditionFormulas();

	DateTimeOrder getDateTimeOrder();

	String getDateTimeSeparator();

	void setConditionFormulas(DateTimeFieldFormatConditionFormulas p0);

	void setDateTimeOrder(DateTimeOrder p0);

	void setDateTimeSeparator(String p0);

}
