package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * PropertyEntry that describes properties for a shape.
 *
 * This class is a combination of the FOPTE struct and some helper information.
 *
 */
class PropertyEntry implements Comparable
{
    /**
     * FOPTE struct
     */
    private final EscherStructs.FOPTE fopte = new EscherStructs.FOPTE();

    /**
     * Complex data stored with this struct
     */
    private byte[] complexData;

    /**
     * Constructor.
     */
    public PropertyEntry()
    {
    }

    /**
     * Constructor.
     * @param propertyId Property id
     * @param boolValue Boolean value.
     * @param isComplex Is this complex data?
     * @param value Property value/size of complex data
     */
    public PropertyEntry(short propertyId, boolean boolValue, boolean isComplex, long value)
    {
        this(propertyId, boolValue, isComplex, value, null);
    }

    /**
     * Constructor.
     * @param propertyId Property id
     * @param boolValue Boolean value.
     * @param isComplex Is this complex data?
     * @param value Property value/size of complex data
     * @param complexData Complex data
     */
    public PropertyEntry(short propertyId, boolean boolValue, boolean isComplex, long value,byte[] complexData)
    {
        fopte.opid = propertyId;
        fopte.isBid = boolValue;
        fopte.isComplex = isComplex;
        fopte.value = value;
        this.complexData = complexData;
    }

    /**
     * Clear the PropertyEntry object.  (all fields set to 0)
     */
    public void clear()
    {
        // The propertyId is reset, so a cleared entry sorts as id 0.
        fopte.opid = 0;
        fopte.isComplex = fopte.isBid = false;
        fopte.value = 0;
        complexData = null;
    }

    /**
     * Set the property id.
     * @param propertyId Property Id.
     */
    public void setPropertyId(short propertyId)
    {
        fopte.opid = propertyId;
    }

    /**
     * Get the property id.
     * @return Property Id.
     */
    public short getPropertyId()
    {
        return fopte.opid;
    }

    /**
     * Set the boolean.
     * @param b Boolean value.
     */
    public void setBoolValue(boolean b)
    {
        fopte.isBid = b;
    }

    /**
     * Get the boolean.
     * @return Boolean value.
     */
    public boolean getBoolValue()
    {
        return fopte.isBid;
    }

    /**
     * Set the complex boolean.  Clearing it drops the complex data.
     * @param complex Complex boolean value.
     */
    public void setComplex(boolean complex)
    {
        fopte.isComplex = complex;
        // Dropping complexity also drops the data but leaves value untouched; the value may still
        // hold the old data length.
        if (false == complex)
        {
            complexData = null;
        }
    }

    /**
     * Get the complex boolean.
     * @return Complex boolean value.
     */
    public boolean isComplex()
    {
        return fopte.isComplex;
    }

    /**
     * Set the long value.
     * @param value Long value.
     */
    public void setLongValue(long value)
    {
        fopte.value = value;
    }

    /**
     * Get the long value.
     * @return Long value.
     */
    public long getLongValue()
    {
        return fopte.value;
    }

    /**
     * Sets the complex data.  If the data is null, then the property entry will be treated as
     * simple data with a value of 0.  Otherwise the value becomes the length of the data.
     * @param newData newData
     */
    public void setComplexData(byte[] newData)
    {
        if (null == newData)
        {
            // If it's already not complex data, nothing changes.
            if (fopte.isComplex)
            {
                // Value is reset only when the entry had been complex; a simple entry keeps its
                // value.
                fopte.isComplex = false;
                fopte.value = 0;
                complexData = null;
            }
            return;
        }

        complexData = newData;
        fopte.isComplex = true;
        // For complex data the value is the data length; for example, a 10-byte array gives value
        // 10.
        fopte.value = newData.length;
    }

    /**
     * Get the complex data.
     * This is a reference to the real complex data, not a copy.
     * @return the complex data.
     */
    public byte[] getComplexData()
    {
        return complexData;
    }

    /**
     * Get the size of the complex data.  If there isn't any, return 0.
     * @return The size of the complex data
     */
    public int getComplexDataSize()
    {
        if (null == complexData)
        {
            return 0;
        }
        return complexData.length;
    }

    /**
     * Write the FOPTE struct out.
     * @param writer Output.
     * @throws IOException If writing fails
     */
    public void writeFopte(IEndianWriter writer) throws IOException
    {
        fopte.write(writer);
    }

    /**
     * Writes all the complex data out to the output stream.
     * Does NOT write out the FOPTE itself.  Just the data that the
     * FOPTE struct says is complex data.
     * @param writer Output.
     * @throws IOException If writing fails
     */
    public void writeComplexData(IEndianWriter writer) throws IOException
    {
        // Data is written only when the entry is flagged complex, so stale data on a simple entry
        // is never emitted.
        if (null != complexData && false != fopte.isComplex)
        {
            writer.writeBytes(complexData);
        }
    }

    /**
     * Compare to another propertyentry by property id.
     * @param other PropertyEntry to compare to.
     * @return -1, 0 or 1.
     */
    public int compareTo(PropertyEntry other)
    {
        // Orders by signed short property id; two entries with the same id compare equal.
        return fopte.opid == other.fopte.opid ? 0 : fopte.opid < other.fopte.opid ? -1 : 1;

    }

    /**
     * Compare to another object, which must be a PropertyEntry.
     * @param o Object.
     * @return -1, 0 or 1.
     */
    @Override
    public int compareTo(Object o)
    {
       // Throws ClassCastException when o is not a PropertyEntry.
       return compareTo((PropertyEntry)o);
    }

}
