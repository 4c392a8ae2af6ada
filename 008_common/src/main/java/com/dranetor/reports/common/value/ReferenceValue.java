package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.Comparator;

/**
 * A value of type pointer: it holds a reference to an object handed in by the caller, such as a
 * result set or a data set given to a driver as a connection property. The object is passed on
 * as it is; two reference values are equal when they hold the same object.
 */
public final class ReferenceValue extends CrystalValue
{
    private final Object object;

    private ReferenceValue(Object object)
    {
        this.object = object;
    }

    /**
     * Returns a value holding the given object reference.
     */
    public static ReferenceValue FromObject(Object object)
    {
        return new ReferenceValue(object);
    }

    /**
     * Returns the object this value refers to.
     */
    public Object getObject()
    {
        return object;
    }

    @Override
    public ValueType getValueType()
    {
        return ValueType.pointer;
    }

    @Override
    public int hashCode(boolean notFirstField)
    {
        return System.identityHashCode(object);
    }

    @Override
    public String toString()
    {
        return "ReferenceValue(" + object + ")";
    }

    @Override
    public boolean equals(Object o, boolean notFirstField)
    {
        return o instanceof ReferenceValue && ((ReferenceValue) o).object == object;
    }

    /**
     * References have no order: only a value holding the same object compares equal.
     */
    @Override
    public int compareTo(Object obj, Comparator comparator)
    {
        if (equals(obj, false))
            return 0;
        throw new IllegalArgumentException("Reference values have no order.");
    }

    /**
     * A reference to an object in memory cannot be encoded.
     */
    @Override
    public int getEncodedSize(ValueType valueType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getEncodedSizeForArchive(ValueType valueType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void store(ValueType valueType, ExtendedDataOutput dataOutputStream) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException
    {
        throw new UnsupportedOperationException();
    }
}
