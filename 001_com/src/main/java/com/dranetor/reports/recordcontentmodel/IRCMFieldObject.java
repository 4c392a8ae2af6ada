package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.priterio.sdk.enums.AlignmentType;

/**
 * The superinterface for report objects that display field (and "field-like") objects
 *
 */
public interface IRCMFieldObject extends IRCMReportObject {

	/**
	 * Return {@code true} if field value is {@code null}. If true, the field could represent database {@code null} or report's {@code null}.
	 */
	boolean isNullValue();

	/**
	 * The definition of the field referenced by this object.
	 */
	IRCMFieldDefinition getFieldDefinition();

	/**
	 * The formatting used to display the field. Note that the a null return from {@code IFieldFormat.getFormatString()}
	 * doesn't mean that the format string hasn't been specified, it just means that the default format string is being used.
	 */
	IFieldFormat getFieldFormat();

	/**
	 * Returns the IFontInfo object providing access to the font used to display this object.
	 */
	IFontInfo getFontInfo();

	/**
	 * Returns the horizontal alignment of the object.
	 * The return value will be one of: AlignmentType.LEFT, AlignmentType.HORIZONTAL_CENTRE, AlignmentType.RIGHT or AlignmentType.DEFAULT
	 */
	AlignmentType getHorizontalAlignment();

	/**
	 * Returns the vertical alignment of the object.
	 * The return value will be one of: AlignmentType.TOP, AlignmentType.VERTICAL_CENTRE, AlignmentType.BOTTOM or AlignmentType.DEFAULT
	 */
	AlignmentType getVerticalAlignment();

	/**
	 * Get a basic IRCMSimpleTextContent object that returns the simple content of the specialised objects that
	 * derive this one.
	 */
	IRCMSimpleTextContent getSimpleContent() throws CrystalException;
}
