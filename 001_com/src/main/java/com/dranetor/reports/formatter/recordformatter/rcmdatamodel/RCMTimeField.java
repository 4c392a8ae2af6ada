package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;
import com.dranetor.reports.reportdefinition.ITimeFormat;

/**
 * Wraps the time value object definitions.
 */
/**
 * No equals or hashCode methods are defined for this class, the superclass methods should be appropriate since no properties are
 * added.
 */
class RCMTimeField extends RCMField implements IRCMTimeField {

	/**
	 * Creates this time field.
	 * 
	 * @param context The context object, containing information about the displayed area and section.
	 * @param field The formatted field object.
	 */
	RCMTimeField(RCMObjectContext context, FormattedOtherFieldObject field) {
		// The time value type is passed up. Unlike the number field, it does not leave the type
		// unset.
		super(context, field, ValueType.time);
	}

	/**
	 * @return The time field properties.
	 * @see com.dranetor.reports.recordcontentmodel.IRCMTimeField#timeProperties()
	 */
	@Override
	public ITimeFormat timeProperties() {
		return this.getFormattedOtherField().getTimeFormat();
	}

	/**
	 * @return The time value object.
	 */
	private TimeValue getTimeValue() {
		// The raw value must be a TimeValue. Any other value type throws ClassCastException, and a
		// null raw value makes every accessor throw NullPointerException.
		return (TimeValue)this.getFieldValue();
	}

	/**
	 * @return The hours portion of the time
	 */
	@Override
	public int getHours() {
		return this.getTimeValue().getHours();
	}

	/**
	 * @return The number of minutes of the time
	 */
	@Override
	public int getMinutes() {
		return this.getTimeValue().getMinutes();
	}

	/**
	 * @return The number of seconds of the time
	 */
	@Override
	public int getSeconds() {
		// Only whole seconds are returned here. The fraction is available separately through
		// getNanoseconds.
		return this.getTimeValue().getWholeSeconds();
	}

	/**
	 * @return The number of nanoseconds of the time
	 */
	@Override
	public long getNanoseconds() {
		return this.getTimeValue().getNanoseconds();
	}

	/**
	 * @return The OLE date value of the time.
	 */
	@Override
	public double getOleDate() {
		return this.getTimeValue().getOleDate();
	}

}
