/*
 * Turns typed report values into SQL literal text for the query builder. convertFieldValueToString
 * is the entry point: it clears the caller's buffer and writes NULL for a null value. For any
 * other value it checks the value's own type against the requested type code and dispatches to one
 * append method per kind, each of which rewrites the buffer from scratch. Delimiters and wildcard
 * characters are fixed in initLiterals during construction, with the date and time delimiters
 * chosen by the escape sequence type. Subclasses override the append methods to change single
 * literal forms. dataTypesAreCompatible is a separate check that groups type codes into numeric,
 * date/time and character families.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

/**
 * Generic field value builder.
 * This class is stateless so it can be shared among several clients.
 */
public class ValueBuilder
    implements IValueBuilder
{
    /**
     * Read through value() in initLiterals to pick the date, time and timestamp delimiters, so it
     * must be non-null when the constructor runs.
     */
    protected DateTimeEscSeqType  escSeqType;
    protected UnicodeConversionOptionType unicodeOption;
    /**
     * When false, checkParameterMarker returns at once and no string is ever treated as a
     * parameter marker.
     */
    protected boolean  detectParameters;
    protected String quote;
    protected String starWildcard;
    protected String questionWildcard;
    protected String percentWildcard;
    protected String underscoreWildcard;
    protected String hexPrefix;
    protected String nullLiteral;

    /**
     * Set by initLiterals from escSeqType and wrapped around date, time and timestamp text by the
     * append methods.
     */
    protected String timestampStart;
    protected String timestampEnd;
    protected String dateStart;
    protected String dateEnd;
    protected String timeStart;
    protected String timeEnd;
    protected String emptyString;

    /**
     * Constructor
     */
    ValueBuilder(
            DateTimeEscSeqType escSeqType,
            UnicodeConversionOptionType unicodeOption,
            boolean enableParamDetect)
    {
        // The constructor has package access, so instances come from this package, for example
        // through the subclasses. initLiterals has to run after escSeqType is assigned because its
        // switch reads it.
        this.escSeqType = escSeqType;
        this.unicodeOption = unicodeOption;
        this.detectParameters = enableParamDetect;
        this.initLiterals();
    }

    /**
     * The constructor calls this, so a subclass can override it to change the literals. Escape
     * type 1 wraps values as {d '…'}, {t '…'} and {ts '…'}. Type 2 puts # on both sides. Any other
     * value uses plain single quotes.
     */
    protected void initLiterals()
    {
        this.quote = "\'";
        this.hexPrefix = "0x";
        this.starWildcard = "*";
        this.questionWildcard = "?";
        this.percentWildcard = "%";
        this.underscoreWildcard = "_";
        // The padding spaces keep NULL apart from any text the literal is placed next to.
        this.nullLiteral = " NULL ";
        this.emptyString = "";

        switch(escSeqType.value())
        {
            case 1:
                this.timestampStart = "{ts \'";
                this.timestampEnd = "\'}";
                this.dateStart = "{d \'";
                this.dateEnd = "\'}";
                this.timeStart = "{t \'";
                this.timeEnd = "\'}";
                break;
            case 2:
                this.timestampStart = "#";
                this.timestampEnd = "#";
                this.dateStart = "#";
                this.dateEnd = "#";
                this.timeStart = "#";
                this.timeEnd = "#";
                break;
            default:
                this.timestampStart = quote;
                this.timestampEnd = quote;
                this.dateStart = quote;
                this.dateEnd = quote;
                this.timeStart = quote;
                this.timeEnd = quote;
                break;
        }
    }

    /**
     * This method converts a Field value into a literal representation, adding escape characters and delimiters.
     */
    public void convertFieldValueToString(
            ValueType type,
            int origValueType,
            CrystalValue field,
            boolean appendWildcard,
            boolean escapeWildcards,
            boolean markQuotedStrAsParameter,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
          throws QueryBuilderException, IllegalArgumentException
      {
        // Each append method clears the buffer again, so nothing the caller had in it survives.
        literalEscSeqString.delete(0, literalEscSeqString.length());
        // A null value skips every type check and yields " NULL " for any requested code, even one
        // the switch would reject.
        if(field == null)
        {
            literalEscSeqString.append(this.nullLiteral);
        }
        else
        {
            // Each branch first checks that the value's own type fits the requested code and
            // throws QueryBuilderException with a mismatch key if it does not. A code with no
            // branch throws IllegalArgumentException.
            switch(type.value())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 16:
                case 17:
                case 18:
                    // For these codes the value must be one of the integer, number, decimal or
                    // currency kinds. Anything else, including a string holding digits, is
                    // rejected.
                    if(!field.getValueType().equals(ValueType.currency) && !field.getValueType().equals(ValueType.int8u) && !field.getValueType().equals(ValueType.int8s)
                        && !field.getValueType().equals(ValueType.int16u) && !field.getValueType().equals(ValueType.int16s) && !field.getValueType().equals(ValueType.int32u)
                        && !field.getValueType().equals(ValueType.int32s) && !field.getValueType().equals(ValueType.int64u) && !field.getValueType().equals(ValueType.int64s)
                        && !field.getValueType().equals(ValueType.number) && !field.getValueType().equals(ValueType.decimal))
                    {
                        throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchCurrency");
                    }
                    else appendNumberValue(field, extendableOptions, literalEscSeqString);
                    break;

                case 8:
                    if(!field.getValueType().equals(ValueType.bool))
                    {
                        throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchBoolean");
                    }
                    else appendBooleanValue(field, extendableOptions, literalEscSeqString);
                    break;

                case 11:
                    {
                        if(!field.getValueType().equals(ValueType.string))
                        {
                            throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchString");
                        }
                        // checkParameterMarker works on an in/out holder, so the flag is copied
                        // in, possibly cleared, and copied back before formatting. Example: with
                        // detection on, "{?Region}" turns the flag off, so the text is written
                        // with no quotes and no quote doubling.
                        QueryBuilderUtilities.BooleanParam markQuotedStrAsParam = new QueryBuilderUtilities.BooleanParam();
                        markQuotedStrAsParam.value=markQuotedStrAsParameter;
                        this.checkParameterMarker(field,markQuotedStrAsParam);
                        markQuotedStrAsParameter = markQuotedStrAsParam.value;
                        appendStringValue( field, origValueType, appendWildcard, escapeWildcards, markQuotedStrAsParameter, extendableOptions, literalEscSeqString);
                    }
                    break;

                case 9:
                    if(field.getValueType().equals(ValueType.dateTime))
                    {
                        // A date-time requested as a date is cut down to its date part, which
                        // drops the time.
                        field = ((DateTimeValue)field).getDateValue();
                    }
                    else if(!field.getValueType().equals(ValueType.date))
                    {
                        throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchDate");
                    }

                    appendDateValue(field, origValueType, extendableOptions, literalEscSeqString);
                    break;

                case 15:
                    if(field.getValueType().equals(ValueType.date))
                    {
                        // A plain date requested as a date-time is widened by
                        // DateTimeValue.fromDateValue before formatting.
                        field = DateTimeValue.fromDateValue((DateValue) field);
                    }
                    else if(!field.getValueType().equals(ValueType.dateTime))
                    {
                        throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchDateTime");
                    }

                    appendDateTimeValue(field, extendableOptions, literalEscSeqString);
                    break;

                case 10:
                    if(!field.getValueType().equals(ValueType.time))
                    {
                        throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchTime");
                    }
                    else appendTimeValue(field, extendableOptions, literalEscSeqString);
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The checks run in order, so the unknown code 0xff is rejected even when both sides equal it.
     * The numeric group is the same eleven codes the first branch of convertFieldValueToString
     * accepts. Example: (9, 15) is true through the date group, (11, 13) through the character
     * group, and (9, 11) falls through to false.
     */
    public boolean dataTypesAreCompatible(ValueType type1, ValueType type2)
    {
        int t1 = type1.value();
        int t2 = type2.value();

        // unknown type is compatible with nothing
		if ((t1 == 0xff) || (t2 == 0xff)) return false;

        // same type items are compatible
        if (t1 == t2) return true;

        // All numerics are compatible with each other
        if ( ( t1 == 1 || 
                t1 == 0 || 
                t1 == 3 || 
                t1 == 2 ||
                t1 == 5 || 
                t1 == 4 || 
                t1 == 0x12 ||
                t1 == 0x11 || 
                t1 == 0x10 || 
                t1 == 6 || 
                t1 == 7 ) &&
            ( t2 == 1 || 
                t2 == 0 || 
                t2 == 3 || 
                t2 == 2 || 
                t2 == 5 || 
                t2 == 4 || 
                t2 == 0x12 || 
                t2 == 0x11 || 
                t2 == 0x10 || 
                t2 == 6 || 
                t2 == 7) ) {
            return true;
        }

         // All dates are compatible with each other
        if ( (t1 == 9) || (t1 == 10) || (t1 == 15) )
        {
            if ( (t2 == 9) || (t2 == 10) || (t2 == 15) )
            {
                return true;
            }
        }

        // All character-like data are compatible with each other
        if ( ( t1 == 11 || t1 == 13 ) && ( t2 == 11 || t2 == 13 ) ) return true;

        return false;
    }

    protected void appendStringValue(
            CrystalValue field,
            int origValueType,
            boolean appendWildcard,
            boolean escapeWildcards,
            boolean markQuotedStrAsParameter,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        // Strings flagged as hexadecimal (bit 1 of origValueType) get the hex
        // prefix instead of an opening quote.
        literalEscSeqString.delete(0, literalEscSeqString.length());
        if((origValueType & 1) != 0)
        {
            literalEscSeqString.append(this.hexPrefix);
        }
        else if(markQuotedStrAsParameter)
        {
            // Otherwise the opening quote is written only when markQuotedStrAsParameter is true,
            // so a string cleared by checkParameterMarker goes out bare.
            literalEscSeqString.append(this.quote);
        }

        // The body, any trailing wildcard and the closing quote are added by appendEscapedString,
        // whose closing-quote rule mirrors the opening one here.
        this.appendEscapedString(
                field,
                origValueType,
                appendWildcard,
                escapeWildcards,
                markQuotedStrAsParameter,
                extendableOptions,
                literalEscSeqString
        );
    }

    /**
     * Copies the string one character at a time, substituting as it goes, then closes the literal.
     * Example: O'B*? with the quote flag, escapeWildcards and appendWildcard all on becomes
     * O''B%_%' after the caller's opening quote. The full literal is 'O''B%_%'.
     */
    protected void appendEscapedString(
            CrystalValue field,
            int origValueType,
            boolean appendWildcard,
            boolean escapeWildcards,
            boolean markQuotedStrAsParameter,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        String sqlSubstring = ((StringValue)field).getString();
        for(int i=0; i<sqlSubstring.length(); i++)
        {
            // Quotes are doubled only inside quoted literals. In a bare or hex string they pass
            // through unchanged.
            if(markQuotedStrAsParameter && sqlSubstring.substring(i, i+1).equals(this.quote))
            {
                literalEscSeqString.append(this.quote);
                literalEscSeqString.append(this.quote);
            }
            else if(escapeWildcards && sqlSubstring.substring(i, i+1).equals(this.starWildcard))
            {
                // With escapeWildcards, * becomes % and ? becomes _, mapping these wildcards to
                // the SQL LIKE ones. Any other character is copied as is.
                literalEscSeqString.append(this.percentWildcard);
            }
            else if(escapeWildcards && sqlSubstring.substring(i, i+1).equals(this.questionWildcard))
            {
                literalEscSeqString.append(this.underscoreWildcard);
            }
            else
            {
                literalEscSeqString.append(sqlSubstring.substring(i, i+1));
            }
        }

        // Hex strings (bit 1) get neither the trailing % nor a closing quote, just as
        // appendStringValue gives them no opening quote. The wildcard is appended before the
        // closing quote so it lands inside the literal.
        if((origValueType & 1) == 0)
        {
            if(appendWildcard)
            {
                literalEscSeqString.append(this.percentWildcard);
            }

            if(markQuotedStrAsParameter)
            {
                literalEscSeqString.append(this.quote);
            }
        }
    }

    protected void appendNumberValue(
            CrystalValue field,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        // Normalises the number: a fractional part made only of zeros is
        // dropped, and exponent notation is replaced by the integral value
        // when the number has no fractional part.

        literalEscSeqString.delete(0, literalEscSeqString.length());

        String numberValue = null;
        if(field instanceof NumberValue)
        {
            numberValue = ((NumberValue)field).toString();
        }
        else
        {
            // Anything that is not a NumberValue is asserted to be a CurrencyValue before the
            // cast.
            CrystalAssert.ASSERT(field instanceof CurrencyValue);
            numberValue = ((CurrencyValue)field).toString();
        }

        // The first two characters and the last one of the value's string form are dropped. The
        // rest is treated as the plain number text.
        numberValue = numberValue.substring(2, numberValue.length()-1);

        // Example: 1.5E3 parses to 1500.0, whose integral part 1500 compares equal, so "1500" is
        // written. 1.5E-1 has integral part 0, which differs, so the exponent form is kept.
        if((numberValue.indexOf("E") >= 0) || (numberValue.indexOf("e") >= 0))
        {
            Double numberDbl = Double.valueOf(numberValue);
            String integralPortion = Long.toString(numberDbl.longValue());
            Double numberD = Double.valueOf(integralPortion);
            if(numberD.compareTo(numberDbl) == 0)
            {
                numberValue = integralPortion;
            }
        }

        else if(numberValue.indexOf(".") > 0)
        {
            // The backward walk cannot pass the start because indexOf found a '.' after position
            // 0, and that '.' stops it. Example: "12.000" walks back to the '.' and becomes "12".
            // "12.500" stops at '5' and is kept whole, trailing zeros included.
            int chi = numberValue.length() - 1;
            char ch = numberValue.charAt(chi);
            while(ch == '0')
            {
                chi--;
                ch = numberValue.charAt(chi);
            }
            if(ch == '.')
            {
                numberValue = numberValue.substring(0, chi);
            }
        }

        literalEscSeqString.append(numberValue);
    }

    /**
     * @param field CrystalValue holding a TimeValue
     * @param extendableOptions ExtendableOptions
     * @param literalEscSeqString StringBuffer
     */
    protected void appendTimeValue(
            CrystalValue field,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        // The time is taken from characters 2 to 10 of the value's string form

        String tBorgValue = ((TimeValue)field).toString();
        literalEscSeqString.delete(0, literalEscSeqString.length());
        literalEscSeqString.append(this.timeStart);
        // The substring end is exclusive, so exactly eight characters are taken, and the string
        // form must be at least ten characters long.
        literalEscSeqString.append(tBorgValue.substring(2, 10));
        literalEscSeqString.append(this.timeEnd);
    }

    protected void appendDateValue(
            Object field,
            int origValueType,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        // Characters 2–5, 7–8 and 10–11 of the date's string form go between dateStart and
        // dateEnd, joined by hyphens. The subclass TO_DATE helpers, through their 'DD-MM-YYYY'
        // masks, read these same positions as year, month and day.
        String dateBorgValue = ((DateValue)field).toString();
        literalEscSeqString.delete(0, literalEscSeqString.length());
        literalEscSeqString.append(this.dateStart);
        literalEscSeqString.append(dateBorgValue.substring(2, 6));
        literalEscSeqString.append("-");
        literalEscSeqString.append(dateBorgValue.substring(7, 9));
        literalEscSeqString.append("-");
        literalEscSeqString.append(dateBorgValue.substring(10, 12));
        literalEscSeqString.append(this.dateEnd);
    }

    protected void appendDateTimeValue(
            Object field,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        // The date pieces are the same as in appendDateValue, followed by a space and characters
        // 2–9 of the time string, all inside timestampStart and timestampEnd. With escape type 1
        // this gives {ts '…'}.
        String dateBorgValue = ((DateTimeValue)field).getDateValue().toString();
        String timeBorgValue = ((DateTimeValue)field).getTimeValue().toString();

        literalEscSeqString.delete(0, literalEscSeqString.length());
        literalEscSeqString.append(this.timestampStart);
        literalEscSeqString.append((dateBorgValue.substring(2, 6)));
        literalEscSeqString.append("-");
        literalEscSeqString.append((dateBorgValue.substring(7, 9)));
        literalEscSeqString.append("-");
        literalEscSeqString.append((dateBorgValue.substring(10, 12)));
        literalEscSeqString.append(" ");

        literalEscSeqString.append((timeBorgValue.substring(2, 10)));
        literalEscSeqString.append(this.timestampEnd);
    }

    protected void appendBooleanValue(
            CrystalValue field,
            ExtendableOptions extendableOptions,
            StringBuffer literalEscSeqString)
    {
        // Writes the unquoted digit 1 or 0. convertFieldValueToString calls this only after
        // checking that the value type is bool.
        BooleanValue booleanValue = (BooleanValue) field;
        boolean value = booleanValue.getBoolean();

        literalEscSeqString.delete(0, literalEscSeqString.length());
        if(value)
        {
            literalEscSeqString.append("1");
        }
        else
        {
            literalEscSeqString.append("0");
        }
    }

    // The 'marker' param is an in/out flag.
    // If the string starts with '{?' and ends with '}' the marker is set to false
    protected void checkParameterMarker(
            CrystalValue field,
            QueryBuilderUtilities.BooleanParam marker )
    {
        // With detection off, the marker keeps whatever value the caller passed in.
        if(!this.detectParameters)
        {
            return;
        }

        // first, test for string length
        String str4Parms = ((StringValue)field).getString();
        int strLen = str4Parms.length();
        // Four characters is the shortest text that can hold "{?", one more character and "}", as
        // in "{?a}". The string "{?}" is therefore left alone.
        if(strLen < 4)
        {
            return;
        }

        // now see if the string starts with "{?" and ends with "}"
        if((str4Parms.charAt(0) == '{') && ((str4Parms.charAt(1) == '?') && ((str4Parms.charAt(strLen - 1) == '}'))))
        {
            marker.value = false;
            return;
        }
    }
}
