/*
 * Holds the settings that control how a date field is formatted: enum choices for year, month,
 * day, date order, day of week, era and calendar, five separator strings, and an optional set of
 * per-setting condition formulas. Every public setter wraps its assignment in an IChange handed to
 * the ControllableMixin, while XML reading in readElement and createMember writes fields directly.
 * copyTo pushes all settings through a target's setters and is reused by the copy constructor and
 * clone. hasContent compares every setting, and saveContents writes each setting as an XML element
 * that readElement maps back by name.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class DateFieldFormat implements IDateFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{

    /**
     * Copy constructor: first sets the same defaults as the no-argument constructor, then lets
     * source.copyTo overwrite every setting, deep-copying its formulas. The controllable field
     * initializer runs before this body, so the setters that copyTo calls can already use it. A
     * null source throws NullPointerException at the copyTo call.
     */
    public DateFieldFormat(IDateFieldFormat source)
    {
        yearFormat = YearFormat.shortYear;
        monthFormat = MonthFormat.leadingZeroNumericMonth;
        dayFormat = DayFormat.leadingZeroNumericDay;
        systemDefaultType = DateSystemDefaultType.useShortDate;
        dateOrder = DateOrder.monthDayYear;
        dayOfWeekType = DayOfWeekType.noType;
        dayOfWeekSeparator = null;
        dayOfWeekPosition = DayOfWeekPosition.leadingPosition;
        dateFirstSeparator = null;
        dateSecondSeparator = null;
        eraType = DateEraType.noEra;
        calendarType = DateCalendarType.gregorianCalendar;
        datePrefixSeparator = null;
        dateSuffixSeparator = null;
        conditionFormulas = null;
        dayOfWeekEnclosure = DayOfWeekEnclosure.none;
        source.copyTo(this, true);
    }

    /**
     * Sets each enum setting to a fixed default constant and leaves all five separators and the
     * formula set null.
     */
    public DateFieldFormat()
    {
        yearFormat = YearFormat.shortYear;
        monthFormat = MonthFormat.leadingZeroNumericMonth;
        dayFormat = DayFormat.leadingZeroNumericDay;
        systemDefaultType = DateSystemDefaultType.useShortDate;
        dateOrder = DateOrder.monthDayYear;
        dayOfWeekType = DayOfWeekType.noType;
        dayOfWeekSeparator = null;
        dayOfWeekPosition = DayOfWeekPosition.leadingPosition;
        dateFirstSeparator = null;
        dateSecondSeparator = null;
        eraType = DateEraType.noEra;
        calendarType = DateCalendarType.gregorianCalendar;
        datePrefixSeparator = null;
        dateSuffixSeparator = null;
        conditionFormulas = null;
        dayOfWeekEnclosure = DayOfWeekEnclosure.none;
    }

    /**
     * Uses the same enum defaults as the no-argument constructor, but ends with non-null
     * separators.
     */
    public DateFieldFormat(Locale locale)
    {
        yearFormat = YearFormat.shortYear;
        monthFormat = MonthFormat.leadingZeroNumericMonth;
        dayFormat = DayFormat.leadingZeroNumericDay;
        systemDefaultType = DateSystemDefaultType.useShortDate;
        dateOrder = DateOrder.monthDayYear;
        dayOfWeekType = DayOfWeekType.noType;
        dayOfWeekSeparator = null;
        dayOfWeekPosition = DayOfWeekPosition.leadingPosition;
        dateFirstSeparator = null;
        dateSecondSeparator = null;
        eraType = DateEraType.noEra;
        calendarType = DateCalendarType.gregorianCalendar;
        datePrefixSeparator = null;
        dateSuffixSeparator = null;
        conditionFormulas = null;
        dayOfWeekEnclosure = DayOfWeekEnclosure.none;
        // Replaces the nulls assigned just above: both date separators become "/" and the
        // day-of-week, prefix and suffix separators become empty strings.
        dateFirstSeparator = "/";
        dateSecondSeparator = "/";
        dayOfWeekSeparator = "";
        datePrefixSeparator = "";
        dateSuffixSeparator = "";
    }

    /**
     * Builds a default instance and lets copyTo fill it, so the clone's formulas follow copyTo's
     * deep and shallow rules.
     */
    public Object clone(boolean deep)
    {
        DateFieldFormat newObj = new DateFieldFormat();
        copyTo(newObj, deep);
        return newObj;
    }

    /**
     * Copies every setting into any IDateFieldFormat through its setters, so on a DateFieldFormat
     * target each assignment goes through that target's controllable mixin. A null target throws
     * NullPointerException and any other type throws ClassCastException.
     */
    public void copyTo(Object target, boolean deep)
    {
        if(target == null)
            throw new NullPointerException();
        if(!(target instanceof IDateFieldFormat))
            throw new ClassCastException();
        IDateFieldFormat p = (IDateFieldFormat)target;
        p.setDayOfWeekSeparator(dayOfWeekSeparator);
        p.setDateFirstSeparator(dateFirstSeparator);
        p.setDateSecondSeparator(dateSecondSeparator);
        p.setDatePrefixSeparator(datePrefixSeparator);
        p.setDateSuffixSeparator(dateSuffixSeparator);
        p.setYearFormat(yearFormat);
        p.setMonthFormat(monthFormat);
        p.setDayFormat(dayFormat);
        p.setSystemDefaultType(systemDefaultType);
        p.setDateOrder(dateOrder);
        p.setDayOfWeekType(dayOfWeekType);
        p.setDayOfWeekPosition(dayOfWeekPosition);
        p.setDayOfWeekEnclosure(dayOfWeekEnclosure);
        p.setEraType(eraType);
        p.setCalendarType(calendarType);
        // In a deep copy with formulas present, the target's formula set is reused in place when
        // CloneUtil.canCopyTo allows it, otherwise the target gets its own clone. Calling
        // p.getConditionFormulas() on a DateFieldFormat target creates an empty set there if it
        // had none. In a shallow copy, or when this object has no formulas, the target receives
        // this same reference, possibly null, so both objects then share one formula set.
        if(conditionFormulas != null && deep)
            if(CloneUtil.canCopyTo(conditionFormulas, p.getConditionFormulas()))
                conditionFormulas.copyTo(p.getConditionFormulas(), deep);
            else
                p.setConditionFormulas((DateFieldFormatConditionFormulas)conditionFormulas.clone(deep));
        else
            p.setConditionFormulas(conditionFormulas);
    }

    /**
     * Called while reading XML for nested object elements; only "ConditionFormulas" is handled, by
     * letting ClassFactory build the object from the element's attributes. A null result leaves
     * the current formulas unchanged, and any other name returns null.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map instanceData, boolean read[])
    {
        Object retval = null;
        if(name.equals("ConditionFormulas"))
        {
            Object tempValue = ClassFactory.createObject(attributes, context, read);
            if(tempValue != null)
                conditionFormulas = (DateFieldFormatConditionFormulas)tempValue;
            retval = tempValue;
        }
        return retval;
    }

    public void endElement(String name, Map instanceData)
    {
    }

    public DateCalendarType getCalendarType()
    {
        return calendarType;
    }

    /**
     * Lazily creates an empty formula set on first access and passes this object's controller on
     * to it. Even a read can therefore change state; saveContents still skips such a set while its
     * count() is 0.
     */
    public DateFieldFormatConditionFormulas getConditionFormulas()
    {
        if(conditionFormulas == null)
        {
            conditionFormulas = new DateFieldFormatConditionFormulas();
            controllable.propagateController(conditionFormulas);
        }
        return conditionFormulas;
    }

    public String getDateFirstSeparator()
    {
        return dateFirstSeparator;
    }

    public DateOrder getDateOrder()
    {
        return dateOrder;
    }

    public String getDatePrefixSeparator()
    {
        return datePrefixSeparator;
    }

    public String getDateSecondSeparator()
    {
        return dateSecondSeparator;
    }

    public String getDateSuffixSeparator()
    {
        return dateSuffixSeparator;
    }

    public DayFormat getDayFormat()
    {
        return dayFormat;
    }

    public DayOfWeekPosition getDayOfWeekPosition()
    {
        return dayOfWeekPosition;
    }

    public DayOfWeekEnclosure getDayOfWeekEnclosure()
    {
        return dayOfWeekEnclosure;
    }

    public String getDayOfWeekSeparator()
    {
        return dayOfWeekSeparator;
    }

    public DayOfWeekType getDayOfWeekType()
    {
        return dayOfWeekType;
    }

    public DateEraType getEraType()
    {
        return eraType;
    }

    public MonthFormat getMonthFormat()
    {
        return monthFormat;
    }

    public DateSystemDefaultType getSystemDefaultType()
    {
        return systemDefaultType;
    }

    public YearFormat getYearFormat()
    {
        return yearFormat;
    }

    /**
     * Returns true only if testObject is an IDateFieldFormat whose every setting matches, stopping
     * at the first difference. Enum settings are compared with != (by reference), separators via
     * CloneUtil.equalStrings, and formulas via CloneUtil.hasContent.
     */
    public boolean hasContent(Object testObject)
    {
        if(testObject == null)
            return false;
        if(!(testObject instanceof IDateFieldFormat))
            return false;
        IDateFieldFormat p = (IDateFieldFormat)testObject;
        if(yearFormat != p.getYearFormat())
            return false;
        if(monthFormat != p.getMonthFormat())
            return false;
        if(dayFormat != p.getDayFormat())
            return false;
        if(systemDefaultType != p.getSystemDefaultType())
            return false;
        if(dateOrder != p.getDateOrder())
            return false;
        if(dayOfWeekEnclosure != p.getDayOfWeekEnclosure())
            return false;
        if(dayOfWeekType != p.getDayOfWeekType())
            return false;
        if(dayOfWeekPosition != p.getDayOfWeekPosition())
            return false;
        if(eraType != p.getEraType())
            return false;
        if(calendarType != p.getCalendarType())
            return false;
        if(!CloneUtil.equalStrings(dayOfWeekSeparator, p.getDayOfWeekSeparator()))
            return false;
        if(!CloneUtil.equalStrings(dateFirstSeparator, p.getDateFirstSeparator()))
            return false;
        if(!CloneUtil.equalStrings(dateSecondSeparator, p.getDateSecondSeparator()))
            return false;
        if(!CloneUtil.equalStrings(datePrefixSeparator, p.getDatePrefixSeparator()))
            return false;
        if(!CloneUtil.equalStrings(dateSuffixSeparator, p.getDateSuffixSeparator()))
            return false;
        DateFieldFormatConditionFormulas formulas = null;
        // Avoid creating empty formulas on the other object just to compare them
        if(p instanceof DateFieldFormat)
        {
            formulas = ((DateFieldFormat)p).peekConditionFormulas();
        } else
        {
            formulas = p.getConditionFormulas();
        }
        if(!CloneUtil.hasContent(conditionFormulas, formulas))
            return false;
        return true;
    }

    /**
     * Package-private raw read of the formula set that, unlike getConditionFormulas, never creates
     * one.
     */
    DateFieldFormatConditionFormulas peekConditionFormulas()
    {
        return conditionFormulas;
    }

    /**
     * Maps one XML text element back to its field by name; names that match none are ignored. Enum
     * values go through each type's from_string, which for DateOrder throws
     * IndexOutOfBoundsException on an unknown name. Fields are assigned directly rather than
     * through the setters, so no IChange is made while reading. Matching is by name, so
     * saveContents may write elements in a different order.
     */
    public void readElement(String name, String value, Attributes attributes, Map instanceData)
    {
        if(name.equals("YearFormat"))
        {
            yearFormat = YearFormat.from_string(value);
        } else
        if(name.equals("MonthFormat"))
        {
            monthFormat = MonthFormat.from_string(value);
        } else
        if(name.equals("DayFormat"))
        {
            dayFormat = DayFormat.from_string(value);
        } else
        if(name.equals("SystemDefaultType"))
        {
            systemDefaultType = DateSystemDefaultType.from_string(value);
        } else
        if(name.equals("DateOrder"))
        {
            dateOrder = DateOrder.from_string(value);
        } else
        if(name.equals("DayOfWeekType"))
        {
            dayOfWeekType = DayOfWeekType.from_string(value);
        } else
        if(name.equals("DayOfWeekSeparator"))
        {
            dayOfWeekSeparator = value;
        } else
        if(name.equals("DayOfWeekPosition"))
        {
            dayOfWeekPosition = DayOfWeekPosition.from_string(value);
        } else
        if(name.equals("DayOfWeekEnclosure"))
        {
            dayOfWeekEnclosure = DayOfWeekEnclosure.from_string(value);
        } else
        if(name.equals("DateFirstSeparator"))
        {
            dateFirstSeparator = value;
        } else
        if(name.equals("DateSecondSeparator"))
        {
            dateSecondSeparator = value;
        } else
        if(name.equals("EraType"))
        {
            eraType = DateEraType.from_string(value);
        } else
        if(name.equals("CalendarType"))
        {
            calendarType = DateCalendarType.from_string(value);
        } else
        if(name.equals("DatePrefixSeparator"))
        {
            datePrefixSeparator = value;
        } else
        if(name.equals("DateSuffixSeparator"))
            dateSuffixSeparator = value;
    }

    /**
     * Writes this object as a standalone root element whose header attributes are derived from the
     * class name, wrapping saveContents.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("PriteRio.DateFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.DateFieldFormat");
    }

    /**
     * Writes this object as a named element inside an enclosing object, wrapping the same
     * saveContents body.
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /**
     * Writes the five separators as text elements, then the ten enum settings, then the formula
     * set; each element name is one that readElement or createMember recognises.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeTextElement("DayOfWeekSeparator", getDayOfWeekSeparator(), null);
        writer.writeTextElement("DateFirstSeparator", getDateFirstSeparator(), null);
        writer.writeTextElement("DateSecondSeparator", getDateSecondSeparator(), null);
        writer.writeTextElement("DatePrefixSeparator", getDatePrefixSeparator(), null);
        writer.writeTextElement("DateSuffixSeparator", getDateSuffixSeparator(), null);
        writer.writeEnumElement("YearFormat", yearFormat, null);
        writer.writeEnumElement("MonthFormat", monthFormat, null);
        writer.writeEnumElement("DayFormat", dayFormat, null);
        writer.writeEnumElement("SystemDefaultType", systemDefaultType, null);
        writer.writeEnumElement("DateOrder", dateOrder, null);
        writer.writeEnumElement("DayOfWeekType", dayOfWeekType, null);
        writer.writeEnumElement("DayOfWeekEnclosure", dayOfWeekEnclosure, null);
        writer.writeEnumElement("DayOfWeekPosition", dayOfWeekPosition, null);
        writer.writeEnumElement("EraType", eraType, null);
        writer.writeEnumElement("CalendarType", calendarType, null);
        // A null or empty formula set is written as null, so a set created only by
        // getConditionFormulas does not appear in the output.
        writer.writeObjectElement(conditionFormulas != null && conditionFormulas.count() > 0 ? conditionFormulas : null, "ConditionFormulas", context);
    }

    /**
     * Null throws IllegalArgumentException, keeping calendarType non-null as every constructor
     * leaves it. The assignment sits inside the IChange and happens only when the mixin runs it.
     */
    public void setCalendarType(final DateCalendarType value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                calendarType = value;
            }

        }
);
    }

    /**
     * Accepts null, unlike the enum setters; a null set is rebuilt on the next
     * getConditionFormulas call. The given set is stored as is.
     */
    public void setConditionFormulas(final DateFieldFormatConditionFormulas value)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                conditionFormulas = value;
            }

        }
);
    }

    /**
     * Separator setters accept null and empty strings alike; hasContent compares them through
     * CloneUtil.equalStrings.
     */
    public void setDateFirstSeparator(final String value)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                dateFirstSeparator = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException, so dateOrder always holds one of the three DateOrder
     * constants.
     */
    public void setDateOrder(final DateOrder value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                dateOrder = value;
            }

        }
);
    }

    /**
     * Same deferred assignment as the other separator setters; null is allowed.
     */
    public void setDatePrefixSeparator(final String value)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                datePrefixSeparator = value;
            }

        }
);
    }

    /**
     * Same deferred assignment as the other separator setters; null is allowed.
     */
    public void setDateSecondSeparator(final String value)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                dateSecondSeparator = value;
            }

        }
);
    }

    /**
     * Same deferred assignment as the other separator setters; null is allowed.
     */
    public void setDateSuffixSeparator(final String value)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                dateSuffixSeparator = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setDayFormat(final DayFormat value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                dayFormat = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setDayOfWeekEnclosure(final DayOfWeekEnclosure value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                dayOfWeekEnclosure = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setDayOfWeekPosition(final DayOfWeekPosition value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                dayOfWeekPosition = value;
            }

        }
);
    }

    /**
     * Same deferred assignment as the other separator setters; null is allowed.
     */
    public void setDayOfWeekSeparator(final String value)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                dayOfWeekSeparator = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setDayOfWeekType(final DayOfWeekType value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                dayOfWeekType = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setEraType(final DateEraType value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                eraType = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setMonthFormat(final MonthFormat value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                monthFormat = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setSystemDefaultType(final DateSystemDefaultType value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                systemDefaultType = value;
            }

        }
);
    }

    /**
     * Null throws IllegalArgumentException before any IChange is created.
     */
    public void setYearFormat(final YearFormat value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                yearFormat = value;
            }

        }
);
    }

    /**
     * Answers the IXMLSerializationOptions query with a constant true.
     */
    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String name, Map instanceData, Attributes attributes)
    {
    }

    /**
     * isDirectlyControllable reports false, so reaching this method is treated as a logic error
     * when assertions are enabled.
     */
    public void doControllerModification(Object caller)
    {
        assert false : "never directly controllable";
    }

    /**
     * Lets a visitor inspect the only nested member, the formula set, and stores whatever it
     * returns back into the field, so a visitor can replace or clear it.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        conditionFormulas = visitor.visit(conditionFormulas, true);
    }

    public ControllableMixin getControllableMixin()
    {
        return controllable;
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }

    /**
     * Receives every setter's IChange; created per instance by this initializer, which runs before
     * any constructor body.
     */
    protected final ControllableMixin controllable = new ControllableMixin(this);
    private YearFormat yearFormat;
    private MonthFormat monthFormat;
    private DayFormat dayFormat;
    private DateSystemDefaultType systemDefaultType;
    private DateOrder dateOrder;
    private DayOfWeekType dayOfWeekType;
    private String dayOfWeekSeparator;
    private DayOfWeekPosition dayOfWeekPosition;
    private String dateFirstSeparator;
    private String dateSecondSeparator;
    private DateEraType eraType;
    private DateCalendarType calendarType;
    private String datePrefixSeparator;
    private String dateSuffixSeparator;
    /**
     * Null until getConditionFormulas, createMember, setConditionFormulas or a copy into this
     * object supplies a set.
     */
    private DateFieldFormatConditionFormulas conditionFormulas;
    private DayOfWeekEnclosure dayOfWeekEnclosure;
}
