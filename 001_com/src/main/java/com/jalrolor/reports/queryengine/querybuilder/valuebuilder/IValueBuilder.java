package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Contract for turning a field value into query text, implemented once per database dialect.
 */
public interface IValueBuilder
{
    /**
     * Appends the query literal for value to buffer. attributes are the field's attribute flags
     * (bit 1 binary, bit 2 Unicode); appendWildcard adds the any-wildcard after a string (a
     * starts-with operator); escapeWildcards turns the user's * and ? into SQL wildcards (LIKE);
     * quoteStrings says whether string values are quoted.
     */
    void appendValue(ValueType valueType, int attributes, CrystalValue value, boolean appendWildcard, boolean escapeWildcards, boolean quoteStrings, ExtendableOptions options, StringBuilder buffer);
}
