/*
 * Looks up the locale's multi-value separator text from CommonResources once, in the constructor;
 * getSeparator returns that stored string unchanged.
 */
package com.jalrolor.reports.valuecodec;

import com.jalrolor.reports.common.CommonResources;

import java.util.Locale;

public class MultiValueSeparator
{
    private String separator = null;
    
    public MultiValueSeparator(Locale locale)
    {
        this.separator = CommonResources.loadString(
                locale,
                "crystal_string_format_symbol_multi_value_separator_symbol");
    }

    public String getSeparator()
    {
        return this.separator;
    }
}
