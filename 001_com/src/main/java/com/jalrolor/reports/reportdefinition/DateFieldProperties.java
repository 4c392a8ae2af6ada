/*
 * Holds a report field's date formatting settings as fifteen named entries in the property store
 * inherited from FormatProperties. Ten are enumerated choices stored as ints and five are
 * separator strings, and each can also carry a formula under the same key. Typed getters decode
 * the stored ints with fromInt, while the package-private setters encode them with value(), so
 * code outside this package can read the settings but not change them. There are two serialized
 * forms: a flat archive (save/load) and nested records (writeRecord/readRecord). Both write the
 * plain values first and then the fifteen formulas, in one fixed order that every reader must
 * follow.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.CalendarType;
import com.jalrolor.reports.common.enums.DateOrder;
import com.jalrolor.reports.common.enums.DayOfWeekEnclosure;
import com.jalrolor.reports.common.enums.DayOfWeekPosition;
import com.jalrolor.reports.common.enums.DayOfWeekType;
import com.jalrolor.reports.common.enums.DayType;
import com.jalrolor.reports.common.enums.EraType;
import com.jalrolor.reports.common.enums.MonthType;
import com.jalrolor.reports.common.enums.WindowsDefaultType;
import com.jalrolor.reports.common.enums.YearType;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Each property is identified by its name string, which serves as the key for both its fixed value
 * and its formula, so getters, setters, formula accessors and getPropertyValueType all have to
 * agree on the same literals.
 */
public class DateFieldProperties extends FormatProperties
{
    /**
     * The PROP_ constants hold the same strings that the methods below spell out as literals, so
     * renaming a key means changing the constant and every literal use together.
     */
    public static final String PROP_WINDOWS_DEFAULT_TYPE = "windowsDefaultType";

    public static final String PROP_DATE_ORDER = "dateOrder";

    public static final String PROP_YEAR_TYPE = "yearType";

    public static final String PROP_MONTH_TYPE = "monthType";

    public static final String PROP_DAY_TYPE = "dayType";

    public static final String PROP_DAY_OF_WEEK_TYPE = "dayOfWeekType";

    public static final String PROP_DAY_OF_WEEK_POSITION = "dayOfWeekPosition";

    public static final String PROP_DAY_OF_WEEK_ENCLOSURE = "dayOfWeekEnclosure";

    public static final String PROP_ERA_TYPE = "eraType";

    public static final String PROP_CALENDAR_TYPE = "calendarType";

    public static final String PROP_ZERO_SEPARATOR = "zeroSeparator";

    public static final String PROP_FIRST_SEPARATOR = "firstSeparator";

    public static final String PROP_SECOND_SEPARATOR = "secondSeparator";

    public static final String PROP_THIRD_SEPARATOR = "thirdSeparator";

    public static final String PROP_DAY_OF_WEEK_SEPARATOR = "dayOfWeekSeparator";

    /**
     * This is the complete key set returned by getPropertyNames. It holds fifteen names: ten that
     * getPropertyValueType reports as INTEGER and five it reports as STRING. Because it is a
     * HashSet, the order of the add calls has no effect on iteration order.
     */
    public static final Set<String> PROPERTY_NAMES = new HashSet<>();

    static
    {
        PROPERTY_NAMES.add("windowsDefaultType");
        PROPERTY_NAMES.add("dateOrder");
        PROPERTY_NAMES.add("yearType");
        PROPERTY_NAMES.add("monthType");
        PROPERTY_NAMES.add("dayType");
        PROPERTY_NAMES.add("dayOfWeekEnclosure");
        PROPERTY_NAMES.add("dayOfWeekPosition");
        PROPERTY_NAMES.add("dayOfWeekType");
        PROPERTY_NAMES.add("eraType");
        PROPERTY_NAMES.add("calendarType");
        PROPERTY_NAMES.add("zeroSeparator");
        PROPERTY_NAMES.add("firstSeparator");
        PROPERTY_NAMES.add("secondSeparator");
        PROPERTY_NAMES.add("thirdSeparator");
        PROPERTY_NAMES.add("dayOfWeekSeparator");
    }

