/*
 * Formats numbers by turning per-series format records (Lexer) into java.text Format objects.
 * setAdvFormat stores each record, and a Format built from it, in a label-type slot (0 to 4) under
 * a series key. toString looks both up using getIndex() as the slot and getKind() as the key,
 * divides the value by the record's divisor and formats it. Changing the inherited low or high
 * value records the range width and marks the formats dirty. The next lookup then rescales the
 * current record through adjustScale and rebuilds its Format before use. createFormat picks the
 * kind and calls applyFormatOption in an order the options depend on.
 */
package com.dranetor.threedg.converter;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.threedg.chart.AxisState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class TTFNumberFormatCallback extends AxisState {

    public static final int X1 = 7;
    public static final int Y1 = 0;
    public static final int Y2 = 1;
    public static final int Z1 = 8;
    public static final int NOAXIS = -1;

    /**
     * Number of label-type slots; both map arrays have this length, and setAdvFormat rejects any
     * label type outside 0 to 4.
     */
    private final int labelTypeCount = 5;

    private static Logger logger = Logger.getLogger(TTFNumberFormatCallback.class.getName());

    /**
     * Per label type, maps a series key to its Lexer format record. The map for a slot is created
     * together with the one in formats, so the two stay paired.
     */
    private HashMap[] labelInfos = new HashMap[labelTypeCount];
    /**
     * Per label type, maps a series key to the Format built from the record stored under the same
     * key in labelInfos.
     */
    private HashMap[] formats = new HashMap[labelTypeCount];

    /**
     * Kind codes tested by createFormat, where the kind is the record's bufferLength, or its
     * position when bufferLength is 0. Kinds 0 to 9 each have a case; any other value,
     * advancedCurrencyKind among them, leaves the format null.
     */
    private final int generalKind = 0;           // General Number
    private final int fixedKind = 1;
    private final int groupedKind = 2;
    private final int scientificKind = 3;        // Scientific Format
    private final int percentKind = 4;
    private final int affixedKind = 5;
    private final int currencyKind = 6;
    private final int dateKind = 7;
    private final int timeKind = 8;
    private final int dateTimeKind = 9;          // Date Time Format
    private final int advancedCurrencyKind = 10;

    /**
     * Width of the value range, highValue minus lowValue, recomputed by the two setters; it is -1
     * until one of them changes a bound. adjustScale chooses K, M or scientific display from it.
     */
    private double delta = -1;
    /**
     * Set when a range bound changes. The next getFormat or getNumberFormatInfo clears it and
     * rebuilds the current slot's format once.
     */
    private boolean dirty = false;


    /**
     * Stores the record, and a Format freshly built from it, under aSeriesIndex in the two maps
     * for aLabelType, replacing any earlier entry for that key. An out-of-range label type is only
     * logged and nothing is stored.
     */
    public void setAdvFormat(Lexer aNumberFormatInfo, int aSeriesIndex, int aLabelType) {
        if (aLabelType < 0 | aLabelType >= labelTypeCount) {
            logger.warn("Attempting to set a label type that does not exist. Ignoring.");
        } else {
            HashMap __numberFormatInfoHashMap = labelInfos[aLabelType];
            HashMap __formatHashMap = formats[aLabelType];
            if (__numberFormatInfoHashMap == null) {
                __numberFormatInfoHashMap = new HashMap();
                labelInfos[aLabelType] = __numberFormatInfoHashMap;
                __formatHashMap = new HashMap();
                formats[aLabelType] = __formatHashMap;
            }
            // Integer keys compare by value in a HashMap, so getValue's later lookups with a new
            // Integer from getKind() find these entries.
            __numberFormatInfoHashMap.put(new Integer(aSeriesIndex), aNumberFormatInfo);
            __formatHashMap.put(new Integer(aSeriesIndex), createFormat(aNumberFormatInfo));
        }
    }


    /**
     * Returns null for a null record or an unrecognised kind. Otherwise it returns a DecimalFormat
     * or SimpleDateFormat configured by the case for that kind.
     */
    private Format createFormat(Lexer aNumberFormatInfo) {
        int __formatKind;
        Format __format = null;

        if (aNumberFormatInfo != null) {
            // A nonzero bufferLength is itself the kind. Only when it is 0 does position decide,
            // and position is the field adjustScale rewrites; for example, bufferLength 0 with
            // position 2 selects groupedKind.
            __formatKind = aNumberFormatInfo.bufferLength;
            if (aNumberFormatInfo.bufferLength == 0)
                __formatKind = aNumberFormatInfo.position;
            switch (__formatKind) {
                // Option order matters in the numeric cases. Options 8, 6, 9 and 10 replace the
                // whole pattern, and 5 and 7 wrap whatever pattern is current. Because
                // applyPattern resets fraction digits and grouping size, options 2 and 3 must come
                // after those.
                case generalKind:
                    __format = new DecimalFormat();
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 8);
                    break;
                // With no fraction-digit option, the "0.#" or "#.#" pattern allows one decimal at
                // most, so 3.14 prints as 3.1.
                case fixedKind:
                    __format = new DecimalFormat();
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 8);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 5);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 0);
                    break;
                // Option 6 overwrites option 8's pattern, and option 5 then wraps it. With an
                // empty prefix, nameBuf "K" and a thousands separator, the pattern becomes
                // #,##0.#K before the separators and digit counts are applied.
                case groupedKind:
                    __format = new DecimalFormat();
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 8);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 6);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 5);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 0);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 2);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 3);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 1);
                    break;
                // With longLength 1 and tokenStart 2, which adjustScale sets for ranges of 1e9 and
                // more, 12345 prints as 1.23E4.
                case scientificKind:
                    __format = new DecimalFormat();
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 9);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 5);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 2);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 0);
                    break;
                // Option 7 adds '%', so DecimalFormat multiplies by 100; with tokenStart 0, the
                // value 0.25 prints as 25%.
                case percentKind:
                    __format = new DecimalFormat();
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 8);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 5);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 7);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 0);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 2);
                    break;
                case affixedKind:
                    __format = new DecimalFormat();
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 8);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 5);
                    break;
                // Option 10 applies a complete currency pattern, replacing the pattern that
                // options 8 and 5 built just before it.
                case currencyKind:
                    __format = new DecimalFormat();
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 8);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 5);
                    applyFormatOption((DecimalFormat) __format, aNumberFormatInfo, 10);
                    break;
                // The date pattern is read from wordBuf, with dddd and ddd day names turned into
                // EEEE and EEE.
                case dateKind:
                    __format = new SimpleDateFormat();
                    ((SimpleDateFormat) __format).applyPattern(convertDayNames(charsToString(aNumberFormatInfo.wordBuf)));
                    break;
                // The time pattern is read from hexBuf, with every 't' turned into the AM/PM
                // letter 'a'.
                case timeKind:
                    __format = new SimpleDateFormat();
                    ((SimpleDateFormat) __format).applyPattern(translateDatePattern(charsToString(aNumberFormatInfo.hexBuf)));
                    break;
                // The date part and the time part are joined with nothing between them, so any
                // separator has to sit inside one of the buffers.
                case dateTimeKind:
                    __format = new SimpleDateFormat();
                    ((SimpleDateFormat) __format).applyPattern(convertDayNames(charsToString(aNumberFormatInfo.wordBuf))
                            + translateDatePattern(charsToString(aNumberFormatInfo.hexBuf)));
                    break;
            }
        }
        return __format;
    }

    /**
     * Replaces dddd before ddd, so a four-letter run becomes EEEE rather than EEEd; for example,
     * "dddd dd" becomes "EEEE dd".
     */
    private String convertDayNames(String aDateFormat) {
        String[] changes = {"dddd", "EEEE", "ddd", "EEE"};

        return StringUtil.replace(StringUtil.replace(aDateFormat, changes[0], changes[1]),
                changes[2], changes[3]);
    }

    private String translateDatePattern(String aDateFormat) {
        // Every lowercase t becomes 'a', so "hh:mm tt" gives "hh:mm aa".
        return aDateFormat.replace('t', 'a');
    }

    /**
     * aIndex selects the label-type slot, while the series key is always getKind(). Clearing dirty
     * before updateFormat stops updateFormat's own call to getNumberFormatInfo from starting a
     * second rebuild.
     */
    private Format getFormat(int aIndex) {
        if (dirty) {
            dirty = false;
            updateFormat(aIndex);
        }
        Object __format = getValue(formats[aIndex]);
        return __format == null ? null : (Format) __format;
    }

    /**
     * Uses the same dirty handling as getFormat, so whichever of the two runs first does the
     * single rebuild.
     */
    private Lexer getNumberFormatInfo(int aIndex) {
        if (dirty) {
            dirty = false;
            updateFormat(aIndex);
        }
        Object __o = getValue(labelInfos[aIndex]);
        return __o == null ? null : (Lexer) __o;

    }

    /**
     * Rescales the stored record in place for the current delta, then stores it back with a
     * rebuilt Format under getKind() in slot getIndex(). toString passes getIndex() as aIndex, so
     * the slot it reads is the slot that gets rebuilt.
     */
    private void updateFormat(int aIndex) {
        setAdvFormat(adjustScale(getNumberFormatInfo(aIndex), delta), getKind(),
                getIndex());
    }

    private Object getValue(HashMap aHashMap) {
        // Gives null both for a slot whose maps were never created and for a key that was never
        // stored.
        if (aHashMap == null) return null;
        return aHashMap.get(new Integer(getKind()));
    }


    /**
     * Throws UnsupportedOperationException when the current slot and key have no record or no
     * Format. A positive doubleValue divides the number first: with divisor 1000 and nameBuf "K",
     * 25000 is formatted as 25 followed by K.
     */
    public String toString(double aNumber) {
        String __result;

        Format __format = getFormat(getIndex());
        Lexer __numberFormatInfo = getNumberFormatInfo(getIndex());

        if (__numberFormatInfo == null | __format == null) {
            throw new UnsupportedOperationException("Number format not implemented for this graphtype");
        } else {
            // A doubleValue of zero or below leaves the number unscaled.
            if (__numberFormatInfo.doubleValue > 0)
                aNumber = aNumber / __numberFormatInfo.doubleValue;
            __result = __format.format(new Double(aNumber));
        }
        return __result;
    }


    /**
     * Maps TTF formatting information onto a DecimalFormat.
     *
     * @param aDecimalFormat  - house our decimal format
     * @param aFormatInfo     - the formatting information from the ttf property
     * @param aFormatOptionId - an id which relates to the formatting operation that we want to perform
     */
    private void applyFormatOption(DecimalFormat aDecimalFormat, Lexer aFormatInfo, int aFormatOptionId) {
        Object __format;
        char __separator;

        DecimalFormatSymbols __symbol = null;

        // Option ids with no case here, 4 or anything above 10, leave the format unchanged.
        switch (aFormatOptionId) {
            case 0:  // decimal separator
                // A zero first char in shortBuf means no separator was given, and the locale
                // default stays. The symbols are fetched and set back because
                // getDecimalFormatSymbols returns a copy.
                __separator = firstChar(aFormatInfo.shortBuf);
                if (__separator != 0) {
                    __symbol = aDecimalFormat.getDecimalFormatSymbols();
                    __symbol.setDecimalSeparator(__separator);
                    aDecimalFormat.setDecimalFormatSymbols(__symbol);
                }
                break;
            case 1: // Thousands seperator
                // Same zero-means-unset rule as the decimal separator. The first char of digitsBuf
                // also decides grouping in option 6, and option 10 reads digitsBuf as the currency
                // symbol text.
                __separator = firstChar(aFormatInfo.digitsBuf);
                if (__separator != 0) {
                    __symbol = aDecimalFormat.getDecimalFormatSymbols();
                    __symbol.setGroupingSeparator(__separator);
                    aDecimalFormat.setDecimalFormatSymbols(__symbol);
                }
                break;
            case 2: // Fractional digits
                // Minimum and maximum are both set to tokenStart, so exactly that many decimals
                // print; with 2, the value 3.5 prints as 3.50.
                aDecimalFormat.setMaximumFractionDigits(aFormatInfo.tokenStart);
                aDecimalFormat.setMinimumFractionDigits(aFormatInfo.tokenStart);
                break;
            case 3: // Grouping digits from the TTF
                // Sets tokenEnd digits per group when the pattern groups; with 4, the value
                // 12345678 prints as 1234,5678.
                aDecimalFormat.setGroupingSize(aFormatInfo.tokenEnd);
                break;
            case 5:  // prefix and suffix
                String __positivePattern;
                String __negativePattern;
                __positivePattern = getPositivePattern(aDecimalFormat);
                __negativePattern = getNegativePattern(aDecimalFormat);

                // Text from suffixBuf goes before each subpattern and text from nameBuf after it,
                // each read up to its first zero char. For example, base "0.#" with nameBuf "K"
                // becomes "0.#K;-0.#K".
                __positivePattern = charsToString(aFormatInfo.suffixBuf) + __positivePattern + charsToString(aFormatInfo.nameBuf);
                __negativePattern = charsToString(aFormatInfo.suffixBuf) + __negativePattern + charsToString(aFormatInfo.nameBuf);

                aDecimalFormat.applyPattern(__positivePattern + ';' + __negativePattern);
                break;
            case 6:
                // optional leading zero, grouped when a thousands separator is set
                if (aFormatInfo.longLength  == 1) {
                    if (firstChar(aFormatInfo.digitsBuf) == 0)
                        aDecimalFormat.applyPattern("0.#");
                    else
                        aDecimalFormat.applyPattern("#,##0.#");
                } else {
                    if (firstChar(aFormatInfo.digitsBuf) == 0)
                        aDecimalFormat.applyPattern("#.#");
                    else
                        aDecimalFormat.applyPattern("#,###.#");
                }
                break;
            case 7:  // Percent sign
                String __positivePercentSign;
                String __negativePercentSign;

                __positivePattern = getPositivePattern(aDecimalFormat);
                __negativePattern = getNegativePattern(aDecimalFormat);

                // tokenType 0 puts % after the number and any other value puts it before; either
                // way DecimalFormat multiplies by 100.
                if (aFormatInfo.tokenType == 0) {
                    __positivePercentSign = __positivePattern + '%';
                    __negativePercentSign = __negativePattern + '%';
                } else {
                    __positivePercentSign = '%' + __positivePattern;
                    __negativePercentSign = '%' + __negativePattern;
                }
                aDecimalFormat.applyPattern(__positivePercentSign + ';' + __negativePercentSign);
                break;
            case 8: // General Number
                // longLength 1 keeps the leading zero; "#.#" prints 0.5 as .5, and both patterns
                // allow one decimal at most.
                if (aFormatInfo.longLength  == 1)
                    aDecimalFormat.applyPattern("0.#");
                else
                    aDecimalFormat.applyPattern("#.#");
                break;
            case 9: // Scientific Notation Truncated to 2 digits
                // longLength 1 gives "0.##E0", so 12345 prints as 1.23E4.
                if (aFormatInfo.longLength  == 1)
                    aDecimalFormat.applyPattern("0.##E0");
                else
                    aDecimalFormat.applyPattern("#.##E0");
                break;
            case 10: //Advanced Currency Format notation
                // Symbol placement comes from width for positive values and depth for negative
                // ones. Grouping and decimal separators come from mantissaBuf and exponentBuf when
                // their first char is nonzero, and the currency text comes from digitsBuf.
                // Grouping size and fraction digits are set last because applyPattern resets them.
                String __pattern = buildCurrencyPattern(aFormatInfo.width, aFormatInfo.depth);
                aDecimalFormat.applyPattern(__pattern);

                __separator = firstChar(aFormatInfo.mantissaBuf);
                if (__separator != 0) {
                    __symbol = aDecimalFormat.getDecimalFormatSymbols();
                    __symbol.setGroupingSeparator(__separator);
                    aDecimalFormat.setDecimalFormatSymbols(__symbol);
                }

                __separator = firstChar(aFormatInfo.exponentBuf);

                if (__separator != 0) {
                    __symbol = aDecimalFormat.getDecimalFormatSymbols();
                    __symbol.setDecimalSeparator(__separator);
                    aDecimalFormat.setDecimalFormatSymbols(__symbol);
                }

                String __currencySymbol = charsToString(aFormatInfo.digitsBuf);
                if (__currencySymbol != null) {
                    __symbol = aDecimalFormat.getDecimalFormatSymbols();
                    __symbol.setCurrencySymbol(__currencySymbol);
                    aDecimalFormat.setDecimalFormatSymbols(__symbol);
                }

                aDecimalFormat.setGroupingSize(aFormatInfo.mantissaLength);
                aDecimalFormat.setMaximumFractionDigits(aFormatInfo.exponentLength);
                aDecimalFormat.setMinimumFractionDigits(aFormatInfo.exponentLength);
                break;
        }
    }


    /**
     * Get a String pattern looking only at the positive subpattern
     */
    private String getPositivePattern(DecimalFormat aDecimalFormat) {
        String __pattern = aDecimalFormat.toPattern();
        // Only the text before ';' is kept, so "0.#K;-0.#K" yields "0.#K".
        int __seperatorIndex = __pattern.indexOf(';');
        if (__seperatorIndex < 0)
            return __pattern;
        else
            return __pattern.substring(0, __seperatorIndex);
    }


    /**
     * Get a String pattern looking only at the negative subpattern
     */
    private String getNegativePattern(DecimalFormat aDecimalFormat) {
        String __pattern = aDecimalFormat.toPattern();
        int __seperatorIndex = __pattern.indexOf(';');
        // With no ';', the negative form is the positive pattern with a leading minus, as in
        // DecimalFormat's implicit negative subpattern; "0.#" gives "-0.#".
        if (__seperatorIndex < 0)
            return '-' + __pattern;
        else
            return __pattern.substring(__seperatorIndex + 1, __pattern.length());
    }


    /**
     * Builds a currency pattern with the currency symbol placed according to the given styles
     *
     * @param aPositiveStyle - placement style of the symbol for positive values
     * @param aNegStyle      - placement style of the symbol for negative values
     * @return Java pattern positive ';' pattern negative
     */
    private String buildCurrencyPattern(int aPositiveStyle, int aNegStyle) {
        // Positive styles 0 to 3 put the symbol before or after the number, with or without a
        // space; any other value leaves "#,##0" without a symbol. For example, style 2 gives "¤
        // #,##0", so 1234 with symbol $ prints as $ 1,234.
        String __posPattern = "#,##0";
        String __negPattern = "";
        // DecimalFormat replaces this character (U+00A4) in a pattern with the currency symbol
        // from its symbols, which option 10 takes from digitsBuf.
        char CURRENCY_SYMBOL = 0xA4;


        switch (aPositiveStyle) {
            case 0:
                __posPattern = CURRENCY_SYMBOL + __posPattern;
                break;
            case 1:
                __posPattern = __posPattern + CURRENCY_SYMBOL;
                break;
            case 2:
                __posPattern = CURRENCY_SYMBOL + " " + __posPattern;
                break;
            case 3:
                __posPattern = __posPattern + " " + CURRENCY_SYMBOL;
                break;
        }

        // Negative styles 0 to 15 wrap the positive pattern as built above in parentheses, a minus
        // sign or spaces. DecimalFormat uses only the prefix and suffix of a negative subpattern.
        // Any other style value leaves the negative part empty.
        switch (aNegStyle) {
            case 0:
                __negPattern = "(" + CURRENCY_SYMBOL + __posPattern + ")";
                break;
            case 1:
                __negPattern = "-" + CURRENCY_SYMBOL + __posPattern;
                break;
            case 2:
                __negPattern = CURRENCY_SYMBOL + "-" + __posPattern;
                break;
            case 3:
                __negPattern = CURRENCY_SYMBOL + __posPattern + "-";
                break;
            case 4:
                __negPattern = "(" + __posPattern + CURRENCY_SYMBOL + ")";
                break;
            case 5:
                __negPattern = "-" + __posPattern + CURRENCY_SYMBOL;
                break;
            case 6:
                __negPattern = __posPattern + "-" + CURRENCY_SYMBOL;
                break;
            case 7:
                __negPattern = __posPattern + CURRENCY_SYMBOL + "-";
                break;
            case 8:
                __negPattern = "-" + __posPattern + " " + CURRENCY_SYMBOL;
                break;
            case 9:
                __negPattern = "-" + CURRENCY_SYMBOL + " " + __posPattern;
                break;
            case 10:
                __negPattern = __posPattern + " " + CURRENCY_SYMBOL + "-";
                break;
            case 11:
                __negPattern = CURRENCY_SYMBOL + " " + __posPattern + "-";
                break;
            case 12:
                __negPattern = CURRENCY_SYMBOL + " -" + __posPattern;
                break;
            case 13:
                __negPattern = __posPattern + "- " + CURRENCY_SYMBOL;
                break;
            case 14:
                __negPattern = "(" + CURRENCY_SYMBOL + " " + __posPattern + ")";
                break;
            case 15:
                __negPattern = "(" + __posPattern + " " + CURRENCY_SYMBOL + ")";
                break;
        }

        return __posPattern + ";" + __negPattern;
    }


    /**
     * Convert a zero-terminated sequence of chars to a String
     *
     * @param aChars - the chars, read up to the first zero char
     * @return String
     */
    private String charsToString(char[] aChars) {
        StringBuffer __asciiString = new StringBuffer();

        int __charIndex = 0;

        // Stops at the first zero char or at the end of the array, so {'K', 0, 'x'} gives "K" and
        // an array with no zero is read whole.
        while (__charIndex < aChars.length && aChars[__charIndex] != 0)
            __asciiString.append(aChars[__charIndex++]);

        return __asciiString.toString();
    }


    /**
     * Every caller treats a zero result as meaning no character was given.
     */
    private char firstChar(char[] str) {
        return str[0];
    }



    /**
     * Only a changed value recomputes delta and marks the formats dirty, so setting the same bound
     * again causes no rebuild. For example, low 0 and high 50000 give a delta of 50000.
     */
    protected void setLowValue(double value) {
        if (value != lowValue) {
            lowValue = value;
            delta = highValue - lowValue;
            dirty = true;
        }
    }


    /**
     * Mirror of setLowValue for the upper bound, with the same change-only rule.
     */
    protected void setHighValue(double value) {
        if (value != highValue) {
            highValue = value;
            delta = highValue - lowValue;
            dirty = true;
        }
    }


    /**
     * Switches a scalable format to a scientific, millions or thousands display depending on the value range.
     */
    private Lexer adjustScale(Lexer info, double delta) {

        // Acts only on records whose kind comes from position (bufferLength 0) and whose
        // currentChar is 1; every other record passes through unchanged. The record is modified in
        // place and the same object is returned.
        if (info.bufferLength == 0) {
            if (info.currentChar == 1) {

                // inQuote selects percentKind whatever the range is.
                if (info.inQuote) {
                    info.position = 4;
                } else {
                    // Thresholds are checked largest first. A range of 1e9 or more switches to
                    // scientific with two decimals; from 1e7 to below 1e9 it switches to grouped
                    // kind with suffix M and divisor 1e6; from 1e4 to below 1e7, to suffix K and
                    // divisor 1000; below 1e4 nothing changes. For example, delta 25,000,000 makes
                    // toString(30,000,000) print 30 with an M suffix.
                    if (delta >= 1000000000D) {
                        info.tokenStart = 2;
                        info.position = 3;
                    } else {
                        if (delta >= 10000000D) {
                            info.position = 2;
                            info.nameBuf[0] = 'M';
                            // The zero terminator ends the suffix after one letter when
                            // charsToString reads it.
                            info.nameBuf[1] = 0;
                            info.doubleValue = 1000000.00;
                        } else {
                            if (delta >= 10000.00D) {
                                info.position = 2;
                                info.nameBuf[0] = 'K';
                                info.nameBuf[1] = 0;
                                info.doubleValue = 1000.00;
                            }
                        }
                    }
                }
            }
        }
        return info;

    }

}
