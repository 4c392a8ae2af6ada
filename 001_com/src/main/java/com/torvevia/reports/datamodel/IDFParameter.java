/*
 * A parameter seen as a field, with its direction, default values, value type and length, and
 * whether it takes several values, a range or null.
 */
package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.List;

public interface IDFParameter extends IField {
    boolean allowsMultipleValues();

    boolean isRangeValue();

    boolean allowsNullValue();

    DFParameterDirection getDirection();

    List<CrystalValue> getDefaultValues();

    ValueType getParameterValueType();

    int getLength();
}
