package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.formatting.CalendarType;
import com.dranetor.reports.common.formatting.DateOrder;
import com.dranetor.reports.common.formatting.DayOfWeekEnclosure;
import com.dranetor.reports.common.formatting.DayOfWeekPosition;
import com.dranetor.reports.common.formatting.DayOfWeekType;
import com.dranetor.reports.common.formatting.DayType;
import com.dranetor.reports.common.formatting.EraType;
import com.dranetor.reports.common.formatting.MonthType;
import com.dranetor.reports.common.formatting.WindowsDefaultType;
import com.dranetor.reports.common.formatting.YearType;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import java.util.Objects;

/**
 * Class to hold the properties that control formatting of a Date field.
 */
public class DateFieldProperties extends AttributeBase
{

	/**
	 * The Windows default date type.
	 */
	public static final String windowsDefaultTypeKey      = "windowsDefaultType";

	/**
	 * The date order.
	 */
	public static final String dateOrderKey               = "dateOrder";
	
	/**
	 * The type of year display.
	 */
	public static final String yearTypeKey                = "yearType";

	/**
	 * The type of month display.
	 */
	public static final String monthTypeKey               = "monthType";

	/**
	 * The type of day display.
	 */
	public static final String dayTypeKey                 = "dayType";

	/**
	 * The type of day-of-week display.
	 */
	public static final String dayOfWeekTypeKey           = "dayOfWeekType";

	/**
	 * The position of day-of-week in unambiguous pattern.
	 */
	public static final String dayOfWeekPositionKey       = "dayOfWeekPosition";

	/**
	 * The enclosure for day-of-week in unambiguous pattern.
	 */
	public static final String dayOfWeekEnclosureKey      = "dayOfWeekEnclosure";

	/**
	 * The type of era display.
	 */
	public static final String eraTypeKey                 = "eraType";

	/**
	 * The type of calendar to use.
	 */
	public static final String calendarTypeKey            = "calendarType";

	/**
	 * The zero separator for unambiguous format.
	 */
	public static final String zeroSeparatorKey           = "zeroSeparator";

	/**
	 * The first separator for unambiguous format.
	 */
	public static final String firstSeparatorKey          = "firstSeparator";

	/**
	 * The second separator for unambiguous format.
	 */
	public static final String secondSeparatorKey         = "secondSeparator";

	/**
	 * The third separator for unambiguous format.
	 */
	public static final String thirdSeparatorKey          = "thirdSeparator";

	/**
	 * The separator for unambiguous format when day-of-week is included.
	 */
	public static final String dayOfWeekSeparatorKey      = "dayOfWeekSeparator";


	/**
	 * Default constructor.
	 */
	public DateFieldProperties()
	{
		// Delegates with true, so a plainly constructed instance has every key below set before
		// any getter, hashCode or serializer reads it.
		this(true);
	}

	/**
	 * Constructor with a boolean to specify whether or not the properties are to be initialized to default values.
	 *
	 * @param setDefaults a flag which if true causes this object to be initialized to default values.
	 */
	public DateFieldProperties(boolean setDefaults) 
	{
		// With false no key is written here, so the instance holds only what a later copy or read
		// puts into it.
		if (setDefaults) 
		{
			setWindowsDefaultType(WindowsDefaultType.DEFAULT);
			setDateOrder(DateOrder.DEFAULT);
			setYearType(YearType.DEFAULT);
			setMonthType(MonthType.DEFAULT);
			setDayType(DayType.DEFAULT);
			setDayOfWeekType(DayOfWeekType.DEFAULT);
			setDayOfWeekPosition(DayOfWeekPosition.DEFAULT);
			setDayOfWeekEnclosure(DayOfWeekEnclosure.DEFAULT);
			setEraType(EraType.DEFAULT);
			setCalendarType(CalendarType.DEFAULT);
			// Separators default to strings rather than null, because hashCode calls hashCode() on
			// each separator it gets back. Only the first and second default to a dash.
			setZeroSeparator("");
			setFirstSeparator("-");
			setSecondSeparator("-");
			setThirdSeparator("");
			setDayOfWeekSeparator("");
		}
	}

	/**
	 * Copy constructor.
	 *
	 * @param source The object to copy.
	 */
	public DateFieldProperties(DateFieldProperties source)
	{
	    // No defaults are applied first; every value comes from copyFrom.
	    copyFrom(source);
	}

	/**
	 * Returns the Windows default date type for this field.
	 *
	 * @return WindowsDefaultType the default date type for the field.
	 */
	public WindowsDefaultType getWindowsDefaultType()
	{
		// Each value is stored as a plain int under its key and turned back into the enum on every
		// read. The same key string is also used to look up the matching formula.
		return WindowsDefaultType.fromInt(this.getInt2(windowsDefaultTypeKey));
	}

	/**
	 * Sets the Windows default date type for this field.
	 *
	 * @param type the default date type to be set for the field.
	 */
	void setWindowsDefaultType(WindowsDefaultType type)
	{
		// Setters are package-private, so code outside this package can read these values but not
		// set them directly.
		this.setIntProperty(windowsDefaultTypeKey, type.getValue());
	}

