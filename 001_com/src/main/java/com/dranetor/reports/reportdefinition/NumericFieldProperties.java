/*
 * Holds the numeric display format of a report field as typed values keyed by
 * NumericFieldPropertiesEnum: sign style, separators, decimal places, rounding, currency symbol,
 * zero text, prefix and suffix. Fourteen of these values can also carry an optional formula.
 * Decimal places and rounding type are kept in step through two lookup tables: setDecimalPlaces
 * resets the rounding when it needs more places than are allowed, and setRoundingType raises the
 * places when the rounding needs more. Two persistence paths, a flat archive and a nested record
 * archive, both write the writeFields sequence followed by the fourteen formulas in one fixed
 * order. Loading first stores decimal places and rounding raw, then reapplies them through the
 * linked setters.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.RoundingType;

/**
 * Values live in the FormatProperties base under NumericFieldPropertiesEnum keys. The enum-valued
 * getters and setters here convert to and from int values around getIntValue and setInt.
 */
public class NumericFieldProperties extends
		FormatProperties<NumericFieldPropertiesEnum> implements
		INumericFormat {
	/**
	 * Sentinel zero-value text meaning that no custom text is set. hasZeroValue is false while
	 * zeroValue equals it, and the default constructor starts with it.
	 */
	public static final String DEFAULT_FORMAT_NAME = "<Default Format>";

	/**
	 * Builds a fully defaulted instance: two decimal places rounded to hundredths, comma and dot
	 * symbols, and no currency symbol shown.
	 */
	public NumericFieldProperties() {
		this(true);
	}

	/**
	 * When default_ is false, no property is set here, so the caller (createCopy, copying or
	 * loading) must fill every one before reading it.
	 */
	public NumericFieldProperties(boolean default_) {
		// The enum class passed here tells the base which keys exist.
		super(NumericFieldPropertiesEnum.class);

		// clampDecimalPlaces and applyRoundingType are used instead of the public setters because
		// each public setter reads the other value, which is not yet set at this point.
		if (default_) {
			setSuppressIfZero(false);
			setNegativeType(NegativeType.leadingMinus);
			setUseThousandsSeparators(true);
			setUseLeadingZero(true);
			clampDecimalPlaces(2);
			applyRoundingType(RoundingType.toHundredth);
			setCurrencySymbolType(CurrencySymbolType.none);
			setUseOneCurrencySymbolPerPage(false);
			setCurrencyPositionType(CurrencyPosition.leadingCurrencyOutsideNegative);
			setThousandSymbol(",");
			setDecimalSymbol(".");
			setCurrencySymbol("$");
			setAllowFieldClipping(true);
			setUseAccountingFormat(false);
			setUseReverseSign(false);
			// Starting at the sentinel makes hasZeroValue false, so getInfinitySymbol returns an
			// empty string.
			setZeroValue(DEFAULT_FORMAT_NAME);
			setPrefix("");
			setSuffix("");
			setSuppressIfNoHorizontalPages(false);
		}
	}

	/**
	 * Copies props, then overrides the separators, decimal places and rounding. Rounding is set
	 * before decimal places so that the requested place count wins. For example, with
	 * numDecimalPlaces 0 and a rounding that needs 2 places, setRoundingType first raises the
	 * places to 2, then setDecimalPlaces(0) drops them back to 0 and resets the rounding to
	 * toUnit.
	 */
	public NumericFieldProperties(final NumericFieldProperties props,
			final String thousandsSeparator, final String decimalSeparator,
			final int numDecimalPlaces, final RoundingType rounding) {
		super(NumericFieldPropertiesEnum.class);

		copyFrom(props);

		setRoundingType(rounding);
		setDecimalPlaces(numDecimalPlaces);
		setThousandSymbol(thousandsSeparator);
		setDecimalSymbol(decimalSeparator);
	}

	/**
	 * Plain copy through the base class's copyFrom. No decimal/rounding adjustment runs, so the
	 * copied pair is kept exactly as it is.
	 */
	public NumericFieldProperties(final NumericFieldProperties props) {
		super(NumericFieldPropertiesEnum.class);

		copyFrom(props);
	}

	/**
	 * Each key carries its own value type, declared in NumericFieldPropertiesEnum.
	 */
	@Override
	public FormatPropertyType getPropertyValueType(
			final NumericFieldPropertiesEnum property) {
		return property.getType();
	}

	@Override
	public boolean isSuppressZero() {
		return getBooleanValue(NumericFieldPropertiesEnum.suppressIfZero);
	}

	public void setSuppressIfZero(boolean bSuppressIfZero) {
		setBoolean(NumericFieldPropertiesEnum.suppressIfZero, bSuppressIfZero);
	}

	/**
	 * Enum-valued properties are stored as their int values, and fromInt turns them back, so this
	 * getter and setNegativeType rely on intValue and fromInt being inverse.
	 */
	@Override
	public NegativeType getNegativeType() {
		return NegativeType
				.fromInt(getIntValue(NumericFieldPropertiesEnum.negativeType));
	}

	public void setNegativeType(NegativeType negativeType) {
		setInt(NumericFieldPropertiesEnum.negativeType, negativeType
				.intValue());
	}

	@Override
	public boolean isUseThousandSeparator() {
		return getBooleanValue(NumericFieldPropertiesEnum.useThousandsSeparators);
	}

	public void setUseThousandsSeparators(boolean bUseThousandsSeparators) {
		setBoolean(NumericFieldPropertiesEnum.useThousandsSeparators,
				bUseThousandsSeparators);
	}

	@Override
	public boolean isUseLeadingZero() {
		return getBooleanValue(NumericFieldPropertiesEnum.useLeadingZero);
	}

	public void setUseLeadingZero(boolean bUseLeadingZero) {
		setBoolean(NumericFieldPropertiesEnum.useLeadingZero, bUseLeadingZero);
	}

	@Override
	public int getDecimalPlaces() {
		// Every write to this key in this class goes through clampDecimalPlaces, which keeps the
		// stored value within 0..10.
		return getIntValue(NumericFieldPropertiesEnum.nDecimalPlaces);
	}

	/**
	 * Stores the place count limited to 0..10 (15 becomes 10, -1 becomes 0) without touching the
	 * rounding type; the public setDecimalPlaces adds that coupling. The upper limit matches the
	 * last index of ROUNDING_TYPES_BY_DECIMAL_PLACES.
	 */
	void clampDecimalPlaces(int ndecimalPlaces) {
		if (ndecimalPlaces > 10) {
			ndecimalPlaces = 10;
		} else if (ndecimalPlaces < 0) {
			ndecimalPlaces = 0;
		}
		setInt(NumericFieldPropertiesEnum.nDecimalPlaces,
				ndecimalPlaces);
	}

	/**
	 * If the current rounding needs more places than are now allowed, the rounding is reset to the
	 * type for exactly that many places. For example, a rounding needing 2 places followed by
	 * setDecimalPlaces(1) leaves one place and rounding toTenth. Raising the place count never
	 * changes the rounding.
	 */
	public void setDecimalPlaces(int nDecimalPlaces) {
		clampDecimalPlaces(nDecimalPlaces);
		if (getDecimalPlacesForRounding() > getDecimalPlaces()) {
			// if we reduce decimalplaces, we need to increase
			// rounding type accordingly, so it won't be more accurate
			setRoundingFromDecimalPlaces(getDecimalPlaces());
		}
	}

	@Override
	public RoundingType getRoundingType() {
		// The same int value indexes DECIMAL_PLACES_BY_ROUNDING in getDecimalPlacesForRounding.
		return RoundingType
				.fromInt(getIntValue(NumericFieldPropertiesEnum.roundingType));
	}

	/**
	 * Sets the rounding int without adjusting decimal places. Each call adds a new
	 * RoundingProperty for the key, created with toUnit's int value. Any existing rounding formula
	 * is therefore read first and put back on the new property when it is not null.
	 */
	private void applyRoundingType(RoundingType ceRoundingType) {
		FormatFormulaFieldDefinition savedFormula = getRoundingTypeFormula();
		addProperty(new RoundingProperty<>(NumericFieldPropertiesEnum.roundingType,
				RoundingType.toUnit.intValue()));
		setInt(NumericFieldPropertiesEnum.roundingType,
				ceRoundingType.intValue());
		if (savedFormula != null)
			setRoundingTypeFormula(savedFormula);
	}

	/**
	 * Applies the rounding, then raises the decimal places to what that rounding needs if they are
	 * fewer. It never lowers them, and the table's largest entry is 10, so the clamp leaves nD
	 * unchanged.
	 */
	public void setRoundingType(RoundingType ceRoundingType) {
		applyRoundingType(ceRoundingType);
		int nD = getDecimalPlacesForRounding();
		if (nD > getDecimalPlaces()) {
			// if we increase rounding type, we need to increase decimalplaces
			// accordingly, so it won't be less accurate
			clampDecimalPlaces(nD);
		}
	}

	@Override
	public CurrencySymbolType getCurrencySymbolType() {
		return CurrencySymbolType
				.fromInt(getIntValue(NumericFieldPropertiesEnum.currencySymbolType));
	}

	public void setCurrencySymbolType(CurrencySymbolType currencySymbolType) {
		setInt(NumericFieldPropertiesEnum.currencySymbolType,
				currencySymbolType.intValue());
	}

	public boolean getUseOneCurrencySymbolPerPage() {
		return getBooleanValue(NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage);
	}

	public void setUseOneCurrencySymbolPerPage(boolean bUseOneCurrencySymbolPerPage) {
		setBoolean(
				NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage,
				bUseOneCurrencySymbolPerPage);
	}

	@Override
	public CurrencyPosition getCurrencyPosition() {
		return CurrencyPosition
				.fromInt(getIntValue(NumericFieldPropertiesEnum.currencyPositionType));
	}

	public void setCurrencyPositionType(CurrencyPosition ceCurrencyPositionType) {
		setInt(NumericFieldPropertiesEnum.currencyPositionType,
				ceCurrencyPositionType.intValue());
	}

	@Override
	public String getThousandSymbol() {
		return getStringValue(NumericFieldPropertiesEnum.thousandSymbol);
	}

	public void setThousandSymbol(String strThousandSymbol) {
		setString(NumericFieldPropertiesEnum.thousandSymbol,
				strThousandSymbol);
	}

	@Override
	public String getDecimalSymbol() {
		return getStringValue(NumericFieldPropertiesEnum.decimalSymbol);
	}

	public void setDecimalSymbol(String strDecimalSymbol) {
		setString(NumericFieldPropertiesEnum.decimalSymbol,
				strDecimalSymbol);
	}

	@Override
	public String getCurrencySymbol() {
		return getStringValue(NumericFieldPropertiesEnum.currencySymbol);
	}

	public void setCurrencySymbol(String strCurrencySymbol) {
		setString(NumericFieldPropertiesEnum.currencySymbol,
				strCurrencySymbol);
	}

	public boolean getAllowFieldClipping() {
		return getBooleanValue(NumericFieldPropertiesEnum.allowFieldClipping);
	}

	public void setAllowFieldClipping(boolean bAllowFieldClipping) {
		setBoolean(NumericFieldPropertiesEnum.allowFieldClipping,
				bAllowFieldClipping);
	}

	public boolean getUseAccountingFormat() {
		return getBooleanValue(NumericFieldPropertiesEnum.useAccountingFormat);
	}

	public void setUseAccountingFormat(boolean accountingFormat) {
		setBoolean(NumericFieldPropertiesEnum.useAccountingFormat,
				accountingFormat);
	}

	public boolean getUseReverseSign() {
		return getBooleanValue(NumericFieldPropertiesEnum.useReverseSign);
	}

	public void setUseReverseSign(boolean reverseSign) {
		setBoolean(NumericFieldPropertiesEnum.useReverseSign,
				reverseSign);
	}

	/**
	 * Only the exact sentinel string counts as unset; any other text, including text that differs
	 * only in case, counts as a custom zero text.
	 */
	public boolean hasZeroValue() {
		return !getZeroValue().equals(DEFAULT_FORMAT_NAME);
	}

	public String getZeroValue() {
		return getStringValue(NumericFieldPropertiesEnum.zeroValue);
	}

	public void setZeroValue(String zeroValue) {
		setString(NumericFieldPropertiesEnum.zeroValue, zeroValue);
	}

	/**
	 * The text printed in place of a value that has no number form: the zero value text when one
	 * is set, else empty.
	 */
	public String getInfinitySymbol() {
		return hasZeroValue() ? getZeroValue() : "";
	}

	/** True when negative values are printed in brackets. */
	public boolean isNegativeInParentheses() {
		return getNegativeType() == NegativeType.bracketed;
	}

	/**
	 * Always false: the properties print exactly getDecimalPlaces() places, padding with zeros;
	 * they hold no option that drops trailing zeros.
	 */
	public boolean isSuppressTrailingZeros() {
		return false;
	}

	/** True when a fixed number of decimal places (at least one) is printed. */
	public boolean isUseFixedDecimal() {
		return getDecimalPlaces() > 0;
	}

	/**
	 * True when a field that is not the first of its kind on the page shows no currency symbol
	 * (it only keeps the symbol's room): the one-currency-symbol-per-page option.
	 */
	public boolean getSkipNegativeCurrencySymbol() {
		return getUseOneCurrencySymbolPerPage();
	}

	/** True when a currency symbol is printed (fixed or floating). */
	public boolean isUseCurrencySymbol() {
		return getCurrencySymbolType() != CurrencySymbolType.none;
	}

	/**
	 * Always false: the numeric properties hold no colour; a negative value takes the field's
	 * font colour (or its colour formula).
	 */
	public boolean isNegativeRed() {
		return false;
	}

	public String getPrefix() {
		return getStringValue(NumericFieldPropertiesEnum.prefix);
	}

	public void setPrefix(String strPrefix) {
		setString(NumericFieldPropertiesEnum.prefix, strPrefix);
	}

	public String getSuffix() {
		return getStringValue(NumericFieldPropertiesEnum.suffix);
	}

	public void setSuffix(String strSuffix) {
		setString(NumericFieldPropertiesEnum.suffix, strSuffix);
	}

	public boolean getSuppressIfNoHorizontalPages() {
		return getBooleanValue(NumericFieldPropertiesEnum.suppressIfNoHorizontalPages);
	}

	public void setSuppressIfNoHorizontalPages(boolean suppressIfNoHorizontalPages) {
		setBoolean(NumericFieldPropertiesEnum.suppressIfNoHorizontalPages,
				suppressIfNoHorizontalPages);
	}

	/**
	 * From here on, each formula accessor pairs a property key with an optional formula stored
	 * under that same key. useAccountingFormat, zeroValue, prefix, suffix and
	 * suppressIfNoHorizontalPages have no formula accessors.
	 */
	public FormatFormulaFieldDefinition getSuppressIfZeroFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.suppressIfZero);
	}

	public void setSuppressIfZeroFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(NumericFieldPropertiesEnum.suppressIfZero, ffd);
	}

	public FormatFormulaFieldDefinition getNegativeTypeFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.negativeType);
	}

	public void setNegativeTypeFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(NumericFieldPropertiesEnum.negativeType, ffd);
	}

	public FormatFormulaFieldDefinition getUseThousandsSeparatorsFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.useThousandsSeparators);
	}

	public void setUseThousandsSeparatorsFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.useThousandsSeparators,
				ffd);
	}

	public FormatFormulaFieldDefinition getUseLeadingZeroFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.useLeadingZero);
	}

	public void setUseLeadingZeroFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.useLeadingZero, ffd);
	}

	public FormatFormulaFieldDefinition getDecimalPlacesFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.nDecimalPlaces);
	}

	public void setDecimalPlacesFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.nDecimalPlaces, ffd);
	}

	public FormatFormulaFieldDefinition getRoundingTypeFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.roundingType);
	}

	/**
	 * Package-private, unlike the other formula setters; applyRoundingType uses it to restore the
	 * formula after it replaces the rounding property.
	 */
	void setRoundingTypeFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.roundingType, ffd);
	}

	public FormatFormulaFieldDefinition getCurrencySymbolTypeFormula() {
		return getFormulaDefinition(
				NumericFieldPropertiesEnum.currencySymbolType);
	}

	public void setCurrencySymbolTypeFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.currencySymbolType,
				ffd);
	}

	public FormatFormulaFieldDefinition getUseOneCurrencySymbolPerPageFormula() {
		return getFormulaDefinition(
				NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage);
	}

	public void setUseOneCurrencySymbolPerPageFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage,
				ffd);
	}

	public FormatFormulaFieldDefinition getCurrencyPositionTypeFormula() {
		return getFormulaDefinition(
				NumericFieldPropertiesEnum.currencyPositionType);
	}

	public void setCurrencyPositionTypeFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.currencyPositionType,
				ffd);
	}

	public FormatFormulaFieldDefinition getThousandSymbolFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.thousandSymbol);
	}

	public void setThousandSymbolFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.thousandSymbol, ffd);
	}

	public FormatFormulaFieldDefinition getDecimalSymbolFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.decimalSymbol);
	}

	public void setDecimalSymbolFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.decimalSymbol, ffd);
	}

	public FormatFormulaFieldDefinition getCurrencySymbolFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.currencySymbol);
	}

	public void setCurrencySymbolFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.currencySymbol, ffd);
	}

	public FormatFormulaFieldDefinition getAllowFieldClippingFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.allowFieldClipping);
	}

	public void setAllowFieldClippingFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.allowFieldClipping, ffd);
	}

	public FormatFormulaFieldDefinition getUseReverseSignFormula() {
		return getFormulaDefinition(NumericFieldPropertiesEnum.useReverseSign);
	}

	public void setUseReverseSignFormula(FormatFormulaFieldDefinition ffd) {
		setFormulaDefinition(
				NumericFieldPropertiesEnum.useReverseSign, ffd);
	}

	/**
	 * Returns the properties as resolved for the given row, with formulas evaluated. The cast
	 * relies on the base class building instances through createCopy.
	 */
	public NumericFieldProperties getForRow(IRow hd)
			throws FieldFetchException {
		return (NumericFieldProperties) getCurrentFormatProperties(hd);
	}

	/**
	 * Passes setDefaults straight to the boolean constructor, so the base decides whether a new
	 * instance starts with defaults.
	 */
	@Override
	NumericFieldProperties createCopy(final boolean setDefaults) {
		return new NumericFieldProperties(setDefaults);
	}

	/**
	 * This class has no instance fields, only the static tables, so nothing beyond the base's
	 * properties needs copying.
	 */
	@Override
	void copyStateFrom(FormatProperties formatProperties) {
		// nothing to do
	}

	/**
	 * Decimal places each rounding type needs, indexed by the rounding type's int value. The 18
	 * entries run from 10 down to 0: index 2 gives 9, and index 11 onward gives 0. An int value
	 * outside 0..17 makes getDecimalPlacesForRounding throw ArrayIndexOutOfBoundsException.
	 */
	private static int[] DECIMAL_PLACES_BY_ROUNDING = { 10, 10, 9, 8, 7, 6, 5,
			4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Both linked setters use this to compare the rounding precision with the stored place count.
	 */
	public int getDecimalPlacesForRounding() {
		return DECIMAL_PLACES_BY_ROUNDING[getRoundingType().intValue()];
	}

	/**
	 * Reverse lookup indexed by decimal places 0..10: index 0 is toUnit, index 2 is toHundredth,
	 * and index 10 is toTenBillionth.
	 */
	private static RoundingType[] ROUNDING_TYPES_BY_DECIMAL_PLACES = {
			RoundingType.toUnit, RoundingType.toTenth,
			RoundingType.toHundredth, RoundingType.toThousandth,
			RoundingType.toTenThousandth, RoundingType.toHundredThousandth,
			RoundingType.toMillionth, RoundingType.toTenMillionth,
			RoundingType.toHundredMillionth, RoundingType.toBillionth,
			RoundingType.toTenBillionth };

	/**
	 * Clamps to 0..10 so the index stays within the 11-entry table, then goes through
	 * setRoundingType, which raises the decimal places if the chosen type needs more than the
	 * current count.
	 */
	void setRoundingFromDecimalPlaces(int ndecimalPlaces) {
		if (ndecimalPlaces > 10) {
			ndecimalPlaces = 10;
		} else if (ndecimalPlaces < 0) {
			ndecimalPlaces = 0;
		}
		setRoundingType(ROUNDING_TYPES_BY_DECIMAL_PLACES[ndecimalPlaces]);
	}

	/**
	 * The field order is the stored format, shared by saveToArchive/loadFromArchive and by
	 * writeRecord/readRecord. Any reorder or insertion breaks existing files, and new fields must
	 * go at the end.
	 */
	private void writeFields(IOutputArchive itslvfout) throws SaveLoadException,
			ArchiveException {
		itslvfout.storeBoolean(isSuppressZero());
		itslvfout.storeEnum(getNegativeType().intValue());
		itslvfout.storeBoolean(isUseThousandSeparator());
		itslvfout.storeBoolean(isUseLeadingZero());
		// Decimal places are written as an unsigned 16-bit value; clamping keeps them within
		// 0..10.
		itslvfout.storeInt16u(getDecimalPlaces());
		// Enum values are written as their int values through storeEnum, and read back with
		// fromInt.
		itslvfout.storeEnum(getRoundingType().intValue());
		itslvfout.storeEnum(getCurrencySymbolType().intValue());
		itslvfout.storeBoolean(getUseOneCurrencySymbolPerPage());
		itslvfout.storeEnum(getCurrencyPosition().intValue());
		itslvfout.storeString(getThousandSymbol());
		itslvfout.storeString(getDecimalSymbol());
		itslvfout.storeString(getCurrencySymbol());
		itslvfout.storeBoolean(getAllowFieldClipping());
		// useAccountingFormat, useReverseSign and zeroValue form the first group that readRecord
		// reads only while the inner record still has bytes.
		itslvfout.storeBoolean(getUseAccountingFormat());
		itslvfout.storeBoolean(getUseReverseSign());
		itslvfout.storeString(getZeroValue());
		// suppressIfNoHorizontalPages, prefix and suffix form readRecord's second optional group.
		itslvfout.storeBoolean(getSuppressIfNoHorizontalPages());
		itslvfout.storeString(getPrefix());
		itslvfout.storeString(getSuffix());
	}

	/**
	 * Writes the fields, then the fourteen formulas in a fixed order that loadFromArchive must read
	 * identically. No formula is saved for useAccountingFormat, zeroValue, prefix, suffix or
	 * suppressIfNoHorizontalPages.
	 */
	@Override
	void saveToArchive(IOutputArchive ioutputarchive)
			throws SaveLoadException, ArchiveException {
		writeFields(ioutputarchive);
		
		// A null formula is passed to saveFormula as it is; applyRoundingType shows that the
		// rounding formula, at least, can be null.
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getSuppressIfZeroFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getNegativeTypeFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getUseThousandsSeparatorsFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getUseLeadingZeroFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getDecimalPlacesFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getRoundingTypeFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getCurrencySymbolTypeFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getUseOneCurrencySymbolPerPageFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getCurrencyPositionTypeFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getThousandSymbolFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getDecimalSymbolFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getCurrencySymbolFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getAllowFieldClippingFormula());
		FormulaFieldDefinition.saveFormula(ioutputarchive, 
				getUseReverseSignFormula());
	}

	/**
	 * Nests an inner record holding writeFields' output inside an outer record that also carries
	 * the fourteen formulas, in saveToArchive's order; readRecord reads this layout back.
	 */
	void writeRecord(ITslvOutputRecordArchive outputRecordArchive,
			ReportDefinitionModel ac) throws SaveLoadException, ArchiveException {
		// Opens the outer record, which the endRecord at the end of the method closes.
		outputRecordArchive.startRecord(8849, 3072, 2);

		// The inner record holds only the plain fields and is closed before any formula is
		// written.
		outputRecordArchive.startRecord(8848, 3072, 1);
		writeFields(outputRecordArchive);
		outputRecordArchive.endRecord();

		// Formulas are written through the model's context, and this cast throws
		// ClassCastException if that context is not a FieldManagerBase.
		FieldManagerBase definitionContext = (FieldManagerBase) ac
				.getContext();

		// The same fourteen-formula order as saveToArchive and readRecord.
		definitionContext.writeFormula(getSuppressIfZeroFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getNegativeTypeFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getUseThousandsSeparatorsFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getUseLeadingZeroFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getDecimalPlacesFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getRoundingTypeFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getCurrencySymbolTypeFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(
				getUseOneCurrencySymbolPerPageFormula(), outputRecordArchive);
		definitionContext.writeFormula(getCurrencyPositionTypeFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getThousandSymbolFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getDecimalSymbolFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getCurrencySymbolFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getAllowFieldClippingFormula(),
				outputRecordArchive);
		definitionContext.writeFormula(getUseReverseSignFormula(),
				outputRecordArchive);

		outputRecordArchive.endRecord();
	}

	/**
	 * Reads exactly the sequence saveToArchive writes: the fields, then the fourteen formulas. The
	 * flat archive has no record length to test, so unlike readRecord it reads every field
	 * unconditionally.
	 */
	@Override
	void loadFromArchive(IInputArchive iinputarchive, IFieldManager fieldManager)
			throws SaveLoadException, ArchiveException {
		// Each value is read in the order writeFields stored it, so a mismatch would shift every
		// later read.
		setSuppressIfZero(iinputarchive.loadBoolean());
		setNegativeType(NegativeType
				.fromInt(iinputarchive.loadEnum()));
		setUseThousandsSeparators(iinputarchive.loadBoolean());
		setUseLeadingZero(iinputarchive.loadBoolean());
		// Decimal places and rounding are first stored raw, clamped but not coupled, so both exist
		// before the coupled setters run below. On an instance built with default_ false, neither
		// would otherwise be set.
		int decimalPlacesNToUse = iinputarchive.loadInt16u();
		clampDecimalPlaces(decimalPlacesNToUse);
		RoundingType rtypeToUse = RoundingType.fromInt(iinputarchive
				.loadEnum());
		applyRoundingType(rtypeToUse);

		setCurrencySymbolType(CurrencySymbolType
				.fromInt(iinputarchive.loadEnum()));

		setUseOneCurrencySymbolPerPage(iinputarchive.loadBoolean());
		setCurrencyPositionType(CurrencyPosition
				.fromInt(iinputarchive.loadEnum()));
		setThousandSymbol(iinputarchive.loadString());
		setDecimalSymbol(iinputarchive.loadString());
		setCurrencySymbol(iinputarchive.loadString());
		setAllowFieldClipping(iinputarchive.loadBoolean());
		setUseAccountingFormat(iinputarchive.loadBoolean());
		setUseReverseSign(iinputarchive.loadBoolean());
		setZeroValue(iinputarchive.loadString());
		setSuppressIfNoHorizontalPages(iinputarchive.loadBoolean());
		setPrefix(iinputarchive.loadString());
		setSuffix(iinputarchive.loadString());
		// Reapplying with the coupled setters, rounding first, keeps the loaded place count in
		// force. For example, if 1 place is loaded with a rounding needing 4, the places first
		// rise to 4, then go back to 1, and the rounding becomes toTenth.
		setRoundingType(rtypeToUse);
		setDecimalPlaces(decimalPlacesNToUse);

		// Each formula is loaded with a null default and cast to FormatFormulaFieldDefinition, in
		// saveToArchive's order.
		FormatFormulaFieldDefinition defaultFormula = null;
		setSuppressIfZeroFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setNegativeTypeFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setUseThousandsSeparatorsFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setUseLeadingZeroFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setDecimalPlacesFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setRoundingTypeFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setCurrencySymbolTypeFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setUseOneCurrencySymbolPerPageFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setCurrencyPositionTypeFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setThousandSymbolFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setDecimalSymbolFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setCurrencySymbolFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setAllowFieldClippingFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
		setUseReverseSignFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
				iinputarchive, fieldManager, defaultFormula));
	}

	/**
	 * Reads writeRecord's layout: the fields from the inner record, then the fourteen formulas
	 * from the outer record. Fields after allowFieldClipping are read only while the inner record
	 * still has bytes, in two groups of three, so shorter records still load.
	 */
	void readRecord(ITslvInputRecordArchive recordArchive,
			ReportDefinitionModel ac) throws SaveLoadException, ArchiveException {
		// Opens the outer record, then the inner one that writeRecord wrote inside it first.
		recordArchive.loadNextRecord(8849, 3072, 8001);
		recordArchive.loadNextRecord(8848, 3072, 8001);

		setSuppressIfZero(recordArchive.loadBoolean());
		setNegativeType(NegativeType.fromInt(recordArchive
				.loadEnum()));
		setUseThousandsSeparators(recordArchive.loadBoolean());
		setUseLeadingZero(recordArchive.loadBoolean());
		int decimalPlacesNToUse = recordArchive.loadInt16u();
		clampDecimalPlaces(decimalPlacesNToUse);
		RoundingType rtypeToUse = RoundingType.fromInt(recordArchive
				.loadEnum());
		applyRoundingType(rtypeToUse);
		setCurrencySymbolType(CurrencySymbolType
				.fromInt(recordArchive.loadEnum()));
		setUseOneCurrencySymbolPerPage(recordArchive
				.loadBoolean());
		setCurrencyPositionType(CurrencyPosition
				.fromInt(recordArchive.loadEnum()));
		setThousandSymbol(recordArchive.loadString());
		setDecimalSymbol(recordArchive.loadString());
		setCurrencySymbol(recordArchive.loadString());
		setAllowFieldClipping(recordArchive.loadBoolean());
		// When the inner record has already ended, these properties keep whatever values the
		// instance held before the call.
		if (recordArchive.getNBytesLeftInRecord() > 0) {
			setUseAccountingFormat(recordArchive.loadBoolean());
			setUseReverseSign(recordArchive.loadBoolean());
			setZeroValue(recordArchive.loadString());
		}
		if (recordArchive.getNBytesLeftInRecord() > 0) {
			setSuppressIfNoHorizontalPages(recordArchive.loadBoolean());
			setPrefix(recordArchive.loadString());
			setSuffix(recordArchive.loadString());
		}
		// The same coupled reapplication as in loadFromArchive, so the loaded place count wins.
		setRoundingType(rtypeToUse);
		setDecimalPlaces(decimalPlacesNToUse);
		// Skips any inner-record bytes beyond the fields read here, so those bytes cannot shift
		// the formula reads that follow.
		recordArchive.skipRestOfRecord();

		FieldManagerBase definitionContext = (FieldManagerBase) ac
				.getContext();

		FormatFormulaFieldDefinition defaultFormula = null;
		// Formulas come back already typed from readFormula, with no cast, in writeRecord's order.
		setSuppressIfZeroFormula(definitionContext
				.readFormula(recordArchive));
		setNegativeTypeFormula(definitionContext
				.readFormula(recordArchive));
		setUseThousandsSeparatorsFormula(definitionContext
				.readFormula(recordArchive));
		setUseLeadingZeroFormula(definitionContext
				.readFormula(recordArchive));
		setDecimalPlacesFormula(definitionContext
				.readFormula(recordArchive));
		setRoundingTypeFormula(definitionContext
				.readFormula(recordArchive));
		setCurrencySymbolTypeFormula(definitionContext
				.readFormula(recordArchive));
		setUseOneCurrencySymbolPerPageFormula(definitionContext
				.readFormula(recordArchive));
		setCurrencyPositionTypeFormula(definitionContext
				.readFormula(recordArchive));
		setThousandSymbolFormula(definitionContext
				.readFormula(recordArchive));
		setDecimalSymbolFormula(definitionContext
				.readFormula(recordArchive));
		setCurrencySymbolFormula(definitionContext
				.readFormula(recordArchive));
		setAllowFieldClippingFormula(definitionContext
				.readFormula(recordArchive));
		setUseReverseSignFormula(definitionContext
				.readFormula(recordArchive));

		// Skips anything left in the outer record after the fourteen formulas.
		recordArchive.skipRestOfRecord();
	}

	/**
	 * Compares all nineteen stored values, strings by equals and enums by identity. Formulas are
	 * not compared, so instances that differ only in formulas are equal. The getClass check means
	 * an instance of a subclass is never equal to one of this class.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this)
			return true;
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		NumericFieldProperties other = (NumericFieldProperties) obj;
		return isSuppressZero() == other.isSuppressZero()
				&& getNegativeType() == other.getNegativeType()
				&& isUseThousandSeparator() == other.isUseThousandSeparator()
				&& isUseLeadingZero() == other.isUseLeadingZero()
				&& getDecimalPlaces() == other.getDecimalPlaces()
				&& getRoundingType() == other.getRoundingType()
				&& getCurrencySymbolType() == other.getCurrencySymbolType()
				&& getUseOneCurrencySymbolPerPage() == other.getUseOneCurrencySymbolPerPage()
				&& getCurrencyPosition() == other.getCurrencyPosition()
				&& getThousandSymbol().equals(other.getThousandSymbol())
				&& getDecimalSymbol().equals(other.getDecimalSymbol())
				&& getCurrencySymbol().equals(other.getCurrencySymbol())
				&& getAllowFieldClipping() == other.getAllowFieldClipping()
				&& getUseAccountingFormat() == other.getUseAccountingFormat()
				&& getUseReverseSign() == other.getUseReverseSign()
				&& getZeroValue().equals(other.getZeroValue())
				&& getPrefix().equals(other.getPrefix())
				&& getSuffix().equals(other.getSuffix())
				&& getSuppressIfNoHorizontalPages() == other.getSuppressIfNoHorizontalPages();
	}

	/**
	 * Mixes the same nineteen values as equals, with seed 17 and multiplier 37, so equal instances
	 * hash alike. A true boolean adds 0 and a false one adds 1. Enum hash codes are
	 * identity-based, so the result can differ between JVM runs and must not be stored.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + (isSuppressZero() ? 0 : 1);
		result = 37 * result + getNegativeType().hashCode();
		result = 37 * result + (isUseThousandSeparator() ? 0 : 1);
		result = 37 * result + (isUseLeadingZero() ? 0 : 1);
		result = 37 * result + getDecimalPlaces();
		result = 37 * result + getRoundingType().hashCode();
		result = 37 * result + getCurrencySymbolType().hashCode();
		result = 37 * result + (getUseOneCurrencySymbolPerPage() ? 0 : 1);
		result = 37 * result + getCurrencyPosition().hashCode();
		result = 37 * result + getThousandSymbol().hashCode();
		result = 37 * result + getDecimalSymbol().hashCode();
		result = 37 * result + getCurrencySymbol().hashCode();
		result = 37 * result + (getAllowFieldClipping() ? 0 : 1);
		result = 37 * result + (getUseAccountingFormat() ? 0 : 1);
		result = 37 * result + (getUseReverseSign() ? 0 : 1);
		result = 37 * result + getZeroValue().hashCode();
		result = 37 * result + getPrefix().hashCode();
		result = 37 * result + getSuffix().hashCode();
		result = 37 * result
				+ (getSuppressIfNoHorizontalPages() ? 0 : 1);
		return result;
	}

	/**
	 * Lists the nineteen stored values; formulas are not included.
	 */
	@Override
	public String toString() {
		return "NumericFieldProperties [" + "suppressIfZero=" + isSuppressZero()
				+ ", negativeType=" + getNegativeType() + ", thousandsSeparators="
				+ isUseThousandSeparator() + ", leadingZero=" + isUseLeadingZero()
				+ ", nDecimalPlaces=" + getDecimalPlaces() + ", roundingType="
				+ getRoundingType() + ", currencySymbolType="
				+ getCurrencySymbolType() + ", oneCurrencySymbolPerPage="
				+ getUseOneCurrencySymbolPerPage() + ", currencyPositionType="
				+ getCurrencyPosition() + ", thousandSymbol="
				+ getThousandSymbol() + ", decimalSymbol="
				+ getDecimalSymbol() + ", currencySymbol="
				+ getCurrencySymbol() + ", allowFieldClipping="
				+ getAllowFieldClipping() + ", accountingFormat=" + getUseAccountingFormat()
				+ ", reverseSign=" + getUseReverseSign() + ", zeroValue="
				+ getZeroValue() + "prefix=" + getPrefix()
				+ ",suffix=" + getSuffix() + ",getSuppressIfNoHorizontalPages=" + getSuppressIfNoHorizontalPages() + "]";
	}
}
