package com.dranetor.reports.reportdefinition.formulafunctions.evaluators.string;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.SystemFieldProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The system (locale default) field properties the string conversion functions format values
 * with, kept by value type and locale. Each evaluator holds one per thread, so no locking is
 * needed.
 */
class SystemPropertiesCache {
    private final Map<Locale, Map<ValueType, FieldProperties>> properties = new HashMap<Locale, Map<ValueType, FieldProperties>>();

    /**
     * @return the default field properties of the value type in the locale (its format
     * strings, separators, rounding and decimals), built on first use.
     */
    FieldProperties getFieldProperties(ValueType valueType, Locale locale) {
        Map<ValueType, FieldProperties> byType = this.properties.get(locale);
        if (byType == null) {
            byType = new HashMap<ValueType, FieldProperties>();
            this.properties.put(locale, byType);
        }
        FieldProperties fieldProperties = byType.get(valueType);
        if (fieldProperties == null) {
            fieldProperties = SystemFieldProperties.forExport(locale, valueType, new FieldProperties());
            byType.put(valueType, fieldProperties);
        }
        return fieldProperties;
    }
}
