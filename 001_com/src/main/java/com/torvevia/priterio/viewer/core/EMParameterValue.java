/*
 * Holds one parameter value, either a single value or a range whose ends may each be absent,
 * inclusive or exclusive, and converts it between stored, display and wire text. Values are kept
 * as canonical strings in value1 and value2: numbers as text, "True"/"False", and "Date(...)",
 * "Time(...)" or "DateTime(...)" call-like forms. The static factories build these strings from
 * objects, user input or tokenized network text, and init reads them from a record. After any
 * change to those fields, prepare() must run: it derives the display (input) forms, the labelled
 * output forms and the quoted network forms, and the form getters return only what it last
 * computed. The network text prepare() writes uses the syntax that parseNetworkValue and
 * parseRangeEnd read back.
 */
package com.torvevia.priterio.viewer.core;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class EMParameterValue extends EM_Object
{

    /**
     * Leaves coreStrings null. The boolean display path and the boolean network path both read it,
     * so it must be set before prepare() runs on a type 2 value.
     */
    public EMParameterValue()
    {
        lowerInclusive = true;
        upperInclusive = true;
        // Type 4 is the default. formatDisplay passes its text through unchanged, and
        // formatNetworkValue escapes it with quoteString.
        valueType = 4;
        networkForm1 = "";
        networkForm2 = "";
        networkForm = "";
        outputForm1 = "";
        outputForm2 = "";
        outputForm = "";
        inputForm1 = "";
        inputForm2 = "";
    }

    public EMParameterValue(CoreStrings coreStrings)
    {
        lowerInclusive = true;
        upperInclusive = true;
        valueType = 4;
        networkForm1 = "";
        networkForm2 = "";
        networkForm = "";
        outputForm1 = "";
        outputForm2 = "";
        outputForm = "";
        inputForm1 = "";
        inputForm2 = "";
        this.coreStrings = coreStrings;
    }

    /**
     * Joins two single values into a range by taking value1 and description1 from each. Either end
     * may be null, which leaves that end open. prepare() then rebuilds every form.
     */
    public EMParameterValue(EMParameterValue lower, boolean includeLower, EMParameterValue upper, boolean includeUpper)
    {
        lowerInclusive = true;
        upperInclusive = true;
        valueType = 4;
        networkForm1 = "";
        networkForm2 = "";
        networkForm = "";
        outputForm1 = "";
        outputForm2 = "";
        outputForm = "";
        inputForm1 = "";
        inputForm2 = "";
        isRange = true;
        if(lower != null)
        {
            coreStrings = lower.coreStrings;
            value1 = lower.value1;
            description1 = lower.description1;
            lowerInclusive = includeLower;
            valueType = lower.valueType;
            showDescriptionsOnly = lower.showDescriptionsOnly;
        }
        if(upper != null)
        {
            // Runs after the lower block, so when both ends are given, coreStrings, valueType and
            // showDescriptionsOnly come from the upper one.
            coreStrings = upper.coreStrings;
            value2 = upper.value1;
            description2 = upper.description1;
            upperInclusive = includeUpper;
            valueType = upper.valueType;
            showDescriptionsOnly = upper.showDescriptionsOnly;
        }
        prepare();
    }

    public EMParameterValue(CoreStrings coreStrings, boolean value)
    {
        lowerInclusive = true;
        upperInclusive = true;
        valueType = 4;
        networkForm1 = "";
        networkForm2 = "";
        networkForm = "";
        outputForm1 = "";
        outputForm2 = "";
        outputForm = "";
        inputForm1 = "";
        inputForm2 = "";
        this.coreStrings = coreStrings;
        // value1 is set before valueType changes to 2, but nothing is formatted until prepare(),
        // which sees the final type.
        value1 = value ? "True" : "False";
        valueType = 2;
        prepare();
    }

    /**
     * Builds a value from text a user typed. parseInputForm converts it to canonical form, and a
     * date or time that does not split into the expected number of parts becomes a null value
     * instead of an error.
     */
    public static EMParameterValue fromInputForm(CoreStrings coreStrings, String input, int type, boolean descriptionsOnly, boolean allowOmitted)
    {
        EMParameterValue result = new EMParameterValue(coreStrings);
        result.valueType = type;
        // Only an empty string counts as omitted. A null input falls to the else branch and yields
        // a null value, and the omitted branch leaves showDescriptionsOnly at false.
        if(allowOmitted && input != null && input.length() == 0)
            result.omitted = true;
        else
        {
            result.showDescriptionsOnly = descriptionsOnly;
            result.value1 = parseInputForm(coreStrings, input, type);
        }
        result.prepare();
        return result;
    }

    /**
     * Reads one value or range from the tokenizer's current position. It returns null when the
     * tokenizer runs out before any value token. A malformed range throws ParseException from
     * parseRangeEnd.
     */
    public static EMParameterValue fromNetworkForm(CoreStrings coreStrings, StringTokenizer tokenizer, int type, boolean descriptionsOnly)
        throws ParseException
    {
        EMParameterValue result = new EMParameterValue(coreStrings);
        result.valueType = type;
        result.showDescriptionsOnly = descriptionsOnly;
        if(!result.parseNetworkValue(tokenizer))
        {
            return null;
        } else
        {
            result.prepare();
            return result;
        }
    }

    /**
     * Returns null for a null object. A type that formatValue does not handle gives value1 null,
     * so the result is a null value rather than no object.
     */
    public static EMParameterValue fromObject(CoreStrings coreStrings, int type, Object value, String description)
    {
        if(value == null)
            return null;
        EMParameterValue result = new EMParameterValue(coreStrings);
        result.valueType = type;
        result.value1 = formatValue(value, type);
        result.description1 = description;
        result.prepare();
        return result;
    }

    public static EMParameterValue fromObjects(CoreStrings coreStrings, int type, Object lowerValue, boolean includeLower, String lowerDescription, Object upperValue, boolean includeUpper, String upperDescription)
    {
        if(lowerValue == null && upperValue == null)
            return null;
        EMParameterValue result = new EMParameterValue(coreStrings);
        result.valueType = type;
        result.isRange = true;
        // A null end passes through formatValue as null and becomes an open end. prepare() then
        // prints it with an exclusive bracket whatever includeLower or includeUpper says.
        result.value1 = formatValue(lowerValue, result.valueType);
        result.lowerInclusive = includeLower;
        result.description1 = lowerDescription;
        result.value2 = formatValue(upperValue, result.valueType);
        result.upperInclusive = includeUpper;
        result.description2 = upperDescription;
        result.prepare();
        return result;
    }

    /**
     * An omitted value keeps both values null, but buildLabel, buildRangeForm and
     * formatNetworkValue check omitted first, giving "..." and "no_value".
     */
    public static EMParameterValue makeOmittedValue(CoreStrings coreStrings, int type)
    {
        EMParameterValue result = new EMParameterValue(coreStrings);
        result.valueType = type;
        result.omitted = true;
        result.prepare();
        return result;
    }

    /**
     * Turns an object into the canonical stored string for its type. Types 0 and 1 must be Number,
     * 2 Boolean, 3, 5 and 6 Date, and 4 String. Any other type falls through to case 7 and yields
     * null.
     */
    private static String formatValue(Object value, int type)
    {
        if(value == null)
            return null;
        switch(type)
        {
        default:
            // fall through

        case 7: // '\007'
            return null;

        case 0: // '\0'
        case 1: // '\001'
            return ((Number)value).toString();

        case 2: // '\002'
            return formatBoolean((Boolean)value);

        case 3: // '\003'
            return formatDate((Date)value);

        case 6: // '\006'
            return formatTime((Date)value);

        case 5: // '\005'
            return formatDateTime((Date)value);

        case 4: // '\004'
            return (String)value;
        }
    }

    private static String formatBoolean(Boolean value)
    {
        return value.booleanValue() ? "True" : "False";
    }

    /**
     * Uses Calendar field constants 1, 2 and 5 (YEAR, MONTH, DAY_OF_MONTH) in the default time
     * zone. The numbers are left unpadded here. Padding happens later, when parseDateTimeParts
     * canonicalizes them for display.
     */
    private static String formatDate(Date date)
    {
        Calendar calendar = new GregorianCalendar(Locale.CANADA);
        calendar.setTime(date);
        StringBuffer buffer = new StringBuffer("Date(");
        buffer.append(calendar.get(1)).append(',');
        // Calendar months count from zero, so one is added to give the usual 1-12 month.
        buffer.append(calendar.get(2) + 1).append(',');
        buffer.append(calendar.get(5)).append(')');
        return buffer.toString();
    }

    private static String formatTime(Date date)
    {
        Calendar calendar = new GregorianCalendar(Locale.CANADA);
        calendar.setTime(date);
        StringBuffer buffer = new StringBuffer("Time(");
        // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so 9:05:00 is stored as
        // "Time(9,5,0)".
        buffer.append(calendar.get(11)).append(',');
        buffer.append(calendar.get(12)).append(',');
        buffer.append(calendar.get(13)).append(')');
        return buffer.toString();
    }

    private static String formatDateTime(Date date)
    {
        Calendar calendar = new GregorianCalendar(Locale.CANADA);
        calendar.setTime(date);
        StringBuffer buffer = new StringBuffer("DateTime(");
        buffer.append(calendar.get(1)).append(',');
        buffer.append(calendar.get(2) + 1).append(',');
        buffer.append(calendar.get(5)).append(',');
        buffer.append(calendar.get(11)).append(',');
        buffer.append(calendar.get(12)).append(',');
        buffer.append(calendar.get(13)).append(')');
        return buffer.toString();
    }

    public String getValue1()
    {
        return value1;
    }

    public String getValue2()
    {
        return value2;
    }

    /**
     * Gives a single, non-range value holding this value's lower end. For a non-range value that
     * is the value itself, because value1 holds both.
     */
    public EMParameterValue getLowerBound()
    {
        EMParameterValue bound = new EMParameterValue(coreStrings);
        bound.valueType = valueType;
        bound.showDescriptionsOnly = showDescriptionsOnly;
        bound.omitted = omitted;
        bound.value1 = value1;
        bound.description1 = description1;
        bound.prepare();
        return bound;
    }

    /**
     * A non-range value has no value2, so its upper bound is value1, the same as its lower bound.
     */
    public EMParameterValue getUpperBound()
    {
        EMParameterValue bound = new EMParameterValue(coreStrings);
        bound.valueType = valueType;
        bound.showDescriptionsOnly = showDescriptionsOnly;
        bound.omitted = omitted;
        if(isRange)
        {
            bound.value1 = value2;
            bound.description1 = description2;
        } else
        {
            bound.value1 = value1;
            bound.description1 = description1;
        }
        bound.prepare();
        return bound;
    }

    /**
     * An omitted value is not a null value even though both of its strings are null.
     */
    public boolean isNullValue()
    {
        return value1 == null && value2 == null && !omitted;
    }

    public boolean isRangeValue()
    {
        return isRange;
    }

    public boolean isOmittedValue()
    {
        return omitted;
    }

    public String getInputForm1()
    {
        return inputForm1;
    }

    public String getInputForm2()
    {
        return inputForm2;
    }

    public String getOutputForm1()
    {
        return outputForm1;
    }

    public String getOutputForm2()
    {
        return outputForm2;
    }

    public String getOutputForm()
    {
        return outputForm;
    }

    public String getNetworkForm1()
    {
        return networkForm1;
    }

    public String getNetworkForm2()
    {
        return networkForm2;
    }

    public String getNetworkForm()
    {
        return networkForm;
    }

    public boolean rangeIncludesLowerBound()
    {
        return lowerInclusive;
    }

    public boolean rangeIncludesUpperBound()
    {
        return upperInclusive;
    }

    /**
     * Omitted counts as having both bounds. Otherwise the lower bound exists exactly when value1
     * is set.
     */
    public boolean rangeHasLowerBound()
    {
        return omitted || value1 != null;
    }

    public boolean rangeHasUpperBound()
    {
        return omitted || (isRange ? value2 : value1) != null;
    }

    public int getValueType()
    {
        return valueType;
    }

    public void setValueType(int type)
    {
        valueType = type;
    }

    public boolean showDescriptionsOnly()
    {
        return showDescriptionsOnly;
    }

    public void showDescriptionsOnly(boolean descriptionsOnly)
    {
        showDescriptionsOnly = descriptionsOnly;
    }

    /**
     * Converts displayed or typed text back to the canonical stored string. Types 0, 1, 4 and 7
     * are returned unchanged. This is also how formatNetworkValue turns an input form back into
     * the quoted wire value.
     */
    private static String parseInputForm(CoreStrings strings, String input, int type)
    {
        // By precedence this reads as null, or empty for a non-string type. An empty string
        // therefore survives only for type 4.
        if(input == null || input.length() == 0 && type != 4)
            return null;
        switch(type)
        {
        case 2: // '\002'
            // Any text other than the localized true word, including garbage, becomes "False".
            input = input.equalsIgnoreCase(strings.trueValue) ? "True" : "False";
            break;

        case 3: // '\003'
            // A date typed as "y-m-d" gives three parts. Six parts, as from a date-time typed into
            // a date field, are rejected here.
            String parts[] = parseInputDateTime(input, true);
            if(parts == null || parts.length != 3)
                input = null;
            else
                input = "Date(" + parts[0] + "," + parts[1] + "," + parts[2] + ")";
            break;

        case 6: // '\006'
            parts = parseInputDateTime(input, false);
            if(parts == null || parts.length != 3)
                input = null;
            else
                input = "Time(" + parts[0] + "," + parts[1] + "," + parts[2] + ")";
            break;

        case 5: // '\005'
            parts = parseInputDateTime(input, true);
            if(parts == null || parts.length != 6)
                input = null;
            else
                input = "DateTime(" + parts[0] + "," + parts[1] + "," + parts[2] + "," + parts[3] + "," + parts[4] + "," + parts[5] + ")";
            break;
        }
        return input;
    }

    /**
     * Splits typed text on spaces, dashes and colons, so "9:5:0" gives ["09","05","00"] and a
     * date-time gives six parts. Any other token count returns null. withYear pads the first part
     * to four digits.
     */
    public static String[] parseInputDateTime(String input, boolean withYear)
    {
        StringTokenizer tokenizer = new StringTokenizer(input, " -:");
        int count = tokenizer.countTokens();
        if(count != 3 && count != 6)
            return null;
        String parts[] = new String[count];
        for(int i = 0; i < count; i++)
            parts[i] = tokenizer.nextToken();

        return canonicalizeDateTimeComponents(parts, withYear);
    }

    /**
     * Reads a single token group. It returns false only when the tokenizer is empty. It fills
     * value1 for a single value, or value1 and value2 through parseRangeEnd for a bracketed range.
     */
    private boolean parseNetworkValue(StringTokenizer tokenizer)
        throws ParseException
    {
        // nextToken(delims) switches the tokenizer's delimiter set. The comparisons with ",", "["
        // and the quote mark only match if the caller built the tokenizer to return delimiters as
        // tokens.
        String delims = ",()[]-\"";
        String token;
        // Commas left over from a preceding value in a list are skipped before the value itself.
        do
        {
            if(!tokenizer.hasMoreTokens())
                return false;
            token = tokenizer.nextToken(delims);
        } while(token.equals(","));
        if(token.equalsIgnoreCase("no_value"))
        {
            omitted = true;
            return true;
        }
        // An explicit null leaves value1 and value2 null and is still a successful parse.
        if(token.equalsIgnoreCase("null"))
            return true;
        // "[" keeps lowerInclusive true and "(" clears it. The closing bracket is handled in
        // parseRangeEnd.
        if(token.equals("[") || token.equals("("))
        {
            isRange = true;
            if(token.equals("("))
                lowerInclusive = false;
            parseRangeEnd(tokenizer);
        } else
        if(token.equals("\""))
            value1 = parseQuotedString(tokenizer);
        else
            value1 = readValueToken(token, tokenizer, ",", null);
        return true;
    }

    /**
     * Parses "lower-upper" followed by "]" or ")". Either end may be empty, quoted or bare. For
     * example [5-10) gives value1 "5", value2 "10" and upperInclusive false. A missing separator
     * or closing bracket, or both ends empty, throws ParseException.
     */
    private void parseRangeEnd(StringTokenizer tokenizer)
        throws ParseException
    {
        String delims = ",()[]-\"";
        if(tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken(delims);
            // A leading "-" means there is no lower end, so value1 stays null.
            if(!token.equals("-"))
            {
                if(token.equals("\""))
                {
                    value1 = parseQuotedString(tokenizer);
                    if(tokenizer.hasMoreTokens())
                        token = tokenizer.nextToken(delims);
                } else
                {
                    value1 = readValueToken(token, tokenizer, "-", null);
                    // readValueToken has already consumed the "-" terminator, so token is set to
                    // it by hand to enter the upper-end branch.
                    token = "-";
                }
            }
            if(token.equals("-") && tokenizer.hasMoreTokens())
            {
                String upperToken = tokenizer.nextToken(delims);
                if(!upperToken.equals("]") && !upperToken.equals(")"))
                {
                    if(upperToken.equals("\""))
                    {
                        value2 = parseQuotedString(tokenizer);
                        if(tokenizer.hasMoreTokens())
                            upperToken = tokenizer.nextToken(delims);
                    } else
                    {
                        StringBuffer terminator = new StringBuffer();
                        // The terminator buffer reports whether "]" or ")" ended the bare upper
                        // value, which decides upperInclusive below.
                        value2 = readValueToken(upperToken, tokenizer, "])", terminator);
                        upperToken = terminator.toString();
                    }
                }
                if(upperToken.equals("]") || upperToken.equals(")"))
                {
                    if(upperToken.equals(")"))
                        upperInclusive = false;
                    // Rejects "[-]" and "(-)", which carry no bound at all.
                    if(value1 == null && value2 == null)
                        throw new ParseException("Bad range value.", 0);
                    return;
                }
            }
        }
        throw new ParseException("Bad range value.", 0);
    }

    /**
     * Reads up to the closing quote, which is consumed. Each backslash takes the next token
     * verbatim, so \" yields a quote. If the input ends first, the text read so far is returned.
     */
    private String parseQuotedString(StringTokenizer tokenizer)
    {
        String delims = "\"\\";
        StringBuffer buffer = new StringBuffer();
        do
        {
            if(!tokenizer.hasMoreTokens())
                break;
            String token = tokenizer.nextToken(delims);
            if(token.equals("\""))
                break;
            if(token.equals("\\") && tokenizer.hasMoreTokens())
                buffer.append(tokenizer.nextToken(delims));
            else
                buffer.append(token);
        } while(true);
        return buffer.toString();
    }

    /**
     * Concatenates tokens, delimiters included, until a terminator appears at parenthesis depth
     * zero. For "Time(9,30,0)," the inner commas sit at depth 1, so the value ends at the trailing
     * comma. The terminator is consumed but not appended.
     */
    private String readValueToken(String token, StringTokenizer tokenizer, String terminators, StringBuffer terminatorOut)
    {
        String delims = ",()[]-\"";
        StringBuffer result = new StringBuffer();
        int depth = 0;
        // collect tokens until a terminator appears outside of parentheses
        while(true)
        {
            result.append(token);
            if(token.equals("("))
                depth++;
            else
            if(depth > 0 && token.equals(")"))
                depth--;
            if(tokenizer.hasMoreTokens())
            {
                token = tokenizer.nextToken(delims);
                // Depth is tested before the token is appended, so a ")" closing a nested group is
                // never taken as the range's closing bracket.
                if(depth != 0 || terminators.indexOf(token, 0) < 0)
                    continue;
                // When the tokenizer runs dry, the loop returns the text so far and reports no
                // terminator.
                if(terminatorOut != null)
                    terminatorOut.append(token);
            }
            return result.toString();
        }
    }

    /**
     * Splits a canonical "Kind(a,b,c)" string into padded parts. Four tokens give a date or time,
     * and seven give a date-time. The kind word chooses whether the first part gets four digits.
     * Kind and count are not cross-checked here. formatDisplay checks the part count.
     */
    private static String[] parseDateTimeParts(String value)
        throws ParseException
    {
        StringTokenizer tokenizer = new StringTokenizer(value, " (,)");
        int count = tokenizer.countTokens();
        // Any count other than 4 or 7, such as a partly built value, makes formatDisplay show an
        // empty string.
        if(count != 4 && count != 7)
            throw new ParseException("Bad date, time, or date-time value.", 0);
        String kind = tokenizer.nextToken();
        count--;
        boolean withYear;
        if(kind.equalsIgnoreCase("Date") || kind.equalsIgnoreCase("DateTime"))
            withYear = true;
        else
        if(kind.equalsIgnoreCase("Time"))
            withYear = false;
        else
            throw new ParseException("Bad date, time, or date-time value.", 0);
        String parts[] = new String[count];
        for(int i = 0; i < count; i++)
            parts[i] = tokenizer.nextToken();

        return canonicalizeDateTimeComponents(parts, withYear);
    }

    @Override
    public boolean init(TSLVRecord record, EMWriter writer)
    {
        writer.updatePEVersion(2048);
        try
        {
            coreStrings = writer.getCoreStrings();
            // The record stores two booleans, four UTF-8 strings, then one flag byte, and they
            // must be read in this order.
            boolean isNull = record.readBoolean();
            isRange = record.readBoolean();
            value1 = record.readUTF8String();
            description1 = record.readUTF8String();
            value2 = record.readUTF8String();
            description2 = record.readUTF8String();
            boolean upperPresent = true;
            boolean lowerPresent = true;
            // bit 0: upper inclusive, bit 1: lower inclusive, bit 2: no upper bound, bit 3: no lower bound
            int flags = record.readUnsignedByte();
            // For non-range values the flag byte is read and then ignored. For example, flags 6 on
            // a range gives upper exclusive, lower inclusive and no upper bound.
            if(isRange)
            {
                upperInclusive = (flags & 1) != 0;
                lowerInclusive = (flags & 2) != 0;
                upperPresent = (flags & 4) == 0;
                lowerPresent = (flags & 8) == 0;
            } else
            {
                upperInclusive = true;
                lowerInclusive = true;
            }
            // A null record still consumed all its strings above, but discards them.
            if(isNull)
            {
                value1 = null;
                description1 = null;
                value2 = null;
                description2 = null;
            } else
            if(isRange)
            {
                if(!lowerPresent)
                {
                    value1 = null;
                    description1 = null;
                }
                if(!upperPresent)
                {
                    value2 = null;
                    description2 = null;
                }
            } else
            {
                value2 = null;
                description2 = null;
            }
        }
        catch(IOException e)
        {
            return false;
        }
        return init(writer);
    }

    /**
     * Normalizes values read from a record and registers this value with the writer's prompt info.
     * It does not call prepare(), so the form getters keep their previous text until prepare()
     * runs.
     */
    @Override
    public boolean init(EMWriter writer)
    {
        // Empty descriptions are treated as absent, so buildLabel adds no trailing " - ".
        if(description1 != null && description1.length() == 0)
            description1 = null;
        if(description2 != null && description2.length() == 0)
            description2 = null;
        if(isRange)
        {
            // An open range end cannot be inclusive. This keeps the flags consistent with the "("
            // and ")" that buildRangeForm prints for missing ends.
            if(value1 == null)
                lowerInclusive = false;
            if(value2 == null)
                upperInclusive = false;
        }
        writer.getPromptInfo().addParameterValue(this);
        return true;
    }

    /**
     * Drops range ends that sit at or beyond the sentinel limits, or string-length limits when
     * checkStringLength is set. It returns null if no end remains and otherwise returns this,
     * prepared again when something was dropped.
     */
    public EMParameterValue prepareRangeLimits(boolean checkStringLength)
    {
        // The checks read inputForm1 and inputForm2, so those display forms must be current first.
        prepare();
        boolean changed = false;
        if(value1 != null)
        {
            boolean lowerValid = true;
            if(checkStringLength)
            {
                if(checkMinimumStringLength(inputForm1) == null)
                    lowerValid = false;
            } else
            if(checkMinimumRangeValue(inputForm1, valueType) == null)
                lowerValid = false;
            if(!lowerValid)
            {
                value1 = null;
                description1 = null;
                lowerInclusive = false;
                changed = true;
            }
        }
        if(value2 != null)
        {
            boolean upperValid = true;
            if(checkStringLength)
            {
                if(checkMaximumStringLength(inputForm2) == null)
                    upperValid = false;
            } else
            if(checkMaximumRangeValue(inputForm2, valueType) == null)
                upperValid = false;
            if(!upperValid)
            {
                value2 = null;
                description2 = null;
                upperInclusive = false;
                changed = true;
            }
        }
        // Returning null signals that the range no longer limits anything. The object's fields are
        // still cleared.
        if(value1 == null && value2 == null)
            return null;
        if(changed)
            prepare();
        return this;
    }

    /**
     * Accepts a String holding an integer, or any Number. It returns the argument unchanged when
     * the length is at least 1, and null otherwise. For example "0" gives null and "5" gives "5".
     */
    public static Object checkMinimumStringLength(Object value)
    {
        if(value == null)
            return null;
        int length;
        if(value instanceof String)
            try
            {
                length = Integer.parseInt((String)value);
            }
            catch(NumberFormatException e)
            {
                return null;
            }
        else
            length = ((Number)value).intValue();
        if(length < 1)
            return null;
        else
            return value;
    }

    public static Object checkMaximumStringLength(Object value)
    {
        if(value == null)
            return null;
        int length;
        if(value instanceof String)
            try
            {
                length = Integer.parseInt((String)value);
            }
            catch(NumberFormatException e)
            {
                return null;
            }
        else
            length = ((Number)value).intValue();
        // 65000 itself is accepted. Only larger lengths are rejected.
        if(length > 65000)
            return null;
        else
            return value;
    }

    /**
     * Returns the value when it lies above the lowest limit for its type, and null at or below
     * that limit, for empty text, or for an unparseable number. Types 2, 4 and 7 always pass.
     */
    public static Object checkMinimumRangeValue(Object value, int type)
    {
        if(value == null || value instanceof String && ((String)value).length() == 0)
            return null;
        String text;
        switch(type)
        {
        case 0: // '\0'
        case 1: // '\001'
            double number;
            if(value instanceof String)
                try
                {
                    number = Double.parseDouble((String)value);
                }
                catch(NumberFormatException e)
                {
                    return null;
                }
            else
                number = ((Number)value).doubleValue();
            // Numbers at or below -1E35 are treated as no lower limit, so "-1E36" is rejected
            // while "-5" passes.
            if(number <= -1E+35D)
                return null;
            break;

        case 3: // '\003'
            if(value instanceof String)
                text = (String)value;
            else
                text = toIsoDate((Date)value);
            // Plain string comparison works because toIsoDate and formatDisplay both produce
            // zero-padded, fixed-width text. Any date on or before the 1760-01-01 text is
            // rejected.
            if(text.compareTo("1760-01-01") <= 0)
                return null;
            break;

        case 6: // '\006'
            if(value instanceof String)
                text = (String)value;
            else
                text = toIsoTime((Date)value);
            if(text.compareTo("00:00:00") <= 0)
                return null;
            break;

        case 5: // '\005'
            if(value instanceof String)
                text = (String)value;
            else
                text = toIsoDateTime((Date)value);
            if(text.compareTo("1760-01-01 00:00:00") <= 0)
                return null;
            break;
        }
        return value;
    }

    /**
     * Mirror of checkMinimumRangeValue for the upper limit. For type 5, a Date argument is
     * converted with toIsoDateTime, so it keeps its time part.
     */
    public static Object checkMaximumRangeValue(Object value, int type)
    {
        // The limits are compared with >=, so the limit values themselves count as unbounded. The
        // original argument is returned, not its text form.
        if(value == null || value instanceof String && ((String)value).length() == 0)
            return null;
        String text;
        switch(type)
        {
        case 0: // '\0'
        case 1: // '\001'
            double number;
            if(value instanceof String)
                try
                {
                    number = Double.parseDouble((String)value);
                }
                catch(NumberFormatException e)
                {
                    return null;
                }
            else
                number = ((Number)value).doubleValue();
            if(number >= 1E+35D)
                return null;
            break;

        case 3: // '\003'
            if(value instanceof String)
                text = (String)value;
            else
                text = toIsoDate((Date)value);
            if(text.compareTo("9999-01-01") >= 0)
                return null;
            break;

        case 6: // '\006'
            if(value instanceof String)
                text = (String)value;
            else
                text = toIsoTime((Date)value);
            // "23:59:59" itself is rejected, since only times strictly before it are kept.
            if(text.compareTo("23:59:59") >= 0)
                return null;
            break;

        case 5: // '\005'
            if(value instanceof String)
                text = (String)value;
            else
                text = toIsoDateTime((Date)value);
            if(text.compareTo("9999-01-01 00:00:00") >= 0)
                return null;
            break;
        }
        return value;
    }

    /**
     * Rebuilds every derived form from value1, value2 and the flags. Input forms come first, then
     * the output forms that read them, then the network forms. buildRangeForm reads outputForm1
     * and outputForm2, and buildNetworkRange reads networkForm1 and networkForm2, so this order
     * must hold. For non-range values the second-end forms are left as they were.
     */
    public void prepare()
    {
        // A description without its value is dropped, so an open end never shows a label.
        if(value1 == null)
            description1 = null;
        if(value2 == null)
            description2 = null;
        inputForm1 = formatDisplay(value1);
        if(isRange)
            inputForm2 = formatDisplay(value2);
        outputForm1 = buildLabel(inputForm1, description1);
        if(isRange)
        {
            outputForm2 = buildLabel(inputForm2, description2);
            outputForm = buildRangeForm();
        } else
        {
            outputForm = outputForm1;
        }
        networkForm1 = formatNetworkValue(value1, inputForm1);
        if(isRange)
        {
            networkForm2 = formatNetworkValue(value2, inputForm2);
            networkForm = buildNetworkRange();
        } else
        {
            networkForm = networkForm1;
        }
    }

    /**
     * Turns a canonical value into display text. Dates appear as "yyyy-MM-dd", times as "HH:mm:ss"
     * and date-times as both joined by a space. Unparseable date or time text becomes "" rather
     * than an exception.
     */
    private String formatDisplay(String value)
    {
        if(value == null)
            return "";
        try
        {
            String parts[];
            switch(valueType)
            {
            case 0: // '\0'
                // Type 0 drops trailing fractional zeros, so "12.500" shows as "12.5". Type 1 is
                // shown exactly as stored.
                return trimTrailingZeros(value);

            case 1: // '\001'
                return value;

            case 2: // '\002'
                // "True" or "1" in any case shows the localized true word. Anything else shows the
                // false word.
                return !value.equalsIgnoreCase("True") && !value.equalsIgnoreCase("1") ? coreStrings.falseValue : coreStrings.trueValue;

            case 3: // '\003'
                // For example "Time(9,5,0)" becomes parts ["09","05","00"], which shows as
                // "09:05:00". A date kind holding seven tokens fails the length check and shows
                // "".
                parts = parseDateTimeParts(value);
                return parts.length == 3 ? parts[0] + '-' + parts[1] + '-' + parts[2] : "";

            case 6: // '\006'
                parts = parseDateTimeParts(value);
                return parts.length == 3 ? parts[0] + ':' + parts[1] + ':' + parts[2] : "";

            case 5: // '\005'
                parts = parseDateTimeParts(value);
                return parts.length == 6 ? parts[0] + '-' + parts[1] + '-' + parts[2] + ' ' + parts[3] + ':' + parts[4] + ':' + parts[5] : "";

            case 4: // '\004'
                return value;
            }
            return value;
        }
        catch(ParseException e)
        {
            return "";
        }
    }

    /**
     * Produces zero-padded "yyyy-MM-dd" so that the range checks can compare dates as strings.
     * toIsoTime and toIsoDateTime follow the same pattern for their fields.
     */
    private static String toIsoDate(Date date)
    {
        Calendar calendar = new GregorianCalendar(Locale.CANADA);
        calendar.setTime(date);
        StringBuffer result = new StringBuffer(Integer.toString(calendar.get(1)));
        padLeft(result, "0000");
        result.append('-');
        StringBuffer month = new StringBuffer(Integer.toString(calendar.get(2) + 1));
        padLeft(month, "00");
        result.append(month).append('-');
        StringBuffer day = new StringBuffer(Integer.toString(calendar.get(5)));
        padLeft(day, "00");
        result.append(day);
        return result.toString();
    }

    private static String toIsoTime(Date date)
    {
        Calendar calendar = new GregorianCalendar(Locale.CANADA);
        calendar.setTime(date);
        StringBuffer result = new StringBuffer(Integer.toString(calendar.get(11)));
        padLeft(result, "00");
        result.append(':');
        StringBuffer minute = new StringBuffer(Integer.toString(calendar.get(12)));
        padLeft(minute, "00");
        result.append(minute).append(':');
        StringBuffer second = new StringBuffer(Integer.toString(calendar.get(13)));
        padLeft(second, "00");
        result.append(second);
        return result.toString();
    }

    private static String toIsoDateTime(Date date)
    {
        Calendar calendar = new GregorianCalendar(Locale.CANADA);
        calendar.setTime(date);
        StringBuffer result = new StringBuffer(Integer.toString(calendar.get(1)));
        padLeft(result, "0000");
        result.append('-');
        StringBuffer month = new StringBuffer(Integer.toString(calendar.get(2) + 1));
        padLeft(month, "00");
        result.append(month).append('-');
        StringBuffer day = new StringBuffer(Integer.toString(calendar.get(5)));
        padLeft(day, "00");
        result.append(day).append(' ');
        StringBuffer hour = new StringBuffer(Integer.toString(calendar.get(11)));
        padLeft(hour, "00");
        result.append(hour).append(':');
        StringBuffer minute = new StringBuffer(Integer.toString(calendar.get(12)));
        padLeft(minute, "00");
        result.append(minute).append(':');
        StringBuffer second = new StringBuffer(Integer.toString(calendar.get(13)));
        padLeft(second, "00");
        result.append(second);
        return result.toString();
    }

    /**
     * Combines a display value with its description. For example "42" and "Answer" give "42 -
     * Answer", or just "Answer" when showDescriptionsOnly is on. Omitted values always show "...".
     */
    private String buildLabel(String value, String description)
    {
        if(omitted)
            return "...";
        StringBuffer buffer = new StringBuffer();
        if(showDescriptionsOnly && description != null)
        {
            buffer.append(description);
        } else
        {
            buffer.append(value);
            if(description != null)
                buffer.append(" - ").append(description);
        }
        return buffer.toString();
    }

    private String buildRangeForm()
    {
        if(omitted)
            return "...";
        StringBuffer buffer = new StringBuffer();
        // An open end always gets an exclusive bracket, so a range with only an inclusive lower 1
        // shows as "[1 - )".
        buffer.append(value1 != null && lowerInclusive ? '[' : '(');
        if(value1 != null)
        {
            boolean quoteLower = needsQuotes(outputForm1, description1 != null);
            if(quoteLower)
                buffer.append('"');
            buffer.append(outputForm1);
            if(quoteLower)
                buffer.append('"');
        }
        buffer.append(" - ");
        if(value2 != null)
        {
            boolean quoteUpper = needsQuotes(outputForm2, description2 != null);
            if(quoteUpper)
                buffer.append('"');
            buffer.append(outputForm2);
            if(quoteUpper)
                buffer.append('"');
        }
        buffer.append(value2 != null && upperInclusive ? ']' : ')');
        return buffer.toString();
    }

    /**
     * Quotes are added only when the text contains a space and is either a type 4 value or carries
     * a description, which keeps "a - b" labels readable inside the range.
     */
    private boolean needsQuotes(String text, boolean hasDescription)
    {
        if(valueType != 4 && !hasDescription)
            return false;
        return text.indexOf(32) >= 0;
    }

    /**
     * Builds the wire text for one end. Non-string types are rebuilt from the display form through
     * parseInputForm and wrapped in plain quotes without escaping, so "09:05:00" becomes
     * "\"Time(09,05,00)\"". Type 4 and any other type go through quoteString.
     */
    private String formatNetworkValue(String value, String inputForm)
    {
        if(omitted)
            return "no_value";
        if(value == null)
            return "null";
        switch(valueType)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 5: // '\005'
        case 6: // '\006'
            return "\"" + parseInputForm(coreStrings, inputForm, valueType) + "\"";

        default:
            return quoteString(inputForm);
        }
    }

    /**
     * Writes ranges as bracket, lower, "-", upper, bracket, with no spaces. This matches the "-"
     * separator that parseRangeEnd splits on, so [\"5\"-) parses back to an inclusive lower 5 and
     * an open upper end.
     */
    private String buildNetworkRange()
    {
        if(omitted)
            return "no_value";
        if(value1 == null && value2 == null)
            return "null";
        StringBuffer buffer = new StringBuffer();
        buffer.append(value1 != null && lowerInclusive ? '[' : '(');
        if(value1 != null)
            buffer.append(networkForm1);
        buffer.append('-');
        if(value2 != null)
            buffer.append(networkForm2);
        buffer.append(value2 != null && upperInclusive ? ']' : ')');
        return buffer.toString();
    }

    /**
     * Scans from the right. A dot reached first cuts it off with the zeros, so "3.000" gives "3".
     * A nonzero digit stops the trimming, so "12.50" gives "12.5". Text without a dot is returned
     * untouched.
     */
    private static String trimTrailingZeros(String number)
    {
        if(number.indexOf('.') == -1)
            return number;
        for(int i = number.length() - 1; i >= 0; i--)
        {
            if(number.charAt(i) == '.')
                return number.substring(0, i);
            if(number.charAt(i) != '0')
                return number.substring(0, i + 1);
        }

        return number;
    }

    /**
     * Pads each part in place and returns the same array. Only the first part may be widened to
     * four digits, so ["98","3","4"] with fourDigitFirst gives ["0098","03","04"].
     */
    public static String[] canonicalizeDateTimeComponents(String parts[], boolean fourDigitFirst)
    {
        for(int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            String padding = "00";
            if(fourDigitFirst)
            {
                padding = "0000";
                // Clearing the local flag after the first part means every later part gets
                // two-digit padding.
                fourDigitFirst = false;
            }
            StringBuffer buffer = new StringBuffer(part);
            padLeft(buffer, padding);
            parts[i] = buffer.toString();
        }

        return parts;
    }

    /**
     * Left-pads to the length of the padding string and never truncates. For example "7" with "00"
     * becomes "007" after the insert, and then "07" once the first character is deleted.
     */
    private static void padLeft(StringBuffer buffer, String padding)
    {
        int length = buffer.length();
        if(length >= padding.length())
        {
            return;
        } else
        {
            // Inserting the whole pad and then deleting as many leading characters as the original
            // had leaves exactly padding.length() characters.
            buffer.insert(0, padding);
            buffer.delete(0, length);
            return;
        }
    }

    private String quoteString(String text)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append('"');
        String delims = "\"\\";
        // The tokenizer returns quotes and backslashes as their own tokens so that each can get a
        // preceding backslash. For example a"b becomes "a\"b", which parseQuotedString reads back
        // as a"b.
        StringTokenizer tokenizer = new StringTokenizer(text, delims, true);
        do
        {
            if(!tokenizer.hasMoreTokens())
                break;
            String token = tokenizer.nextToken();
            if(token.equals("\"") || token.equals("\\"))
                buffer.append('\\');
            buffer.append(token);
        } while(true);
        buffer.append('"');
        return buffer.toString();
    }

    /**
     * Returns the output form from the last prepare(), which is "..." for omitted values.
     */
    @Override
    public String toString()
    {
        return outputForm;
    }

    /**
     * Supplies the localized true and false words used when displaying and parsing booleans.
     */
    private CoreStrings coreStrings;
    private boolean isRange;
    private boolean omitted;
    private String description1;
    private String description2;
    private boolean lowerInclusive;
    private boolean upperInclusive;
    private int valueType;
    private boolean showDescriptionsOnly;
    /**
     * Canonical text of the single value or of the range's lower end. Null means null, or an open
     * lower end.
     */
    private String value1;
    private String value2;
    /**
     * These forms are all derived by prepare() and are overwritten each time it runs.
     */
    private String networkForm1;
    private String networkForm2;
    private String networkForm;
    private String outputForm1;
    private String outputForm2;
    private String outputForm;
    private String inputForm1;
    private String inputForm2;
}
