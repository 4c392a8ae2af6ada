package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.dranetor.reports.common.value.ValueType;

/**
 * Extends both the query engine base and the data interface field, so one object serves both
 * layers.
 */
public interface IField extends IQEBase, com.torvevia.reports.datainterface.fields.IField
{
    @Override
    ValueType getValueType();

    ValueType getDataType();

    int getFieldSize();

    FieldKind getFieldKind();

    @Override
    String getName();

    /**
     * Precision and scale describe the numeric shape of the field.
     */
    int getPrecision();

    int getScale();

    FieldInfo getFieldInfo();

    /** A name that tells the field apart from every other field of the session: its formula form. */
    String getUniqueName();

    /** Whether the field exists only as a summary of other fields. */
    boolean isSummaryOnly();
}
