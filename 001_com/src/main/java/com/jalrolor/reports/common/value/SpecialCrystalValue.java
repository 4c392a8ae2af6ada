/*
 * Defines five shared sentinel instances, each tagged by a private integer code, for results that
 * are not real values. Because the constructor is private, only these five instances exist, and
 * they can be told apart only by identity. toString is the only member that works. Value type,
 * equality, hashing, comparison, sizing and both kinds of storage all throw, so callers must test
 * for these sentinels with == before passing a value on to any of those operations.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.Comparator;

//~--- classes ----------------------------------------------------------------

/**
 * The SpecialCrystalValue class represents one of several Crystal Reports-specific special
 * values, such as NOTFOUND or NULL.
 *
 */
public final class SpecialCrystalValue extends CrystalValue
{
    /**
     * The code is the only state; toString maps each of these five codes to a name and rejects any
     * other value.
     */
    private static final int NOT_FOUND_CODE     = 0;
    private static final int NULL_CODE          = 1;
    private static final int UNINITIALIZED_CODE = 2;
    private static final int NO_CHANGE_CODE     = 3;
    private static final int NOT_READY_CODE     = 4;

    /**
     * These are shared constants. Callers must compare them with == because equals throws.
     */
    public static final SpecialCrystalValue NOTFOUND      = new SpecialCrystalValue(NOT_FOUND_CODE);
    public static final SpecialCrystalValue NULL          = new SpecialCrystalValue(NULL_CODE);
    public static final SpecialCrystalValue UNINITIALIZED = new SpecialCrystalValue(UNINITIALIZED_CODE);
    public static final SpecialCrystalValue NOCHANGE      = new SpecialCrystalValue(NO_CHANGE_CODE);
    public static final SpecialCrystalValue NOTREADY      = new SpecialCrystalValue(NOT_READY_CODE);

    //~--- fields -----------------------------------------------------------------

    /** This is one of the *_CODE integers above.
     */
    private final int code;

    //~--- constructors -----------------------------------------------------------

    private SpecialCrystalValue(int code)
    {
        // private constructor - only a few special constant values should exist
        this.code = code;
    }

    //~--- methods ----------------------------------------------------------------

    @Override
    public ValueType getValueType()
    {
        // Special values have no value type, so calling code must check for them before asking for
        // one.
        throw new IllegalArgumentException("Programming error, this function should never be called.");
    }

    @Override
	public int hashCode()
    {
        // Because this throws, putting an instance into a HashMap or HashSet fails as soon as it
        // is inserted.
        throw new IllegalArgumentException("Programming error, this function should never be called.");
    }

    @Override
	public String toString()
    {
        String name = "";

        switch (code)
        {
        case NOT_FOUND_CODE:
            name = "NOTFOUND";

            break;

        case NULL_CODE:
            name = "NULL";

            break;

        case UNINITIALIZED_CODE:
            name = "UNINITIALIZED";

            break;

        case NO_CHANGE_CODE:
            name = "NOCHANGE";

            break;

        case NOT_READY_CODE:
            name = "NOTREADY";

            break;

        default:

            // should never happen.
            throw new IllegalArgumentException("Programming error, this value should not exist.");
        }

        // For example, NULL prints as "SpecialCrystalValue: NULL".
        return "SpecialCrystalValue: " + name;
    }

    @Override
	public boolean equals(Object other)
    {
        // Throws even for the same instance, so collection lookups such as contains or indexOf
        // cannot be used with these values.
        throw new IllegalArgumentException("Programming error, this function should never be called.");
    }

    @Override
	public int compareTo(Object other, Comparator c)
    {
        throw new IllegalArgumentException("Programming error, this function should never be called.");
    }

    
    /**
     * Neither binary form has an encoding for special values, so this and the other sizing and
     * storage methods below all throw.
     */
    @Override
	public int getEncodedSize(ValueType vt)
	{
		throw new UnsupportedOperationException();
	}

	
    @Override
	public int getEncodedSizeForArchive(ValueType vt)
	{
		throw new UnsupportedOperationException();
	}

	
    @Override
	public void store(ValueType vt, ExtendedDataOutput ffdata)
			throws IOException {
		throw new UnsupportedOperationException();
		
	}

	
    @Override
	public void storeToArchive(ValueType vt, IOutputArchive outputArchive)
			throws ArchiveException {
		throw new UnsupportedOperationException();
	}
}
