package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInputStream;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Comparator;

/**
 * This base class for the Value hierarchy,
 * Holds them in our standard sort of order.<p>
 */
abstract public class CrystalValue extends Value
implements CrystalComparable
{
	/**
	* Returns the type of this value.
	* @return The ValueType of the instance.
	*/
	abstract public ValueType getValueType();


	/**
	* Returns hashCode(false).
	* @return A combined bit value for a hash.
	*/
	public int hashCode()
	{
		// hashCode(false) pairs with equals(o, false). Subclasses must keep both overloads
		// consistent, or hashed collections break.
		return hashCode(false);
	}
	abstract public int hashCode(boolean notFirstField);

	abstract public String toString();

	/**
	* Returns equals(o, false).<p>
	*
	* The two values are equivalent if they have the same type and the same value in that type.
	*
	* @param  o is the object to compare.
	* @return Are the two values exactly the same?
	*/
	public boolean equals(Object o)
	{
		return equals(o, false);
	}
	abstract public boolean equals(Object o, boolean b);

	/**
	 * compareTo implementers for Values
	 *  should handle the following types of parameters:
	 * 1) accept and handle null parameter
	 * 2) accept non-null parameters of our normal value classes.
	 * 3) accept non-null parameters of comparator class, as related to this class or its subclasses.
	 * The comparator could be used (along with that of the supplied object or its own, whichever more appropriate)
	 * to compare this with the object.  Whether to do so or not is own's choice.
	 */
	public abstract int compareTo(Object obj, Comparator comparator);

	/**
	* Helper function that handles null values.
	* @param cv1 is a CrystalValue.
	* @param cv2 is a CrystalValue.
	* @param comparator is a String comparator.
	* @return The int comparison of cv1 to cv2, where they may be null.
	*/
	static int compare(CrystalValue cv1, CrystalValue cv2, Comparator comparator)
	{
		if (cv1 == null)
		{
			// Nulls sort before any value, and two nulls are equal.
			return cv2 == null ? 0 : -1;
		}
		else if (cv2 == null)
		{
			return 1;
		}
		else
		{
			return cv1.compareTo((Object)cv2, comparator);
		}
	}

   /**
	* This is a comparison function helper.
	* @param int1 is a number.
	* @param int2 is a number to compare to int1
	* @return A 1 if int1 is bigger than int2, -1 if int2 is bigger, or 0 for equality.
	*/
	static int compare(int int1, int int2)
	{
		if (int1 > int2)
		{
			return 1;
		}
		else if (int1 < int2)
		{
			return -1;
		}
		else
		{
			// they are equivalent
			return 0;
		}
	}
	/**
	 * false sorts before true.
	 */
	static int compare(boolean boolean1, boolean boolean2)
	{
		if (boolean1 == boolean2)
		{
			return 0;
		}
		else if (boolean1)
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}




	/**
	 * Return true iff the encoded value fits in size.
	 *
	 * @param valueType ValueType
	 * @param size int
	 * @return boolean
	 */
	public boolean canStoreValue(ValueType valueType, int size)
	{
		assert (valueType != null);
		// Subclasses that throw from getEncodedSize, such as ColourValue, throw here too.
		return getEncodedSize(valueType) <= size;
	}

	/**
	 * Return true iff the archive encoding of the value fits in size.
	 * @param valueType ValueType
	 * @param size int
	 * @return boolean
	 */
	public boolean canStoreValueToArchive(ValueType valueType, int size)
	{
		assert (valueType != null);
		return getEncodedSizeForArchive(valueType) <= size;
	}


	/**
	 * Returns the size of the encoded value.
	 * @param valueType of the value to be encoded
	 * @return the size that the value would require for storage.
	 */
	abstract public int getEncodedSize(ValueType valueType);


	/**
	 * Returns the size of the encoded value.
	 * @param valueType of the value to be archived
	 * @return the size that the value would require for storage.
	 */
	abstract public int getEncodedSizeForArchive(ValueType valueType);

	/**
	 * Indicates whether the specified type of value has a fixed value encoded
	 * size.
	 * @param valueType the type of the value
	 * @return true iff the type of the value is a number, date or time.
	 */
	public static boolean HasFixedEncodedSize(ValueType valueType)
	{
		// Call this before GetFixedEncodedSize, which throws IllegalArgumentException for types it
		// does not handle.
		return valueType.isNumber() || (valueType == ValueType.date) ||
			(valueType == ValueType.time);
	}


	/**
	 * Fetches the fixed value encoded size for the specified type of value.
	 * This must only be called for types of values which have fixed encoded
	 * sizes.
	 * @param valueType the type of value for which the encoded size is wanted
	 * @return the size of the encoded value.
	 */
	public static int GetFixedEncodedSize(ValueType valueType)
	{
		int encodedSize;

		if(valueType.isNumber())
		{
			// The number test comes first, so every type for which isNumber() is true takes this
			// branch.
			encodedSize = NumberValue.GetMaxEncodedSize(valueType);
		}
		else if(valueType == ValueType.currency)
		{
			encodedSize = CurrencyValue.GetMaxEncodedSize();
		}
		else if(valueType == ValueType.date)
		{
			encodedSize = DateValue.GetMaxEncodedSize();
		}
		else if(valueType == ValueType.time)
		{
			encodedSize = TimeValue.GetMaxEncodedSize();
		}
		else
		{
			// Any type not handled above has no fixed size.
			throw new IllegalArgumentException();
		}

		return encodedSize;
	}


	/**
	 * @param valueType the type of value to be stored
	 * @param dataOutputStream the stream to which the encoded value is written
	 * @throws java.io.IOException
	 */
	public abstract void store(ValueType valueType, ExtendedDataOutput dataOutputStream)
		throws IOException;


	/**
	 * @param valueType the type of value to be stored
	 * @param archive the output archive for the operation
	 * @throws ArchiveException if the object cannot be written out correctly
	 */
	public abstract void storeToArchive(ValueType valueType, IOutputArchive archive)
		throws ArchiveException;


	/**
	 * Returns the value from the data input.
	 * @param valueType type of the value
	 * @param dataInput the data input from which to read
	 * @return the CrystalValue
	 * @throws IOException if the value could not be read correctly
	 */
	public static CrystalValue Load(ValueType valueType, ExtendedDataInput dataInput)
		throws IOException
	{
		CrystalValue value = null;

		// Blob types are read by BinaryValue and all other types by FormulaValue, both here and in
		// LoadFromArchive.
		if(valueType.isBlob())
		{
			value = BinaryValue.Load(dataInput);
		}
		else
		{
			value = FormulaValue.Load(valueType, dataInput);
		}

		return value;
	}


	/**
	 * @param crystalValue the crystal value to be stored
	 * @param valueType the type of value to be stored
	 * @param archive the output archive for the operation
	 * @throws ArchiveException if the object cannot be written out correctly
	 */
	public static void StoreToArchive(CrystalValue crystalValue,
		ValueType valueType, IOutputArchive archive) throws ArchiveException
	{
		boolean hasValue = crystalValue != null;
		// A presence flag is written before the value, and LoadFromArchive reads it first. A null
		// value is stored as the flag false alone.
		archive.storeBoolean(hasValue);

		if(hasValue)
		{
			crystalValue.storeToArchive(valueType, archive);
		}
	}


	/**
	 * Returns the value from the input archive.
	 * @param valueType type of the value
	 * @param archive the input archive from which to read
	 * @return the CrystalValue, or null if none was stored
	 * @throws ArchiveException if the value could not be read correctly
	 */
	public static CrystalValue LoadFromArchive(ValueType valueType, IInputArchive archive)
		throws  ArchiveException
	{
		CrystalValue crystalValue = null;

		// This flag is the one StoreToArchive writes first. If it is false, nothing else was
		// stored and null is returned.
		boolean hasValue = archive.loadBoolean();
		if (hasValue)
		{
			if(valueType.isBlob())
			{
				crystalValue = BinaryValue.LoadFromArchive(archive);
			}
			else
			{
				crystalValue = FormulaValue.LoadFromArchive(valueType, archive);
			}
		}

		return crystalValue;
	}


	/**
	 * @param crystalValue the crystal value to be stored
	 * @param valueType the type of value to be stored
	 * @param outputStream  the stream to which the encoded value is to be written
	 * @throws java.io.IOException
	 */
	public static void StoreToStream(CrystalValue crystalValue, ValueType valueType,
		OutputStream outputStream) 	throws IOException
	{
		ExtendedDataOutput dataOutputStream;

		// reuse the data output if it is an ExtendedDataOutput
		if(outputStream instanceof ExtendedDataOutput)
		{
			// Reusing the caller's ExtendedDataOutput avoids wrapping the stream a second time.
			dataOutputStream = (ExtendedDataOutput)outputStream;
		}
		else
		{
			dataOutputStream = new ExtendedDataOutputStream(outputStream);
		}

		boolean hasValue = crystalValue != null;

		// The flag must precede the value because LoadFromStream reads it first to decide whether
		// a value follows.
		dataOutputStream.writeBoolean(hasValue);

		if(hasValue)
		{
			crystalValue.store(valueType, dataOutputStream);
		}
	}


	/**
	 * Returns a (possibly null) value from the stream.
	 * @param valueType the type of the value
	 * @param inputStream  the stream from which the encoded value is to be read
	 * @return CrystalValue the value that was read.
	 * @throws java.io.IOException
	 */
	public static CrystalValue LoadFromStream(ValueType valueType, InputStream inputStream)
		throws IOException
	{
		ExtendedDataInput dataInput;

		// reuse the data input if it is an ExtendedDataInput
		if(inputStream instanceof ExtendedDataInput)
		{
			dataInput = (ExtendedDataInput)inputStream;
		}
		else
		{
			dataInput = new ExtendedDataInputStream(inputStream);
		}

		// returns null if no value was stored
		CrystalValue crystalValue = dataInput.readBoolean() ? Load(valueType, dataInput) : null;

		return crystalValue;
	}

	/**
	 * Creates a default CrystalValue of the specified ValueType
	 * @param valueType is the ValueType used to return the CrystalValue.
	 * @return The default CrystalValue from its type.
	 */
	public static CrystalValue GetDefaultValueForType(ValueType valueType)
	{
		// The base type chooses the default family, and the range, array or range-array shape of
		// the requested type is kept.
		switch(valueType.getBaseValueType().value())
		{
			// numeric base types default to a number-based zero value
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 16:
			case 17:
			case 18:
			{
				// The range-array test comes first, so it takes precedence over the array and
				// range tests.
				if(valueType.isRangeArray())
					valueType = ValueType.numberRangeArray;
				else if(valueType.isArray())
					valueType = ValueType.numberArray;
				else if(valueType.isRange())
					valueType = ValueType.numberRange;
				else
					valueType = ValueType.number;
				break;
			}
			// these types keep their own type
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 15:
			{
				break;
			}
			// string base type defaults to a string-based zero value
			case 13:
			{
				if(valueType.isRangeArray())
					valueType = ValueType.stringRangeArray;
				else if(valueType.isArray())
					valueType = ValueType.stringArray;
				else if(valueType.isRange())
					valueType = ValueType.stringRange;
				else
					valueType = ValueType.string;
				break;
			}
			case 14:
			{
				// This base type has no default value, so null is returned.
				return null;
			}
			default:
			{
				// An unexpected base type asserts and then yields null.
				CrystalAssert.ASSERT(false, "Unexpected ValueType");
				return null;
			}
		}
		// The zero value of the resolved type is returned, e.g. number for a plain numeric type.
		return FormulaValue.makeZeroValue(FormulaValueType.fromValueType(valueType));
	}

	/**
	 * Its value string meanings varies according to the concrete value class.
	 * @return a string representation of the object value.
	 * Default implementation is to do nothing and return null.
	 * Some CrystalValue classes dont need to support file level store/load by text
	 * only whole package object level by serialization.
	 * Those classes simply return null here and rely on their super's implementations.
	 */
	public String toValueString()
	{
		// The base implementation has no text form. Subclasses that support one override this.
		return null;
	}

	/**
	 * Its value string meanings varies according to the concrete value class.
	 * @param valueString of the object for its value.
	 * @return an object by constructing it from a value string.
	 * Default implementation is to do nothing and return null.
	 * Some CrystalValue classes dont need to support file level store/load by text
	 * only whole package object level by serialization.
	 * Those classes simply return null here and rely on their super's implementations.
	 */
	public static CrystalValue fromValueString(String valueString) throws ParseException
	{
		return null;
	}

	/**
	 * The text of a value: a string's own text, else its value string, else its printable form.
	 * Null for a null value.
	 */
	public static String CrystalValueToString(CrystalValue crystalValue)
	{
		if (crystalValue == null)
			return null;
		if (crystalValue instanceof StringValue)
			return ((StringValue) crystalValue).getString();
		String valueString = crystalValue.toValueString();
		return valueString != null ? valueString : crystalValue.toString();
	}
}