	/**
	 * Returns the date order for this field.
	 *
	 * @return DateOrder the date order for this field.
	 */
	public DateOrder getDateOrder()
	{
		return DateOrder.fromInt(this.getInt2(dateOrderKey));
	}

	/**
	 * Sets the date order for this field.
	 *
	 * @param dateOrder the date order to be set for this field.
	 */
	void setDateOrder(DateOrder dateOrder)
	{
		this.setIntProperty(dateOrderKey, dateOrder.getValue());
	}

	/**
	 * Returns the type of year display for this field.
	 *
	 * @return YearType the type of year display for this field.
	 */
	public YearType getYearType()
	{
		return YearType.fromInt(this.getInt2(yearTypeKey));
	}

	/**
	 * Sets the type of year display for this field.
	 *
	 * @param value the year type value to be set for this field.
	 */
	void setYearType(YearType value)
	{
		this.setIntProperty(yearTypeKey, value.getValue());
	}

	/**
	 * Returns the type of month display for this field.
	 *
	 * @return MonthType the type of month display for this field.
	 */
	public MonthType getMonthType()
	{
		return MonthType.fromInt(this.getInt2(monthTypeKey));
	}

	/**
	 * Sets the type of month display for this field.
	 *
	 * @param value the month type value to be set for this field.
	 */
	void setMonthType(MonthType value)
	{
		this.setIntProperty(monthTypeKey, value.getValue());
	}

	/**
	 * Returns the type of day display for this field.
	 *
	 * @return DayType the type of day display for this field.
	 */
	public DayType getDayType()
	{
		return DayType.fromInt(this.getInt2(dayTypeKey));
	}

	/**
	 * Sets the type of day display for this field.
	 *
	 * @param value the day type value to be set for this field.
	 */
	void setDayType(DayType value)
	{
		this.setIntProperty(dayTypeKey, value.getValue());
	}

	/**
	 * Returns the type of day of week display for this field.
	 *
	 * @return DayOfWeekType the type of day of week display for this field.
	 */
	public DayOfWeekType getDayOfWeekType()
	{
		return DayOfWeekType.fromInt(this.getInt2(dayOfWeekTypeKey));
	}

	/**
	 * Sets the type of day of week display for this field.
	 *
	 * @param value the day of week type value to be set for this field.
	 */
	void setDayOfWeekType(DayOfWeekType value)
	{
		this.setIntProperty(dayOfWeekTypeKey, value.getValue());
	}

	/**
	 * Returns the dayOfWeek position for this field.
	 *
	 * @return DayOfWeekPosition the dayOfWeek position for this field.
	 */
	public DayOfWeekPosition getDayOfWeekPosition() 
	{
		return DayOfWeekPosition.fromInt(this.getInt2(dayOfWeekPositionKey));
	}

	/**
	 * Sets the dayOfWeek position for this field.
	 *
	 * @param value the dayOfWeek position enum value to be set for the field.
	 */
	void setDayOfWeekPosition(DayOfWeekPosition value)
	{
		this.setIntProperty(dayOfWeekPositionKey, value.getValue());
	}

	/**
	 * Returns the enclosure for day of week display for this field.
	 *
	 * @return DayOfWeekEnclosure the enclosure for day of week display for this field.
	 */
	public DayOfWeekEnclosure getDayOfWeekEnclosure()
	{
		return DayOfWeekEnclosure.fromInt(this.getInt2(dayOfWeekEnclosureKey));
	}

	/**
	 * Sets the enclosure for day of week display for this field.
	 *
	 * @param value the day of week enclosure value to be set for this field.
	 */
	void setDayOfWeekEnclosure(DayOfWeekEnclosure value)
	{
		this.setIntProperty(dayOfWeekEnclosureKey, value.getValue());
	}

	/**
	 * Returns the type of era display for this field.
	 *
	 * @return EraType the type of era display for this field.
	 */
	public EraType getEraType()
	{
		return EraType.fromInt(this.getInt2(eraTypeKey));
	}

	/**
	 * Sets the type of era display for this field.
	 *
	 * @param value the era type value to be set for this field.
	 */
	void setEraType(EraType value)
	{
		this.setIntProperty(eraTypeKey, value.getValue());
	}

	/**
	 * Returns the type of calendar for this field.
	 *
	 * @return CalendarType the type of calendar for this field.
	 */
	public CalendarType getCalendarType()
	{
		return CalendarType.fromInt(this.getInt2(calendarTypeKey));
	}

	/**
	 * Sets the type of calendar for this field.
	 *
	 * @param value the calendar type value to be set for this field.
	 */
	void setCalendarType(CalendarType value) 
	{
		// CalendarType is stored through getIntValue rather than getValue, unlike the other enums.
		// writeFormatPrimitives uses the same accessor, so the two must stay matched.
		this.setIntProperty(calendarTypeKey, value.getIntValue());
	}

