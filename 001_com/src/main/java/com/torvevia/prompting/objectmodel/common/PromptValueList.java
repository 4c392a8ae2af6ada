/*
 * A list of prompt values that compares entries by value kind and reads and writes itself as XML.
 * equals walks both lists in step and calls equalPromptValues on each pair. That method picks a
 * branch from the first value's interface: strings go through CloneUtil, numbers, currency and
 * booleans use ==, dates, times and date-times compare Calendar fields, and ranges compare both
 * include flags and then recurse on their endpoints. On save, each entry is written under a
 * "Value" element. On load, createMember appends each object built for a "Value" element, so
 * reading adds to whatever the list already holds.
 */
package com.torvevia.prompting.objectmodel.common;

import com.torvevia.prompting.objectmodel.common.IPromptValue.IBoolean;
import com.torvevia.prompting.objectmodel.common.IPromptValue.ICurrency;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IDate;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IDateTime;
import com.torvevia.prompting.objectmodel.common.IPromptValue.INumber;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IRange;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IString;
import com.torvevia.prompting.objectmodel.common.IPromptValue.ITime;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * List of IPromptValue instances
 */
public class PromptValueList extends ClonableList<IPromptValue> implements IPromptValueList
{
    /**
     * Element name used both by saveContents when writing each entry and by createMember when
     * matching entries; the two must stay the same for a saved list to load back.
     */
    private final String valueTag = "Value";

    public PromptValueList() {}

    public PromptValueList(List<IPromptValue> promptValues)
    {
        super(promptValues);
    }

    /**
     * A null a matches only a null b, and a b that is not an IPromptValue never matches. A value
     * whose isNull() is true matches only another null-valued one, checked before any kind test.
     * The first interface in the order below that a implements picks the branch, and b must
     * implement that same interface. Any other kind of a throws IllegalArgumentException.
     */
    public static boolean equalPromptValues(IPromptValue a, Object b)
    {
        if (a == null) { return (b == null); }
        if (!(b instanceof IPromptValue)) { return false; }
        if (a.isNull()) { return ((IPromptValue)b).isNull(); }

        if (a instanceof IString)
        {
            if (!(b instanceof IString)) { return false; }
            return CloneUtil.equalStrings(((IString)a).getStringValue(), ((IString)b).getStringValue());
        }
        else if (a instanceof INumber)
        {
            if (!(b instanceof INumber)) { return false; }
            return (((INumber)a).getNumberValue() == ((INumber)b).getNumberValue());
        }
        else if (a instanceof ICurrency)
        {
            if (!(b instanceof ICurrency)) { return false; }
            return (((ICurrency)a).getCurrencyValue() == ((ICurrency)b).getCurrencyValue());
        }
        else if (a instanceof IDate)
        {
            if (!(b instanceof IDate)) { return false; }
            return sameDate((IDate)a, (IDate)b);
        }
        else if (a instanceof ITime)
        {
            if (!(b instanceof ITime)) { return false; }
            return sameTime((ITime)a, (ITime)b);
        }
        else if (a instanceof IDateTime)
        {
            if (!(b instanceof IDateTime)) { return false; }
            return sameDateTime((IDateTime)a, (IDateTime)b);
        }
        else if (a instanceof IBoolean)
        {
            if (!(b instanceof IBoolean)) { return false; }
            return (((IBoolean)a).getBooleanValue() == ((IBoolean)b).getBooleanValue());
        }
        else if (a instanceof IRange)
        {
            if (!(b instanceof IRange)) { return false; }
            IRange range1 = (IRange)a;
            IRange range2 = (IRange)b;

            // Ranges match only when both include flags agree and both endpoints are equal by this
            // same method, so a null endpoint matches only a null one; for example, [1,5) against
            // [1,5] fails on includeEnd.
            return ((range1.includeStart() == range2.includeStart()) && (range1.includeEnd() == range2.includeEnd()) && equalPromptValues(range1.getStartValue(), range2.getStartValue()) && equalPromptValues(
                range1.getEndValue(),
                range2.getEndValue()));

        }
        throw new IllegalArgumentException("Unexpected instance of IPromptValue!!");
    }

