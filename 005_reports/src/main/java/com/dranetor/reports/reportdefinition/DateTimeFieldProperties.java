/*
 * Holds a date-time order and a separator string for date-time field formatting, kept as named int
 * and string properties in the FormatProperties base, each with an optional conditional formula
 * stored under the same key. The constructors either fill in defaults or leave the values for
 * copyFrom or readFrom to supply. writeTo and readFrom use the same nested record layout: an outer
 * record, then an inner record holding the two plain values, then the two formulas handled by the
 * document's field manager. equals and hashCode look only at the two plain values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.format.DateTimeOrder;
import com.dranetor.reports.common.io.CrossTabInputStream;
import com.dranetor.reports.common.io.CrossTabOutputStream;
import com.dranetor.reports.common.io.StreamException;

/**
 * Properties object for DateTimeFields.
 */
public class DateTimeFieldProperties extends FormatProperties
{
    /**
     * Key for both the int order value and its formula; the accessors below use the literal
     * string, so renaming this key means changing them as well.
     */
    public static final String DATE_TIME_ORDER = "dateTimeOrder";

    public static final String SEPARATOR = "separator";

    /**
     * Create a property set, initialized with default values.
     */
    public DateTimeFieldProperties()
    {
        this(true);
    }

    public DateTimeFieldProperties(boolean init)
    {
        // With init false nothing is stored; createInstance passes the flag through so the base
        // can build empty instances and fill them itself.
        if (init)
        {
            setDateTimeOrder(DateTimeOrder.DEFAULT);
            // The default separator is a two-space string.
            setSeparator("  ");
        }
    }

    public DateTimeFieldProperties(
        DateTimeFieldProperties properties)
    {
        copyFrom(properties);
    }

    public DateTimeOrder getDateTimeOrder()
    {
        // The order is stored as an int and turned back into a DateTimeOrder through fromInt.
        return DateTimeOrder.fromInt(getIntProperty("dateTimeOrder"));
    }

    void setDateTimeOrder(
        DateTimeOrder order)
    {
        setIntProperty("dateTimeOrder", order.intValue());
    }

    public String getSeparator()
    {
        return getStringProperty("separator");
    }

    void setSeparator(
        String newSeparator)
    {
        setStringProperty("separator", newSeparator);
    }

    public ConditionalFormula getDateTimeOrderProperty()
    {
        return getFormula("dateTimeOrder");
    }

    void setDateTimeOrderProperty(
        ConditionalFormula f)
    {
        setFormula("dateTimeOrder", f);
    }

    public ConditionalFormula getSeparatorProperty()
    {
        return getFormula("separator");
    }

    void setSeparatorProperty(
        ConditionalFormula f)
    {
        setFormula("separator", f);
    }

    public DateTimeFieldProperties applyTo(
        FieldKey fieldKey)
        throws FormatException
    {
        // The cast works because createInstance below makes the base produce instances of this
        // subclass.
        return (DateTimeFieldProperties) extractChanges(fieldKey);
    }

    FormatProperties createInstance(
        boolean init)
    {
        return new DateTimeFieldProperties(init);
    }

    /**
     * Takes nothing from the parent, so the order and separator stay as set on this object.
     */
    void inheritFrom(
        FormatProperties parent)
    {
    }

    void writeTo(
        CrossTabOutputStream stream,
        ReportDocument document)
        throws ReportException, StreamException
    {
        // Opens the outer record first and the inner value record inside it; readFrom must open
        // the records in this same nesting order.
        stream.startRecord(0xf5, 0x700, 2);
        stream.startRecord(0xf4, 0x700, 1);

        // The order int goes before the separator string, the same order readFrom reads them in.
        stream.writeInt(getDateTimeOrder().intValue());
        stream.writeString(getSeparator());
        stream.endRecord();

        // The formulas come after the inner record is closed, order first and then separator.
        // Either one may be null.
        FormulaSerializer fs = (FormulaSerializer)document.getFieldManager();
        // dateTimeOrder
        fs.writeFieldDefinition(getDateTimeOrderProperty(), stream);
        // separator
        fs.writeFieldDefinition(getSeparatorProperty(), stream);

        stream.endRecord();
    }

    void readFrom(
        CrossTabInputStream stream,
        ReportDocument document)
        throws ReportException, StreamException
    {
        stream.startRecord(0xf5, 0x700, 101);
        stream.startRecord(0xf4, 0x700, 101);

        setDateTimeOrder(DateTimeOrder.fromInt(stream.readInt()));
        setSeparator(stream.readString());

        stream.endRecord();

        FormulaSerializer fs = (FormulaSerializer)document.getFieldManager();
        // dateTimeOrder
        ConditionalFormula f = (ConditionalFormula)fs.readFieldDefinition(stream);
        // The formula is stored even when it is null, which clears any earlier one. A name is
        // given only when a formula was read.
        setDateTimeOrderProperty(f);
        if (f != null)
        {
            f.setName(FormulaTypeId.DATE_TIME_ORDER);
        }

        // separator
        f = (ConditionalFormula)fs.readFieldDefinition(stream);
        setSeparatorProperty(f);
        if (f != null)
        {
            f.setName(FormulaTypeId.DATE_TIME_SEPARATOR);
        }

        stream.endRecord();
    }

    public boolean equals(
        Object object)
    {
        if (object == this)
        {
            return true;
        }
        else if ((object == null) || (getClass() != object.getClass()))
        {
            return false;
        }
        else
        {
            DateTimeFieldProperties properties =
                (DateTimeFieldProperties)object;
            // Only the two plain values are compared, so two objects whose formulas differ still
            // count as equal. Orders are compared by reference.
            return (getDateTimeOrder() == properties.getDateTimeOrder()) &&
                   (getSeparator() == null ? properties.getSeparator() == null
                                           : getSeparator().equals(properties.getSeparator()));
        }
    }

    public int hashCode()
    {
        int hashCode = 17;
        // Uses the same two values as equals, so objects that are equal get the same hash.
        hashCode = 37 * hashCode + getDateTimeOrder().hashCode();
        return 37 * hashCode + EqualsUtil.getHashCode(getSeparator());
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DateTimeFieldProperties [");
        buffer.append("dateTimeOrder=").append(getDateTimeOrder()).append(", ");
        buffer.append("separator=").append(getSeparator());
        buffer.append("]");
        return buffer.toString();
    }
}
