/*
 * Turns a typed field value into SQL literal text and appends it to the caller's StringBuilder.
 * The constructor fixes the date/time escape style, the Unicode option and parameter-marker
 * detection. initializeDelimiters then sets the quote, wildcard, null, hex, Unicode and date/time
 * strings that the convert methods read. appendValue checks the requested type against the value's
 * own type, widens or narrows between date and date-time, and passes the value to one protected
 * convert method. Subclasses change the output by overriding initializeDelimiters or those
 * methods.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Writes field values as SQL literals: the generic dialect, which the per-database builders
 * refine. Literals are appended to the caller's buffer.
 */
public class ValueBuilder implements IValueBuilder
{
    protected DateTimeEscSeqType dateTimeEscSeqType;
    protected UnicodeConversionOptionType unicodeConversionOption;
    protected boolean detectParameterMarkers;
    /**
     * These delimiter strings are all set by initializeDelimiters. The user wildcards are the
     * characters a user types, and the sql wildcards are what the literal gets in their place.
     */
    protected String quote;
    protected String userWildcardAny;
    protected String userWildcardOne;
    protected String sqlWildcardAny;
    protected String sqlWildcardOne;
    protected String nullLiteral;
    protected String hexPrefix;
    protected String unicodePrefix;
    protected String datePrefix;
    protected String dateSuffix;
    protected String timePrefix;
    protected String timeSuffix;
    protected String dateTimePrefix;
    protected String dateTimeSuffix;

    ValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOption, boolean detectParameterMarkers) {
        this.dateTimeEscSeqType = dateTimeEscSeqType;
        this.unicodeConversionOption = unicodeConversionOption;
        this.detectParameterMarkers = detectParameterMarkers;
        // This call must come after the three assignments: initializeDelimiters calls value() on
        // dateTimeEscSeqType and would throw NullPointerException if it were still null.
        this.initializeDelimiters();
    }

    protected void initializeDelimiters() {
        this.quote = "'";
        this.userWildcardAny = "*";
        this.userWildcardOne = "?";
        this.sqlWildcardAny = "%";
        this.sqlWildcardOne = "_";
        // The spaces around NULL separate it from whatever text the caller appends before and
        // after it.
        this.nullLiteral = " NULL ";
        this.hexPrefix = "0x";
        // Empty in this generic dialect, so the Unicode option and the Unicode field bit add
        // nothing here unless a subclass sets a prefix.
        this.unicodePrefix = "";
        // ODBC escape sequences, Access's '#' delimiters, or plain quoted text
        switch (this.dateTimeEscSeqType.value()) {
            // Example: a date is written as {d 'yyyy-MM-dd'} and a date-time as {ts 'yyyy-MM-dd
            // hh:mm:ss'}; the default branch gives 'yyyy-MM-dd'.
            case DateTimeEscSeqType._msDateTimeEscSeq1:
                this.dateTimePrefix = "{ts '";
                this.dateTimeSuffix = "'}";
                this.datePrefix = "{d '";
                this.dateSuffix = "'}";
                this.timePrefix = "{t '";
                this.timeSuffix = "'}";
                break;
            case DateTimeEscSeqType._msDateTimeEscSeq2:
                this.dateTimePrefix = "#";
                this.dateTimeSuffix = "#";
                this.datePrefix = "#";
                this.dateSuffix = "#";
                this.timePrefix = "#";
                this.timeSuffix = "#";
                break;
            default:
                this.dateTimePrefix = "'";
                this.dateTimeSuffix = "'";
                this.datePrefix = "'";
                this.dateSuffix = "'";
                this.timePrefix = "'";
                this.timeSuffix = "'";
        }
    }

    /**
     * A null value is written as NULL. A value whose type does not fit valueType, or a valueType
     * with no literal form, throws IllegalArgumentException.
     */
    public void appendValue(ValueType valueType, int attributes, CrystalValue value, boolean appendWildcard, boolean escapeWildcards, boolean quoteStrings, ExtendableOptions options, StringBuilder buffer) {
        // Null is checked before valueType is read, so a null value gives NULL whatever valueType
        // is passed.
        if (value == null) {
            buffer.append(this.nullLiteral);
            return;
        }
        ValueType actual = value.getValueType();
        switch (valueType.value()) {
            case ValueType.int8sCode:
            case ValueType.int8uCode:
            case ValueType.int16sCode:
            case ValueType.int16uCode:
            case ValueType.int32sCode:
            case ValueType.int32uCode:
            case ValueType.numberCode:
            case ValueType.currencyCode:
            case ValueType.decimalCode:
            case ValueType.int64sCode:
            case ValueType.int64uCode:
                // All numeric codes share one check on the value's class rather than its exact
                // type, so any NumericValue is accepted for any numeric code.
                if (!(value instanceof NumericValue)) {
                    throw new IllegalArgumentException("ValueTypeMismatchNumber");
                }
                this.convertNumberValue(value, options, buffer);
                break;
            case ValueType.booleanCode:
                if (actual != ValueType.booleanType) {
                    throw new IllegalArgumentException("ValueTypeMismatchBoolean");
                }
                this.convertBooleanValue(value, options, buffer);
                break;
            case ValueType.dateCode:
                // A date-time passed for a date keeps only its date part. Any other type besides
                // date throws.
                if (actual == ValueType.dateTimeType) {
                    value = ((DateTimeValue)value).getDateValue();
                } else if (actual != ValueType.dateType) {
                    throw new IllegalArgumentException("ValueTypeMismatchDate");
                }
                this.convertDateValue(value, options, buffer);
                break;
            case ValueType.timeCode:
                if (actual != ValueType.timeType) {
                    throw new IllegalArgumentException("ValueTypeMismatchTime");
                }
                this.convertTimeValue(value, options, buffer);
                break;
            case ValueType.stringCode:
                if (actual != ValueType.stringType) {
                    throw new IllegalArgumentException("ValueTypeMismatchString");
                }
                // A parameter marker turns quoting off, so it is written as bare text: no Unicode
                // prefix, no quotes, and no doubling of quote characters.
                this.convertStringValue(value, attributes, appendWildcard, escapeWildcards, quoteStrings && !this.isParameterMarker(value), options, buffer);
                break;
            case ValueType.dateTimeCode:
                if (actual == ValueType.dateType) {
                    // A plain date is widened to a date-time before it is written.
                    value = DateTimeValue.fromDateValue((DateValue)value);
                } else if (actual != ValueType.dateTimeType) {
                    throw new IllegalArgumentException("ValueTypeMismatchDateTime");
                }
                this.convertDateTimeValue(value, options, buffer);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Bit 1 of the field attributes marks binary data, written after the hex prefix and without
     * quotes. Otherwise, when strings are quoted, bit 2 (a Unicode field) or the client's option
     * adds the dialect's Unicode prefix before the opening quote.
     */
    protected void convertStringValue(CrystalValue value, int attributes, boolean appendWildcard, boolean escapeWildcards, boolean quoted, ExtendableOptions options, StringBuilder buffer) {
        // Binary data skips the Unicode prefix and the opening quote. The quoted flag is still
        // passed on unchanged to appendStringBody.
        if ((attributes & 1) != 0) {
            buffer.append(this.hexPrefix);
        } else {
            // Example: attributes 2 with quoted true writes unicodePrefix and then the quote.
            // Attributes 3 takes the binary branch instead, because bit 1 is tested first.
            if (quoted && (this.unicodeConversionOption == UnicodeConversionOptionType.alwaysUnicodeConversion || (attributes & 2) != 0)) {
                buffer.append(this.unicodePrefix);
            }
            if (quoted) {
                buffer.append(this.quote);
            }
        }
        this.appendStringBody(value, attributes, appendWildcard, escapeWildcards, quoted, options, buffer);
    }

    /**
     * Doubles embedded quotes in a quoted string and turns the user's * and ? into the SQL
     * wildcards. A non-binary string then takes the any-wildcard when asked (a starts-with
     * operator) and the closing quote.
     */
    protected void appendStringBody(CrystalValue value, int attributes, boolean appendWildcard, boolean escapeWildcards, boolean quoted, ExtendableOptions options, StringBuilder buffer) {
        // The cast holds because appendValue reaches this path only after checking that the value
        // is a string.
        String text = ((StringValue)value).getString();
        for (int i = 0; i < text.length(); ++i) {
            // The delimiter fields are Strings, so each char is taken as a one-character String to
            // compare with them.
            String ch = text.substring(i, i + 1);
            // The quote test comes first, so a quote is doubled even when wildcards are being
            // escaped. Example: O'Brien* with both flags set gives O''Brien%.
            if (quoted && ch.equals(this.quote)) {
                buffer.append(this.quote);
                buffer.append(this.quote);
            } else if (escapeWildcards && ch.equals(this.userWildcardAny)) {
                buffer.append(this.sqlWildcardAny);
            } else if (escapeWildcards && ch.equals(this.userWildcardOne)) {
                buffer.append(this.sqlWildcardOne);
            } else {
                // Everything else, including a literal % or _, is copied as it is.
                buffer.append(ch);
            }
        }
        // Example: ab?c with escapeWildcards, appendWildcard and quoting, after the opening quote
        // from convertStringValue, ends as 'ab_c%'.
        if ((attributes & 1) == 0) {
            if (appendWildcard) {
                buffer.append(this.sqlWildcardAny);
            }
            if (quoted) {
                buffer.append(this.quote);
            }
        }
    }

    /**
     * Plain decimal text: an exponent form becomes the integer when it is exact, and a fraction of
     * zeros is dropped.
     */
    protected void convertNumberValue(CrystalValue value, ExtendableOptions options, StringBuilder buffer) {
        // NumericValue.toString gives "(5.95)"; NumberValue and CurrencyValue put one letter before it
        String text = value.toString();
        // Keeps what lies between the first '(' and the last character, which is taken to be the
        // closing parenthesis.
        text = text.substring(text.indexOf('(') + 1, text.length() - 1);
        if (text.indexOf('E') >= 0 || text.indexOf('e') >= 0) {
            // Example: 1.5E3 parses to 1500.0, whose long 1500 reads back equal, so 1500 is
            // written. 1.5E-3 truncates to 0, which differs, so the exponent text stays.
            Double d = Double.valueOf(text);
            String integerText = Long.toString(d.longValue());
            if (Double.valueOf(integerText).compareTo(d) == 0) {
                text = integerText;
            }
        } else if (text.indexOf('.') > 0) {
            int n = text.length() - 1;
            // The point itself stops the loop, so n never passes below it. Example: 5.00 stops at
            // the point and becomes 5, while 5.950 stops at the 5 and is left whole.
            while (text.charAt(n) == '0') {
                --n;
            }
            if (text.charAt(n) == '.') {
                text = text.substring(0, n);
            }
        }
        buffer.append(text);
    }

    protected void convertTimeValue(CrystalValue value, ExtendableOptions options, StringBuilder buffer) {
        // "t(09:05:03.000000007)" -> 09:05:03
        String text = value.toString();
        buffer.append(this.timePrefix);
        // Takes the eight characters hh:mm:ss after the two-character prefix, so fractional
        // seconds are dropped. A shorter string throws StringIndexOutOfBoundsException.
        buffer.append(text.substring(2, 10));
        buffer.append(this.timeSuffix);
    }

    protected void convertDateValue(CrystalValue value, ExtendableOptions options, StringBuilder buffer) {
        // "d(2024-01-31)" -> 2024-01-31
        String text = value.toString();
        buffer.append(this.datePrefix);
        // The ten characters after the prefix are the yyyy-MM-dd form; this relies on that fixed
        // width.
        buffer.append(text.substring(2, 12));
        buffer.append(this.dateSuffix);
    }

    protected void convertDateTimeValue(CrystalValue value, ExtendableOptions options, StringBuilder buffer) {
        // The date and time parts are each cut as in the two methods above and joined by one
        // space, giving yyyy-MM-dd hh:mm:ss inside the date-time delimiters.
        String dateText = ((DateTimeValue)value).getDateValue().toString();
        String timeText = ((DateTimeValue)value).getTimeValue().toString();
        buffer.append(this.dateTimePrefix);
        buffer.append(dateText.substring(2, 12));
        buffer.append(" ");
        buffer.append(timeText.substring(2, 10));
        buffer.append(this.dateTimeSuffix);
    }

    protected void convertBooleanValue(CrystalValue value, ExtendableOptions options, StringBuilder buffer) {
        // Booleans become the digits 1 and 0 rather than TRUE or FALSE.
        buffer.append(((BooleanValue)value).getBoolean() ? "1" : "0");
    }

    /**
     * A "{?name}" string stands for a parameter and is written without quotes, when this builder
     * was made to detect parameter markers.
     */
    protected boolean isParameterMarker(CrystalValue value) {
        // With detection off, every string stays quoted whatever its text.
        if (!this.detectParameterMarkers) {
            return false;
        }
        String text = ((StringValue)value).getString();
        int n = text.length();
        // A length of at least 4 needs one character between {? and }: {?Region} matches and {?}
        // does not. Only the first two characters and the last one are checked.
        return n >= 4 && text.charAt(0) == '{' && text.charAt(1) == '?' && text.charAt(n - 1) == '}';
    }
}
