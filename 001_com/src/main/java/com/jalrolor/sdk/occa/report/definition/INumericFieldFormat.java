/*
 * Controls how numbers are shown. It covers decimal places and rounding, negative and reverse-sign
 * display, thousands and decimal symbols, currency symbol, type and position, zero handling,
 * leading zeros, clipping and accounting format. A NumericFieldFormatConditionFormulas holder sits
 * beside these settings, and the interface is cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface INumericFieldFormat extends IClone
{
	NumericFieldFormatConditionFormulas getConditionFormulas();

	/**
	 * Currency is set by three members: the symbol string, a CurrencySymbolType and a
	 * CurrencyPositionFormat; getOneCurrencySymbolPerPage adds a per-page flag.
	 */
	CurrencyPositionFormat getCurrencyPosition();

	String getCurrencySymbol();

	CurrencySymbolType getCurrencySymbolFormat();

	String getDecimalSymbol();

	boolean getDisplayReverseSign();

	/**
	 * Zero handling has two members: a flag to suppress zero values and a string for how a zero is
	 * shown.
	 */
	boolean getEnableSuppressIfZero();

	boolean getEnableUseLeadZero();

	boolean getOneCurrencySymbolPerPage();

	int getNDecimalPlaces();

	NegativeType getNegativeFormat();

	RoundingType getRoundingFormat();

	/**
	 * The thousands separator is switched on by a boolean, while its symbol is a separate string.
	 */
	boolean getThousandsSeparator();

	String getThousandSymbol();

	String getZeroValueString();

	boolean getAllowFieldClipping();

	boolean getUseAccountingFormat();

	void setConditionFormulas(NumericFieldFormatConditionFormulas p0);

	void setCurrencyPosition(CurrencyPositionFormat p0);

	void setCurrencySymbol(String p0);

	void setCurrencySymbolFormat(CurrencySymbolType p0);

	void setDecimalSymbol(String p0);

	void setDisplayReverseSign(boolean p0);

	void setEnableSuppressIfZero(boolean p0);

	void setEnableUseLeadZero(boolean p0);

	void setOneCurrencySymbolPerPage(boolean p0);

	void setNDecimalPlaces(int p0);

	void setNegativeFormat(NegativeType p0);

	void setRoundingFormat(RoundingType p0);

	void setThousandsSeparator(boolean p0);

	void setThousandSymbol(String p0);

	void setZeroValueString(String p0);

	void setAllowFieldClipping(boolean p0);

	void setUseAccountingFormat(boolean p0);

}
