/*
 * Checks two cases of ExcelNumberFormat turning a numeric format into an Excel format code: zero
 * suppression and the thousand separator. A dynamic proxy built by the format helper stands in for
 * INumericFormat, with no currency, a leading minus and zero decimal places.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.reportdefinition.INumericFormat;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.NegativeType;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ExcelNumberFormatTest
{
    private static INumericFormat format(boolean suppressZero, boolean thousandSeparator)
    {
        // Boolean getters not listed answer false and the rest answer an empty string; the two
        // flags come from the arguments.
        return (INumericFormat) Proxy.newProxyInstance(INumericFormat.class.getClassLoader(),
            new Class<?>[] { INumericFormat.class }, (proxy, method, args) -> {
                switch (method.getName())
                {
                case "getCurrencyPosition": return CurrencyPosition.leadingCurrencyOutsideNegative;
                case "getCurrencySymbolType": return CurrencySymbolType.none;
                case "getNegativeType": return NegativeType.leadingMinus;
                case "isSuppressZero": return suppressZero;
                case "isUseThousandSeparator": return thousandSeparator;
                case "getDecimalPlaces": return 0;
                default: return method.getReturnType() == boolean.class ? Boolean.FALSE : "";
                }
            });
    }

    @Test
    void suppressedZeroKeepsPositiveSectionFirst()
    {
        // With zero suppressed the code has a positive section and then a negative section, "#"
        // and "-#", and no zero section.
        assertEquals("#;-#", new ExcelNumberFormat(Locale.US).formatValue(format(true, false)));
    }

    @Test
    void thousandSeparatorFollowsItsOwnSetting()
    {
        // The separator is added only because isUseThousandSeparator is true; with zero decimal
        // places no fraction part follows.
        assertEquals("#,###", new ExcelNumberFormat(Locale.US).formatValue(format(false, true)));
    }
}
