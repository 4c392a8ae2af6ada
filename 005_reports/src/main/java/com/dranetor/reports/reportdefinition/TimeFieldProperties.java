package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Properties that apply to fields containing <code>time</code> data.
 */
public class TimeFieldProperties extends FormatProperties
{

	/**
	 * Time base format key.
	 */
	public static final String timeBaseKey = "timeBase";

	/**
	 * AM/PM type format key.
	 */
	public static final String amPmTypeKey = "amPMType";

	/**
	 * Hour type format key.
	 */
	public static final String hourTypeKey = "hourType";

	/**
	 * Minute type format key.
	 */
	public static final String minuteTypeKey = "minuteType";

	/**
	 * Second type format key.
	 */
	public static final String secondTypeKey = "secondType";

	/**
	 * The string representing AM format key.
	 */
	public static final String amStringKey = "amString";

	/**
	 * The string representing PM format key.
	 */
	public static final String pmStringKey = "pmString";

	/**
	 * The hour minute separator format key.
	 */
	public static final String hourMinuteSeparatorKey = "hourMinuteSeparator";

	/**
	 * The minute second separator format key.
	 */
	public static final String minuteSecondSeparatorKey = "minuteSecondSeparator";

	/**
	 * Create a new object with default properties.
	 */
	public TimeFieldProperties()
	{
		// Delegates so that a no-argument instance always starts with the default values set
		// below.
		this(true);
	}

	/**
	 * Create a new instance, optionally with default properties.
	 * @param defaultProperties whether or not to initialize with default properties
	 */
	public TimeFieldProperties(boolean defaultProperties)
	{
		// When false, no key is set here, so each getter returns whatever the base class yields
		// for an absent key until copyFrom or readFrom fills it.
		if (defaultProperties)
		{
			// Every key is given a value here so that hashCode, which calls hashCode on each
			// getter result, does not meet a missing value on a default instance.
			setTimeBase(com.dranetor.reports.common.format.TimeBase.defaultValue);
			setAmPmType(com.dranetor.reports.common.format.AmPmType.defaultValue);
			setHourType(com.dranetor.reports.common.format.HourType.defaultValue);
			setMinuteType(com.dranetor.reports.common.format.MinuteType.defaultValue);
			setSecondType(com.dranetor.reports.common.format.SecondType.defaultValue);
			// The AM and PM strings carry a leading space so the marker is separated from the time
			// digits when appended, for example "10:30 PM".
			setPmString(" PM");
			setAmString(" AM");
			setMinuteSecondSeparator(":");
			setHourMinuteSeparator(":");
		}
	}

	/**
	 * Copy constructor.
	 *
	 * @param objToBeCopied  object to be copied.
	 */
	public TimeFieldProperties(TimeFieldProperties objToBeCopied)
	{
		// All state comes from copyFrom, so this constructor skips the defaults; the result holds
		// only what the source held.
		this.copyFrom(objToBeCopied);
	}

	/**
	 * Get time base.
	 */
	public com.dranetor.reports.common.format.TimeBase getTimeBase()
	{
		return com.dranetor.reports.common.format.TimeBase.fromInt(getInt(timeBaseKey));
	}

	/**
	 * Set time base.
	 */
	void setTimeBase(com.dranetor.reports.common.format.TimeBase value)
	{
		// Stored as the enum's int code under the format key; getTimeBase turns it back through
		// fromInt, so the two must use the same numbering.
		setInt(timeBaseKey, value.intValue());
	}

	/**
	 * Get am pm type.
	 */
	public com.dranetor.reports.common.format.AmPmType getAmPmType()
	{
		return com.dranetor.reports.common.format.AmPmType.fromInt(getInt(amPmTypeKey));
	}

	/**
	 * Set am pm type.
	 */
	void setAmPmType(com.dranetor.reports.common.format.AmPmType value)
	{
		setInt(amPmTypeKey, value.intValue());
	}

	/**
	 * Get hour type.
	 */
	public com.dranetor.reports.common.format.HourType getHourType()
	{
		return com.dranetor.reports.common.format.HourType.fromInt(getInt(hourTypeKey));
	}

	/**
	 * Set hour type.
	 */
	void setHourType(com.dranetor.reports.common.format.HourType value)
	{
		setInt(hourTypeKey, value.intValue());
	}

