package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

public interface ExpressionValue extends QueryObject {

	/**
	 * Returns the text of the expression.
	 */
	String getExpressionText();

	/**
	 * Returns the data type of the expression.
	 */
	ValueType getDataType();
}
