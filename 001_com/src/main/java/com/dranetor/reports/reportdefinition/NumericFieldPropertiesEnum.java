/*
 * Keys for the nineteen numeric format properties, each tagged with the value type that
 * NumericFieldProperties reports from getPropertyValueType. Each tag matches the base accessor
 * that the key is used with there: setBoolean, setInt or setString.
 */
package com.dranetor.reports.reportdefinition;

public enum NumericFieldPropertiesEnum implements
		FormatPropertiesEnum {
	/**
	 * There are eight BOOLEAN, five INT and six STRING keys. The INT keys other than
	 * nDecimalPlaces hold enum int values.
	 */
	suppressIfZero(FormatPropertyType.BOOLEAN), negativeType(
			FormatPropertyType.INT), useThousandsSeparators(
			FormatPropertyType.BOOLEAN), useLeadingZero(FormatPropertyType.BOOLEAN), nDecimalPlaces(
			FormatPropertyType.INT), roundingType(FormatPropertyType.INT), currencySymbolType(
			FormatPropertyType.INT), useOneCurrencySymbolPerPage(
			FormatPropertyType.BOOLEAN), currencyPositionType(
			FormatPropertyType.INT), thousandSymbol(FormatPropertyType.STRING), decimalSymbol(
			FormatPropertyType.STRING), currencySymbol(FormatPropertyType.STRING), allowFieldClipping(
			FormatPropertyType.BOOLEAN), useAccountingFormat(
			FormatPropertyType.BOOLEAN), useReverseSign(FormatPropertyType.BOOLEAN), zeroValue(
			FormatPropertyType.STRING), prefix(FormatPropertyType.STRING), suffix(
			FormatPropertyType.STRING), suppressIfNoHorizontalPages(
			FormatPropertyType.BOOLEAN);

	private final FormatPropertyType type;

	NumericFieldPropertiesEnum(FormatPropertyType type) {
		this.type = type;
	}

	@Override
	public FormatPropertyType getType() {
		return type;
	}
}
