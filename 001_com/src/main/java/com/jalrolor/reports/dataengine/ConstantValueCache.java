/*
 * Holds the current field values in two maps keyed by definition, one for formula fields and one
 * for all others, and serves them through fetchFieldValue. packValues writes formula values into a
 * fixed-length byte record, setting a presence bit at each field's index and the raw value at its
 * offset. unpackValues reads such a record back, storing either a decoded value or null for each
 * item. Both rely on the index and offset in each FieldOffsetItem, and resolveOffset lets a
 * separate offset table override the offset.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFetchFieldValue;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ConstantValueCache implements IFetchFieldValue
{

    /**
     * Null values may be stored here. A key holding null differs from a missing key, which makes
     * fetchFieldValue throw.
     */
    private final Map<FieldDefinition, CrystalValue> fieldValues = new HashMap();
    private final Map<FormulaFieldDefinition, CrystalValue> formulaFieldValues = new HashMap();


    public ConstantValueCache()
    {
    }

    /**
     * Looks only in the map chosen by the definition's runtime type. A key that was never stored
     * throws FieldFetchException. A stored null is returned as null unless allowsNull holds.
     */
    public CrystalValue fetchFieldValue(FieldDefinition fieldDefinition)
            throws FieldFetchException
    {
        CrystalValue value = null;
        if (fieldDefinition instanceof FormulaFieldDefinition)
        {
            if (!this.formulaFieldValues.containsKey(fieldDefinition))
            {
                throw new FieldFetchException(DataEngineResources.getFactory(), "FailedToFetchFieldValues");
            }

            value = this.formulaFieldValues.get(fieldDefinition);
        } else
        {
            if (!this.fieldValues.containsKey(fieldDefinition))
            {
                throw new FieldFetchException(DataEngineResources.getFactory(), "FailedToFetchFieldValues");
            }

            value = this.fieldValues.get(fieldDefinition);
        }

        // A stored null becomes the default value CrystalValue.zeroValueOf gives for the field's
        // type, but only when null checking is on.
        if (value == null && fieldDefinition.allowsNull())
        {
            value = CrystalValue.zeroValueOf(fieldDefinition.getValueType());
        }

        return value;
    }

    /**
     * Routes by runtime type so that fetchFieldValue finds the value in the same map. A later
     * store for the same definition replaces the earlier value.
     */
    void storeFieldValue(FieldDefinition field, CrystalValue value)
    {
        if (field instanceof FormulaFieldDefinition)
        {
            this.formulaFieldValues.put((FormulaFieldDefinition) field, value);
        } else
        {
            this.fieldValues.put(field, value);
        }
    }

    /**
     * Empties only the non-formula map, so formula values survive this call.
     */
    void clearFieldValues()
    {
        this.fieldValues.clear();
    }

    void clearFormulaFieldValues()
    {
        this.formulaFieldValues.clear();
    }

    void clearAllValues()
    {
        this.clearFieldValues();
        this.clearFormulaFieldValues();
    }

    /**
     * Starts from an all-zero buffer, so any field without a formula value keeps its presence bit
     * clear and reads back as null in unpackValues. Values are read from the formula map only.
     * Both the index bits and the value bytes must fit within fixedRecordLength.
     */
    byte[] packValues(int fixedRecordLength, Collection fieldOffsets)
    {
        byte[] buffer = new byte[fixedRecordLength];
        for (FieldOffsetItem fieldOff : (Collection<FieldOffsetItem>) fieldOffsets)
        {
            int b = fieldOff.getIndex();
            FieldDefinition field = fieldOff.getDefinition();
            int offset = fieldOff.getOffset();
            CrystalValue value1 = this.formulaFieldValues.get(field);
            if (value1 != null)
            {
                // The bit marks the value as present in the buffer.
                BitVector.setArrayBit(buffer, b);
                CrystalValue.writeRawBytes(value1, buffer, false, offset);
            }
        }

        return buffer;
    }

    /**
     * An offset table that is non-null and non-empty wins over the item's own offset. For example,
     * an item with offset 8 and index 2, with offsets {0, 4, 16}, resolves to 16. The index must
     * lie within the table.
     */
    private static int resolveOffset(FieldOffsetItem element, int[] offsets)
    {
        int offset = element.getOffset();
        int b = element.getIndex();
        if (offsets != null && offsets.length > 0)
        {
            offset = offsets[b];
        }

        return offset;
    }

    /**
     * Items are handled in collection order, and each item's presence bit decides between decoding
     * a value and storing null. The index is checked against the buffer's bit count, so a 4-byte
     * buffer allows indices 0 to 31.
     */
    void unpackValues(byte[] buffer, Collection fieldOffs, int[] sortedOffsets)
            throws IOException
    {
        Iterator it = fieldOffs.iterator();
        // Keeps this iterator one element ahead of the loop so that "next" follows the current item.
        FieldOffsetItem next = it.hasNext() ? (FieldOffsetItem) it.next() : null;
        LEStringEncoder stringDecode = new LEStringEncoder();
        for (FieldOffsetItem nextVar : (Collection<FieldOffsetItem>) fieldOffs)
        {
            FieldDefinition ffd = nextVar.getDefinition();
            int byteIndex = nextVar.getIndex();
            if (byteIndex >= buffer.length * 8)
            {
                // On an index past the bit range, both maps are emptied and the remaining items
                // are skipped. This also discards values stored earlier in the same call.
                this.clearAllValues();
                return;
            }

            next = it.hasNext() ? (FieldOffsetItem) it.next() : null;
            boolean isNull = !BitVector.isArrayBitSet(buffer, byteIndex);
            CrystalValue value = null;
            if (!isNull)
            {
                int offset = resolveOffset(nextVar, sortedOffsets);
                int byteLen = ffd.getSize();
                ValueType valueType = ffd.getValueType();
                int valueTypeCode = valueType.getCode();
                // For value type code 11, the definition's size is ignored and the length is taken
                // from the buffer instead.
                if (valueTypeCode == 11)
                {
                    byteLen = 0;
                    boolean isLastFormulaField = false;
                    if (next != null)
                    {
                        int nextOffset = resolveOffset(next, sortedOffsets);
                        // When the following item resolves to the same offset, the length stays 0
                        // and the scan is skipped.
                        if (nextOffset == offset)
                        {
                            isLastFormulaField = true;
                        }
                    }

                    if (!isLastFormulaField)
                    {
                        // Length runs in two-byte steps up to a zero byte or the end of the buffer.
                        while (((offset + byteLen) < buffer.length) && buffer[offset + byteLen] != 0)
                        {
                            byteLen += 2;
                        }
                    }
                }

                value = CrystalValue.decodeValue(buffer, offset, byteLen, valueType, false, stringDecode);
            }

            // Null is stored as well, so fetchFieldValue later finds the key and returns null or a
            // zero value instead of throwing.
            this.storeFieldValue(ffd, value);
        }
    }
}
