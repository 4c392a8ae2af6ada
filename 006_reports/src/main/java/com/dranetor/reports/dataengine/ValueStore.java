package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.BitFlags;
import com.dranetor.reports.common.encoding.ValueDecoder;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class manages the set of stored field values, keeping parameter values
 * apart from the other values.
 *
 */
class ValueStore
{
	// Values of non-parameter fields and of parameter fields
	private final Map regularValues = new HashMap();
	/**
	 * Keys are the definition objects themselves; a BoxElement key always lands here.
	 */
	private final Map parameterValues = new HashMap();

	public ValueStore()
	{
	}

	Value getValue(FieldDefinition2 fld)
	{
		// The map is chosen by the key's runtime type, so setValue and getValue always agree on
		// where a field lives.
		return (fld instanceof FormulaFieldDefinition) ? (Value)parameterValues.get(fld) : (Value)regularValues.get(fld);
	}

	void setValue(FieldDefinition2 fld, Value value)
	{
		if (fld instanceof FormulaFieldDefinition)
		{
			parameterValues.put(fld, value);
		}
		else
		{
			regularValues.put(fld, value);
		}
	}

	/**
	 * Clears all of the "regular", non-parameter values.
	 */
	void clearRegularValues()
	{
		regularValues.clear();
	}

	/**
	 * Clears all of the parameter values.
	 */
	void clearParameterValues()
	{
		parameterValues.clear();
	}

	void clearAll()
	{
		clearRegularValues();
		clearParameterValues();
	}

	/**
	 * Serializes the Parameter values into a byte array.
	 * 
	 * @param length The size of the byte array.
	 * @param paramsuidata Collection of parameter field definition user data.
	 * @return The byte array containing the result.
	 */
	byte[] toBytes(int length, Collection paramsuidata)
	{
		// Only parameterValues are written. For each record, its sort order is its presence bit
		// and its subtype is its byte offset. length must cover the bitmap and every value. Fields
		// without a value leave their bit clear and their bytes zero.
		FieldDefinition2 fld = null;
		Value value = null;
		byte[] data = new byte[length];

		for (Iterator iter = paramsuidata.iterator(); iter.hasNext();)
		{
			FieldOffsetItem record = (FieldOffsetItem)iter.next();

			int order = record.getSortOrder();
			fld = record.getReference();
			int offset = record.getSubtype();

			value = (Value)parameterValues.get(fld);
			if (value != null)
			{
				BitFlags.setBit(data, order);
				Value.writeValue(value, data, false, offset);
			}
		}
		return data;
	}

	/**
	 * Initializes the Parameter values from bytes.
	 * @param data The bytes to read the Parameter values from.
	 * @param paramsuidata Collection of field definition user data.
	 * @param indexArray int-array that returns all field offsets within data.
	 * @throws IOException if a value cannot be read
	 */
	void fromBytes(byte[] data, Collection paramsuidata, int[] indexArray) throws IOException
	{
		FieldDefinition2 fld = null;
		Value value = null;
		ValueDecoder builderdataReader = null;

		// Convert bytes back into individual flds.
		builderdataReader = new ValueDecoder();

		// Every listed field is reassigned, and a cleared bit stores null over any earlier value.
		// Fields not in the collection keep their values.
		for (Iterator iter = paramsuidata.iterator(); iter.hasNext();)
		{
			FieldOffsetItem record = (FieldOffsetItem)iter.next();

			int order = record.getSortOrder();
			fld = record.getReference();
			value = null;

			if (BitFlags.isBitSet(data, order))
			{
				int offset = record.getSubtype();
				int length = fld.getLength();
				ValueType type = fld.getValueType();

				// A non-empty indexArray, indexed by sort order, overrides the stored offsets.
				if (indexArray != null && indexArray.length > 0)
					offset = indexArray[order];

				// adjust the length for strings by scanning up to the terminating zero
				if (type.getTypeCode() == 11)
				{
					// Both bytes of each character are tested. Example: 41 00 42 00 00 00 gives a length of
					// 4. With no zero character before the array end, this throws
					// ArrayIndexOutOfBoundsException.
					for (length = 0; data[offset + length] != 0 || data[offset + length + 1] != 0; length += 2)
					{
					}
				}
				value = Value.readValue(data, offset, length, type, false, builderdataReader);
			}
			setValue(fld, value);
		}
	}
}
