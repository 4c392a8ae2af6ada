/*
 * One argument of a server function: its name and value type.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

public interface IServerFunctionArgument extends IQEBase {
	String getName();

	ValueType getType();

}
