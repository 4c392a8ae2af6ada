/*
 * Holds the settings for laying out a date field: year, month and day styles, their order,
 * day-of-week placement, era, calendar, five separator strings, and an optional map of condition
 * formulas keyed by setting. Settings move between instances through copyTo, which both the copy
 * constructor and clone rely on. They move out to XML through save and saveContents, and back in
 * through createMember and readElement, which must agree with saveContents on element names.
 * hasContent compares two formats field by field without creating condition formulas as a side
 * effect. getConditionFormulas creates the map lazily, so merely reading it through the getter
 * leaves a non-null, possibly empty map on the object.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class DateFieldFormat implements IDateFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{
    /**
     * These defaults are what the no-argument constructor and clone start from. The setters for
     * the enum-like fields throw IllegalArgumentException on null. The five separator strings
     * start as null, and their setters accept null.
     */
    private YearFormat yearFormat = YearFormat.shortYear;
    private MonthFormat monthFormat = MonthFormat.leadingZeroNumericMonth;
    private DayFormat dayFormat = DayFormat.leadingZeroNumericDay;
    private DateSystemDefaultType systemDefaultType = DateSystemDefaultType.useShortDate;
    private DateOrder dateOrder = DateOrder.monthDayYear;
    private DayOfWeekType dayOfWeekType = DayOfWeekType.noType;
    private String dayOfWeekSeparator = null;
    private DayOfWeekPosition dayOfWeekPosition = DayOfWeekPosition.leadingPosition;
    private String dateFirstSeparator = null;
    private String dateSecondSeparator = null;
    private DateEraType eraType = DateEraType.noEra;
    private DateCalendarType calendarType = DateCalendarType.gregorianCalendar;
    private String datePrefixSeparator = null;
    private String dateSuffixSeparator = null;
    /**
     * Stays null until getConditionFormulas, setConditionFormulas, copyTo or createMember supplies
     * a map; saveContents writes null for it when it is null or empty.
     */
    private DateFieldFormatConditionFormulas conditionFormulas = null;
    private DayOfWeekEnclosure dayOfWeekEnclosure = DayOfWeekEnclosure.none;

    /**
     * Copies every setting of the given format into this one with deep set to true, so condition
     * formulas are cloned rather than shared; a null argument fails with NullPointerException at
     * the copyTo call.
     */
    public DateFieldFormat(IDateFieldFormat format) {
        format.copyTo((Object)this, true);
    }

    public DateFieldFormat() {
    }

    /**
     * Starts from the field defaults but replaces the null separators: "/" between the date parts,
     * and empty strings for the day-of-week, prefix and suffix separators.
     */
    public DateFieldFormat(final Locale loc) {
        this.dateFirstSeparator = "/";
        this.dateSecondSeparator = "/";
        this.dayOfWeekSeparator = "";
        this.datePrefixSeparator = "";
        this.dateSuffixSeparator = "";
    }

    @Override
    public Object clone(final boolean deep) {
        // clone builds a default instance and lets copyTo overwrite the fields, so any setting
        // copyTo did not copy would keep its default value in the clone.
        final DateFieldFormat obj = new DateFieldFormat();
        this.copyTo((Object)obj, deep);
        return obj;
    }

    @Override
    public void copyTo(final Object object, final boolean deep) {
        // The target is checked before any setter runs, so a null or non-IDateFieldFormat target
        // is rejected with nothing changed.
        if (object == null) {
            throw new NullPointerException();
        }
        if (!(object instanceof IDateFieldFormat)) {
            throw new ClassCastException();
        }
        final IDateFieldFormat format = (IDateFieldFormat)object;
        // Writes through the target's setters rather than its fields, so the target can be any
        // IDateFieldFormat implementation and its own null checks apply; enum-like values and
        // strings are handed over as the same references.
        format.setDayOfWeekSeparator(this.dayOfWeekSeparator);
        format.setDateFirstSeparator(this.dateFirstSeparator);
        format.setDateSecondSeparator(this.dateSecondSeparator);
        format.setDatePrefixSeparator(this.datePrefixSeparator);
        format.setDateSuffixSeparator(this.dateSuffixSeparator);
        format.setYearFormat(this.yearFormat);
        format.setMonthFormat(this.monthFormat);
        format.setDayFormat(this.dayFormat);
        format.setSystemDefaultType(this.systemDefaultType);
        format.setDateOrder(this.dateOrder);
        format.setDayOfWeekType(this.dayOfWeekType);
        format.setDayOfWeekPosition(this.dayOfWeekPosition);
        format.setDayOfWeekEnclosure(this.dayOfWeekEnclosure);
        format.setEraType(this.eraType);
        format.setCalendarType(this.calendarType);
        // Only a deep copy of a non-null map clones it; a shallow copy shares the same map object,
        // so later edits through either format show in both. A null map is passed on as null
        // either way.
        if (this.conditionFormulas != null && deep) {
            format.setConditionFormulas((DateFieldFormatConditionFormulas)this.conditionFormulas.clone(deep));
        }
        else {
            format.setConditionFormulas(this.conditionFormulas);
        }
    }

    @Override
    public Object createMember(final String elementName, final Attributes attributes, final XMLSerializationContext context, final Map idMap, final boolean[] doNotWriteEndElement) {
        // Only a ConditionFormulas child is handled: ClassFactory builds it from the element's
        // attributes and it becomes this format's map, while any other element name returns null.
        // The cast throws ClassCastException if the created object is not a
        // DateFieldFormatConditionFormulas.
        Object o = null;
        if (elementName.equals("ConditionFormulas")) {
            o = ClassFactory.createObject(attributes, context, doNotWriteEndElement);
            if (o != null) {
                this.conditionFormulas = (DateFieldFormatConditionFormulas)o;
            }
        }
        return o;
    }

    @Override
    public void endElement(final String elementName, final Map idMap) {
    }

    @Override
    public DateCalendarType getCalendarType() {
        return this.calendarType;
    }

    @Override
    public DateFieldFormatConditionFormulas getConditionFormulas() {
        // Creates an empty map on first read so callers can add formulas without a null check;
        // this changes the object, so code that only inspects the formulas should use
        // peekConditionFormulas.
        if (this.conditionFormulas == null) {
            this.conditionFormulas = new DateFieldFormatConditionFormulas();
        }
        return this.conditionFormulas;
    }

    @Override
    public String getDateFirstSeparator() {
        return this.dateFirstSeparator;
    }

    @Override
    public DateOrder getDateOrder() {
        return this.dateOrder;
    }

    @Override
    public String getDatePrefixSeparator() {
        return this.datePrefixSeparator;
    }

    @Override
    public String getDateSecondSeparator() {
        return this.dateSecondSeparator;
    }

    @Override
    public String getDateSuffixSeparator() {
        return this.dateSuffixSeparator;
    }

    @Override
    public DayFormat getDayFormat() {
        return this.dayFormat;
    }

    @Override
    public DayOfWeekPosition getDayOfWeekPosition() {
        return this.dayOfWeekPosition;
    }

    @Override
    public DayOfWeekEnclosure getDayOfWeekEnclosure() {
        return this.dayOfWeekEnclosure;
    }

    @Override
    public String getDayOfWeekSeparator() {
        return this.dayOfWeekSeparator;
    }

    @Override
    public DayOfWeekType getDayOfWeekType() {
        return this.dayOfWeekType;
    }

    @Override
    public DateEraType getEraType() {
        return this.eraType;
    }

    @Override
    public MonthFormat getMonthFormat() {
        return this.monthFormat;
    }

    @Override
    public DateSystemDefaultType getSystemDefaultType() {
        return this.systemDefaultType;
    }

    @Override
    public YearFormat getYearFormat() {
        return this.yearFormat;
    }

    @Override
    public boolean hasContent(final Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof IDateFieldFormat)) {
            return false;
        }
        final IDateFieldFormat format = (IDateFieldFormat)object;
        // Comparing with != is enough for types such as DateOrder and DateSystemDefaultType, whose
        // private constructors leave only their fixed constants as instances.
        if (this.yearFormat != format.getYearFormat()) {
            return false;
        }
        if (this.monthFormat != format.getMonthFormat()) {
            return false;
        }
        if (this.dayFormat != format.getDayFormat()) {
            return false;
        }
        if (this.systemDefaultType != format.getSystemDefaultType()) {
            return false;
        }
        if (this.dateOrder != format.getDateOrder()) {
            return false;
        }
        if (this.dayOfWeekEnclosure != format.getDayOfWeekEnclosure()) {
            return false;
        }
        if (this.dayOfWeekType != format.getDayOfWeekType()) {
            return false;
        }
        if (this.dayOfWeekPosition != format.getDayOfWeekPosition()) {
            return false;
        }
        if (this.eraType != format.getEraType()) {
            return false;
        }
        if (this.calendarType != format.getCalendarType()) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.dayOfWeekSeparator, format.getDayOfWeekSeparator())) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.dateFirstSeparator, format.getDateFirstSeparator())) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.dateSecondSeparator, format.getDateSecondSeparator())) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.datePrefixSeparator, format.getDatePrefixSeparator())) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.dateSuffixSeparator, format.getDateSuffixSeparator())) {
            return false;
        }
        DateFieldFormatConditionFormulas conditionFormulas2 = null;
        // Read the other instance's formulas directly so that none get created as a side effect
        if (format instanceof DateFieldFormat) {
            conditionFormulas2 = ((DateFieldFormat)format).peekConditionFormulas();
        }
        else {
            // Other implementations can only be read through the interface getter, so any side
            // effect there depends on that implementation.
            conditionFormulas2 = format.getConditionFormulas();
        }
        return CloneUtil.hasContent(this.conditionFormulas, conditionFormulas2);
    }

    /**
     * Package-private read of the field with no lazy creation; returns null when no map has been
     * set.
     */
    DateFieldFormatConditionFormulas peekConditionFormulas() {
        return this.conditionFormulas;
    }

    @Override
    public void readElement(final String elementName, String elementValue, final Attributes attributes, final Map idMap) {
        if (elementName.equals("YearFormat")) {
            this.yearFormat = YearFormat.from_string(elementValue);
        }
        else if (elementName.equals("MonthFormat")) {
            this.monthFormat = MonthFormat.from_string(elementValue);
        }
        else if (elementName.equals("DayFormat")) {
            this.dayFormat = DayFormat.from_string(elementValue);
        }
        else if (elementName.equals("SystemDefaultType")) {
            this.systemDefaultType = DateSystemDefaultType.from_string(elementValue);
        }
        else if (elementName.equals("DateOrder")) {
            this.dateOrder = DateOrder.from_string(elementValue);
        }
        else if (elementName.equals("DayOfWeekType")) {
            this.dayOfWeekType = DayOfWeekType.from_string(elementValue);
        }
        else if (elementName.equals("DayOfWeekSeparator")) {
            this.dayOfWeekSeparator = elementValue;
        }
        else if (elementName.equals("DayOfWeekPosition")) {
            this.dayOfWeekPosition = DayOfWeekPosition.from_string(elementValue);
        }
        else if (elementName.equals("DayOfWeekEnclosure")) {
            this.dayOfWeekEnclosure = DayOfWeekEnclosure.from_string(elementValue);
        }
        else if (elementName.equals("DateFirstSeparator")) {
            this.dateFirstSeparator = elementValue;
        }
        else if (elementName.equals("DateSecondSeparator")) {
            this.dateSecondSeparator = elementValue;
        }
        else if (elementName.equals("EraType")) {
            this.eraType = DateEraType.from_string(elementValue);
        }
        else if (elementName.equals("CalendarType")) {
            this.calendarType = DateCalendarType.from_string(elementValue);
        }
        else if (elementName.equals("DatePrefixSeparator")) {
            this.datePrefixSeparator = elementValue;
        }
        else if (elementName.equals("DateSuffixSeparator")) {
            this.dateSuffixSeparator = elementValue;
        }
    }

    @Override
    public void save(final XMLWriter writer, final XMLSerializationContext context) throws IOException {
        // Top-level form: wraps the contents in a fixed root element carrying header attributes
        // derived from this class's name, and closes it with the same element name.
        writer.writeStartElement("PriteRio.DateFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.DateFieldFormat");
    }

    @Override
    public void save(final XMLWriter writer, final String name, final XMLSerializationContext context) throws IOException {
        // Nested form: the element takes the name the caller supplies, so the same contents can
        // sit under a parent's member name.
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    @Override
    public void saveContents(final XMLWriter writer, final XMLSerializationContext context) throws IOException {
        writer.writeTextElement("DayOfWeekSeparator", this.getDayOfWeekSeparator(), null);
        writer.writeTextElement("DateFirstSeparator", this.getDateFirstSeparator(), null);
        writer.writeTextElement("DateSecondSeparator", this.getDateSecondSeparator(), null);
        writer.writeTextElement("DatePrefixSeparator", this.getDatePrefixSeparator(), null);
        writer.writeTextElement("DateSuffixSeparator", this.getDateSuffixSeparator(), null);
        writer.writeEnumElement("YearFormat", this.yearFormat, null);
        writer.writeEnumElement("MonthFormat", this.monthFormat, null);
        writer.writeEnumElement("DayFormat", this.dayFormat, null);
        writer.writeEnumElement("SystemDefaultType", this.systemDefaultType, null);
        writer.writeEnumElement("DateOrder", this.dateOrder, null);
        writer.writeEnumElement("DayOfWeekType", this.dayOfWeekType, null);
        writer.writeEnumElement("DayOfWeekEnclosure", this.dayOfWeekEnclosure, null);
        writer.writeEnumElement("DayOfWeekPosition", this.dayOfWeekPosition, null);
        writer.writeEnumElement("EraType", this.eraType, null);
        writer.writeEnumElement("CalendarType", this.calendarType, null);
        // A missing or empty map is written as null, so a format whose getter merely created an
        // empty map saves the same as one that never had a map.
        writer.writeObjectElement((this.conditionFormulas != null && this.conditionFormulas.count() > 0) ? this.conditionFormulas : null, "ConditionFormulas", context);
    }

    @Override
    public void setCalendarType(final DateCalendarType calendarType) {
        // Rejects null so the field keeps a constant of its type; copyTo also goes through this
        // setter, so copying from a format that reports null fails here with
        // IllegalArgumentException.
        if (calendarType == null) {
            throw new IllegalArgumentException();
        }
        this.calendarType = calendarType;
    }

    @Override
    public void setConditionFormulas(final DateFieldFormatConditionFormulas conditionFormulas) {
        // Stores the reference as given, without cloning; null is accepted and removes the map
        // until the getter creates a new one.
        this.conditionFormulas = conditionFormulas;
    }

    @Override
    public void setDateFirstSeparator(final String dateFirstSeparator) {
        // Separator setters accept null and empty strings alike; hasContent later compares them
        // through CloneUtil.equalStrings rather than by reference.
        this.dateFirstSeparator = dateFirstSeparator;
    }

    @Override
    public void setDateOrder(final DateOrder dateOrder) {
        if (dateOrder == null) {
            throw new IllegalArgumentException();
        }
        this.dateOrder = dateOrder;
    }

    @Override
    public void setDatePrefixSeparator(final String datePrefixSeparator) {
        this.datePrefixSeparator = datePrefixSeparator;
    }

    @Override
    public void setDateSecondSeparator(final String dateSecondSeparator) {
        this.dateSecondSeparator = dateSecondSeparator;
    }

    @Override
    public void setDateSuffixSeparator(final String dateSuffixSeparator) {
        this.dateSuffixSeparator = dateSuffixSeparator;
    }

    @Override
    public void setDayFormat(final DayFormat dayFormat) {
        if (dayFormat == null) {
            throw new IllegalArgumentException();
        }
        this.dayFormat = dayFormat;
    }

    @Override
    public void setDayOfWeekEnclosure(final DayOfWeekEnclosure dayOfWeekEnclosure) {
        if (dayOfWeekEnclosure == null) {
            throw new IllegalArgumentException();
        }
        this.dayOfWeekEnclosure = dayOfWeekEnclosure;
    }

    @Override
    public void setDayOfWeekPosition(final DayOfWeekPosition dayOfWeekPosition) {
        if (dayOfWeekPosition == null) {
            throw new IllegalArgumentException();
        }
        this.dayOfWeekPosition = dayOfWeekPosition;
    }

    @Override
    public void setDayOfWeekSeparator(final String dayOfWeekSeparator) {
        this.dayOfWeekSeparator = dayOfWeekSeparator;
    }

    @Override
    public void setDayOfWeekType(final DayOfWeekType dayOfWeekType) {
        if (dayOfWeekType == null) {
            throw new IllegalArgumentException();
        }
        this.dayOfWeekType = dayOfWeekType;
    }

    @Override
    public void setEraType(final DateEraType eraType) {
        if (eraType == null) {
            throw new IllegalArgumentException();
        }
        this.eraType = eraType;
    }

    @Override
    public void setMonthFormat(final MonthFormat monthFormat) {
        if (monthFormat == null) {
            throw new IllegalArgumentException();
        }
        this.monthFormat = monthFormat;
    }

    @Override
    public void setSystemDefaultType(final DateSystemDefaultType systemDefaultType) {
        if (systemDefaultType == null) {
            throw new IllegalArgumentException();
        }
        this.systemDefaultType = systemDefaultType;
    }

    @Override
    public void setYearFormat(final YearFormat yearFormat) {
        if (yearFormat == null) {
            throw new IllegalArgumentException();
        }
        this.yearFormat = yearFormat;
    }

    @Override
    public boolean skipWritingIdenticalObject() {
        // Returns true for every instance, whatever its settings; the serializer reads this option
        // through IXMLSerializationOptions.
        return true;
    }

    @Override
    public void startElement(final String elementName, final Map droppedIds, final Attributes attributes) {
    }
}
