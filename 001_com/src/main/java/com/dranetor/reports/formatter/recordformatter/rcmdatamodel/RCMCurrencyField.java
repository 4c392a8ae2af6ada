/*
 * Exposes a currency-typed formatted field: the base field is built with ValueType.currency,
 * numeric formatting comes from the formatted field, and the value is read as a double from its
 * CurrencyValue.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.reportdefinition.INumericFormat;

class RCMCurrencyField extends RCMField implements IRCMCurrencyField {

	RCMCurrencyField(RCMObjectContext context, FormattedOtherFieldObject object) {
		super(context, object, ValueType.currency);
	}

	@Override
	public INumericFormat numericProperties() {
		return this.getFormattedOtherField().getNumericFormat();
	}

	private CurrencyValue getCurrencyValue() {
		// The cast assumes the field value is a CurrencyValue; any other value type throws
		// ClassCastException.
		return (CurrencyValue)this.getFieldValue();
	}

	@Override
	public double getValue() {
		return this.getCurrencyValue().getDouble();
	}
}