	/**
	 * Returns the zero separator for unambiguous format.
	 *
	 * @return String the zero separator.
	 */
	public String getZeroSeparator()
	{
		return this.getString2(zeroSeparatorKey);
	}

	/**
	 * Sets the zero separator for unambiguous format.
	 *
	 * @param separator the zero separator to be set.
	 */
	void setZeroSeparator(String separator)
	{
		this.setStringProperty(zeroSeparatorKey, separator);
	}

	/**
	 * Returns the first separator for unambiguous format.
	 *
	 * @return String the first separator character.
	 */
	public String getFirstSeparator()
	{
		return this.getString2(firstSeparatorKey);
	}

	/**
	 * Sets the first separator for unambiguous format.
	 *
	 * @param separator the first separator character to be set.
	 */
	void setFirstSeparator(String separator)
	{
		this.setStringProperty(firstSeparatorKey, separator);
	}

	/**
	 * Returns the second separator for unambiguous format.
	 *
	 * @return String the second separator character.
	 */
	public String getSecondSeparator()
	{
        return getString2(secondSeparatorKey);
	}

	/**
	 * Sets the second separator for unambiguous format.
	 *
	 * @param separator the second separator character to be set.
	 */
	void setSecondSeparator(String separator)
	{
		this.setStringProperty(secondSeparatorKey, separator);
	}

	/**
	 * Returns the third separator for unambiguous format.
	 *
	 * @return String the third separator character.
	 */
	public String getThirdSeparator()
	{
        return getString2(thirdSeparatorKey);
	}

	/**
	 * Sets the third separator for unambiguous format.
	 *
	 * @param separator the third separator character to be set.
	 */
	void setThirdSeparator(String separator)
	{
		this.setStringProperty(thirdSeparatorKey, separator);
	}

	/**
	 * Returns the separator for day of week unambiguous format.
	 *
	 * @return String the separator character for day of week unambiguous format.
	 */
	public String getDayOfWeekSeparator()
	{
        return getString2(dayOfWeekSeparatorKey);
	}

	/**
	 * Sets the separator for day of week unambiguous format.
	 *
	 * @param separator the separator character to be used for day of week unambiguous format.
	 */
	void setDayOfWeekSeparator(String separator)
	{
		this.setStringProperty(dayOfWeekSeparatorKey, separator);
	}

	/**
	 * Returns the formula for the Windows default date type for this field.
	 *
	 * @return FormulaAttribute the formula for the default date type for the field.
	 */
	public FormulaAttribute getWindowsDefaultFormula()
	{
		// The formula is looked up under the same key as the plain value of that property.
		return this.getFormula(windowsDefaultTypeKey);
	}

	/**
	 * Sets the formula for the Windows default date type for this field.
	 *
	 * @param formula the formula for the default date type for the field.
	 */
	void setWindowsDefaultFormula(FormulaAttribute formula)
	{
		this.setFormula(windowsDefaultTypeKey, formula);
	}

	/**
	 * Returns the formula for the date order for this field.
	 *
	 * @return FormulaAttribute the formula for the date order for this field.
	 */
	public FormulaAttribute getDateOrderFormula()
	{
		return this.getFormula(dateOrderKey);
	}

	/**
	 * Sets the formula for the date order for this field.
	 *
	 * @param formula the formula for the date order for this field.
	 */
	void setDateOrderFormula(FormulaAttribute formula)
	{
		this.setFormula(dateOrderKey, formula);
	}

	/**
	 * Returns the formula for the year type for this field.
	 *
	 * @return FormulaAttribute the formula for the year type for this field.
	 */
	public FormulaAttribute getYearTypeFormula()
	{
		return this.getFormula(yearTypeKey);
	}

	/**
	 * Sets the formula for the year type for this field.
	 *
	 * @param formula the formula for the year type for this field.
	 */
	void setYearTypeFormula(FormulaAttribute formula) 
	{
		this.setFormula(yearTypeKey, formula);
	}

	/**
	 * Returns the formula for the month type for this field.
	 *
	 * @return FormulaAttribute the formula for the month type for this field.
	 */
	public FormulaAttribute getMonthTypeFormula()
	{
		return this.getFormula(monthTypeKey);
	}

	/**
	 * Sets the formula for the month type for this field.
	 *
	 * @param formula the formula for the month type for this field.
	 */
	void setMonthTypeFormula(FormulaAttribute formula)
	{
		this.setFormula(monthTypeKey, formula);
	}

	/**
	 * Returns the formula for the day type for this field.
	 *
	 * @return FormulaAttribute the formula for the day type for this field.
	 */
	public FormulaAttribute getDayTypeFormula()
	{
		return this.getFormula(dayTypeKey);
	}

	/**
	 * Sets the formula for the day type for this field.
	 *
	 * @param formula the formula for the day type for this field.
	 */
	void setDayTypeFormula(FormulaAttribute formula)
	{
		this.setFormula(dayTypeKey, formula);
	}

	/**
	 * Returns the formula for the day of week type for this field.
	 *
	 * @return FormulaAttribute the formula for the day of week type for this field.
	 */
	public FormulaAttribute getDayOfWeekTypeFormula()
	{
		return this.getFormula(dayOfWeekTypeKey);
	}

