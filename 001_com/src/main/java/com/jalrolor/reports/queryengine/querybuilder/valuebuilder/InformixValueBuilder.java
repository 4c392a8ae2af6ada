/*
 * Writes literals for one dialect by reusing every ValueBuilder conversion unchanged and
 * overriding only how a boolean value is appended.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Booleans become the quoted single-character literals 'T' and 'F'.
 */
public class InformixValueBuilder extends ValueBuilder
{
    public InformixValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        super(dateTimeEscSeqType, unicodeConversionOption, detectParameterMarkers);
    }

    @Override
    protected void convertBooleanValue(CrystalValue value, ExtendableOptions options, StringBuilder buffer) {
        // The cast throws ClassCastException for a value that is not a BooleanValue; the quotes
        // are part of the appended text, so false adds three characters, 'F'.
        buffer.append(((BooleanValue)value).getBoolean() ? "'T'" : "'F'");
    }
}
