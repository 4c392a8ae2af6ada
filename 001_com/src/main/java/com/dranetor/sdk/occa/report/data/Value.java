package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Base class for a variety of values.
 */
public abstract class Value
    implements IValue, IClone, IXMLSerializable, IControllable
{
    protected final ControllableMixin controllable;

    /**
     * Every value gets its own ControllableMixin bound to this instance. getControllableMixin
     * returns that mixin.
     */
    public Value()
    {
        controllable = new ControllableMixin(this);
    }

    /**
     * Clones the value.
     * 
     * @param fullclone If true, clones all members. Otherwise only performs a shallow clone.
     */
    public abstract Object clone(boolean fullclone);

    /**
     * Returns a clone of the object passed in if it is a simple object -- i.e. if we know how to clone it without help
     * from the caller -- or null if it is not a simple object.
     */
    static Object cloneSimple(Object obj)
    {
        // Null input gives null, the same result as for an unsupported type. Callers cannot tell
        // these two cases apart.
        if (obj == null)
            return null;
        // Numbers, Booleans and Strings are returned as the same instance. Only Date is copied,
        // because it is the one mutable type handled here. Any other type returns null, which
        // tells the caller it must clone the object itself.
        if (obj instanceof Number
            || obj instanceof Double
            || obj instanceof Integer
            || obj instanceof Boolean)
            return obj;
        else if (obj instanceof String)
            return obj; // String is immutable in java.
        else if (obj instanceof Date)
            return ((Date)obj).clone();
        else
            return null;
    }

    /**
     * Computes a text representation of this value. The text representation is in a format that
     * can be parsed by SAP Crystal Reports or used within a Formula.
     */
    public abstract String computeText();

    /**
     * Copies the value from this object to another object.
     * 
     * @param newobj Object to copy the value to.
     * @param fullclone If true, clones all members. Otherwise only performs a shallow copy.
     */
    public abstract void copyTo(Object newobj, boolean fullclone);

    /** Inherited from IXMLSerializable. */
    public Object createMember(
        String membername,
        Attributes attributes,
        XMLSerializationContext serializationContext,
        Map auxiliaryInformation,
        boolean[] isKnownType)
    {
        // The base type has no child elements, so no member is created while reading XML.
        return null;
    }

    /**
     * Returns the value formatted for display purposes. No text is returned
     * for unrecognized value types.
     */
    public abstract String displayText(Locale locale);

    /**
     * Inherited from IXMLSerializable.
     */
    public void endElement(String propertyName, Map auxiliaryInformation)
    {
    }

    /**
     * Returns true if the two objects have the same content.
     * 
     * @param ob Object to compare this object with.
     */
    public abstract boolean hasContent(Object ob);

    /** Inherited from IXMLSerializable. */
    public void readElement(
        String membername,
        String value,
        Attributes attributes,
        Map auxiliaryInformation)
    {
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void save(
        XMLWriter writer,
        String propertyName,
        XMLSerializationContext serializationContext)
        throws IOException
    {
        // Writes the element under the caller's property name. The element body comes from
        // saveContents, which subclasses override.
        writer.writeStartObjectElement(propertyName, "2", this, serializationContext);
        saveContents(writer, serializationContext);
        writer.writeEndElement(propertyName);
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void save(
        XMLWriter writer,
        XMLSerializationContext serializationContext)
        throws IOException
    {
        // Writes a top-level element named "PriteRio.Value" with header attributes derived
        // from the runtime class name. A subclass therefore records its own type.
        writer.writeStartElement("PriteRio.Value", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, serializationContext);
        writer.writeEndElement("PriteRio.Value");
    }

    /**
     * Inherited from IXMLSerializable.
     */
    public void saveContents(
        XMLWriter writer,
        XMLSerializationContext serializationContext)
        throws IOException
    {
    }

    /**
     * Returns the value formatted for computation by SAP Crystal Reports.
     * 
     * @param value Value object to compute text for. This object can be one of the built-in types, among which are
     *              Number, Double, Integer, Boolean, java.util.Date, java.sql.Time or String. Other object types produce
     *              an empty text in the method.
     * @return Text string.
     */
    public static String toComputeText(Object value)
    {
        // A null value gives an empty string, the same as an unrecognized type.
        if (value == null)
            return "";

        StringBuffer sbuf = new StringBuffer();

        // For example, 1234.5 gives "1234.5" and 3.0 gives "3". The English symbols keep "." as
        // the decimal point in every locale, there is no grouping, and the fraction is not rounded
        // to one digit.
        if (value instanceof Number)
        {
            // Produce a number string in US format. Omit any digit grouping.
            DecimalFormat numberFormat = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.ENGLISH));
            numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
            numberFormat.setMaximumIntegerDigits(Integer.MAX_VALUE);
            sbuf.append(numberFormat.format(value));
        }
        else if (value instanceof Boolean)
        {
            sbuf.append(((Boolean)value).booleanValue() ? "true" : "false");
        }
        else if (value instanceof String)
        {
            sbuf.append("\"");
            String strval = (String)value;
            // Embedded quotes are doubled inside the quoted text. For example, a"b becomes "a""b".
            if (strval.indexOf("\"") > -1)
            {
                StringBuffer cmpbuf = new StringBuffer(strval);
                // The loop walks backwards, so each replacement only lengthens the part already
                // visited and the indices still to check do not shift.
                for (int i = cmpbuf.length() - 1; i >= 0; --i)
                {
                    if (cmpbuf.charAt(i) == '"')
                        cmpbuf.replace(i, i + 1, "\"\"");
                }
                sbuf.append(cmpbuf.toString());
            }
            else
                sbuf.append(strval);
            sbuf.append("\"");
        }
        else if (value instanceof Time)
        {
            Time tval = (Time)value;
            sbuf.append(
                "Time("
                    + tval.getHours()
                    + ", "
                    + tval.getMinutes()
                    + ", "
                    + tval.getSeconds()
                    + ")");
        }
        else if (value instanceof Date)
        {
            // The fields are read in the default time zone. Calendar.MONTH counts from 0, which is
            // why 1 is added below.
            Calendar cl = Calendar.getInstance();
            cl.setTime((Date)value);

            int year, month, day, hour, minute, second;
            year = cl.get(Calendar.YEAR);
            month = cl.get(Calendar.MONTH) + 1;
            day = cl.get(Calendar.DAY_OF_MONTH);
            hour = cl.get(Calendar.HOUR_OF_DAY);
            minute = cl.get(Calendar.MINUTE);
            second = cl.get(Calendar.SECOND);

            // Midnight is written as a plain date. This check comes first, so 1899-12-30 at
            // 00:00:00 yields "Date(1899, 12, 30)" and not a Time.
            if (hour + minute + second == 0)
                sbuf.append("Date(" + year + ", " + month + ", " + day + ")");
            else if (
                (year == 1899) // Any value with year other than 1899 is datetime.
                    && (month == 12)
                    && (day == 30)) // An internal time value.
                sbuf.append("Time(" + hour + ", " + minute + ", " + second + ")");
            else
                sbuf.append(
                    "DateTime("
                        + year
                        + ", "
                        + month
                        + ", "
                        + day
                        + ", "
                        + hour
                        + ", "
                        + minute
                        + ", "
                        + second
                        + ")");
        }
        else
        {
            // Unrecognized type.
            sbuf.append("");
        }
        return sbuf.toString();
    }

    /**
     * Formats a value for display.
     * 
     * @param value Value object to compute text for. This object can be one of the known types, among which are:
     *              Number, Double, Integer, Boolean, java.util.Date, java.sql.Time or String. No text is returned
     *              for other types
     * @param locale Locale which to use to compute text.
     * @return Text string.
     */
    static String formatForDisplay(Object value, Locale locale)
    {
        // Null input and unsupported types both produce an empty string.
        String sFormatted = "";

        if (value == null)
            return sFormatted;

        DateFormat dateFormatObj = null;

        if (value instanceof Number)
        {
            // Floating values always show at least two decimals. For example, 3.5 shows as "3.50"
            // in an English locale.
            if (value instanceof Double || value instanceof Float)
            {
                NumberFormat numFormat =
                    NumberFormat.getNumberInstance(locale);
                if (numFormat instanceof DecimalFormat)
                    ((DecimalFormat)numFormat).setMinimumFractionDigits(2);
                sFormatted = numFormat.format(((Number)value).doubleValue());
            }
            else if (
                value instanceof Integer || value instanceof Long || value instanceof Short)
            { // Could be Short, Integer or Long.
                NumberFormat numFormat = NumberFormat.getInstance(locale); // Not displaying decimals.
                sFormatted = numFormat.format(((Number)value).longValue());
            }
        }
        else if (value instanceof Boolean)
        {
            // The Boolean text comes from localized resources, not from Boolean.toString.
            if (((Boolean)value).booleanValue())
                sFormatted = SDKResourceManager.getString("Str_True", locale);
            else
                sFormatted = SDKResourceManager.getString("Str_False", locale);
        }
        else if (value instanceof String)
        {
            // No formatting needed here.
            sFormatted = (String)value;
        }
        else if (value instanceof Date)
        {
            Calendar cl = Calendar.getInstance();
            cl.setTime((Date)value);

            int year, month, day, hour, minute, second;
            year = cl.get(Calendar.YEAR);
            month = cl.get(Calendar.MONTH) + 1;
            day = cl.get(Calendar.DAY_OF_MONTH);
            hour = cl.get(Calendar.HOUR_OF_DAY);
            minute = cl.get(Calendar.MINUTE);
            second = cl.get(Calendar.SECOND);

            // A midnight value is formatted with the short date pattern. A Time at 00:00:00 still
            // prints as a time.
            if ((hour + minute + second == 0) && !(value instanceof Time))
            {
                // To display as a date only.
                dateFormatObj =
                    DateFormat.getDateInstance(DateFormat.SHORT, locale);
            }
            else if (
                (year == 1899 && month == 12 && day == 30) // An internal time value?
                    || value instanceof Time)
            {
                dateFormatObj =
                    DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
            }
            else
            {
                // Default format to display date and time.
                dateFormatObj =
                    DateFormat.getDateTimeInstance(
                        DateFormat.SHORT,
                        DateFormat.MEDIUM,
                        locale);
            }
            sFormatted = dateFormatObj.format((Date)value);
        }
        return sFormatted;
    }

    /**
     * Inherited from IControllable.
     */
    public ControllableMixin getControllableMixin()
    {
        return controllable;
    }

    /**
     * Inherited from IControllable.
     */
    public boolean isDirectlyControllable()
    {
        return false;
    }

    /**
     * Inherited from IControllable.
     */
    public void doControllerModification(Object mod)
    {
        // Values cannot be changed through a controller. With assertions disabled, this call does
        // nothing.
        assert false : "not directly controllable";
    }

    /**
     * Inherited from IMemberVisitor.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        // no members
    }

}