	/**
	 * Get minute type.
	 */
	public com.dranetor.reports.common.format.MinuteType getMinuteType()
	{
		return com.dranetor.reports.common.format.MinuteType.fromInt(getInt(minuteTypeKey));
	}

	/**
	 * Set minute type.
	 */
	void setMinuteType(com.dranetor.reports.common.format.MinuteType value)
	{
		setInt(minuteTypeKey, value.intValue());
	}

	/**
	 * Get second type.
	 */
	public com.dranetor.reports.common.format.SecondType getSecondType()
	{
		return com.dranetor.reports.common.format.SecondType.fromInt(getInt(secondTypeKey));
	}

	/**
	 * Set second type.
	 */
	void setSecondType(com.dranetor.reports.common.format.SecondType value)
	{
		setInt(secondTypeKey, value.intValue());
	}

	/**
	 * The string to use for the AM time value.
	 */
	public String getAmString()
	{
		return getString(amStringKey);
	}

	/**
	 * Set the string to use for the AM time value.
	 */
	void setAmString(String value)
	{
		setString(amStringKey, value);
	}

	/**
	 * The string to use for the PM time value.
	 */
	public String getPmString()
	{
		return getString(pmStringKey);
	}

	/**
	 * Set the string to use for the PM time value.
	 */
	void setPmString(String value)
	{
		setString(pmStringKey, value);
	}

	/**
	 * The separator string between hours and minutes.
	 */
	public String getHourMinuteSeparator()
	{
		return getString(hourMinuteSeparatorKey);
	}

	/**
	 * Set the separator string between hours and minutes.
	 */
	void setHourMinuteSeparator(String value)
	{
		setString(hourMinuteSeparatorKey, value);
	}

	/**
	 * Get the separator string between minutes and seconds.
	 */
	public String getMinuteSecondSeparator()
	{
		return getString(minuteSecondSeparatorKey);
	}

	/**
	 * Set the separator string between minutes and seconds.
	 */
	void setMinuteSecondSeparator(String value)
	{
		setString(minuteSecondSeparatorKey, value);
	}

	/**
	 * Get the format information for time base.
	 */
	public FormatFormula getTimeBaseFormat()
	{
		return getFormula(timeBaseKey);
	}

	/**
	 * Set the format information for time base.
	 */
	void setTimeBaseFormat(FormatFormula value)
	{
		setFormula(timeBaseKey, value);
	}

	/**
	 * Get the format information for AM PM type.
	 */
	public FormatFormula getAmPmFormat()
	{
		return getFormula(amPmTypeKey);
	}

	/**
	 * Set the format information for AM PM type.
	 */
	void setAmPmFormat(FormatFormula value)
	{
		setFormula(amPmTypeKey, value);
	}

	/**
	 * Get the format information for hour type.
	 */
	public FormatFormula getHourFormat()
	{
		return getFormula(hourTypeKey);
	}

	/**
	 * Set the format information for hour type.
	 */
	void setHourFormat(FormatFormula value)
	{
		setFormula(hourTypeKey, value);
	}

	/**
	 * Get the format information for minute type.
	 */
	public FormatFormula getMinuteFormat()
	{
		return getFormula(minuteTypeKey);
	}

	/**
	 * Set the format information for minute type.
	 */
	void setMinuteFormat(FormatFormula value)
	{
		setFormula(minuteTypeKey, value);
	}

	/**
	 * Get the format information for second type.
	 */
	public FormatFormula getSecondFormat()
	{
		return getFormula(secondTypeKey);
	}

	/**
	 * Set the format information for second type.
	 */
	void setSecondFormat(FormatFormula value)
	{
		setFormula(secondTypeKey, value);
	}

	/**
	 * Get the format information for the string representing an AM time.
	 */
	public FormatFormula getAmStringFormat()
	{
		return getFormula(amStringKey);
	}

	/**
	 * Set the format information for the string representing an AM time.
	 */
	void setAmStringFormat(FormatFormula value)
	{
		setFormula(amStringKey, value);
	}

	/**
	 * Get the format information for the string representing a PM time.
	 */
	public FormatFormula getPmStringFormat()
	{
		return getFormula(pmStringKey);
	}

	/**
	 * Set the format information for the string representing a PM time.
	 */
	void setPmStringFormat(FormatFormula value)
	{
		setFormula(pmStringKey, value);
	}