    /**
     * Compares hour, minute, second and millisecond in the default time zone and ignores the
     * calendar day, so 10:30 on two different days counts as the same time; callers here pass
     * non-null values.
     */
    private static boolean sameTime(ITime time1, ITime time2)
    {
        if (time1 == null) { return (time2 == null); }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(time1.getTimeValue());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(time2.getTimeValue());

        return ((cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)) && (cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE)) && (cal1.get(Calendar.SECOND) == cal2.get(Calendar.SECOND)) && (cal1
            .get(Calendar.MILLISECOND) == cal2.get(Calendar.MILLISECOND)));
    }

    /**
     * Compares year, month and day of month in the default time zone, so 09:00 and 23:59 on the
     * same day count as the same date.
     */
    private static boolean sameDate(IDate date1, IDate date2)
    {
        if (date1 == null) { return (date2 == null); }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1.getDateValue());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2.getDateValue());

        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Compares every field from year down to millisecond in the default time zone, so two instants
     * in the same millisecond match.
     */
    private static boolean sameDateTime(IDateTime dateTime1, IDateTime dateTime2)
    {
        if (dateTime1 == null) { return (dateTime2 == null); }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(dateTime1.getDateTimeValue());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(dateTime2.getDateTimeValue());

        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.DAY_OF_MONTH) == cal2
            .get(Calendar.DAY_OF_MONTH)) && (cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)) && (cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE)) && (cal1.get(Calendar.SECOND) == cal2
            .get(Calendar.SECOND)) && (cal1.get(Calendar.MILLISECOND) == cal2.get(Calendar.MILLISECOND)));
    }

    /**
     * Two lists are equal only when they have the same size and each pair at the same position is
     * equal by equalPromptValues, so order matters; for example, (1 2) does not equal (2 1).
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PromptValueList)) { return false; }

        PromptValueList other = (PromptValueList)obj;

        if (other.size() != this.size()) { return false; }

        for (int i = 0; i < size(); i++)
        {
            if (!equalPromptValues(get(i), other.get(i))) { return false; }
        }
        return true;
    }

    /**
     * Replaces the whole contents, and a null list simply leaves the list empty.
     */
    public void set(List<IPromptValue> values)
    {
        clear();
        if (values != null)
        {
            addAll(values);
        }
    }

    /**
     * Builds a new PromptValueList from this list's elements through the list constructor.
     */
    public IPromptValueList copy()
    {
        return new PromptValueList(this);
    }

    /**
     * ClassFactory builds an object for every child element. Only a non-null object under "Value"
     * is appended, but the built object is returned either way so the serializer can keep filling
     * it.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map<Object, Object> objectMap, boolean[] isContainedObject)
    {
        Object value = ClassFactory.createObject(attributes, context, isContainedObject);
        if (elementName.equals(valueTag) && value != null)
        {
            add((IPromptValue)value);
        }
        return value;
    }

    /**
     * The list has no text or attributes of its own, and all its content arrives through
     * createMember, so these callbacks do nothing.
     */
    public void endElement(String elementName, Map<Object, Object> objectMap) {}

    public void readElement(String elementName, String elementValue, Attributes attributes, Map<Object, Object> objectMap) {}

    /**
     * Writes a root element whose tag is derived from the class name and carries header
     * attributes, with the entries inside it.
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
        saveContents(writer, xmlContext);
        writer.writeEndElement(tag);
    }

    /**
     * Writes the list nested under the caller's element name.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, xmlContext);
        saveContents(writer, xmlContext);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException
    {
        int length = this.size();
        for (int i = 0; i < length; i++)
        {
            ((IXMLSerializable)this.get(i)).save(writer, valueTag, xmlContext);
        }
    }

    public void startElement(String elementName, Map<Object, Object> objectMap, Attributes attributes) {}

    /**
     * Joins the entries with single spaces inside parentheses; two entries 1 and 2 give "(1 2)",
     * and an empty list gives "()".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0; i < size(); i++)
        {
            if(i > 0) sb.append(" ");
            sb.append(get(i));
        }
        sb.append(")");
        return sb.toString();
    }
}