    /**
     * Builds an instance with every property set to its default value.
     */
    public DateFieldProperties()
    {
        this(true);
    }

    /**
     * When setDefaults is false, no property is assigned here, so the store stays as the base
     * class leaves it. newInstance passes this flag straight through, which lets the base class
     * create either a defaulted or a bare instance.
     */
    public DateFieldProperties(boolean setDefaults)
    {
        if (setDefaults)
        {
            this.setWindowsDefaultType(WindowsDefaultType.useWindowsShortDate);
            // The defaults give a year, month, day order with a short year, a leading-zero month
            // and day, no weekday and no era, on the Gregorian calendar. Only the first and second
            // separators are non-empty, and each is "-".
            this.setDateOrder(DateOrder.yearMonthDay);
            this.setYearType(YearType.shortYear);
            this.setMonthType(MonthType.leadingZeroNumericMonth);
            this.setDayType(DayType.leadingZeroNumericDay);
            this.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            this.setDayOfWeekPosition(DayOfWeekPosition.leadingDayOfWeek);
            this.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);
            this.setEraType(EraType.noEra);
            this.setCalendarType(CalendarType.gregorianCalendar);
            this.setZeroSeparator("");
            this.setFirstSeparator("-");
            this.setSecondSeparator("-");
            this.setThirdSeparator("");
            this.setDayOfWeekSeparator("");
        }

    }

    /**
     * This copy constructor does not call this(true), so no defaults are set before copyFrom in
     * the base class transfers the other instance's properties.
     */
    public DateFieldProperties(DateFieldProperties other)
    {
        this.copyFrom(other);
    }

    /**
     * Returns the shared static set itself, so every instance reports the same fifteen keys.
     */
    @Override
    final Set<String> getPropertyNames()
    {
        return PROPERTY_NAMES;
    }

    @Override
    public FormatPropertyType getPropertyValueType(String name)
    {
        // Maps a key to its stored kind. The five separator names give STRING, the ten enumerated
        // names give INTEGER, and any other name gives UNKNOWN; for example, "separator", a key of
        // DateTimeFieldProperties, yields UNKNOWN here. A null name throws NullPointerException at
        // the first equals call.
        if (!name.equals("zeroSeparator") && !name.equals("firstSeparator") && !name.equals("secondSeparator") && !name.equals("thirdSeparator") && !name.equals("dayOfWeekSeparator"))
        {
            return !name.equals("windowsDefaultType") && !name.equals("dateOrder") && !name.equals("yearType") && !name.equals("monthType") && !name.equals("dayType") && !name.equals("eraType") && !name.equals("calendarType") && !name.equals("dayOfWeekEnclosure") && !name.equals("dayOfWeekPosition") && !name.equals("dayOfWeekType") ? FormatPropertyType.UNKNOWN : FormatPropertyType.INTEGER;
        }
        else
        {
            return FormatPropertyType.STRING;
        }
    }

    public WindowsDefaultType getWindowsDefaultType()
    {
        // Each enum getter decodes the stored int through its type's fromInt. Each setter stores
        // value(), so a setter followed by its getter round-trips through that int.
        return WindowsDefaultType.fromInt(this.getIntValue("windowsDefaultType"));
    }

    void setWindowsDefaultType(WindowsDefaultType value)
    {
        // Setters are package-private, so only code in this package can change the settings.
        // Passing null throws NullPointerException when value() is called.
        this.setIntValue("windowsDefaultType", value.value());
    }

    public DateOrder getDateOrder()
    {
        return DateOrder.fromInt(this.getIntValue("dateOrder"));
    }

    void setDateOrder(DateOrder value)
    {
        this.setIntValue("dateOrder", value.value());
    }

    public YearType getYearType()
    {
        return YearType.fromInt(this.getIntValue("yearType"));
    }

    void setYearType(YearType value)
    {
        this.setIntValue("yearType", value.value());
    }

    public MonthType getMonthType()
    {
        return MonthType.fromInt(this.getIntValue("monthType"));
    }

    void setMonthType(MonthType value)
    {
        this.setIntValue("monthType", value.value());
    }

    public DayType getDayType()
    {
        return DayType.fromInt(this.getIntValue("dayType"));
    }

    void setDayType(DayType value)
    {
        this.setIntValue("dayType", value.value());
    }

    public DayOfWeekType getDayOfWeekType()
    {
        return DayOfWeekType.fromInt(this.getIntValue("dayOfWeekType"));
    }

    void setDayOfWeekType(DayOfWeekType value)
    {
        this.setIntValue("dayOfWeekType", value.value());
    }

    public DayOfWeekPosition getDayOfWeekPosition()
    {
        return DayOfWeekPosition.fromInt(this.getIntValue("dayOfWeekPosition"));
    }

    void setDayOfWeekPosition(DayOfWeekPosition value)
    {
        this.setIntValue("dayOfWeekPosition", value.value());
    }

    public DayOfWeekEnclosure getDayOfWeekEnclosure()
    {
        return DayOfWeekEnclosure.fromInt(this.getIntValue("dayOfWeekEnclosure"));
    }

    void setDayOfWeekEnclosure(DayOfWeekEnclosure value)
    {
        this.setIntValue("dayOfWeekEnclosure", value.value());
    }

    public EraType getEraType()
    {
        return EraType.fromInt(this.getIntValue("eraType"));
    }

    void setEraType(EraType value)
    {
        this.setIntValue("eraType", value.value());
    }

    public CalendarType getCalendarType()
    {
        return CalendarType.fromInt(this.getIntValue("calendarType"));
    }

    void setCalendarType(CalendarType value)
    {
        this.setIntValue("calendarType", value.value());
    }

    public String getZeroSeparator()
    {
        // Separator getters return the string exactly as stored. The defaults leave the zero,
        // third and day-of-week separators empty rather than null.
        return this.getStringValue("zeroSeparator");
    }

    void setZeroSeparator(String value)
    {
        this.setStringValue("zeroSeparator", value);
    }

    public String getFirstSeparator()
    {
        return this.getStringValue("firstSeparator");
    }

    void setFirstSeparator(String value)
    {
        this.setStringValue("firstSeparator", value);
    }

    public String getSecondSeparator()
    {
        return this.getStringValue("secondSeparator");
    }

    void setSecondSeparator(String value)
    {
        this.setStringValue("secondSeparator", value);
    }

    public String getThirdSeparator()
    {
        return this.getStringValue("thirdSeparator");
    }

    void setThirdSeparator(String value)
    {
        this.setStringValue("thirdSeparator", value);
    }

    public String getDayOfWeekSeparator()
    {
        return this.getStringValue("dayOfWeekSeparator");
    }

    void setDayOfWeekSeparator(String value)
    {
        this.setStringValue("dayOfWeekSeparator", value);
    }

    public FormatFormulaFieldDefinition getWindowsDefaultFormula()
    {
        // Formula accessors use the same key as the matching value, so a property's formula sits
        // beside its fixed value. Note that getWindowsDefaultFormula drops "Type" from its method
        // name, but its key keeps the full "windowsDefaultType".
        return this.getFormulaFieldDefinition("windowsDefaultType");
    }

    void setWindowsDefaultFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("windowsDefaultType", formula);
    }

    public FormatFormulaFieldDefinition getDateOrderFormula()
    {
        return this.getFormulaFieldDefinition("dateOrder");
    }

    void setDateOrderFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("dateOrder", formula);
    }

    public FormatFormulaFieldDefinition getYearTypeFormula()
    {
        return this.getFormulaFieldDefinition("yearType");
    }

    void setYearTypeFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("yearType", formula);
    }

    public FormatFormulaFieldDefinition getMonthTypeFormula()
    {
        return this.getFormulaFieldDefinition("monthType");
    }

    void setMonthTypeFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("monthType", formula);
    }

    public FormatFormulaFieldDefinition getDayTypeFormula()
    {
        return this.getFormulaFieldDefinition("dayType");
    }

    void setDayTypeFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("dayType", formula);
    }

    public FormatFormulaFieldDefinition getDayOfWeekTypeFormula()
    {
        return this.getFormulaFieldDefinition("dayOfWeekType");
    }

    void setDayOfWeekTypeFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("dayOfWeekType", formula);
    }

    public FormatFormulaFieldDefinition getDayOfWeekPositionFormula()
    {
        return this.getFormulaFieldDefinition("dayOfWeekPosition");
    }

    void setDayOfWeekPositionFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("dayOfWeekPosition", formula);
    }

    public FormatFormulaFieldDefinition getDayOfWeekEnclosureFormula()
    {
        return this.getFormulaFieldDefinition("dayOfWeekEnclosure");
    }

    void setDayOfWeekEnclosureFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("dayOfWeekEnclosure", formula);
    }

    public FormatFormulaFieldDefinition getEraTypeFormula()
    {
        return this.getFormulaFieldDefinition("eraType");
    }

    void setEraTypeFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("eraType", formula);
    }

    public FormatFormulaFieldDefinition getCalendarTypeFormula()
    {
        return this.getFormulaFieldDefinition("calendarType");
    }

    void setCalendarTypeFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("calendarType", formula);
    }

    public FormatFormulaFieldDefinition getZeroSeparatorFormula()
    {
        return this.getFormulaFieldDefinition("zeroSeparator");
    }

    void setZeroSeparatorFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("zeroSeparator", formula);
    }

    public FormatFormulaFieldDefinition getFirstSeparatorFormula()
    {
        return this.getFormulaFieldDefinition("firstSeparator");
    }

    void setFirstSeparatorFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("firstSeparator", formula);
    }

    public FormatFormulaFieldDefinition getSecondSeparatorFormula()
    {
        return this.getFormulaFieldDefinition("secondSeparator");
    }

    void setSecondSeparatorFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("secondSeparator", formula);
    }

    public FormatFormulaFieldDefinition getThirdSeparatorFormula()
    {
        return this.getFormulaFieldDefinition("thirdSeparator");
    }

    void setThirdSeparatorFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("thirdSeparator", formula);
    }

    public FormatFormulaFieldDefinition getDayOfWeekSeparatorFormula()
    {
        return this.getFormulaFieldDefinition("dayOfWeekSeparator");
    }

    void setDayOfWeekSeparatorFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("dayOfWeekSeparator", formula);
    }

    public DateFieldProperties getCurrent(IFetchFieldValues values) throws FieldFetchException
    {
        // The cast succeeds only when the base method returns a DateFieldProperties; newInstance
        // is the override here that creates instances of this type.
        return (DateFieldProperties)this.getCurrentFormatProperties(values);
    }

    @Override
    FormatProperties newInstance(boolean setDefaults)
    {
        // The base class calls this to obtain a fresh instance of the concrete type, choosing
        // whether defaults are applied.
        return new DateFieldProperties(setDefaults);
    }

    /**
     * This class declares no instance fields, so it has no state beyond the named properties to
     * copy.
     */
    @Override
    void copyStateFrom(FormatProperties properties)
    {
    }

    /**
     * Writes the ten enum values as bytes and the five separators as strings, in an order that
     * differs from the declaration order. dateOrder comes first, windowsDefaultType is sixth, and
     * the position and enclosure follow the separators. readCommonFields and readRecord read in
     * exactly this order, so moving any line here without moving its counterpart shifts every
     * later value.
     */
    private void writeCommonFields(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.writeByte(this.getDateOrder().value());
        archive.writeByte(this.getYearType().value());
        archive.writeByte(this.getMonthType().value());
        archive.writeByte(this.getDayType().value());
        archive.writeByte(this.getDayOfWeekType().value());
        archive.writeByte(this.getWindowsDefaultType().value());
        archive.writeByte(this.getEraType().value());
        archive.writeByte(this.getCalendarType().value());
        archive.writeString(this.getZeroSeparator());
        archive.writeString(this.getFirstSeparator());
        archive.writeString(this.getSecondSeparator());
        archive.writeString(this.getThirdSeparator());
        archive.writeString(this.getDayOfWeekSeparator());
        archive.writeByte(this.getDayOfWeekPosition().value());
        archive.writeByte(this.getDayOfWeekEnclosure().value());
    }

    @Override
    void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // Plain values come first, followed by one formula definition per property in the same
        // order as writeCommonFields; load consumes them in that same order.
        this.writeCommonFields(archive);
        FormulaFieldDefinition.writeDefinition(archive, this.getDateOrderFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getYearTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getMonthTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getDayTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getDayOfWeekTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getWindowsDefaultFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getEraTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getCalendarTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getZeroSeparatorFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getFirstSeparatorFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getSecondSeparatorFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getThirdSeparatorFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getDayOfWeekSeparatorFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getDayOfWeekPositionFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getDayOfWeekEnclosureFormula());
    }

    /**
     * Nests an inner record holding the plain values inside an outer record. Once the inner record
     * closes, the fifteen formulas are written into the outer one, and the final endRecord closes
     * it. The first startRecord arguments, 243 and 242, are the same ones that readRecord and
     * readLegacyRecord open.
     */
    void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(243, 1792, 2);
        archive.startRecord(242, 1792, 1);
        this.writeCommonFields(archive);
        archive.endRecord();
        // The report's field manager must be a FieldDefinitionArchiver, or this cast throws
        // ClassCastException. It writes each formula into the still-open outer record.
        FieldDefinitionArchiver recordContext = (FieldDefinitionArchiver)context.getFieldManager();
        recordContext.saveFieldDefinition(this.getDateOrderFormula(), archive);
        recordContext.saveFieldDefinition(this.getYearTypeFormula(), archive);
        recordContext.saveFieldDefinition(this.getMonthTypeFormula(), archive);
        recordContext.saveFieldDefinition(this.getDayTypeFormula(), archive);
        recordContext.saveFieldDefinition(this.getDayOfWeekTypeFormula(), archive);
        recordContext.saveFieldDefinition(this.getWindowsDefaultFormula(), archive);
        recordContext.saveFieldDefinition(this.getEraTypeFormula(), archive);
        recordContext.saveFieldDefinition(this.getCalendarTypeFormula(), archive);
        recordContext.saveFieldDefinition(this.getZeroSeparatorFormula(), archive);
        recordContext.saveFieldDefinition(this.getFirstSeparatorFormula(), archive);
        recordContext.saveFieldDefinition(this.getSecondSeparatorFormula(), archive);
        recordContext.saveFieldDefinition(this.getThirdSeparatorFormula(), archive);
        recordContext.saveFieldDefinition(this.getDayOfWeekSeparatorFormula(), archive);
        recordContext.saveFieldDefinition(this.getDayOfWeekPositionFormula(), archive);
        recordContext.saveFieldDefinition(this.getDayOfWeekEnclosureFormula(), archive);
        archive.endRecord();
    }

    /**
     * Reads back what writeCommonFields produced, in the same order, decoding each int through
     * fromInt and storing it through the setters.
     */
    private void readCommonFields(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        this.setDateOrder(DateOrder.fromInt(archive.readInt()));
        this.setYearType(YearType.fromInt(archive.readInt()));
        this.setMonthType(MonthType.fromInt(archive.readInt()));
        this.setDayType(DayType.fromInt(archive.readInt()));
        this.setDayOfWeekType(DayOfWeekType.fromInt(archive.readInt()));
        this.setWindowsDefaultType(WindowsDefaultType.fromInt(archive.readInt()));
        this.setEraType(EraType.fromInt(archive.readInt()));
        this.setCalendarType(CalendarType.fromInt(archive.readInt()));
        this.setZeroSeparator(archive.readString());
        this.setFirstSeparator(archive.readString());
        this.setSecondSeparator(archive.readString());
        this.setThirdSeparator(archive.readString());
        this.setDayOfWeekSeparator(archive.readString());
        this.setDayOfWeekPosition(DayOfWeekPosition.fromInt(archive.readInt()));
        this.setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(archive.readInt()));
    }

    @Override
    void load(IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException
    {
        // Reads the values first and then fifteen formula definitions in save's order. Each result
        // is cast to FormatFormulaFieldDefinition, so a definition of any other type in the stream
        // throws ClassCastException.
        this.readCommonFields(archive);
        Object unused = null;
        this.setDateOrderFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setYearTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setMonthTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setDayTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setDayOfWeekTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setWindowsDefaultFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setEraTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setCalendarTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setZeroSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setFirstSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setSecondSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setThirdSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setDayOfWeekSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setDayOfWeekPositionFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setDayOfWeekEnclosureFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
    }

    /**
     * Opens the same outer and inner records as readRecord but reads only six ints. The first five
     * are discarded and the sixth becomes the Windows default type. Every other property keeps the
     * value it had before the call, so the result depends on whether the instance was built with
     * defaults. No formulas are read before both records are closed.
     */
    void readLegacyRecord(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(243, 1792, 101);
        archive.startRecord(242, 1792, 101);
        archive.readInt();
        archive.readInt();
        archive.readInt();
        archive.readInt();
        archive.readInt();
        // For example, if the six ints are 0, 1, 2, 3, 4, 5, only 5 is kept, and it is decoded by
        // WindowsDefaultType.fromInt.
        this.setWindowsDefaultType(WindowsDefaultType.fromInt(archive.readInt()));
        archive.endRecord();
        archive.endRecord();
    }

    /**
     * Reads the layout that writeRecord produces: the inner record's values in writeCommonFields
     * order, then the formulas from the outer record through the field manager's readField.
     */
    void readRecord(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(243, 1792, 101);
        archive.startRecord(242, 1792, 101);
        // The inner values are read one by one here rather than through readCommonFields, but the
        // order must still match writeCommonFields exactly.
        this.setDateOrder(DateOrder.fromInt(archive.readInt()));
        this.setYearType(YearType.fromInt(archive.readInt()));
        this.setMonthType(MonthType.fromInt(archive.readInt()));
        this.setDayType(DayType.fromInt(archive.readInt()));
        this.setDayOfWeekType(DayOfWeekType.fromInt(archive.readInt()));
        this.setWindowsDefaultType(WindowsDefaultType.fromInt(archive.readInt()));
        this.setEraType(EraType.fromInt(archive.readInt()));
        this.setCalendarType(CalendarType.fromInt(archive.readInt()));
        this.setZeroSeparator(archive.readString());
        this.setFirstSeparator(archive.readString());
        this.setSecondSeparator(archive.readString());
        this.setThirdSeparator(archive.readString());
        this.setDayOfWeekSeparator(archive.readString());
        this.setDayOfWeekPosition(DayOfWeekPosition.fromInt(archive.readInt()));
        this.setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(archive.readInt()));
        archive.endRecord();
        // The same FieldDefinitionArchiver requirement as in writeRecord applies; any other field
        // manager makes this cast throw.
        FieldDefinitionArchiver recordContext = (FieldDefinitionArchiver)context.getFieldManager();
        Object unused = null;
        // The first fourteen formulas are read unconditionally, in the order writeRecord saved
        // them.
        this.setDateOrderFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setYearTypeFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setMonthTypeFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setDayTypeFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setDayOfWeekTypeFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setWindowsDefaultFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setEraTypeFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setCalendarTypeFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setZeroSeparatorFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setFirstSeparatorFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setSecondSeparatorFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setThirdSeparatorFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setDayOfWeekSeparatorFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setDayOfWeekPositionFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        // older records end before the enclosure formula
        if (archive.getRemainingRecordLength() > 0)
        {
            // If no bytes remain, the enclosure formula is left untouched and keeps whatever value
            // it held before, rather than being cleared.
            this.setDayOfWeekEnclosureFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        }

        archive.endRecord();
    }

    /**
     * Compares only the fifteen plain values, not the formulas, so two instances that differ only
     * in their formulas are equal. The getClass test means an instance of a subclass never equals
     * a DateFieldProperties.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        else if (other != null && this.getClass() == other.getClass())
        {
            DateFieldProperties properties = (DateFieldProperties)other;
            // Enum values are compared with ==, and separators with Objects.equals, so two null
            // separators count as equal.
            return this.getWindowsDefaultType() == properties.getWindowsDefaultType() && this.getDateOrder() == properties.getDateOrder() && this.getYearType() == properties.getYearType() && this.getMonthType() == properties.getMonthType() && this.getDayType() == properties.getDayType() && this.getDayOfWeekType() == properties.getDayOfWeekType() && this.getEraType() == properties.getEraType() && this.getCalendarType() == properties.getCalendarType() && this.getDayOfWeekPosition() == properties.getDayOfWeekPosition() && this.getDayOfWeekEnclosure() == properties.getDayOfWeekEnclosure() && Objects.equals(this.getZeroSeparator(), properties.getZeroSeparator()) && Objects.equals(this.getFirstSeparator(), properties.getFirstSeparator()) && Objects.equals(this.getSecondSeparator(), properties.getSecondSeparator()) && Objects.equals(this.getThirdSeparator(), properties.getThirdSeparator()) && Objects.equals(this.getDayOfWeekSeparator(), properties.getDayOfWeekSeparator());
        }
        else
        {
            return false;
        }
    }

    /**
     * This builds a 17/37 polynomial hash over the same fields that equals compares. A null
     * separator hashes as 0, as equals accepts null through Objects.equals.
     */
    @Override
    public int hashCode()
    {
        byte seed = 17;
        // Starting from 37 × 17 = 629, each step multiplies by 37 and adds the next field's hash.
        // Int overflow wraps silently, so the result stays deterministic for the same values.
        int hash = 37 * seed + this.getWindowsDefaultType().hashCode();
        hash = 37 * hash + this.getDateOrder().hashCode();
        hash = 37 * hash + this.getYearType().hashCode();
        hash = 37 * hash + this.getMonthType().hashCode();
        hash = 37 * hash + this.getDayType().hashCode();
        hash = 37 * hash + this.getDayOfWeekType().hashCode();
        hash = 37 * hash + this.getEraType().hashCode();
        hash = 37 * hash + this.getCalendarType().hashCode();
        hash = 37 * hash + this.getDayOfWeekPosition().hashCode();
        hash = 37 * hash + this.getDayOfWeekEnclosure().hashCode();
        hash = 37 * hash + Objects.hashCode(this.getZeroSeparator());
        hash = 37 * hash + Objects.hashCode(this.getFirstSeparator());
        hash = 37 * hash + Objects.hashCode(this.getSecondSeparator());
        hash = 37 * hash + Objects.hashCode(this.getThirdSeparator());
        hash = 37 * hash + Objects.hashCode(this.getDayOfWeekSeparator());
        return hash;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Lists all fifteen values as name=value pairs, with the enums rendered through their
        // toString. Formulas are left out, and a null separator prints as "null" through string
        // concatenation.
        builder.append("DateFieldProperties [").append("windowsDefaultType" + "=" + this.getWindowsDefaultType()).append(", ").append("dateOrder" + "=" + this.getDateOrder()).append(", ").append("yearType" + "=" + this.getYearType()).append(", ").append("monthType" + "=" + this.getMonthType()).append(", ").append("dayType" + "=" + this.getDayType()).append(", ").append("dayOfWeekType" + "=" + this.getDayOfWeekType()).append(", ").append("eraType" + "=" + this.getEraType()).append(", ").append("calendarType" + "=" + this.getCalendarType()).append(", ").append("dayOfWeekPosition" + "=" + this.getDayOfWeekPosition()).append(", ").append("dayOfWeekEnclosure" + "=" + this.getDayOfWeekEnclosure()).append(", ").append("zeroSeparator" + "=" + this.getZeroSeparator()).append(", ").append("firstSeparator" + "=" + this.getFirstSeparator()).append(", ").append("secondSeparator" + "=" + this.getSecondSeparator()).append(", ").append("thirdSeparator" + "=" + this.getThirdSeparator()).append(", ").append("dayOfWeekSeparator" + "=" + this.getDayOfWeekSeparator()).append("]");
        return builder.toString();
    }
}
