/*
 * Named boolean constants: enabled is true, disabled is false, and the default is enabled.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

final class CellFlags {
	static final boolean enabledFlag = true;

	static final boolean disabledFlag = !enabledFlag;

	static final boolean defaultFlag = enabledFlag;
}