	/**
	 * Sets the formula for the day of week type for this field.
	 *
	 * @param formula the formula for the day of week type for this field.
	 */
	void setDayOfWeekTypeFormula(FormulaAttribute formula)
	{
		this.setFormula(dayOfWeekTypeKey, formula);
	}

	/**
	 * Returns the formula for the dayOfWeek Position for this field.
	 *
	 * @return FormulaAttribute the formula for the dayOfWeek Position for this field.
	 */
	public FormulaAttribute getDayOfWeekPositionFormula()
	{
		return this.getFormula(dayOfWeekPositionKey);
	}

	/**
	 * Sets the formula for the dayOfWeek Position for this field.
	 *
	 * @param formula the formula for the dayOfWeek position for this field.
	 */
	void setDayOfWeekPositionFormula(FormulaAttribute formula)
	{
		this.setFormula(dayOfWeekPositionKey, formula);
	}

	/**
	 * Returns the formula for the enclosure for day of week for this field.
	 *
	 * @return FormulaAttribute the formula for the enclosure for day of week for this field.
	 */
	public FormulaAttribute getDayOfWeekEnclosureFormula()
	{
		return this.getFormula(dayOfWeekEnclosureKey);
	}

	/**
	 * Sets the formula for the enclosure for day of week for this field.
	 *
	 * @param formula the formula for the enclosure for day of week for this field.
	 */
	void setDayOfWeekEnclosureFormula(FormulaAttribute formula)
	{
		this.setFormula(dayOfWeekEnclosureKey, formula);
	}

	/**
	 * Returns the formula for the era type for this field.
	 *
	 * @return FormulaAttribute the formula for the era type for this field.
	 */
	public FormulaAttribute getEraTypeFormula()
	{
		return this.getFormula(eraTypeKey);
	}

	/**
	 * Sets the formula for the era type for this field.
	 *
	 * @param formula the formula for the era type for this field.
	 */
	void setEraTypeFormula(FormulaAttribute formula) 
	{
		this.setFormula(eraTypeKey, formula);
	}

	/**
	 * Returns the formula for the calendar type for this field.
	 *
	 * @return the formula for the calendar type for this field.
	 */
	public FormulaAttribute getCalendarTypeFormula() 
	{
		return this.getFormula(calendarTypeKey);
	}

	/**
	 * Sets the formula for the calendar type for this field.
	 *
	 * @param formula the formula for the calendar type for this field.
	 */
	void setCalendarTypeFormula(FormulaAttribute formula) 
	{
		this.setFormula(calendarTypeKey, formula);
	}

	/**
	 * Returns the formula for the zero separator in unambiguous format.
	 *
	 * @return FormulaAttribute the formula for the zero separator.
	 */
	public FormulaAttribute getZeroSeparatorFormula()
	{
		return this.getFormula(zeroSeparatorKey);
	}

	/**
	 * Sets the formula for the zero separator in unambiguous format.
	 *
	 * @param formula the formula for the zero separator.
	 */
	void setZeroSeparatorFormula(FormulaAttribute formula)
	{
		this.setFormula(zeroSeparatorKey, formula);
	}

	/**
	 * Returns the formula for the first separator for unambiguous format.
	 *
	 * @return FormulaAttribute the formula for the first separator character.
	 */
	public FormulaAttribute getFirstSeparatorFormula()
	{
		return this.getFormula(firstSeparatorKey);
	}

	/**
	 * Sets the formula for the first separator for unambiguous format.
	 *
	 * @param formula the formula for the first separator character to be set.
	 */
	void setFirstSeparatorFormula(FormulaAttribute formula)
	{
		this.setFormula(firstSeparatorKey, formula);
	}

	/**
	 * Returns the formula for the second separator for unambiguous format.
	 *
	 * @return FormulaAttribute the formula for the second separator character.
	 */
	public FormulaAttribute getSecondSeparatorFormula()
	{
		return this.getFormula(secondSeparatorKey);
	}

	/**
	 * Sets the formula for the second separator for unambiguous format.
	 *
	 * @param formula the formula for the second separator character to be set.
	 */
	void setSecondSeparatorFormula(FormulaAttribute formula)
	{
		this.setFormula(secondSeparatorKey, formula);
	}

	/**
	 * Returns the formula for the third separator for unambiguous format.
	 *
	 * @return FormulaAttribute the formula for the third separator character.
	 */
	public FormulaAttribute getThirdSeparatorFormula()
	{
		return this.getFormula(thirdSeparatorKey);
	}

	/**
	 * Sets the formula for the third separator for unambiguous format.
	 *
	 * @param formula the formula for the third separator character to be set.
	 */
	void setThirdSeparatorFormula(FormulaAttribute formula)
	{
		this.setFormula(thirdSeparatorKey, formula);
	}

	/**
	 * Returns the formula for the separator for day of week unambiguous format.
	 *
	 * @return FormulaAttribute the formula for the separator character for day of week unambiguous format.
	 */
	public FormulaAttribute getDayOfWeekSeparatorFormula()
	{
		return this.getFormula(dayOfWeekSeparatorKey);
	}

