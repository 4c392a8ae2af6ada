/*
 * Gives picture cropping from the top, bottom, left and right edges as ints, and is cloneable
 * through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IPictureFormat extends IClone
{
	int getBottomCropping();

	int getLeftCropping();

	int getRightCropping();

	int getTopCropping();

	void setBottomCropping(int p0);

	void setLeftCropping(int p0);

	void setRightCropping(int p0);

	void setTopCropping(int p0);

}
