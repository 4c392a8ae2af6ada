/*
 * Logon parameter with a fixed set of choices, mapping each display label to an ID. needToConvert
 * reports whether a value is a known label, and getKeyValue gives its ID.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.dranetor.reports.common.CrystalIllegalArgumentException;

import java.util.HashMap;
import java.util.Map;

public class CSLogonParameterSelect extends CSLogonParameter implements ICSLogonParameter
{
    Map<String, String> entryMap = new HashMap<String, String>();

    public void putToEntryMap(String _label, String _id)
    {
        // Each label may map to just one ID; a repeated label throws instead of replacing the
        // earlier entry.
        if (entryMap.containsKey(_label))
        {
            throw new CrystalIllegalArgumentException("CrystalCommonRCI.RCI_REPLACEMENT_STRING",
                    "Do not allow duplicate label.");
        }
        else
        {
            entryMap.put(_label, _id);
        }
    }

    @Override
    public void setValue(String _value)
    {
        this.value = _value;
    }

    public String getKeyValue(String _value)
    {
        // Returns null when the value is not a known label.
        return entryMap.get(_value);
    }

    public boolean needToConvert(String _value)
    {
        return entryMap.containsKey(_value);
    }
}
