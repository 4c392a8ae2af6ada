/*
 * Read-only numeric display settings: currency position and symbol, negative style, rounding,
 * decimal count, and decimal, thousands and infinity symbols. It also gives on/off switches for
 * thousand separators, leading zeros, trailing zeros, fixed decimals, zero suppression, currency
 * symbol, and negatives in parentheses or red.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.RoundingType;

public interface INumericFormat {
   CurrencyPosition getCurrencyPosition();

   CurrencySymbolType getCurrencySymbolType();

   NegativeType getNegativeType();

   RoundingType getRoundingType();

   int getDecimalPlaces();

   String getDecimalSymbol();

   String getThousandSymbol();

   String getCurrencySymbol();

   String getInfinitySymbol();

   boolean isUseThousandSeparator();

   boolean isUseLeadingZero();

   boolean isNegativeInParentheses();

   boolean isSuppressTrailingZeros();

   boolean isUseFixedDecimal();

   boolean isSuppressZero();

   boolean isUseCurrencySymbol();

   boolean isNegativeRed();
}
