package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

/**
 * Parameter field that reports its direction, flags and default values.
 */
public interface IDFParameter extends IField {
    boolean isNullable();

    boolean isOptional();

    boolean isDiscrete();

    DFParameterDirection getDirection();

    List<CrystalValue> getDefaultValues();
}