	/**
	 * Get the format information for the hour minute separator.
	 */
	public FormatFormula getHourMinuteSeparatorFormat()
	{
		return getFormula(hourMinuteSeparatorKey);
	}

	/**
	 * Set the format information for the hour minute separator.
	 */
	void setHourMinuteSeparatorFormat(FormatFormula value)
	{
		setFormula(hourMinuteSeparatorKey, value);
	}

	/**
	 * Get the format information for the minute second separator.
	 */
	public FormatFormula getMinuteSecondSeparatorFormat()
	{
		return getFormula(minuteSecondSeparatorKey);
	}

	/**
	 * Set the format information for the minute second separator.
	 */
	void setMinuteSecondSeparatorFormat(FormatFormula value)
	{
		setFormula(minuteSecondSeparatorKey, value);
	}

	/**
	 * Returns a copy of these properties made with the given map.
	 */
	public TimeFieldProperties copy(FormulaMap map) throws FormatException
	{
		// The cast holds only while newInstance below returns a TimeFieldProperties, which
		// copyWith is expected to use.
		return (TimeFieldProperties)copyWith(map);
	}

	/**
	 * {@inheritDoc}
	 */
	FormatProperties newInstance(boolean containsDefaultValues)
	{
		// Lets base-class copying build an object of this exact type, with or without defaults.
		return new TimeFieldProperties(containsDefaultValues);
	}

	/**
	 * {@inheritDoc}
	 */
	void assignFrom(FormatProperties obj)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	void writeTo(ITslvOutputRecordArchive d, ReportDocument doc) throws ReportException, ArchiveException
	{
		// The outer record 247 wraps an inner record 246 holding the plain values, followed by the
		// nine formulas; readFrom opens the same two records in the same nesting.
		d.loadRecord(247, 0x700, 2);
		d.loadRecord(246, 0x700, 1);

		// The order of these nine values is the file layout; readFrom must read them in exactly
		// this order, and reordering either side corrupts every later field.
		d.storeInt32(getTimeBase().intValue());
		d.storeInt32(getAmPmType().intValue());
		d.storeInt32(getHourType().intValue());
		d.storeInt32(getMinuteType().intValue());
		d.storeInt32(getSecondType().intValue());
		d.storeString(getAmString());
		d.storeString(getPmString());
		d.storeString(getHourMinuteSeparator());
		d.storeString(getMinuteSecondSeparator());

		d.skipRestOfRecord();

		// Formula order here is time base, AM/PM, hour, minute, second, hour-minute separator,
		// minute-second separator, AM string, PM string, which differs from the plain-value order
		// above; readFrom follows this same order.
		FormulaSerializer serializer = (FormulaSerializer)doc.getFormulaSerializer();
		serializer.write(getTimeBaseFormat(), d);
		serializer.write(getAmPmFormat(), d);
		serializer.write(getHourFormat(), d);
		serializer.write(getMinuteFormat(), d);
		serializer.write(getSecondFormat(), d);
		serializer.write(getHourMinuteSeparatorFormat(), d);
		serializer.write(getMinuteSecondSeparatorFormat(), d);
		serializer.write(getAmStringFormat(), d);
		serializer.write(getPmStringFormat(), d);

		// Closes the outer record 247 opened first, after the formulas, so the formulas sit inside
		// it.
		d.skipRestOfRecord();
	}

