/*
 * Changeable parameterized table: combines IDFMTable's connection binding and field creation with
 * IDFParameterizedTable's parameter lookup, and adds creating parameters and setting their values.
 */
package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.List;

public interface IDFMParameterizedTable extends IDFMTable, IDFParameterizedTable {
    IDFParameter createParameter(String name, String description, ValueType valueType, int length, boolean nullable, boolean optional, boolean discrete, DFParameterDirection direction, List<CrystalValue> defaultValues);

    void setParameterValue(IDFParameter parameter, CrystalValue value);
}
