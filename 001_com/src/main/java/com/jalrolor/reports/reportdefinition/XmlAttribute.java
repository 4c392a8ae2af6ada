package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * One attribute of an XML tag, keyed in its tag by its prefix. An ELEMENT attribute names a field
 * of the report; XmlTag.resolveFieldObjects links it to that field's object. equals and hashCode
 * cover the strings and the type but not the linked object, so an attribute compares equal before
 * and after field resolution.
 */
public class XmlAttribute implements Cloneable
{
    protected String prefix = "";
    protected String name = "";
    protected String value = "";
    protected XmlAttributeType type = XmlAttributeType.ATTRIBUTE;
    protected ReportObject reportObject = null;

    /**
     * A shallow copy: the clone shares the linked report object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    String getPrefix()
    {
        return prefix;
    }

    void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    String getName()
    {
        return name;
    }

    void setName(String name)
    {
        this.name = name;
    }

    String getValue()
    {
        return value;
    }

    void setValue(String value)
    {
        this.value = value;
    }

    XmlAttributeType getType()
    {
        return type;
    }

    void setType(XmlAttributeType type)
    {
        this.type = type;
    }

    ReportObject getReportObject()
    {
        return reportObject;
    }

    void setReportObject(ReportObject reportObject)
    {
        this.reportObject = reportObject;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null || getClass() != other.getClass())
        {
            return false;
        }
        XmlAttribute rhs = (XmlAttribute) other;
        return type.getCode() == rhs.type.getCode()
            && prefix.equals(rhs.prefix)
            && name.equals(rhs.name)
            && value.equals(rhs.value);
    }

    @Override
    public int hashCode()
    {
        int result = 103;
        result = 307 * result + type.getCode();
        result = 307 * result + prefix.hashCode();
        result = 307 * result + name.hashCode();
        result = 307 * result + value.hashCode();
        return result;
    }

    /**
     * Writes the attribute as its own record; fromTslv reads it back in this order.
     */
    void saveTslv(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(8998, 3072, 1);
        archive.writeString(prefix);
        archive.writeString(name);
        archive.writeLength(type.getCode());
        archive.writeString(value);
        archive.endRecord();
    }

    static XmlAttribute fromTslv(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        XmlAttribute result = new XmlAttribute();
        archive.startRecord(8998, 3072, 101);
        result.prefix = archive.readString();
        result.name = archive.readString();
        result.type = XmlAttributeType.fromCode(archive.readCount());
        result.value = archive.readString();
        archive.endRecord();
        return result;
    }

    /**
     * Unframed form: load reads exactly these fields in this order.
     */
    void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.writeString(prefix);
        archive.writeString(name);
        archive.writeLength(type.getCode());
        archive.writeString(value);
    }

    void load(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        prefix = archive.readString();
        name = archive.readString();
        type = XmlAttributeType.fromCode(archive.readCount());
        value = archive.readString();
    }
}
