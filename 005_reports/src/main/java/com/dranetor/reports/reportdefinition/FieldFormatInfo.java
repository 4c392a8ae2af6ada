/*
 * Holds the display settings of a report field: description, formula, alias, an alignment code and
 * a line-style code, plus a border object. The accessors are package-private, and clone gives a
 * shallow copy through Object.clone, so a clone shares the same borderInfo reference. equals,
 * hashCode and the archive record use the three strings and the two codes. borderInfo is neither
 * compared nor written. writeTo and readFields must keep the same field order, and the reader
 * takes the line style only when the record still has bytes left.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;

public class FieldFormatInfo implements Cloneable
{
    //===========================================================================
    // Instance fields
    //===========================================================================

    protected String description = "";
    /**
     * The string fields start as "", and equals and hashCode call methods on them without null
     * checks, so passing null to a setter makes those two methods throw.
     */
    protected String formula = "";
    protected String alias = "";
    protected FlagValue alignment = FlagValue.ONE_INSTANCE; 
    /**
     * Stays at ELSE_KIND after readFields whenever the stored record ends right after the alias.
     */
    protected ValueKind lineStyle = ValueKind.ELSE_KIND; 
    protected ReportObject2 borderInfo = null;

    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies field values, so the clone and the original point at the same
        // borderInfo object.
        return super.clone();
    }
    /**
     * @return Returns the description.
     */
    String getDescription()
    {
        return description;
    }

    /**
     * @param description The description to set.
     */
    void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return Returns the formula.
     */
    String getFormula()
    {
        return formula;
    }

    /**
     * @param formula The formula to set.
     */
    void setFormula(String formula)
    {
        this.formula = formula;
    }

    /**
     * @return Returns the alias.
     */
    String getAlias()
    {
        return alias;
    }

    /**
     * @param alias The alias to set.
     */
    void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * @return Returns the alignment.
     */
    FlagValue getAlignment()
    {
        return alignment;
    }

    /**
     * @param alignment The alignment to set.
     */
    void setAlignment(FlagValue alignment)
    {
        this.alignment = alignment;
    }

    /**
     * @return Returns the lineStyle.
     */
    ValueKind getLineStyle()
    {
        return lineStyle;
    }

    /**
     * @param lineStyle The lineStyle to set.
     */
    void setLineStyle(ValueKind lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    /**
     * @return Returns the borderInfo.
     */
    ReportObject2 getBorderInfo()
    {
        return borderInfo;
    }

    /**
     * @param borderInfo The borderInfo to set.
     */
    void setBorderInfo(ReportObject2 borderInfo)
    {
        this.borderInfo = borderInfo;
    }

    //===========================================================================
    // Methods from class Object
    //===========================================================================    

    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        FieldFormatInfo other = (FieldFormatInfo) obj;
        // alignment and lineStyle are compared by reference, not with equals.
        if (alignment != other.alignment) return false;
        if (lineStyle != other.lineStyle) return false;
        if (!description.equals(other.description)) return false;
        if (!formula.equals(other.formula)) return false;
        if (!alias.equals(other.alias)) return false;
        return true;
    }
    public int hashCode()
    {
        // Each step multiplies by 307 and overflow wraps silently; the first step gives 307 * 103
        // = 31621 plus the alignment hash.
        int hash = 103;
        hash = 307 * hash + alignment.hashCode();
        hash = 307 * hash + lineStyle.hashCode();
        hash = 307 * hash + description.hashCode();
        hash = 307 * hash + formula.hashCode();
        hash = 307 * hash + alias.hashCode();
        return hash;
    }

    //===========================================================================
    // Serialization / Deserialization
    //===========================================================================    

    void writeTo(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        int v = 1792;
        writer.startRecord(339, v, 1);
        writer.storeString(description);
        // Both codes are stored as unsigned 8-bit values, so they must fit in 0 to 255 to read
        // back unchanged.
        writer.storeInt8u(alignment.getCode());
        writer.storeString(formula);
        writer.storeString(alias);
        // The line style is written last, so a reader can treat it as optional.
        writer.storeInt8u(lineStyle.getCode());
        writer.endRecord();
    }

    static FieldFormatInfo read(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
    {
        FieldFormatInfo info = new FieldFormatInfo();
        // readFields can also refill an existing instance; it overwrites the five stored fields
        // and leaves borderInfo untouched.
        info.readFields(reader);
        return info;
    }

    void readFields(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
    {
        reader.loadRecord(339, 1792, 101);
        description = reader.loadString();
        alignment = FlagValue.of(reader.loadInt8u());
        formula = reader.loadString();
        alias = reader.loadString();
        // A record that ends after the alias keeps the default line style, and no read goes past
        // the record.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            lineStyle = ValueKind.fromCode(reader.loadInt8u());
        }
        // Skips any trailing bytes so that data added after the line style does not break loading.
        reader.skipRestOfRecord();
    }
}