	/**
	 * Sets the formula for the separator for day of week unambiguous format.
	 *
	 * @param formula the formula for the separator character to be used for day of week unambiguous format.
	 */
	void setDayOfWeekSeparatorFormula(FormulaAttribute formula)
	{
		this.setFormula(dayOfWeekSeparatorKey, formula);
	}

	/**
	 * Applies the given print record to these properties.
	 *
	 * @param printRecord The print record with the settings to read.
	 * 
	 * @return DateFieldProperties the resulting properties.
	 * @throws ChangeException if the overrides cannot be applied.
	 */
	public DateFieldProperties fromReader(PrintRecord printRecord) throws ChangeException
	{
		// The cast assumes withOverrides yields an instance of this class, as newInstance below
		// produces.
		return (DateFieldProperties)this.withOverrides(printRecord);
	}

	/*
	 * Creates a new instance, optionally set to default values.
	 */
	AttributeBase newInstance(boolean setdefs) 
	{
		// Lets the base class create instances of this subclass. setdefs is passed through to
		// choose between a defaulted instance and one with no keys set.
		return new DateFieldProperties(setdefs);
	}

	/*
	 * Copies state specific to this class from another attribute object.
	 */
	void copyStateFrom(AttributeBase from)
	{
	    // we do not maintain any specific state on this object
	}




	////////////////////////////////////////////////////////////////////////////////
	// Code for bringing this attribute into the XML world.
	////////////////////////////////////////////////////////////////////////////////

	/*
	 * Writes the primitive values followed by the formulas.
	 */
	void resolveFrom(ITslvOutputRecordArchive xmlWriter)
	    throws ReportException, ArchiveException
	{

		// Primitives are written before formulas. populate reads them back in the same order, so
		// any reordering must change both methods together.
		this.writeFormatPrimitives(xmlWriter);

		// The formula order is date order, year, month, day, day of week, Windows default, era,
		// calendar, the five separators, then position and enclosure. Windows default comes sixth
		// here, not first as in the key list. populate, writeToObject and readFrom all rely on
		// this exact order.
		BoxElement.writeParent(xmlWriter, this.getDateOrderFormula());
		BoxElement.writeParent(xmlWriter, this.getYearTypeFormula());
		BoxElement.writeParent(xmlWriter, this.getMonthTypeFormula());
		BoxElement.writeParent(xmlWriter, this.getDayTypeFormula());
		BoxElement.writeParent(xmlWriter, this.getDayOfWeekTypeFormula());
		BoxElement.writeParent(xmlWriter, this.getWindowsDefaultFormula());
		BoxElement.writeParent(xmlWriter, this.getEraTypeFormula());
		BoxElement.writeParent(xmlWriter, this.getCalendarTypeFormula());
		BoxElement.writeParent(xmlWriter, this.getZeroSeparatorFormula());
		BoxElement.writeParent(xmlWriter, this.getFirstSeparatorFormula());
		BoxElement.writeParent(xmlWriter, this.getSecondSeparatorFormula());
		BoxElement.writeParent(xmlWriter, this.getThirdSeparatorFormula());
		BoxElement.writeParent(xmlWriter, this.getDayOfWeekSeparatorFormula());
		BoxElement.writeParent(xmlWriter, this.getDayOfWeekPositionFormula());
		BoxElement.writeParent(xmlWriter, this.getDayOfWeekEnclosureFormula());
	}


	///////////////////////////////////////////////////////////////////////////////
	// Code for bringing this attribute into the binary object stream world.
	///////////////////////////////////////////////////////////////////////////////

	void writeToObject(ITslvOutputRecordArchive binaryWriter, ReportDocument2 doc) throws ReportException, ArchiveException
	{

		// Two nested records are opened. The outer one (0xF3) wraps the inner primitives record
		// (0xF2) and the formulas that follow it.
		binaryWriter.startRecord((short)0xF3, 1792, 2);
		binaryWriter.startRecord((short)0xF2, 1792, 1);

		this.writeFormatPrimitives(binaryWriter);
		// Only the inner record is closed here. The formulas go into the outer record, which is
		// closed at the end of this method.
		binaryWriter.endRecord();
		// Formulas are written through the document's definition root, which must be an
		// AttributeCodec or this cast throws.
		final AttributeCodec codec = (AttributeCodec)doc.getDefinitionRoot();

		// Same formula order as resolveFrom and readFrom; moving one entry shifts every formula
		// read after it.
		codec.writeFormula(this.getDateOrderFormula(), binaryWriter);
		codec.writeFormula(this.getYearTypeFormula(), binaryWriter);
		codec.writeFormula(this.getMonthTypeFormula(), binaryWriter);
		codec.writeFormula(this.getDayTypeFormula(), binaryWriter);
		codec.writeFormula(this.getDayOfWeekTypeFormula(), binaryWriter);
		codec.writeFormula(this.getWindowsDefaultFormula(), binaryWriter);
		codec.writeFormula(this.getEraTypeFormula(), binaryWriter);
		codec.writeFormula(this.getCalendarTypeFormula(), binaryWriter);
		codec.writeFormula(this.getZeroSeparatorFormula(), binaryWriter);
		codec.writeFormula(this.getFirstSeparatorFormula(), binaryWriter);
		codec.writeFormula(this.getSecondSeparatorFormula(), binaryWriter);
		codec.writeFormula(this.getThirdSeparatorFormula(), binaryWriter);
		codec.writeFormula(this.getDayOfWeekSeparatorFormula(), binaryWriter);
		codec.writeFormula(this.getDayOfWeekPositionFormula(), binaryWriter);
		// The enclosure formula must stay last. readFrom reads it only while bytes remain in the
		// record, so streams that end after the position formula still load.
		codec.writeFormula(this.getDayOfWeekEnclosureFormula(), binaryWriter);

		binaryWriter.endRecord();
	}

