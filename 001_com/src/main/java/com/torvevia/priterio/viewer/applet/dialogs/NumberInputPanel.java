package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.core.EMParameterValue;

/**
 * Number input panel.
 */

class NumberInputPanel extends MaskedTextInputPanel implements ParameterTextSource
{
	// Fields.
	private boolean hasUpperBound;       // True when there is an upper bound.
	private boolean hasLowerBound;       // True when there is a lower bound.
	private double lowerBound; // Lower bound on input.
	private double upperBound; // Upper limit on input.

	
	public NumberInputPanel(EMParameterValue rangeLimits, boolean allowNull)
	{
		super(false, null, null, allowNull);

		// Limits count only if at least one bound parses; an empty or non-numeric bound string
		// leaves that side open.
		this.hasLimits = (rangeLimits != null);
		if (this.hasLimits) {
			String boundString = rangeLimits.getInputForm1();
			if (boundString.length() > 0) {
				try {
					this.lowerBound = Double.valueOf(boundString).doubleValue();
					this.hasLowerBound = true;
				} catch (NumberFormatException e){
					this.hasLowerBound = false;
				}
			}

			boundString = rangeLimits.getInputForm2();
			if (boundString.length() > 0) {
				try {
					this.upperBound = Double.valueOf(boundString).doubleValue();
					this.hasUpperBound = true;
				} catch (NumberFormatException e){
					this.hasUpperBound = false;
				}
			}

			if (!this.hasLowerBound && !this.hasUpperBound) {
				this.hasLimits = false; // Nothing in range.
			}
		}
	}


	/**
	 * Returns true if the specified value is a valid number.
	 * @param value string number.
	 * @return true if valid.
	 */
	private boolean isValidNumber(String value)
	{
		double doubleValue = 0;
		try {
			// Double.valueOf ignores surrounding spaces and accepts exponent forms such as "1e3".
			doubleValue = Double.valueOf(value).doubleValue();
		} catch (NumberFormatException e){
			return false;
		}

		// Both bounds are inclusive: with bounds 0 and 10, "10" passes and "10.5" fails.
		return (!this.hasLimits || (!this.hasLowerBound || doubleValue >= this.lowerBound)
			&& (!this.hasUpperBound || doubleValue <= this.upperBound));
	}


	/**
	 * Returns the number value as a string.
	 * Returns null if the value is unspecified or invalid.
	 * Returns "" if the value is null and null is allowed.
	 */
	public String getValue()
	{
		String value =  this.textField.getText();

		if (this.allowNull && value.length() == 0) {
			// Ok.  OK to not have a value.
			return "";
		}

		// The typed text is returned as entered, not reformatted.
		return (this.isValidNumber(value)) ? value : null;
	}
}