	/**
	 * {@inheritDoc}
	 */
	void readFrom(ITslvInputRecordArchive d, ReportDocument doc) throws ReportException, ArchiveException
	{
		// Reading passes 101 where writing passed 2 and 1, so the third argument differs between
		// the two directions; the record ids 247 and 246 and the nesting must match writeTo.
		d.loadRecord(247, 0x700, 101);
		d.loadRecord(246, 0x700, 101);

		// Each fromInt converts the stored int code back to its enum, in the same order writeTo
		// wrote them.
		setTimeBase(
				com.dranetor.reports.common.format.TimeBase.fromInt(
						d.loadInt32()));
		setAmPmType(
				com.dranetor.reports.common.format.AmPmType.fromInt(
						d.loadInt32()));
		setHourType(
				com.dranetor.reports.common.format.HourType.fromInt(
						d.loadInt32()));
		setMinuteType(
				com.dranetor.reports.common.format.MinuteType.fromInt(
						d.loadInt32()));
		setSecondType(
				com.dranetor.reports.common.format.SecondType.fromInt(
						d.loadInt32()));
		setAmString(d.loadString());
		setPmString(d.loadString());
		setHourMinuteSeparator(d.loadString());
		setMinuteSecondSeparator(d.loadString());

		d.skipRestOfRecord();

		FormulaSerializer serializer = (FormulaSerializer)doc.getFormulaSerializer();

		// Each formula is read in stored order and tagged with its type id.
		FormatFormula f;
		// A null formula is stored as null and gets no type id; only formulas that were actually
		// read are tagged.
		f = (FormatFormula)serializer.read(d);
		setTimeBaseFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.timeBaseFormula);
		f = (FormatFormula)serializer.read(d);
		setAmPmFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.amPmTypeFormula);
		f = (FormatFormula)serializer.read(d);
		setHourFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.hourTypeFormula);
		f = (FormatFormula)serializer.read(d);
		setMinuteFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.minuteTypeFormula);
		f = (FormatFormula)serializer.read(d);
		setSecondFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.secondTypeFormula);
		f = (FormatFormula)serializer.read(d);
		setHourMinuteSeparatorFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.hourMinuteSeparatorFormula);
		f = (FormatFormula)serializer.read(d);
		setMinuteSecondSeparatorFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.minuteSecondSeparatorFormula);
		f = (FormatFormula)serializer.read(d);
		setAmStringFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.amStringFormula);
		f = (FormatFormula)serializer.read(d);
		setPmStringFormat(f);
		if (f != null) f.setTypeId(FormulaTypeId.pmStringFormula);

		d.skipRestOfRecord();
	}

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
		// Formulas are not compared, so two objects with the same plain values but different
		// formulas are equal.
		if (obj == this) return true;
		// getClass rather than instanceof keeps equality symmetric should a subclass exist.
		if (obj == null || getClass() != obj.getClass()) return false;
		TimeFieldProperties other = (TimeFieldProperties)obj;
		// Enum-like values are compared by identity, which relies on fromInt returning one shared
		// instance per code.
		return true
				&& getTimeBase() == other.getTimeBase()
				&& getAmPmType() == other.getAmPmType()
				&& getHourType() == other.getHourType()
				&& getMinuteType() == other.getMinuteType()
				&& getSecondType() == other.getSecondType()
				&& sameString(getAmString(), other.getAmString())
				&& sameString(getPmString(), other.getPmString())
				&& sameString(getHourMinuteSeparator(), other.getHourMinuteSeparator())
				&& sameString(getMinuteSecondSeparator(), other.getMinuteSecondSeparator())
				;
	}

	/**
	 * Null-safe comparison of string contents.
	 */
	private static boolean sameString(String first, String second)
	{
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode()
	{
		// Standard 17/37 combination over the same nine values equals uses, so equal objects give
		// equal hashes. Unlike equals, this calls hashCode on each string directly, so a null AM,
		// PM or separator string throws here.
		int result = 17;
		result = 37 * result + getTimeBase().hashCode();
		result = 37 * result + getAmPmType().hashCode();
		result = 37 * result + getHourType().hashCode();
		result = 37 * result + getMinuteType().hashCode();
		result = 37 * result + getSecondType().hashCode();
		result = 37 * result + getAmString().hashCode();
		result = 37 * result + getPmString().hashCode();
		result = 37 * result + getHourMinuteSeparator().hashCode();
		result = 37 * result + getMinuteSecondSeparator().hashCode();
		return result;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf
				.append("TimeFieldProperties [")
				.append(timeBaseKey)
				.append("=")
				.append(getTimeBase())
				.append(", ")
				.append(amPmTypeKey)
				.append("=")
				.append(getAmPmType())
				.append(", ")
				.append(hourTypeKey)
				.append("=")
				.append(getHourType())
				.append(", ")
				.append(minuteTypeKey)
				.append("=")
				.append(getMinuteType())
				.append(", ")
				.append(secondTypeKey)
				.append("=")
				.append(getSecondType())
				.append(", ")
				.append(amStringKey)
				.append("=")
				.append(getAmString())
				.append(", ")
				.append(pmStringKey)
				.append("=")
				.append(getPmString())
				.append(", ")
				.append(hourMinuteSeparatorKey)
				.append("=")
				.append(getHourMinuteSeparator())
				.append(", ")
				.append(minuteSecondSeparatorKey)
				.append("=")
				.append(getMinuteSecondSeparator())
				.append("]");
		return buf.toString();
	}

}
