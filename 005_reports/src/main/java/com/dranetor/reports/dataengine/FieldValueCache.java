/*
 * Caches field values keyed by definition in two hash maps, one for FormulaUtil definitions and
 * one for every other kind, so each kind can be cleared on its own. loadValues fills the cache
 * from a raw byte image. For each field record whose length value BitMask.contains reports as
 * present in the image, it decodes a value at the record's offset and stores it, replacing any
 * earlier value for that definition.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.BitMask;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.saveddata.model.FieldRecord;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps field definitions to their values, keeping formula fields apart from the other fields.
 */
class FieldValueCache
{
    /**
     * Values for non-formula definitions, emptied by clearRegularValues.
     */
    private final Map regularValues = new HashMap();
    private final Map formulaValues = new HashMap();

    /**
     * Constructor
     */
    public FieldValueCache()
    {

    }

    CrystalValue getValue(CellValue definition)
    {
        // getValue and putValue must route by the same FormulaUtil test, or a stored value would
        // be looked up in the wrong map.
        if (definition instanceof FormulaUtil)
        {
            return (CrystalValue)formulaValues.get(definition);
        }
        else
        {
            return (CrystalValue)regularValues.get(definition);
        }
    }

    void putValue(CellValue definition, CrystalValue value)
    {
        if (definition instanceof FormulaUtil)
        {
            formulaValues.put(definition, value);
        }
        else
        {
            regularValues.put(definition, value);
        }
    }

    void clearRegularValues()
    {
        regularValues.clear();
    }

    void clearFormulaValues()
    {
        formulaValues.clear();
    }

    void clearAll()
    {
        clearRegularValues();
        clearFormulaValues();
    }

    // offsets, when given, override the records' own offsets
    void loadValues(byte[] sourceImage, Collection records, int[] offsets) throws IOException
    {
        FieldRecord record;
        CellValue definition = null;
        CrystalValue fieldValue = null;

        int length, offset, width;
        ValueType valueType;
        for (Iterator iter = records.iterator(); iter.hasNext();)
        {
            record = (FieldRecord)iter.next();
            length = record.getLength();
            fieldValue = null;

            // The record's length value doubles as the bit index tested in the image and as the
            // index into offsets.
            if (BitMask.contains(sourceImage, length))
            {
                definition = record.getDefinition();
                offset = record.getExtent();
                width = definition.getLength();
                valueType = definition.getValueType();

                // A non-empty offsets array replaces the record's extent as the read position; a
                // null or empty array keeps the extent.
                if ((offsets != null) && (offsets.length > 0))
                {
                    offset = offsets[length];
                }

                // Kind 11 has no fixed width: the loop steps two bytes at a time until it finds a
                // zero byte. For example, non-zero bytes at offset+0, +2 and +4 with a zero at +6
                // give width 6.
                if (valueType.getKind() == 11)
                {
                    for (width = 0;
                        sourceImage[offset + width] != 0; width += 2) ;
                }
                // The value is decoded straight from the raw bytes at offset for width bytes, with
                // no leading tag.
                fieldValue = CrystalValue.create(
                    sourceImage, offset, // sourceData, rawOffset (untagged)
                    width, // rawLength (untagged)
                    valueType,
                    false); // withTag
            }

            // save this reading of the field value, overwriting any priors
            putValue(definition, fieldValue);
        } // for
    }
}
