/*
 * Holds the viewer core's display text as public String fields that callers read directly. The
 * constructor hands its locale to the inherited setLocale. setUILanguageTo fills every field from
 * the resource bundle com.torvevia.priterio.viewer.core.Core for a locale, through the inherited
 * getString helper. Fields stay null until setUILanguageTo has run.
 */
package com.torvevia.priterio.viewer.core;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Core localized strings.
 */
public final class CoreStrings extends LocalizedStrings {

	/**
	 * Creates an instance with the given locale.
	 * @param locale The locale for the localized strings.
	 * @see java.util.Locale
	 */
	public CoreStrings(Locale locale) {
		setLocale(locale);
	}
	
	/**
	 * Loads all localized strings for the given locale.
	 */
	protected void setUILanguageTo(Locale locale) {
		// ResourceBundle.getBundle falls back through less specific locales and the default locale
		// to the base bundle, and throws MissingResourceException if none exists.
		ResourceBundle idRB = ResourceBundle.getBundle("com.torvevia.priterio.viewer.core.Core", locale);
		
		// Each key is its field name with the first letter capitalized, e.g. field loading reads
		// key "Loading"; a new string needs a field, a line here and a bundle entry with the
		// matching key.
		loading = getString(idRB, "Loading");
		missingImage = getString(idRB, "MissingImage");
		cannotPrint = getString(idRB, "CannotPrint");
		noResponse = getString(idRB, "NoResponse");
		errorConnFailed = getString(idRB, "ErrorConnFailed");
		exportCompleted = getString(idRB, "ExportCompleted");

		databaseFields = getString(idRB, "DatabaseFields");
		formulaFields = getString(idRB, "FormulaFields");
		otherFields = getString(idRB, "OtherFields");
		
		// Tool-tip strings, one for each kind of field value or report object that the keys name.
		toolTipNumber = getString(idRB, "ToolTipNumber");
		toolTipCurrency = getString(idRB, "ToolTipCurrency");
		toolTipBoolean = getString(idRB, "ToolTipBoolean");
		toolTipDate = getString(idRB, "ToolTipDate");
		toolTipTime = getString(idRB, "ToolTipTime");
		toolTipDateTime = getString(idRB, "ToolTipDateTime");
		toolTipString = getString(idRB, "ToolTipString");
		toolTipMemo = getString(idRB, "ToolTipMemo");
		toolTipTextObject = getString(idRB, "ToolTipTextObject");
		toolTipCrossTab = getString(idRB, "ToolTipCrossTab");
		toolTipChart = getString(idRB, "ToolTipChart");
		toolTipMap = getString(idRB, "ToolTipMap");
		toolTipBlobField = getString(idRB, "ToolTipBlobField");
		toolTipSubreport = getString(idRB, "ToolTipSubreport");
		toolTipOLEObject = getString(idRB, "ToolTipOLEObject");
		toolTipOLAPGrid = getString(idRB, "ToolTipOLAPGrid");
		
		// Names of the export formats, loaded the same way.
		formatCrystalReport = getString(idRB, "FormatCrystalReport");
		formatMSWord = getString(idRB, "FormatMSWord");
		formatMSWordEditable = getString(idRB, "FormatMSWordEditable");
		formatMSExcelFormattedData = getString(idRB, "FormatMSExcelFormattedData");
		formatMSExcelDataOnly = getString(idRB, "FormatMSExcelDataOnly");
		formatRTF = getString(idRB, "FormatRTF");
		formatPDF = getString(idRB, "FormatPDF");
		formatCSV = getString(idRB, "FormatCSV");
		
		// Text used to show boolean values.
		trueValue = getString(idRB, "TrueValue");
		falseValue = getString(idRB, "FalseValue");
	}
	
	/**
	 * Public and non-final, so any caller can read or overwrite these fields directly.
	 */
	public String loading;
	public String missingImage;
	public String cannotPrint;
	public String noResponse;
	public String errorConnFailed;
	public String exportCompleted;
	
	public String databaseFields;
	public String formulaFields;
	public String otherFields;
	
	public String toolTipNumber;
	public String toolTipCurrency;
	public String toolTipBoolean;
	public String toolTipDate;
	public String toolTipTime;
	public String toolTipDateTime;
	public String toolTipString;
	public String toolTipMemo;
	public String toolTipTextObject;
	public String toolTipCrossTab;
	public String toolTipChart;
	public String toolTipMap;
	public String toolTipBlobField;
	public String toolTipSubreport;
	public String toolTipOLEObject;
	public String toolTipOLAPGrid;
	
	public String formatCrystalReport;
	public String formatMSWord;
	public String formatMSWordEditable;
	public String formatMSExcelFormattedData;
	public String formatMSExcelDataOnly;
	public String formatRTF;
	public String formatPDF;
	public String formatCSV;
	
	public String trueValue;
	public String falseValue;
}
