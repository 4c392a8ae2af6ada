/*
 * Abstract base for report object formatters that adds no state or behaviour beyond
 * ChecksummedObject; its constructor forwards all four arguments unchanged.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportObject2;

/**
 * Base class for report object formatters.
 */

public abstract class FormatterBase extends ChecksummedObject
{

	/**
	 * Package-private, so only subclasses in this package can extend it; any FormatterException
	 * from the superclass constructor propagates to the caller.
	 */
	FormatterBase(FormatState2 formatState, FormatState2 areaState, ReportObject2 reportObject2,
			FieldKey searchSummaryField) throws FormatterException
	{
		super(formatState, areaState, reportObject2, searchSummaryField);
		
	}

}
