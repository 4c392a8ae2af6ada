/*
 * Stores BooleanValues by name in a raw HashMap; setValue replaces any earlier value under that
 * name and returns it (null if none), and getNames returns the map's live key view, not a copy.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.BooleanValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of named BooleanValues.
 */
class BooleanValueMap {
    Map values = new HashMap();

    BooleanValue setValue(String ifName, BooleanValue ifValue) {
        return (BooleanValue)values.put(ifName, ifValue);
    }

    BooleanValue getValue(String ifName) {
        return (BooleanValue)values.get(ifName);
    }

    /**
     * @return the set of names
     */
    Set getNames() {
        return values.keySet();
    }

    int count() {
        return values.size();
    }
}
