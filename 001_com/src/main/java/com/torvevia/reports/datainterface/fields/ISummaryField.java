package com.torvevia.reports.datainterface.fields;

import com.torvevia.reports.datainterface.SummaryOperation;

/**
 * <p>Interface for fields defined using a summary.</p>
 */
public interface ISummaryField extends IField
{
	public IField getSummarizedField();

	/**
	 * The integer argument for operations where SummaryOperation.requiresParameter is true. Its
	 * valid range comes from isValidParameter.
	 */
	public int getOperationParameter();

	public SummaryOperation getOperation();

	public int getGroupLevel();

	/**
	 * The field this summary was derived from; a field that was not derived from another is its own
	 * original.
	 */
	default ISummaryField getOriginalField()
	{
		return this;
	}
}