	/*
	 * Writes the primitive (non-formula) values.
	 */
	private void writeFormatPrimitives(ITslvOutputRecordArchive xmlWriter) 
	    throws ReportException, ArchiveException
	{
		// The primitive order is five ints ending with day of week, then Windows default, era and
		// calendar. Five separator strings follow, then position and enclosure.
		// readFormatPrimitives, readFrom and readFromObject all read in this order.
		xmlWriter.storeInt32(this.getDateOrder().getValue());
		xmlWriter.storeInt32(this.getYearType().getValue());
		xmlWriter.storeInt32(this.getMonthType().getValue());
		xmlWriter.storeInt32(this.getDayType().getValue());
		xmlWriter.storeInt32(this.getDayOfWeekType().getValue());
		xmlWriter.storeInt32(this.getWindowsDefaultType().getValue());
		xmlWriter.storeInt32(this.getEraType().getValue());
		xmlWriter.storeInt32(this.getCalendarType().getIntValue());

		xmlWriter.storeString(this.getZeroSeparator());
		xmlWriter.storeString(this.getFirstSeparator());
		xmlWriter.storeString(this.getSecondSeparator());
		xmlWriter.storeString(this.getThirdSeparator());
		xmlWriter.storeString(this.getDayOfWeekSeparator());

		// position should be after the format separators
		xmlWriter.storeInt32(this.getDayOfWeekPosition().getValue());
		xmlWriter.storeInt32(this.getDayOfWeekEnclosure().getValue());
	}

	/*
	 * Reads the primitive values followed by the formulas.
	 */
	void populate(ITslvInputRecordArchive xmlReader, FormulaContext2 doc)
	    throws ReportException, ArchiveException
	{

		// Primitives first, then formulas, mirroring resolveFrom.
		this.readFormatPrimitives(xmlReader);
		FormulaAttribute formulaAttribute = null;

		// Each read must line up with the matching writeParent call in resolveFrom. Unlike
		// readFrom, no property id is set on formulas read here.
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setDateOrderFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setYearTypeFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setMonthTypeFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setDayTypeFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setDayOfWeekTypeFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setWindowsDefaultFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setEraTypeFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setCalendarTypeFormula(formulaAttribute);

		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setZeroSeparatorFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setFirstSeparatorFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setSecondSeparatorFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setThirdSeparatorFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setDayOfWeekSeparatorFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setDayOfWeekPositionFormula(formulaAttribute);
		formulaAttribute = (FormulaAttribute)BoxElement.readParent(xmlReader, doc, null);
		this.setDayOfWeekEnclosureFormula(formulaAttribute);
	}

