/*
 * Holds the settings for formatting a time value: time base, AM/PM placement, hour, minute and
 * second formats, AM and PM strings, the two separators and an optional set of condition formulas.
 * Values move between instances through copyTo, which clone and the copy constructor both use, and
 * are compared field by field in hasContent. For XML, saveContents writes each field under a tag
 * constant, readElement parses the simple elements back by the same tags, and createMember builds
 * the nested condition formulas object. The five format fields start with non-null defaults and
 * their setters reject null, while the strings and condition formulas may be null.
 * getConditionFormulas creates the formulas lazily, and peekConditionFormulas reads the field
 * without creating anything.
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
import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class TimeFieldFormat implements ITimeFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{

    /**
     * Starts from the field defaults and then lets src overwrite them with a deep copy through
     * src's own copyTo; a null src throws NullPointerException.
     */
    public TimeFieldFormat(ITimeFieldFormat src)
    {
        src.copyTo(this, true);
    }

    /** default constructor */
    public TimeFieldFormat()
    {
    }

    /**
     * construct default fields from a Locale
     */
    public TimeFieldFormat(Locale locale)
    {
        // Both separators become a colon, and the AM and PM strings come from the locale's
        // DateFormatSymbols, where index 0 is AM and index 1 is PM. The remaining fields keep
        // their declared defaults.
        minuteSecondSeparator = ":";
        hourMinuteSeparator = ":";

        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
        amString = dateFormatSymbols.getAmPmStrings()[0];
        pmString = dateFormatSymbols.getAmPmStrings()[1];
    }

    /**
     * @param deep copy
     * @return clone of self
     */
    public Object clone(boolean deep)
    {
        // A fresh default instance is filled by copyTo, so the clone carries every field of this
        // one; with deep false the condition formulas object is shared between the two.
        TimeFieldFormat timeFieldFormat = new TimeFieldFormat();
        copyTo(timeFieldFormat, deep);
        return timeFieldFormat;
    }

    /**
     * Copy current object to specified object
     *
     * @param obj Reference to handle of object to receive (over-write) copied content
     * @param deep copy
     *
     */
    public void copyTo(Object obj, boolean deep)
    {
        // A null target fails before the type check, and a target that is not an ITimeFieldFormat
        // throws ClassCastException without any field being written.
        if (obj == null)
            throw new java.lang.NullPointerException();

        if (obj instanceof ITimeFieldFormat) {
            ITimeFieldFormat timeFieldFormat = (ITimeFieldFormat) obj;

            // simple data
            timeFieldFormat.setPMString(pmString);
            // Every value goes through the target's setters, so the null checks in the format
            // setters apply on the target side. Strings are passed by reference, which is enough
            // because String is immutable.
            timeFieldFormat.setAMString(amString);
            timeFieldFormat.setMinuteSecondSeparator(minuteSecondSeparator);
            timeFieldFormat.setHourMinuteSeparator(hourMinuteSeparator);
            timeFieldFormat.setTimeBase(timeBase);
            timeFieldFormat.setAMPMFormat(amPmFormat);
            timeFieldFormat.setHourFormat(hourFormat);
            timeFieldFormat.setMinuteFormat(minuteFormat);
            timeFieldFormat.setSecondFormat(secondFormat);

            // Only the condition formulas have a deep form. When deep is false or the field is
            // null, the same reference, possibly null, is handed to the target, and both objects
            // then share it.
            if (conditionFormulas != null && deep)
                timeFieldFormat.setConditionFormulas((TimeFieldFormatConditionFormulas) conditionFormulas.clone(deep));
            else
                timeFieldFormat.setConditionFormulas(conditionFormulas);

        } else
            throw new java.lang.ClassCastException();
    }

    /**
     * IXMLSerializable
     */
    public Object createMember(String XMLTag, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map kv, boolean[] ref)
    {
        Object xmlObject = null;

        // Only the condition formulas tag is handled here; any other tag returns null and stores
        // nothing. If ClassFactory returns null, the field keeps its previous value.
        if (XMLTag.equals(CONDITION_FORMULAS_TAG)) {
            xmlObject = ClassFactory.createObject(attributes, xmlSerializationContext, ref);
            if (xmlObject != null)
                conditionFormulas = (TimeFieldFormatConditionFormulas) xmlObject;
        }
        return xmlObject;
    }

    /**
     * IXMLSerializable
     */
    public void endElement(String tag, Map kv)
    {
    }

    /**
     * get property value
     *
     * @return AMPMFormat value
     */
    public AMPMFormat getAMPMFormat()
    {
        return amPmFormat;
    }

    /**
     * get property value
     *
     * @return AMString value
     */
    public String getAMString()
    {
        return amString;
    }

    /**
     * get property value
     *
     * @return ConditionFormulas property value
     */
    public TimeFieldFormatConditionFormulas getConditionFormulas()
    {
        // Calling this getter changes state, because afterwards the field is never null; use
        // peekConditionFormulas to inspect the field without creating an empty object.
        if (conditionFormulas == null)
            conditionFormulas = new TimeFieldFormatConditionFormulas();
        return conditionFormulas;
    }

    /**
     * get property value
     *
     * @return HourFormat value
     */
    public HourFormat getHourFormat()
    {
        return hourFormat;
    }

    /**
     * get property value
     *
     * @return HourMinuteSeparator value
     */
    public String getHourMinuteSeparator()
    {
        return hourMinuteSeparator;
    }

    /**
     * get property value
     *
     * @return MinuteFormat value
     */
    public MinuteFormat getMinuteFormat()
    {
        return minuteFormat;
    }

    /**
     * get property value
     *
     * @return MinuteSecondSeparator value
     */
    public String getMinuteSecondSeparator()
    {
        return minuteSecondSeparator;
    }

    /**
     * get property value
     *
     * @return PMString value
     */
    public String getPMString()
    {
        return pmString;
    }

    /**
     * get property value
     *
     * @return SecondFormat value
     */
    public SecondFormat getSecondFormat()
    {
        return secondFormat;
    }

    /**
     * get property value
     *
     * @return TimeBase value
     */
    public TimeBase getTimeBase()
    {
        return timeBase;
    }

    /**
     * Compares the content of this object with the given object
     */
    public boolean hasContent(Object src)
    {
        if (src == null)
            return false;

        if (!(src instanceof ITimeFieldFormat))
            return false;

        // The format fields are compared by reference. For TimeBase this is enough, because the
        // constants, from_int and from_string all yield the same singleton. Strings are compared
        // through CloneUtil.equalStrings, so two nulls count as equal there.
        ITimeFieldFormat srcTimeFieldFormat = (ITimeFieldFormat) src;

        // Compare "TimeBase"
        if (timeBase != srcTimeFieldFormat.getTimeBase())
            return false;
        // Compare "AMPMFormat"
        if (amPmFormat != srcTimeFieldFormat.getAMPMFormat())
            return false;
        // Compare "HourFormat"
        if (hourFormat != srcTimeFieldFormat.getHourFormat())
            return false;
        // Compare "MinuteFormat"
        if (minuteFormat != srcTimeFieldFormat.getMinuteFormat())
            return false;
        // Compare "SecondFormat"
        if (secondFormat != srcTimeFieldFormat.getSecondFormat())
            return false;
        // Compare "PMString"
        if (!CloneUtil.equalStrings(pmString, srcTimeFieldFormat.getPMString()))
            return false;
        // Compare "AMString"
        if (!CloneUtil.equalStrings(amString, srcTimeFieldFormat.getAMString()))
            return false;
        // Compare "MinuteSecondSeparator"
        if (!CloneUtil.equalStrings(minuteSecondSeparator, srcTimeFieldFormat.getMinuteSecondSeparator()))
            return false;
        // Compare "HourMinuteSeparator"
        if (!CloneUtil.equalStrings(hourMinuteSeparator, srcTimeFieldFormat.getHourMinuteSeparator()))
            return false;
        // Compare "ConditionFormulas"
        TimeFieldFormatConditionFormulas srcTFCF = null;
        // For a TimeFieldFormat source, peekConditionFormulas avoids creating an empty formulas
        // object just to compare, and this side reads its own field directly for the same reason.
        // Other ITimeFieldFormat implementations only offer getConditionFormulas.
        if (srcTimeFieldFormat instanceof TimeFieldFormat)
            srcTFCF = ((TimeFieldFormat) srcTimeFieldFormat).peekConditionFormulas();
        else
            srcTFCF = srcTimeFieldFormat.getConditionFormulas();
        if (!CloneUtil.hasContent(conditionFormulas, srcTFCF))
            return false;
        return true;
    }

    /**
     * peek at the conditional formulas without creating any. Used for internal use to
     * optimize and not create unnecessary ConditionFormulas objects.
     */
    TimeFieldFormatConditionFormulas peekConditionFormulas()
    {
        // Package-private and may return null; callers must handle the null case themselves.
        return conditionFormulas;
    }

    /** IXMLSerializable */
    public void readElement(String tag, String content, Attributes attributes, Map kv)
    {
        // Each recognised tag sets one field and returns. Tags not listed are ignored, including
        // ConditionFormulas, which arrives through createMember instead. An unknown TimeBase name
        // such as "12hour" makes from_string throw IndexOutOfBoundsException out of this method
        // and leaves the field unchanged.
        if (tag.equals(TIME_BASE_TAG)) {
            timeBase = TimeBase.from_string(content);
            return;
        }

        if (tag.equals(AMPM_FORMAT_TAG)) {
            amPmFormat = AMPMFormat.from_string(content);
            return;
        }

        if (tag.equals(HOUR_FORMAT_TAG)) {
            hourFormat = HourFormat.from_string(content);
            return;
        }

        if (tag.equals(MINUTE_FORMAT_TAG)) {
            minuteFormat = MinuteFormat.from_string(content);
            return;
        }

        if (tag.equals(SECOND_FORMAT_TAG)) {
            secondFormat = SecondFormat.from_string(content);
            return;
        }

        if (tag.equals(PM_STRING_TAG)) {
            // Text content is stored exactly as given, with no trimming or validation.
            pmString = content;
            return;
        }

        if (tag.equals(AM_STRING_TAG)) {
            amString = content;
            return;
        }

        if (tag.equals(MINUTE_SECOND_SEP_TAG)) {
            minuteSecondSeparator = content;
            return;
        }

        if (tag.equals(HOUR_MINUTE_SEP_TAG)) {
            hourMinuteSeparator = content;
            return;
        }
    }

    /** IXMLSerializable */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Writes the start element, then the fields through saveContents, then the end element.
        // The start and end names must match, so both use the same literal.
        String xmlClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.TimeFieldFormat", XMLSerializationHelper.getHeaderAttributes(xmlClassName));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.TimeFieldFormat");
    }

    /** IXMLSerializable - save self using provided startXMLElementName */
    public void save(XMLWriter writer, String startXMLElementName, XMLSerializationContext context) throws IOException
    {
        // Used when this object is nested under a parent element whose tag the caller chooses; the
        // body written is the same as in the other save.
        writer.writeStartObjectElement(startXMLElementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(startXMLElementName);
    }

    /** IXMLSerializable */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Write "PMString" element
        writer.writeTextElement(PM_STRING_TAG, pmString, null);
        // Write "AMString" element
        writer.writeTextElement(AM_STRING_TAG, amString, null);
        // Write "MinuteSecondSeparator" element
        writer.writeTextElement(MINUTE_SECOND_SEP_TAG, minuteSecondSeparator, null);
        // Write "HourMinuteSeparator" element
        writer.writeTextElement(HOUR_MINUTE_SEP_TAG, hourMinuteSeparator, null);
        // Write "TimeBase" element
        writer.writeEnumElement(TIME_BASE_TAG, timeBase, null);
        // Write "AMPMFormat" element
        writer.writeEnumElement(AMPM_FORMAT_TAG, amPmFormat, null);
        // Write "HourFormat" element
        writer.writeEnumElement(HOUR_FORMAT_TAG, hourFormat, null);
        // Write "MinuteFormat" element
        writer.writeEnumElement(MINUTE_FORMAT_TAG, minuteFormat, null);
        // Write "SecondFormat" element
        writer.writeEnumElement(SECOND_FORMAT_TAG, secondFormat, null);

        // write "ConditionFormulas" element
        if (conditionFormulas != null && conditionFormulas.count() > 0)
            writer.writeObjectElement(conditionFormulas, CONDITION_FORMULAS_TAG, context);
        else
            writer.writeObjectElement(null, CONDITION_FORMULAS_TAG, context);
    }

    /**
     * set property value
     */
    public void setAMPMFormat(AMPMFormat value)
    {
        // Null is refused with IllegalArgumentException, which keeps this field non-null for
        // saveContents, hasContent and copyTo into another TimeFieldFormat.
        if (value == null)
            throw new java.lang.IllegalArgumentException();
        amPmFormat = value;
    }

    /**
     * set property value
     */
    public void setAMString(String value)
    {
        // The string setters do no checking. Null is accepted and is the initial value until a
        // setter, readElement, copyTo or the Locale constructor fills it.
        amString = value;
    }

    /**
     * set property value
     */
    public void setConditionFormulas(TimeFieldFormatConditionFormulas value)
    {
        // The reference is stored as given and may be null; a later getConditionFormulas call then
        // creates a fresh empty object.
        conditionFormulas = value;
    }

    /**
     * set property value
     */
    public void setHourFormat(HourFormat value)
    {
        if (value == null)
            throw new java.lang.IllegalArgumentException();
        hourFormat = value;
    }

    /**
     * set property value
     */
    public void setHourMinuteSeparator(String value)
    {
        hourMinuteSeparator = value;
    }

    /**
     * set property value
     */
    public void setMinuteFormat(MinuteFormat value)
    {
        if (value == null)
            throw new java.lang.IllegalArgumentException();
        minuteFormat = value;
    }

    /**
     * set property value
     */
    public void setMinuteSecondSeparator(String value)
    {
        minuteSecondSeparator = value;
    }

    /**
     * set property value
     */
    public void setPMString(String value)
    {
        pmString = value;
    }

    /**
     * set property value
     */
    public void setSecondFormat(SecondFormat value)
    {
        if (value == null)
            throw new java.lang.IllegalArgumentException();
        secondFormat = value;
    }

    /**
     * set property value
     */
    public void setTimeBase(TimeBase value)
    {
        // Same null rule as the other format setters; when copyTo targets a TimeFieldFormat, it
        // relies on the source's timeBase passing this check.
        if (value == null)
            throw new java.lang.IllegalArgumentException();
        timeBase = value;
    }

    /** IXMLSerializationOptions */
    public boolean skipWritingIdenticalObject()
    {
        // Returns true for every instance through IXMLSerializationOptions; what the serializer
        // does with the flag is decided on its side.
        return true;
    }

    /**
     * IXMLSerializable
     */
    public void startElement(String tag, Map kv, Attributes attributes)
    {
    }

    /**
     * Defaults used by the default constructor and kept by the Locale constructor: a 12-hour base,
     * AMPMFormat.after, and the numeric hour, minute and second formats.
     */
    private TimeBase timeBase = TimeBase.TwelveHour;
    private AMPMFormat amPmFormat = AMPMFormat.after;
    private HourFormat hourFormat = HourFormat.numericHour;
    private MinuteFormat minuteFormat = MinuteFormat.numericMinute;
    private SecondFormat secondFormat = SecondFormat.numericSecond;

    /**
     * Null unless set by a setter, readElement, copyTo or the Locale constructor; saveContents
     * writes them as they are.
     */
    private String pmString = null;
    private String amString = null;
    private String minuteSecondSeparator = null;
    private String hourMinuteSeparator = null;
    private TimeFieldFormatConditionFormulas conditionFormulas = null;

    // XML tags
    private static final String TIME_BASE_TAG = "TimeBase";
    /**
     * Tag names shared by saveContents, readElement and createMember. Renaming one means documents
     * written under the old name no longer fill that field when read.
     */
    private static final String AMPM_FORMAT_TAG = "AMPMFormat";
    private static final String HOUR_FORMAT_TAG = "HourFormat";
    private static final String MINUTE_FORMAT_TAG = "MinuteFormat";
    private static final String SECOND_FORMAT_TAG = "SecondFormat";
    private static final String CONDITION_FORMULAS_TAG = "ConditionFormulas";
    private static final String PM_STRING_TAG = "PMString";
    private static final String AM_STRING_TAG = "AMString";
    private static final String MINUTE_SECOND_SEP_TAG = "MinuteSecondSeparator";
    private static final String HOUR_MINUTE_SEP_TAG = "HourMinuteSeparator";
}
