/*
 * Holds paragraph indentation (first line, left, right, as ints) and line spacing, as a double
 * amount plus a LineSpacingType.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IIndentAndSpacingFormat extends IClone
{
	int getFirstLineIndent();

	int getLeftIndent();

	/**
	 * The spacing amount is a double, read together with the separate LineSpacingType.
	 */
	double getLineSpacing();

	int getRightIndent();

	LineSpacingType getLineSpacingType();

	void setFirstLineIndent(int p0);

	void setLeftIndent(int p0);

	void setLineSpacing(double p0);

	void setRightIndent(int p0);

	void setLineSpacingType(LineSpacingType p0);

}
