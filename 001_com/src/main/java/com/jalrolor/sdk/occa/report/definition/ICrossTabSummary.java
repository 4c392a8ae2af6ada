/*
 * Pairs the summary field a cross-tab aggregates with the SummarizedFieldDirection that its
 * percentage is taken from.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ISummaryFieldBase;
import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ICrossTabSummary extends IClone
{
	ISummaryFieldBase getSummaryField();

	void setSummaryField(ISummaryFieldBase p0);

	SummarizedFieldDirection getPercentageFrom();

	void setPercentageFrom(SummarizedFieldDirection p0);

}
