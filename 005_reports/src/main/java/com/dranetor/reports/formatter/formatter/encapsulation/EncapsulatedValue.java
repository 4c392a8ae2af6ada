package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * This is a wrapper class for an IntPath. It implements
 * the Encapsulatable interface.
 */
public class EncapsulatedValue implements Encapsulatable
{
    private final IntPath value;
    private String prefix = null;
    private String suffix = null;

    /**
     * Create a wrapper class for an IntPath object that can be encapsulated.
     * @param path An IntPath to encapsulate.
     */
    public EncapsulatedValue(IntPath path)
    {
        this(path, "", "");
    }

    /**
     * Create a wrapper class for an IntPath object that can be encapsulated.
     * @param path An IntPath to encapsulate.
     * @param prefix The prefix string; null is stored as an empty string.
     * @param suffix The suffix string; null is stored as an empty string.
     */
    public EncapsulatedValue(IntPath path, String prefix, String suffix)
    {
        // The path is never null: a null path becomes IntPath.DEFAULT. Prefix and suffix are
        // likewise never null.
        this.value = path == null ? IntPath.DEFAULT : path;
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
    }

    /**
     * Overriden equals method.
     * @param other An encapsulated value to check against.
     * @return a boolean value that represents whether the two objects are the same.
     */
    public boolean equals(Object other)
    {
        // Only an exact class match can be equal, so a subclass instance never equals this one.
        if (other == null || this.getClass() != other.getClass())
        {
            return false;
        }
        EncapsulatedValue otherValue = (EncapsulatedValue)other;
        // Equality and hashCode use only the path, so values that differ only in prefix or suffix
        // are equal.
        return this.value.equals(otherValue.value);
    }

    /**
     * Get the hashcode from the wrapped IntPath.
     * @return An integer containing the hashcode.
     */
    public int hashCode()
    {
        return this.value.hashCode();
    }

    /**
     * Does nothing; the value needs no preparation.
     * @param context The encapsulator that is being written to.
     * @exception EncapsulationException If there is a problem creating the record.
     */
    public void prepare(FormatterContext context) throws EncapsulationException
    {
    }

    /**
     * Writes the path elements, the prefix and the suffix as a record of type 76.
     * @param context The encapsulator that is being written to.
     * @param output The record writer.
     * @exception EncapsulationException If there is a problem creating the record.
     */
    public void encapsulate(FormatterContext context, ITslvOutputRecordArchive output)
            throws EncapsulationException, ReadException
    {
        output.startRecord(76, output.getCurrentId(), 4);
        // The length goes out as one byte, and each element as a short.
        output.storeInt8u(this.value.getLength());
        for (int index = 0; index < this.value.getLength(); index++)
        {
            // IntPath elements are indexed from 1. A path of length 3 writes elements 1, 2 and 3.
            output.storeInt16s(this.value.getElement(index + 1));
        }

         // Both strings are always written and are empty when none was given.
         output.storeString(this.prefix);
         output.storeString(this.suffix);
         output.endRecord();
    }

    /**
     * Return the wrapped IntPath.
     * @return the wrapped IntPath.
     */
    IntPath getValue()
    {
        return this.value;
    }

    /**
     * Return the prefix string.
     * @return the prefix string.
     */
    String getPrefix()
    {
        return this.prefix;
    }

    /**
     * Return the suffix string.
     * @return the suffix string.
     */
    String getSuffix()
    {
        return this.suffix;
    }

    /**
     * Return the number of elements in the wrapped IntPath.
     * @return the number of elements in the wrapped IntPath.
     */
    int getCount()
    {
        return this.value.getLength();
    }
}