	/*
	 * Reads the primitive (non-formula) values.
	 */
	private void readFormatPrimitives(ITslvInputRecordArchive xmlReader) 
	    throws ReportException, ArchiveException
	{
		// This follows writeFormatPrimitives exactly; a single mismatched read shifts every later
		// value onto the wrong property.
		this.setDateOrder(DateOrder.fromInt(xmlReader.loadInt32()));
		this.setYearType(YearType.fromInt(xmlReader.loadInt32()));
		this.setMonthType(MonthType.fromInt(xmlReader.loadInt32()));
		this.setDayType(DayType.fromInt(xmlReader.loadInt32()));
		this.setDayOfWeekType(DayOfWeekType.fromInt(xmlReader.loadInt32()));
		this.setWindowsDefaultType(WindowsDefaultType.fromInt(xmlReader.loadInt32()));
		this.setEraType(EraType.fromInt(xmlReader.loadInt32()));
		this.setCalendarType(CalendarType.fromInt(xmlReader.loadInt32()));
		this.setZeroSeparator(xmlReader.loadString());
		this.setFirstSeparator(xmlReader.loadString());
		this.setSecondSeparator(xmlReader.loadString());
		this.setThirdSeparator(xmlReader.loadString());
		this.setDayOfWeekSeparator(xmlReader.loadString());
		this.setDayOfWeekPosition(DayOfWeekPosition.fromInt(xmlReader.loadInt32()));
		this.setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(xmlReader.loadInt32()));
	}



	/*
	 * Reads only the Windows default type from a binary stream; the values before it are skipped.
	 */
	void readFromObject(ITslvInputRecordArchive binaryReader, ReportDocument2 doc) throws ReportException, ArchiveException
	{

		// Only the Windows default type is kept. The rest of both records is left unread before
		// they are closed.
		binaryReader.loadRecord((short)0xF3, 1792, 101);
		binaryReader.loadRecord((short)0xF2, 1792, 101);

		// These five reads discard date order, year, month, day and day-of-week type, which the
		// writer emits before the Windows default.
		binaryReader.loadInt32();
		binaryReader.loadInt32();
		binaryReader.loadInt32();
		binaryReader.loadInt32();
		binaryReader.loadInt32();

		// The sixth int in the record, matching its position in writeFormatPrimitives.
		this.setWindowsDefaultType(WindowsDefaultType.fromInt(binaryReader.loadInt32()));

		binaryReader.skipRestOfRecord();
		binaryReader.skipRestOfRecord();

	}

	/*
	 * Reads the primitive values and the formulas from a binary stream.
	 */
	void readFrom(ITslvInputRecordArchive binaryReader, ReportDocument2 doc)
	    throws ReportException, ArchiveException
	{

		// These are the same two nested records as in writeToObject: primitives in the inner one,
		// formulas after it in the outer one.
		binaryReader.loadRecord((short)0xF3, 1792, 101);
		binaryReader.loadRecord((short)0xF2, 1792, 101);

		// Same order as writeFormatPrimitives: five ints, Windows default, era, calendar, five
		// strings, position, enclosure.
		this.setDateOrder(DateOrder.fromInt(binaryReader.loadInt32()));
		this.setYearType(YearType.fromInt(binaryReader.loadInt32()));
		this.setMonthType(MonthType.fromInt(binaryReader.loadInt32()));
		this.setDayType(DayType.fromInt(binaryReader.loadInt32()));
		this.setDayOfWeekType(DayOfWeekType.fromInt(binaryReader.loadInt32()));

		this.setWindowsDefaultType(WindowsDefaultType.fromInt(binaryReader.loadInt32()));
		this.setEraType(EraType.fromInt(binaryReader.loadInt32()));
		this.setCalendarType(CalendarType.fromInt(binaryReader.loadInt32()));

		this.setZeroSeparator(binaryReader.loadString());
		this.setFirstSeparator(binaryReader.loadString());
		this.setSecondSeparator(binaryReader.loadString());
		this.setThirdSeparator(binaryReader.loadString());
		this.setDayOfWeekSeparator(binaryReader.loadString());

        this.setDayOfWeekPosition(DayOfWeekPosition.fromInt(binaryReader.loadInt32()));
        this.setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(binaryReader.loadInt32()));

		// Closes the inner primitives record; the formulas follow in the outer record.
		binaryReader.skipRestOfRecord();

		AttributeCodec codec = (AttributeCodec)doc.getDefinitionRoot();
		FormulaAttribute formulaAttribute = null;

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setDateOrderFormula(formulaAttribute);
		// A null result means the stream holds no formula for this property. A formula that is
		// present is tagged with the property it controls. populate does not do this tagging.
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.DATE_ORDER);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setYearTypeFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.YEAR_TYPE);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setMonthTypeFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.MONTH_TYPE);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setDayTypeFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.DAY_TYPE);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setDayOfWeekTypeFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.DAY_OF_WEEK_TYPE);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setWindowsDefaultFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.WINDOWS_DEFAULT_TYPE);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setEraTypeFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.ERA_TYPE);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setCalendarTypeFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.CALENDAR_TYPE);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setZeroSeparatorFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.ZERO_SEPARATOR);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setFirstSeparatorFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.FIRST_SEPARATOR);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setSecondSeparatorFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.SECOND_SEPARATOR);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setThirdSeparatorFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.THIRD_SEPARATOR);

		formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
		this.setDayOfWeekSeparatorFormula(formulaAttribute);
		if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.DAY_OF_WEEK_SEPARATOR);

        formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
        this.setDayOfWeekPositionFormula(formulaAttribute);
        if (formulaAttribute != null)formulaAttribute.setPropertyId(ReportObjectProperty.DAY_OF_WEEK_POSITION);
    
        // the enclosure formula is only read when data remains in the record
        if (binaryReader.getNBytesLeftInRecord() > 0)
        {
            // When no bytes remain, the enclosure formula is not set at all, so any formula the
            // object already held stays in place.
            formulaAttribute = (FormulaAttribute)codec.readFormula(binaryReader);
            this.setDayOfWeekEnclosureFormula(formulaAttribute);
            if (formulaAttribute != null) formulaAttribute.setPropertyId(ReportObjectProperty.DAY_OF_WEEK_ENCLOSURE);
        }

		// Closes the outer record opened at the start of this method.
		binaryReader.skipRestOfRecord();

	}

	////////////////////////////////////////////////////////////////////////////////
	// This section contains the java basics like equals + hashcode  + tostring,
	////////////////////////////////////////////////////////////////////////////////

	public boolean equals(Object obj2)
	{
		if (obj2 == this)return true;
		// Requires the exact same class, so an instance of a subclass never equals a
		// DateFieldProperties.
		if (obj2 == null || (getClass() != obj2.getClass())) return false;
		final DateFieldProperties attrs = (DateFieldProperties)obj2;
		// Only the fifteen primitive values take part in this comparison. Formulas are not
		// compared, and hashCode uses the same values.
		return (this.getWindowsDefaultType() == attrs.getWindowsDefaultType() &&
		        this.getDateOrder() == attrs.getDateOrder() &&
		        this.getYearType() == attrs.getYearType() &&
		        this.getMonthType() == attrs.getMonthType() &&
		        this.getDayType() == attrs.getDayType() &&
		        this.getDayOfWeekType() == attrs.getDayOfWeekType() &&
		        this.getEraType() == attrs.getEraType() &&
		        this.getCalendarType() == attrs.getCalendarType() &&
		        this.getDayOfWeekPosition() == attrs.getDayOfWeekPosition() &&
		        this.getDayOfWeekEnclosure() == attrs.getDayOfWeekEnclosure() &&
		        Objects.equals(this.getZeroSeparator(), attrs.getZeroSeparator()) &&
		        Objects.equals(this.getFirstSeparator(), attrs.getFirstSeparator()) &&
		        Objects.equals(this.getSecondSeparator(), attrs.getSecondSeparator()) &&
		        Objects.equals(this.getThirdSeparator(), attrs.getThirdSeparator()) &&
		        Objects.equals(this.getDayOfWeekSeparator(), attrs.getDayOfWeekSeparator()));
	}

	public int hashCode()
	{
		// This is a standard 17/37 fold over the same fifteen values that equals compares. After
		// the first step, hash is 629 plus the Windows default type's hash. Every getter must
		// return non-null here or this method throws.
		int hash = 17;
		hash = 37 * hash + this.getWindowsDefaultType().hashCode();
		hash = 37 * hash + this.getDateOrder().hashCode();
		hash = 37 * hash + this.getYearType().hashCode();
		hash = 37 * hash + this.getMonthType().hashCode();
		hash = 37 * hash + this.getDayType().hashCode();
		hash = 37 * hash + this.getDayOfWeekType().hashCode();
		hash = 37 * hash + this.getEraType().hashCode();
		hash = 37 * hash + this.getCalendarType().hashCode();
		hash = 37 * hash + this.getDayOfWeekPosition().hashCode();
		hash = 37 * hash + this.getDayOfWeekEnclosure().hashCode();
		hash = 37 * hash + this.getZeroSeparator().hashCode();
		hash = 37 * hash + this.getFirstSeparator().hashCode();
		hash = 37 * hash + this.getSecondSeparator().hashCode();
		hash = 37 * hash + this.getThirdSeparator().hashCode();
		hash = 37 * hash + this.getDayOfWeekSeparator().hashCode();

		return hash;
	}

	public String toString() 
	{
        // Lists the fifteen primitive values as key=value pairs; formulas are left out. The order
        // here differs from the serialization order.
        StringBuffer result = new StringBuffer("DateFieldProperties ");
        result.append("[");
        result.append(windowsDefaultTypeKey);
        result.append("=");
        result.append(getWindowsDefaultType());
        result.append(", ");
        result.append(dateOrderKey);
        result.append("=");
        result.append(getDateOrder());
        result.append(", ");
        result.append(yearTypeKey);
        result.append("=");
        result.append(getYearType());
        result.append(", ");
        result.append(monthTypeKey);
        result.append("=");
        result.append(getMonthType());
        result.append(", ");
        result.append(dayTypeKey);
        result.append("=");
        result.append(getDayType());
        result.append(", ");
        result.append(dayOfWeekTypeKey);
        result.append("=");
        result.append(getDayOfWeekType());
        result.append(", ");
        result.append(eraTypeKey);
        result.append("=");
        result.append(getEraType());
        result.append(", ");
        result.append(calendarTypeKey);
        result.append("=");
        result.append(getCalendarType());
        result.append(", ");
        result.append(dayOfWeekPositionKey);
        result.append("=");
        result.append(getDayOfWeekPosition());
        result.append(", ");
        result.append(dayOfWeekEnclosureKey);
        result.append("=");
        result.append(getDayOfWeekEnclosure());
        result.append(", ");
        result.append(zeroSeparatorKey);
        result.append("=");
        result.append(getZeroSeparator());
        result.append(", ");
        result.append(firstSeparatorKey);
        result.append("=");
        result.append(getFirstSeparator());
        result.append(", ");
        result.append(secondSeparatorKey);
        result.append("=");
        result.append(getSecondSeparator());
        result.append(", ");
        result.append(thirdSeparatorKey);
        result.append("=");
        result.append(getThirdSeparator());
        result.append(", ");
        result.append(dayOfWeekSeparatorKey);
        result.append("=");
        result.append(getDayOfWeekSeparator());
        result.append("]");
	    
		return result.toString();
    }

}
