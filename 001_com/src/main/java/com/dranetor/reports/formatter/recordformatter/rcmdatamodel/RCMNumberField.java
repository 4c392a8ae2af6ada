package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.reportdefinition.INumericFormat;

/**
 * Wraps a number field.
 */
class RCMNumberField extends RCMField implements IRCMNumberField {

	/**
	 * Creates a new number field UI container. The field must be numeric and not a currency field. Delegates to the superconstructor.
	 * 
	 * @param context The container which will hold the field.
	 * @param object The formatted number which contains the fields.
	 */
	RCMNumberField(RCMObjectContext context, FormattedOtherFieldObject object) {
		// No value type is passed up. The assertion below only checks that the field is numeric
		// and not currency.
		super(context, object, null);
		assert object.isNumberField() && object.getValueType() != ValueType.currency;
	}

	@Override
	public INumericFormat numericProperties() {
		return this.getFormattedOtherField().getNumericFormat();
	}

	/**
	 * @return The underlying number value object.
	 */
	private NumberValue getNumberData() {
		// The raw value must be a NumberValue, otherwise a ClassCastException is thrown.
		return (NumberValue)this.getFieldValue();
	}

	/**
	 * {@inheritdoc}
	 * 
	 * @see com.dranetor.reports.recordcontentmodel.IRCMNumberField#getValue()
	 */
	@Override
	public double getValue() {
		return this.getNumberData().getDouble();
	}

	/**
	 * {@inheritdoc}
	 * 
	 * @see com.dranetor.reports.recordcontentmodel.IRCMNumberField#getLongValue()
	 */
	@Override
	public long getLongValue() {
		NumberValue data = this.getNumberData();
		// Unsigned types are masked to their width. For example, a raw -1 in an unsigned one-byte
		// field gives 255, and in an unsigned two-byte field gives 65535.
		long result = data.getLong();
		if (false == this.isSigned()) {
			if (this.isOneByte()) {
				result &= 0x00ff;
			}
			if (this.isTwoBytes()) {
				result &= 0xffff;
			}
			if (this.isFourBytes()) {
				result &= 0xffffffffL;
			}
		}
		return result;
	}

	/**
	 * @return The numeric value.
	 * @see com.dranetor.reports.recordcontentmodel.IRCMNumberField#getNumberValue()
	 */
	@Override
	public double getNumberValue() {
		// Number and decimal values both return the same double as getValue.
		return this.getValue();
	}

	/**
	 * @return The decimal value.
	 * @see com.dranetor.reports.recordcontentmodel.IRCMNumberField#getDecimalValue()
	 */
	@Override
	public double getDecimalValue() {
		return this.getValue();
	}

	/**
	 * {@inheritdoc}
	 * 
	 * @see com.dranetor.reports.recordcontentmodel.IRCMNumberField#isSigned()
	 */
	@Override
	public boolean isSigned() {
		// Value type codes 1, 3, 5 and 18 are unsigned, and every other code is signed.
		switch (this.getFieldDefinition().getValueType().value()) {
		case 1:
		case 3:
		case 5:
		case 18:
			return false;
		default:
			return true;
		}
	}

	/**
	 * @return True if the field contains a four byte value
	 */
	private boolean isFourBytes() {
		// Codes 4 and 5 are four-byte types. Of these, only 5 is unsigned.
		switch (this.getFieldDefinition().getValueType().value()) {
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @return True if the field contains exactly 1 byte.
	 */
	private boolean isOneByte() {
		// Codes 0 and 1 are one-byte types. Only 1 is unsigned, so only it gets the 0xff mask.
		switch (this.getFieldDefinition().getValueType().value()) {
		case 0:
		case 1:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @return True if the field contains exactly 2 bytes.
	 */
	private boolean isTwoBytes() {
		// Codes 2 and 3 are two-byte types. Only 3 is unsigned and gets the 0xffff mask.
		switch (this.getFieldDefinition().getValueType().value()) {
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}

}
