/*
 * Holds the settings of a time field (time base, AM/PM type, hour, minute and second types, AM and
 * PM texts, and two separators) as keyed values in the AttributeBase store, with an optional
 * condition formula kept under each value's key. Constructors either fill defaults or leave the
 * store empty, and copying and deserializing go through AttributeBase. Two binary forms exist:
 * writeTo and readFrom put the nine values in an inner record and the nine formulas, through the
 * document's attribute codec, in an outer one, while saveTo and readFormats write the same data
 * without record headers and use FormulaField for the formulas. Each reader must consume fields in
 * exactly the order its writer emits them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.format.HourType;
import com.dranetor.reports.common.format.MinuteType;
import com.dranetor.reports.common.format.SecondType;

import java.util.Objects;

public class TimeFieldProperties extends AttributeBase
{
    /**
     * Each key names both a plain value, through the int or string accessors, and that value's
     * condition formula, through getFormula and setFormula.
     */
    public static final String TIME_BASE = "timeBase";
    public static final String AM_PM_TYPE = "amPMType";
    public static final String HOUR_TYPE = "hourType";
    public static final String MINUTE_TYPE = "minuteType";
    public static final String SECOND_TYPE = "secondType";
    public static final String AM_STRING = "amString";
    public static final String PM_STRING = "pmString";
    public static final String HOUR_MINUTE_SEPARATOR = "hourMinuteSeparator";
    public static final String MINUTE_SECOND_SEPARATOR = "minuteSecondSeparator";

    public TimeFieldProperties()
    {
        this(true);
    }

    /**
     * createEmpty passes its forStorage flag straight here, so storage instances start with all
     * nine defaults and the others start with nothing set.
     */
    public TimeFieldProperties(boolean populate)
    {
        if (populate)
        {
            setTimeBase(com.dranetor.reports.common.format.TimeBase.DEFAULT);
            setAmPMType(com.dranetor.reports.common.format.AmPmType.DEFAULT);
            setHourType(HourType.DEFAULT);
            setMinuteType(MinuteType.DEFAULT);
            setSecondType(SecondType.DEFAULT);
            setPmString(" PM");
            setAmString(" AM");
            setMinuteSecondSeparator(":");
            setHourMinuteSeparator(":");
        }
    }

    /**
     * Takes every attribute from other through AttributeBase.copyFrom; this constructor sets no
     * defaults of its own first.
     */
    public TimeFieldProperties(TimeFieldProperties other)
    {
        this.copyFrom(other);
    }

    /**
     * The five type values are stored as ints: each setter stores toInt and each getter rebuilds
     * the value with fromInt, the same pattern used for the AM/PM, hour, minute and second types
     * below.
     */
    public com.dranetor.reports.common.format.TimeBase getTimeBase()
    {
        return com.dranetor.reports.common.format.TimeBase.fromInt(this.getIntValue("timeBase"));
    }

    /**
     * Setters are package-private, so outside the package these values change only through the
     * constructors, deserialize or the read methods; a null argument fails at toInt with a
     * NullPointerException.
     */
    void setTimeBase(com.dranetor.reports.common.format.TimeBase param0)
    {
        this.setIntValue("timeBase", param0.toInt());
    }

    public com.dranetor.reports.common.format.AmPmType getAmPMType()
    {
        return com.dranetor.reports.common.format.AmPmType.fromInt(this.getIntValue("amPMType"));
    }

    void setAmPMType(com.dranetor.reports.common.format.AmPmType param0)
    {
        this.setIntValue("amPMType", param0.toInt());
    }

    public HourType getHourType()
    {
        return HourType.fromInt(this.getIntValue("hourType"));
    }

    void setHourType(HourType param0)
    {
        this.setIntValue("hourType", param0.toInt());
    }

    public MinuteType getMinuteType()
    {
        return MinuteType.fromInt(this.getIntValue("minuteType"));
    }

    void setMinuteType(MinuteType param0)
    {
        this.setIntValue("minuteType", param0.toInt());
    }

    public SecondType getSecondType()
    {
        return SecondType.fromInt(this.getIntValue("secondType"));
    }

    void setSecondType(SecondType param0)
    {
        this.setIntValue("secondType", param0.toInt());
    }

    /**
     * The four string values follow the five type values to make up the nine plain fields that
     * writeBasicFields emits.
     */
    public String getAmString()
    {
        return this.getStringValue("amString");
    }

    void setAmString(String param0)
    {
        this.setStringValue("amString", param0);
    }

    public String getPmString()
    {
        return this.getStringValue("pmString");
    }

    void setPmString(String param0)
    {
        this.setStringValue("pmString", param0);
    }

    public String getHourMinuteSeparator()
    {
        return this.getStringValue("hourMinuteSeparator");
    }

    void setHourMinuteSeparator(String param0)
    {
        this.setStringValue("hourMinuteSeparator", param0);
    }

    public String getMinuteSecondSeparator()
    {
        return this.getStringValue("minuteSecondSeparator");
    }

    void setMinuteSecondSeparator(String param0)
    {
        this.setStringValue("minuteSecondSeparator", param0);
    }

    /**
     * Read under the same "timeBase" key as the plain value but through the formula accessor; may
     * be null, since readFrom stores whatever the codec returns.
     */
    public ConditionFormula getTimeBaseFormat()
    {
        return this.getFormula("timeBase");
    }

    /**
     * This setter leaves the formula's FormulaKind unchanged; readFrom tags kinds itself after
     * loading each formula.
     */
    void setTimeBaseFormat(ConditionFormula param0)
    {
        this.setFormula("timeBase", param0);
    }

    public ConditionFormula getAmPMFormat()
    {
        return this.getFormula("amPMType");
    }

    void setAmPMFormat(ConditionFormula param0)
    {
        this.setFormula("amPMType", param0);
    }

    public ConditionFormula getHourFormat()
    {
        return this.getFormula("hourType");
    }

    void setHourFormat(ConditionFormula param0)
    {
        this.setFormula("hourType", param0);
    }

    public ConditionFormula getMinuteFormat()
    {
        return this.getFormula("minuteType");
    }

    void setMinuteFormat(ConditionFormula param0)
    {
        this.setFormula("minuteType", param0);
    }

    public ConditionFormula getSecondFormat()
    {
        return this.getFormula("secondType");
    }

    void setSecondFormat(ConditionFormula param0)
    {
        this.setFormula("secondType", param0);
    }

    public ConditionFormula getAmStringFormat()
    {
        return this.getFormula("amString");
    }

    void setAmStringFormat(ConditionFormula param0)
    {
        this.setFormula("amString", param0);
    }

    public ConditionFormula getPmStringFormat()
    {
        return this.getFormula("pmString");
    }

    void setPmStringFormat(ConditionFormula param0)
    {
        this.setFormula("pmString", param0);
    }

    public ConditionFormula getHourMinuteSeparatorFormat()
    {
        return this.getFormula("hourMinuteSeparator");
    }

    void setHourMinuteSeparatorFormat(ConditionFormula param0)
    {
        this.setFormula("hourMinuteSeparator", param0);
    }

    public ConditionFormula getMinuteSecondSeparatorFormat()
    {
        return this.getFormula("minuteSecondSeparator");
    }

    void setMinuteSecondSeparatorFormat(ConditionFormula param0)
    {
        this.setFormula("minuteSecondSeparator", param0);
    }

    /**
     * Builds an instance from the change context through AttributeBase.createFromContext and casts
     * it to this type.
     */
    public TimeFieldProperties deserialize(ChangeContext context) throws ChangeException
    {
        return (TimeFieldProperties)this.createFromContext(context);
    }

    /**
     * forStorage true gives a default-filled instance and false an empty one, since the flag goes
     * straight to the populate constructor.
     */
    AttributeBase createEmpty(boolean forStorage)
    {
        return new TimeFieldProperties(forStorage);
    }

    /**
     * This class declares no fields of its own, so there is nothing beyond the keyed attributes to
     * copy.
     */
    void copyExtraFrom(AttributeBase copyFrom)
    {
    }

    /**
     * Writes the layout readFrom reads: outer record, inner record holding the nine plain values,
     * end of inner, nine formulas through the codec, end of outer. The formula order puts the two
     * separators before the AM and PM strings, the reverse of the plain-value order, where the
     * strings come first.
     */
    void writeTo(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer, ReportDocument2 rd) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        // Two record headers: the plain values first, then the condition formulas.
        writer.beginRecord(247, 1792, 2);
        // Closing the inner record before the formulas lets a reader finish the plain values and
        // then read the formulas within the outer record.
        writer.beginRecord(246, 1792, 1);
        this.writeBasicFields(writer);
        writer.endRecord();
        // The codec comes from the document passed in; readFrom obtains its codec the same way
        // from its own document.
        AttributeCodec codec = (AttributeCodec)rd.getAttributeCodec();
        codec.write(this.getTimeBaseFormat(), writer);
        codec.write(this.getAmPMFormat(), writer);
        codec.write(this.getHourFormat(), writer);
        codec.write(this.getMinuteFormat(), writer);
        codec.write(this.getSecondFormat(), writer);
        codec.write(this.getHourMinuteSeparatorFormat(), writer);
        codec.write(this.getMinuteSecondSeparatorFormat(), writer);
        codec.write(this.getAmStringFormat(), writer);
        codec.write(this.getPmStringFormat(), writer);
        writer.endRecord();
    }

    /**
     * Emits five ints (time base, AM/PM, hour, minute, second) then four strings (AM, PM,
     * hour-minute separator, minute-second separator). readValues and the inline reads in readFrom
     * consume them in this order, and swapping any two would load one field's value into another.
     */
    private void writeBasicFields(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        writer.writeInt(this.getTimeBase().toInt());
        writer.writeInt(this.getAmPMType().toInt());
        writer.writeInt(this.getHourType().toInt());
        writer.writeInt(this.getMinuteType().toInt());
        writer.writeInt(this.getSecondType().toInt());
        writer.writeString(this.getAmString());
        writer.writeString(this.getPmString());
        writer.writeString(this.getHourMinuteSeparator());
        writer.writeString(this.getMinuteSecondSeparator());
    }

    /**
     * Headerless form read by readFormats: the nine plain values, then the nine formulas through
     * FormulaField in the same order writeTo gives its codec. Nothing marks where the values end,
     * so reading relies wholly on this order.
     */
    void saveTo(com.dranetor.reports.common.archive.ITslvOutputRecordArchive writer) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        this.writeBasicFields(writer);
        FormulaField.write(writer, this.getTimeBaseFormat());
        FormulaField.write(writer, this.getAmPMFormat());
        FormulaField.write(writer, this.getHourFormat());
        FormulaField.write(writer, this.getMinuteFormat());
        FormulaField.write(writer, this.getSecondFormat());
        FormulaField.write(writer, this.getHourMinuteSeparatorFormat());
        FormulaField.write(writer, this.getMinuteSecondSeparatorFormat());
        FormulaField.write(writer, this.getAmStringFormat());
        FormulaField.write(writer, this.getPmStringFormat());
    }

    /**
     * Reads back exactly what writeBasicFields writes, passing each int through fromInt before its
     * setter.
     */
    private void readValues(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        this.setTimeBase(com.dranetor.reports.common.format.TimeBase.fromInt(reader.readInt()));
        this.setAmPMType(com.dranetor.reports.common.format.AmPmType.fromInt(reader.readInt()));
        this.setHourType(HourType.fromInt(reader.readInt()));
        this.setMinuteType(MinuteType.fromInt(reader.readInt()));
        this.setSecondType(SecondType.fromInt(reader.readInt()));
        this.setAmString(reader.readString());
        this.setPmString(reader.readString());
        this.setHourMinuteSeparator(reader.readString());
        this.setMinuteSecondSeparator(reader.readString());
    }

    /**
     * Reads what saveTo writes; unlike readFrom, no FormulaKind is set on the formulas read here.
     */
    void readFormats(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, FormulaContext2 fc) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        this.readValues(reader);
        this.setTimeBaseFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setAmPMFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setHourFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setMinuteFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setSecondFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setHourMinuteSeparatorFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setMinuteSecondSeparatorFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setAmStringFormat((ConditionFormula)FormulaField.read(reader, fc, null));
        this.setPmStringFormat((ConditionFormula)FormulaField.read(reader, fc, null));
    }

    /**
     * Reads the writeTo layout: opens the outer and inner records, reads the nine plain values in
     * writeBasicFields order, closes the inner record, then reads nine formulas through the
     * document's codec and closes the outer record.
     */
    void readFrom(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader, ReportDocument2 rd) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        reader.beginRecord(247, 1792, 101);
        reader.beginRecord(246, 1792, 101);
        this.setTimeBase(com.dranetor.reports.common.format.TimeBase.fromInt(reader.readInt()));
        this.setAmPMType(com.dranetor.reports.common.format.AmPmType.fromInt(reader.readInt()));
        this.setHourType(HourType.fromInt(reader.readInt()));
        this.setMinuteType(MinuteType.fromInt(reader.readInt()));
        this.setSecondType(SecondType.fromInt(reader.readInt()));
        this.setAmString(reader.readString());
        this.setPmString(reader.readString());
        this.setHourMinuteSeparator(reader.readString());
        this.setMinuteSecondSeparator(reader.readString());
        // Closing the inner record here lines the reader up with the first formula the writer
        // emitted after its own endRecord.
        reader.endRecord();
        AttributeCodec codec = (AttributeCodec)rd.getAttributeCodec();
        // Each formula read back is tagged with the property it conditions.
        ConditionFormula symbol = (ConditionFormula)codec.read(reader);
        // The setter runs even when the codec returns null; only the kind tagging below is skipped
        // for a null formula.
        this.setTimeBaseFormat(symbol);
        if (symbol != null)
        {
            symbol.setFormulaKind(FormulaKind.TIME_BASE_FORMAT);
        }

        ConditionFormula ampm = (ConditionFormula)codec.read(reader);
        this.setAmPMFormat(ampm);
        if (ampm != null)
        {
            ampm.setFormulaKind(FormulaKind.AM_PM_FORMAT);
        }

        ConditionFormula hour = (ConditionFormula)codec.read(reader);
        this.setHourFormat(hour);
        if (hour != null)
        {
            hour.setFormulaKind(FormulaKind.HOUR_FORMAT);
        }

        ConditionFormula minute = (ConditionFormula)codec.read(reader);
        this.setMinuteFormat(minute);
        if (minute != null)
        {
            minute.setFormulaKind(FormulaKind.MINUTE_FORMAT);
        }

        ConditionFormula second = (ConditionFormula)codec.read(reader);
        this.setSecondFormat(second);
        if (second != null)
        {
            second.setFormulaKind(FormulaKind.SECOND_FORMAT);
        }

        // The separators come before the AM and PM strings here, matching writeTo's formula order
        // rather than the plain-value order.
        ConditionFormula hourMinuteSeparator = (ConditionFormula)codec.read(reader);
        this.setHourMinuteSeparatorFormat(hourMinuteSeparator);
        if (hourMinuteSeparator != null)
        {
            hourMinuteSeparator.setFormulaKind(FormulaKind.HOUR_MINUTE_SEPARATOR_FORMAT);
        }

        ConditionFormula minuteSecondSeparator = (ConditionFormula)codec.read(reader);
        this.setMinuteSecondSeparatorFormat(minuteSecondSeparator);
        if (minuteSecondSeparator != null)
        {
            minuteSecondSeparator.setFormulaKind(FormulaKind.MINUTE_SECOND_SEPARATOR_FORMAT);
        }

        ConditionFormula am = (ConditionFormula)codec.read(reader);
        this.setAmStringFormat(am);
        if (am != null)
        {
            am.setFormulaKind(FormulaKind.AM_STRING_FORMAT);
        }

        ConditionFormula pm = (ConditionFormula)codec.read(reader);
        this.setPmStringFormat(pm);
        if (pm != null)
        {
            pm.setFormulaKind(FormulaKind.PM_STRING_FORMAT);
        }

        // Closes the outer record opened first, once all nine formulas are consumed.
        reader.endRecord();
    }

    /**
     * Equality covers only the nine plain values, so two instances that differ only in their
     * condition formulas are equal. The getClass test means an instance of a subclass never equals
     * a TimeFieldProperties.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass())
        {
            return false;
        }
        TimeFieldProperties rhs = (TimeFieldProperties)obj;
        // The five type values are compared with ==, the four strings with Objects.equals, which
        // treats two nulls as equal.
        return
            this.getTimeBase() == rhs.getTimeBase()
            && this.getAmPMType() == rhs.getAmPMType()
            && this.getHourType() == rhs.getHourType()
            && this.getMinuteType() == rhs.getMinuteType()
            && this.getSecondType() == rhs.getSecondType()
            && Objects.equals(this.getAmString(), rhs.getAmString())
            && Objects.equals(this.getPmString(), rhs.getPmString())
            && Objects.equals(this.getHourMinuteSeparator(), rhs.getHourMinuteSeparator())
            && Objects.equals(this.getMinuteSecondSeparator(), rhs.getMinuteSecondSeparator());
    }

    /**
     * Combines the same nine values that equals compares, so equal instances hash alike; each step
     * multiplies by 37 and adds the next hash, so a start of 17 and a first hash of 5 give 37*17+5
     * = 634, with int overflow wrapping silently.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + this.getTimeBase().hashCode();
        result = 37 * result + this.getAmPMType().hashCode();
        result = 37 * result + this.getHourType().hashCode();
        result = 37 * result + this.getMinuteType().hashCode();
        result = 37 * result + this.getSecondType().hashCode();
        result = 37 * result + this.getAmString().hashCode();
        result = 37 * result + this.getPmString().hashCode();
        result = 37 * result + this.getHourMinuteSeparator().hashCode();
        result = 37 * result + this.getMinuteSecondSeparator().hashCode();
        return result;
    }

    /**
     * Lists the nine plain values in field order; condition formulas are left out.
     */
    public String toString()
    {
        String s = new StringBuffer().append("TimeFieldProperties [timeBase=").append(this.getTimeBase()).append(", ").append("amPMType=").append(this.getAmPMType()).append(", ").append("hourType=").append(this.getHourType()).append(", ").append("minuteType=").append(this.getMinuteType()).append(", ").append("secondType=").append(this.getSecondType()).append(", ").append("amString=").append(this.getAmString()).append(", ").append("pmString=").append(this.getPmString()).append(", ").append("hourMinuteSeparator=").append(this.getHourMinuteSeparator()).append(", ").append("minuteSecondSeparator=").append(this.getMinuteSecondSeparator()).append("]").toString();
        return s;
    }
}
