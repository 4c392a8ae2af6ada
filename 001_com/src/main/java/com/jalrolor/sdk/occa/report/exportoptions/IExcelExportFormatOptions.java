/*
 * Declares the Excel export settings as ten get/set property pairs. They sit on top of the start
 * and end page range inherited from IPageBasedExportFormatOptions. Each setting is read and
 * written on its own, and the interface requires no order of calls.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;

/**
 * Encapsulates the options for Excel export format that is part of
 * <code>IExportOptions</code> interface.
 */
public interface IExcelExportFormatOptions extends IPageBasedExportFormatOptions
{
	/**
	 * The getters here and on the next nine lines match the setters below in the same order, so
	 * each property has one read method and one write method.
	 */
	public abstract int getBaseAreaGroupNumber();
	public abstract AreaSectionKind getBaseAreaType();
	public abstract int getConstantColWidth();
	public abstract boolean getExcelTabHasColumnHeadings();
	public abstract boolean getUseConstantColWidth();
	public abstract ExportPageAreaPairKind getExportPageAreaPairType();
	public abstract boolean getShowGridlines();
	public abstract boolean getMaintainRelativeObjectPosition();
	public abstract boolean getExportPageBreaks();
	public abstract boolean getConvertDatesToStrings();
	/**
	 * Setters take the new value as given; the interface itself states no ranges or validation.
	 */
	public abstract void setBaseAreaGroupNumber(int newBaseAreaGroupNumber);
	public abstract void setBaseAreaType(AreaSectionKind newBaseAreaType);
	public abstract void setConstantColWidth(int newConstantColWidth);
	public abstract void setExcelTabHasColumnHeadings(boolean newExcelTabHasColumnHeadings);
	public abstract void setUseConstantColWidth(boolean newUseConstantColWidth);
	public abstract void setExportPageAreaPairType(ExportPageAreaPairKind newExportPageAreaPairType);
	public abstract void setShowGridlines(boolean newReportShowGridlines);
	public abstract void setMaintainRelativeObjectPosition(boolean newMaintainRelativeObjectPosition);
	public abstract void setExportPageBreaks(boolean bExportPageBreaks);
	public abstract void setConvertDatesToStrings(boolean newConvertDatesToStrings);
}
