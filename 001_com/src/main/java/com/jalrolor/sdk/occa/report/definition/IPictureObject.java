/*
 * A graphic object holding its image bytes as an IByteArray, a PictureType, and a condition
 * formula for the graphic's location.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IByteArray;

public interface IPictureObject extends IGraphicObject
{
	PictureType getPictureType();

	IByteArray getPictureData();

	void setPictureType(PictureType p0);

	void setPictureData(IByteArray p0);

	/**
	 * The location formula is typed as an IConditionFormula and can be replaced on its own.
	 */
	IConditionFormula getGraphicLocationFormula();

	void setGraphicLocationFormula(IConditionFormula p0);

}
