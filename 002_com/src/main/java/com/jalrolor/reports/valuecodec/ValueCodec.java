/*
 * Converts report values between value objects and two external forms. writeValue and readValue
 * mirror each other: both switch on the numeric type code and place each type at a fixed byte size
 * in a caller-supplied array, with the condensed flag choosing 4-byte floats for numbers and
 * currency and a 2-byte field for int32u. Member values nest, writing each part behind a 2-byte
 * size field and recursing into the same two methods. formatValue writes a US-locale text form
 * that parseDate, parseTime, parseDateTime and parseBoolean read back, while parseNumber and
 * parseCurrency read locale-formatted numbers. All methods are static and share no state.
 */
package com.jalrolor.reports.valuecodec;

import com.dranetor.reports.common.value.BarcodeImageValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.common.DriverIOException;
import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.StringUtil2;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encoding.BinaryEncoding;
import com.jalrolor.reports.common.encoding.StringEncoding;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

public class ValueCodec
{
	/**
	 * Written by formatValue for booleans; parseBoolean matches it ignoring case, so "TRUE" or
	 * "true" also parse.
	 */
	private static final String TRUE_TEXT = "True";
	private static final String FALSE_TEXT = "False";
	
    /**
     * Writes value at offset in rawOutputBuffer, and the caller must size the buffer, as no room
     * check is made here. Bytes per type: int8 1, int16 2, int32 4, int32u 2 condensed or 4,
     * boolean 2, number and currency 4 condensed or 8, date and time 4, date-time 8, string and
     * barcode by content. The value's class must match its type code, or the cast throws
     * ClassCastException.
     */
    public static void writeValue(CrystalValue value, byte[] rawOutputBuffer, boolean writeCondensed, int offset)
    {
        switch (value.getValueType().value())
        {
        case 0 : // int8s
            BinaryEncoding.writeInt8(((NumberValue)value).getScaledInt(), rawOutputBuffer, offset);
            break;
        case 1 : // int8u
            BinaryEncoding.writeUInt8(((NumberValue)value).getScaledInt(), rawOutputBuffer, offset);
            break;
        case 2 : // int16s
            BinaryEncoding.writeInt16(((NumberValue)value).getScaledInt(), rawOutputBuffer, offset);
            break;
        case 3 : // int16u
            BinaryEncoding.writeUInt16(((NumberValue)value).getScaledInt(), rawOutputBuffer, offset);
            break;
        case 4 : // int32s
            BinaryEncoding.writeInt32(((NumberValue)value).getScaledInt(), rawOutputBuffer, offset);
            break;
        case 5 : // int32u
            // Condensed int32u writes the int form as a 16-bit unsigned field, which readValue
            // reads back in the range 0 to 65535; the full form passes the long form to the 32-bit
            // unsigned writer.
            if (writeCondensed)
                BinaryEncoding.writeUInt16(((NumberValue)value).getScaledInt(), rawOutputBuffer, offset);
            else
                BinaryEncoding.writeUInt32(((NumberValue)value).getScaledLong(), rawOutputBuffer, offset);
            break;
        case 8 : // boolean
            // Identity test: only the BooleanValue.TRUE instance writes 1 and any other boolean
            // writes 0, while readValue maps any non-zero 16-bit value back to TRUE.
            if (value == BooleanValue.TRUE)
                BinaryEncoding.writeInt16(1,rawOutputBuffer,offset);
            else
                BinaryEncoding.writeInt16(0,rawOutputBuffer,offset);
            break;
        case 22 : // barcode image
            // Copies every byte the barcode holds with no size field in front, so a reader must be
            // given the length separately.
            copyBytes (((BarcodeImageValue)value).getAllBytes(), rawOutputBuffer, offset);
            break;
        case 7 : // currency
            if (writeCondensed)
            {
                double scaledDouble = ((CurrencyValue)value).getScaledDouble();
                // The range test stops doubles beyond float range, such as 1e39, from turning into
                // float infinity; NaN fails both comparisons and is written as a float NaN. Values
                // in range still lose precision, e.g. 0.1 is stored as the nearest float.
                if ((scaledDouble > Float.MAX_VALUE) ||
                    (scaledDouble < -Float.MAX_VALUE))
                {
                    // the value does not fit into the condensed (4) byte float
                    throw new IllegalArgumentException();
                }
                BinaryEncoding.writeFloat((float)scaledDouble,rawOutputBuffer, offset);
            }
            else
                BinaryEncoding.writeDouble(((CurrencyValue)value).getScaledDouble(),rawOutputBuffer, offset);
            break;
        case 15 : // date-time
            // Date-time is two int32 fields, the CR date at offset and the CR time at offset+4,
            // read back in the same order by readValue.
            int crDate = ((DateTimeValue)value).getDateValue().getCRDate();
            int crTime = ((DateTimeValue)value).getTimeValue().getCRTime();
            BinaryEncoding.writeInt32(crDate, rawOutputBuffer, offset);            
            BinaryEncoding.writeInt32(crTime, rawOutputBuffer, offset+4);
            break;
        case 9 : // date
            // get the crdate and convert to a four byte array
            BinaryEncoding.writeInt32(((DateValue)value).getCRDate(), rawOutputBuffer, offset);
            break;
        case 6 : // number
            // Same condensed rule as currency: a 4-byte float after the same range test, otherwise
            // an 8-byte double.
            if (writeCondensed)
            {
                double scaledDouble = ((NumberValue)value).getScaledDouble();
                if ((scaledDouble > Float.MAX_VALUE) ||
                    (scaledDouble < -Float.MAX_VALUE))
                {
                    // the value does not fit into the condensed (4) byte float
                    throw new IllegalArgumentException();
                }
                BinaryEncoding.writeFloat((float)scaledDouble, rawOutputBuffer, offset);
            }
            else
                BinaryEncoding.writeDouble (((NumberValue)value).getScaledDouble(), rawOutputBuffer, offset);
            break;
        case 10 : // time
            BinaryEncoding.writeInt32 (((TimeValue)value).getCRTime(), rawOutputBuffer, offset);
            break;
            
            //these cases should always throw the "IllegalArgument" Exception
        case 14 :
        case 16 :
        case 17 :
        case 18 :
        case 255 :
            // These five codes are known but not encodable and throw IllegalArgumentException; a
            // code not listed at all falls to the default and throws IndexOutOfBoundsException
            // instead.
            throw new IllegalArgumentException();

        case 11 : // string
            // Only the characters go through StringEncoding here; the member case below reserves
            // room for a 2-byte terminator in its own size field.
            StringEncoding.writeString(((StringValue)value).getString(), rawOutputBuffer, offset);
            break;

        case 26 : // member
        {
            // pos walks forward through the member layout, each section advancing it by exactly
            // the bytes written, so the order below is the order readValue expects.
            int pos = offset;
            MemberValue member = (MemberValue)value;
            StringValue uniqueName = member.getUniqueName();
            StringValue displayName = member.getDisplayName();

            // 1) header and version
            BinaryEncoding.writeInt16(8, rawOutputBuffer, offset);
            pos += 2;
            BinaryEncoding.writeUInt8(member.getVersion(), rawOutputBuffer, pos);
            pos += 1;

            // 2) displayName / uniqueName
            //      each name is a (2) byte size field followed by two bytes per character and a null term.
            int displayNameSize = (displayName.getString().length() + 1) * 2;
            BinaryEncoding.writeInt16(displayNameSize, rawOutputBuffer, pos);
            pos += 2;
            StringEncoding.writeString(displayName.getString(), rawOutputBuffer, pos);
            pos += displayNameSize;

            int uniqueNameSize = (uniqueName.getString().length() + 1) * 2;
            BinaryEncoding.writeInt16(uniqueNameSize, rawOutputBuffer, pos);
            pos += 2;
            StringEncoding.writeString(uniqueName.getString(), rawOutputBuffer, pos);
            pos += uniqueNameSize;

            // 3) isAggregateMember and level index, each preceded by its (2) byte size field
            int aggregateSize = member.isAggregateMember().getEncodedSizeForArchive(ValueType.bool);
            BinaryEncoding.writeInt16(aggregateSize, rawOutputBuffer, pos);
            pos += 2;
            // Recursing reuses the boolean case, writing a 16-bit 1 or 0; the condensed flag has
            // no effect on it.
            writeValue(member.isAggregateMember(), rawOutputBuffer, writeCondensed, pos);
            pos += aggregateSize;

            int levelIndexSize = member.getLevelIndex().getEncodedSizeForArchive(ValueType.int32u);
            BinaryEncoding.writeInt16(levelIndexSize, rawOutputBuffer, pos);
            pos += 2;
            // Written as unsigned 32 bits whatever writeCondensed says, matching the uncondensed
            // 4-byte int32u read that readValue performs.
            BinaryEncoding.writeUInt32((long) member.getLevelIndex().getInt(), rawOutputBuffer, pos);
            pos += levelIndexSize;

            // 4) ver1: secondID
            if (member.getVersion() >= 1)
            {
                int secondaryIdSize = NumberValue.GetMaxEncodedSize(ValueType.int32s);
                BinaryEncoding.writeInt16(secondaryIdSize, rawOutputBuffer, pos);
                pos += 2;
                BinaryEncoding.writeInt32(member.getSecondaryID(), rawOutputBuffer, pos);
                pos += secondaryIdSize;
            }
            break;
        }

        default :
            throw new IndexOutOfBoundsException();
        }
        
    }

    /**
     * Decodes one value of valueType from length bytes at offset. For fixed-size types length is
     * checked through CrystalAssert; for strings it bounds the text and for barcodes the copied
     * slice. readCondensed must match the flag used when writing, since the 4-byte and 8-byte
     * forms share type codes.
     */
    public static CrystalValue readValue(byte[] rawValue, int offset, int length,
        ValueType valueType, boolean readCondensed, StringEncoding conv) throws IOException
    {
        CrystalValue value = null;
        
        switch (valueType.value())
        {
        case 11 : // string
        {
            int startPos = offset;
            int endPos = startPos + length - 2;

            //a trailing (2) byte null terminator is not part of the string
            if (length >= 2 && rawValue[endPos] == 0 && rawValue[endPos+1] == 0)
            {
                length -= 2;
            }
            
            String strValue;
            
            // With no converter the bytes go to StringEncoding.readString with a null argument;
            // otherwise the converter decides how bytes become characters.
            if (conv == null)
            {
                strValue = StringEncoding.readString(rawValue,startPos,length,null);                
            }
            else
            {
                strValue = conv.decode(rawValue, startPos, length);
            }

            value = StringValue.fromString (strValue);
            break;
        }
        case 15 : // date-time
            // Exactly 8 bytes: the CR date in the first four and the CR time in the next four.
            CrystalAssert.assertTrue (length == 8);
            CrystalValue dateValue = DateValue.fromCRDate(BinaryEncoding.readInt32(rawValue,offset));
            CrystalValue timeValue = TimeValue.fromCRTime(BinaryEncoding.readInt32(rawValue,offset + 4));
            value = DateTimeValue.fromDateAndTimeValues((DateValue) dateValue, (TimeValue) timeValue);
            break;
        case 9 : // date
            // Both 4 and 8 are accepted, but only the first four bytes, the CR date, are decoded
            // and any trailing four are ignored.
            CrystalAssert.assertTrue (length == 4 || length == 8);
            value = DateValue.fromCRDate(BinaryEncoding.readInt32(rawValue,offset));
            break;
        case 10 : // time
            CrystalAssert.assertTrue (length == 4);
            value = TimeValue.fromCRTime(BinaryEncoding.readInt32(rawValue,offset));
            break;
        case 8 : // boolean
            CrystalAssert.assertTrue (length == 2);
            // Any non-zero 16-bit value gives TRUE, so 1, -1 and 2 all read as TRUE.
            value = (BinaryEncoding.readInt16(rawValue,offset) != 0) ? BooleanValue.TRUE : BooleanValue.FALSE;
            break;
        case 6 : // number
            if (readCondensed)
            {
                CrystalAssert.assertTrue (length == 4);
                // The condensed float is widened to double, so a number written as 0.1 reads back
                // as the float's value, not exactly 0.1.
                value = NumberValue.fromScaledDouble(BinaryEncoding.readFloat(rawValue,offset));
            }
            else
            {
                CrystalAssert.assertTrue (length == 8);
                value = NumberValue.fromScaledDouble(BinaryEncoding.readDouble(rawValue,offset));
            }
            break;
        case 7 : // currency
            if (readCondensed)
            {
                CrystalAssert.assertTrue (length == 4);
                value = CurrencyValue.fromScaledDouble(BinaryEncoding.readFloat(rawValue,offset));
            }
            else
            {
                CrystalAssert.assertTrue (length == 8);
                value = CurrencyValue.fromScaledDouble(BinaryEncoding.readDouble(rawValue,offset));
            }
            break;
        case 2 : // int16s
            CrystalAssert.assertTrue (length == 2);
            value = NumberValue.fromLong(BinaryEncoding.readInt16(rawValue,offset));
            break;
        case 3 : // int16u
            CrystalAssert.assertTrue (length == 2);
            value = NumberValue.fromLong(BinaryEncoding.readUInt16(rawValue,offset));
            break;
        case 0 : // int8s
            CrystalAssert.assertTrue (length == 1);
            value = NumberValue.fromLong(BinaryEncoding.readInt8(rawValue,offset));
            break;
        case 1 : // int8u
            CrystalAssert.assertTrue (length == 1);
            value = NumberValue.fromLong(BinaryEncoding.readUInt8(rawValue,offset));
            break;
        case 5 : // int32u
            if (readCondensed)
            {
                CrystalAssert.assertTrue (length == 2);
                // Condensed int32u is a 2-byte unsigned field, so the value read lies between 0
                // and 65535.
                value = NumberValue.fromLong(BinaryEncoding.readUInt16(rawValue,offset));
            }
            else
            {
                CrystalAssert.assertTrue (length == 4);
                value = NumberValue.fromLong(BinaryEncoding.readUInt32(rawValue,offset));
            }
            break;
        case 4 : // int32s
            CrystalAssert.assertTrue (length == 4);
            value = NumberValue.fromLong(BinaryEncoding.readInt32(rawValue,offset));
            break;
            
            //following should always throw the invalid argument exception.
        case 14 :
        case 16 :
        case 17 :
        case 18 :
        case 255 :
            // The same five codes writeValue rejects; codes not listed fall to the default below.
            throw new IllegalArgumentException();
            
        case 22 : // barcode image
            // Reads only the slice given by offset and length.
            value = BarcodeImageValue.fromBlob(Arrays.copyOfRange(rawValue, offset, offset + length));
            break;

        case 26 : // member
            
            // Walks the layout that writeValue's member case produces, with pos advancing by each
            // section's size and length reused for the two name sizes.
            int pos = offset;
            
            // 1) header and version
            BinaryEncoding.readInt16(rawValue, pos);
            pos += 2;
            
            int version = BinaryEncoding.readUInt8(rawValue, pos);    
            pos += 1;

            // 2) displayName / uniqueName
            //      each name is the (2) byte length field followed by the string data + a null term.
            
            length = BinaryEncoding.readInt16(rawValue, pos);
            pos += 2;
            
            // Each name is decoded by recursion with its stored size, which includes the 2-byte
            // terminator that the string case strips.
            StringValue displayName = (StringValue) readValue(rawValue, pos, length, ValueType.string, false, conv);
            pos += length;
            
            length = BinaryEncoding.readInt16(rawValue, pos);
            pos += 2;
            
            StringValue uniqueName = (StringValue) readValue(rawValue, pos, length, ValueType.string, false, conv);
            pos += length;
            
            // 3) isAggregateMember and level index, each preceded by a (2) byte size field:   
            
            BinaryEncoding.readInt16(rawValue, pos);
            pos += 2;
            BooleanValue isAggregate = (BooleanValue) 
                readValue(rawValue, pos, 2, ValueType.bool, false, conv);
            pos += 2;
            
            BinaryEncoding.readInt16(rawValue, pos);
            pos += 2;
            NumberValue levelIndex = (NumberValue) 
                readValue(rawValue, pos, 4, ValueType.int32u, false, conv);
            pos += 4;

            // fromMemberValues takes the unique name first, although the layout stores the display
            // name first.
            value = MemberValue.fromMemberValues(uniqueName, displayName, isAggregate, levelIndex);
            
            // 4) ver1: secondID
            if (version >= 1) {
                
                // Version 1 and above carry a skipped size field and a 4-byte secondary ID, set on
                // the member after it is built.
                BinaryEncoding.readInt16(rawValue,pos);
                pos += 2;

                int secondIDValue = BinaryEncoding.readInt32(rawValue,pos);
	              ((MemberValue) value).setSecondaryID(secondIDValue);	                
                pos += 4;
            }
            
            break;
        
        // all other value types are unsupported!
        default :
            throw new IndexOutOfBoundsException();            
        }

        return value;
    }


    /**
     * Copies the whole source array to offset; System.arraycopy throws IndexOutOfBoundsException
     * when rawStorage lacks room, before anything is written.
     */
    private static final void copyBytes (byte[] sourceBuffer, byte[] rawStorage, int offset)
    {
        System.arraycopy (sourceBuffer, 0, rawStorage, offset, sourceBuffer.length);
    }

    /**
     * Formats a value as text.
     * Booleans become "True"/"False", dates and times are written as
     * DateTime(...), Date(...) and Time(...) in the US locale.
     * @param value
     * @return String
     * @throws DriverIOException if the value type cannot be formatted
     */
    public static final String formatValue (CrystalValue value) throws DriverIOException
    {
        // A null value gives null text rather than an exception.
        if (value == null) return null;
        
        
        if (value instanceof BooleanValue)
        {
            return ((BooleanValue)value).getBoolean() ? TRUE_TEXT : FALSE_TEXT;
        }
        else if (value instanceof DateTimeValue)
        {            
            Calendar calendar = null;
            DateFormat dateFormatter = null;
            
            DateValue dateValue = ((DateTimeValue)value).getDateValue();
            TimeValue timeVal = ((DateTimeValue)value).getTimeValue();
            
            // Calendar months are zero-based, hence getMonth() - 1; this call sets year through
            // seconds and milliseconds are set next.
            calendar = Calendar.getInstance(Locale.US);
            calendar.set(DateValue.getYear(dateValue), DateValue.getMonth(dateValue) - 1, DateValue.getDay(dateValue),
                TimeValue.getHours(timeVal), TimeValue.getMinutes(timeVal),
                TimeValue.getWholeSeconds(timeVal));
            
            //Calendar.set doesn't respect NANO seconds!  
            //it will simply be truncated to milliseconds at this point!
            calendar.set(Calendar.MILLISECOND, (int)(TimeValue.getNanoseconds(timeVal)/1000000L));
            
            // The pattern gives text of the shape DateTime(yyyy,MM,dd,HH,mm,ss) with two-digit
            // zero-padded fields, which parseDateTime splits on commas; the cast needs
            // FormatFactory to return a SimpleDateFormat.
            dateFormatter = FormatFactory.getDateTimeFormat(Locale.US);
            ((SimpleDateFormat)dateFormatter).applyLocalizedPattern("'DateTime('yyyy','MM','dd','HH','mm','ss')'");
            
            return dateFormatter.format(calendar);
        }
        else if (value instanceof DateValue)
        {
            Calendar calendar = null;
            DateFormat dateFormatter = null;
            
            calendar = Calendar.getInstance(Locale.US);
            calendar.set(((DateValue)value).getYear(), ((DateValue)value).getMonth() - 1, ((DateValue)value).getDay());
            
            // Prints Date(yyyy,MM,dd), e.g. month 3 as 03, which parseDate reads back since
            // Integer.parseInt accepts the leading zero.
            dateFormatter = FormatFactory.getDateFormat(Locale.US);
            ((SimpleDateFormat)dateFormatter).applyPattern("'Date('yyyy','MM','dd')'");
            
            return dateFormatter.format(calendar);
            
        }
        else if (value instanceof NumericValue)
        {
            // US symbols, no grouping and at most 15 fraction digits, so large numbers print
            // without grouping separators.
            NumberFormat numberFormat = FormatFactory.getNumberFormat(Locale.US);   
            numberFormat.setGroupingUsed(false);
            numberFormat.setMaximumFractionDigits(15);
            double d = ((NumericValue)value).getDouble();
            if (! ((NumericValue)value).isNormalized())
                d = NumberUtil.normalize(d);
            return numberFormat.format(d);
        }
        else if (value instanceof StringValue)
        {
            return ((StringValue)value).getString();
        }
        else if (value instanceof TimeValue)
        {
            Calendar calendar = null;
            DateFormat dateFormatter = null;
            
            calendar = Calendar.getInstance(Locale.US);
            // Only the time fields matter: the pattern prints hours, minutes and seconds, so the
            // zero year, month and day never reach the text.
            calendar.set(0 , 0, 0, ((TimeValue)value).getHours(), ((TimeValue)value).getMinutes(),
                ((TimeValue)value).getWholeSeconds());
            
            //Calendar.set doesn't respect NANO seconds!  
            //it will simply be truncated to milliseconds at this point!
            calendar.set(Calendar.MILLISECOND,(int)(((TimeValue)value).getNanoseconds()/1000000L));
            
            dateFormatter = FormatFactory.getTimeFormat(Locale.US);
            ((SimpleDateFormat)dateFormatter).applyPattern("'Time('HH','mm','ss')'");
            
            // Prints Time(HH,mm,ss) in 24-hour form, the shape parseTime expects.
            return dateFormatter.format(calendar.getTime());
        }
        else
        {
            throw new DriverIOException();
        }
    }

    /**
     * @param locale 
     * @param value
     * @return NUMBERValue
     * @throws ParseException 
     */
    public static final CrystalValue parseNumber (Locale locale, String value) throws ParseException
    {
        // Null or empty text gives null, but whitespace-only text passes this test, trims to empty
        // and makes numberFormat.parse throw ParseException.
        if (value == null || value.equals("")) return null;
        
        CrystalValue crvalue = null;
        
        String trim = value.trim();        
        
        NumberFormat numberFormat = FormatFactory.getNumberFormat(locale);
        
        // strip off the currency symbol from the value before parsing
        final String currencySymbol = FormatFactory.getDecimalFormat(locale).getDecimalFormatSymbols().getCurrencySymbol();
        
        // The locale's currency symbol is removed wherever it appears, so currency-formatted text
        // is accepted as a plain number.
        trim = StringUtil2.removeAll(trim, currencySymbol);
        String sansParens = StringUtil2.removeParentheses(trim);
        
        //the string had parens to handle negatives. dont pass them to the numberformat, 
        //take a note and negate the result instead.        
        boolean negative = ( sansParens.compareTo(trim) != 0); 
       
        // Any change made by removeParentheses marks the value negative and the parsed result is
        // negated. NumberFormat.parse reads the number at the start and ignores what follows, so
        // "12abc" gives 12, while text with no leading number throws ParseException.
        double result = numberFormat.parse(sansParens).doubleValue();
        if (negative)
            result = -result;
        
        // Wrapped as a NumberValue; parseCurrency differs only in wrapping as CurrencyValue and in
        // not returning early on empty text.
        crvalue = NumberValue.fromDouble(result);
        
        return crvalue;
    }

    /**
     * @param value
     * @return BOOLEANValue
     */
    public static final CrystalValue parseBoolean (Locale locale, String value)
    {
        CrystalValue crValue = null;
        // The locale is unused and the text is not trimmed, so " true" or any other text gives
        // null, as does null.
        if (value == null) return crValue;
        
        if (value.equalsIgnoreCase(TRUE_TEXT))
        {
            crValue = BooleanValue.TRUE;
        }
        else if (value.equalsIgnoreCase(FALSE_TEXT))
        {
            crValue = BooleanValue.FALSE;
        }
        
        return crValue;
    }
    
    /**
     * @param value
     * @return CURRENCYValue
     * @throws ParseException 
     */
    public static final CrystalValue parseCurrency (Locale locale, String value) throws ParseException
    {
        // Only null returns early; empty or blank text reaches numberFormat.parse and throws
        // ParseException.
        if (value == null) return null;
        
        
        
        String trim = value.trim();
        
        // strip off the currency symbol from the value before parsing
        final String currencySymbol = FormatFactory.getDecimalFormat(locale).getDecimalFormatSymbols().getCurrencySymbol();
        
        // Same currency-symbol stripping and parenthesis negation as parseNumber.
        trim = StringUtil2.removeAll(trim, currencySymbol);
        String sansParens = StringUtil2.removeParentheses(trim);

        //the string had parens to handle negatives. dont pass them to the numberformat, 
        //take a note and negate the result instead.        
        boolean negative = ( sansParens.compareTo(trim) != 0);        
        
        NumberFormat numberFormat = FormatFactory.getNumberFormat(locale);
        double result = numberFormat.parse(sansParens).doubleValue();
        if (negative)
            result = -result;       
        
        CrystalValue crvalue = CurrencyValue.fromDouble(result);
        
        return crvalue;
    }

    /**
     * @param value
     * @return DATETIMEValue
     */
    public static final CrystalValue parseDateTime (String value)
    {
        CrystalValue crValue = null;

        // A null value throws NullPointerException here; the prefix and suffix must match exactly,
        // including case.
        if (value.startsWith("DateTime(") && value.endsWith(")"))
        {
            // 9 is the length of "DateTime(", so only the comma list between the brackets remains.
            String substring = value.substring(9, value.length() - 1);
            StringTokenizer st = new StringTokenizer(substring, ",");

            // StringTokenizer skips empty tokens, so "1,,2,3,4,5,6" still counts six; any other
            // count asserts and returns null.
            if (st.countTokens() != 6)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }

            // Integer.parseInt does not trim, so a token such as " 5" throws
            // NumberFormatException.
            int year = Integer.parseInt(st.nextToken());
            int month = Integer.parseInt(st.nextToken());
            int day = Integer.parseInt(st.nextToken());
            int hour = Integer.parseInt(st.nextToken());
            int minute = Integer.parseInt(st.nextToken());
            int second = Integer.parseInt(st.nextToken());

            // Seconds are whole, so text from formatValue reads back to the same value apart from
            // sub-second time, which it never printed.
            DateValue dval = DateValue.fromYMD(year, month, day);
            TimeValue tval = TimeValue.fromHMS(hour, minute, second);

            crValue = DateTimeValue.fromDateAndTimeValues(dval, tval);

        }
        else
        {
            // Text without the DateTime( prefix and ) suffix asserts and then falls through to
            // return null.
            CrystalAssert.assertTrue(false);
        }

        return crValue;

    }

    /**
     * @param value
     * @return DATEValue
     */
    public static final CrystalValue parseDate (String value)
    {
        CrystalValue crValue = null;

        // "Date(" is 5 characters; text starting "DateTime(" fails this test because its fifth
        // character is T, not an opening bracket.
        if (value.startsWith("Date(") && value.endsWith(")"))
        {
            String substring = value.substring(5, value.length() - 1);
            StringTokenizer st = new StringTokenizer(substring, ",");
            // Exactly three numbers, year, month and day, are required; other counts assert and
            // return null.
            if (st.countTokens() != 3)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }

            int year = Integer.parseInt(st.nextToken());
            int month = Integer.parseInt(st.nextToken());
            int day = Integer.parseInt(st.nextToken());

            crValue = DateValue.fromYMD(year, month, day);
        }
        else
        {
            CrystalAssert.assertTrue(false);
        }
        
        return crValue;
    }

    /**
     * @param value
     * @return TIMEValue
     */
    public static final CrystalValue parseTime (String value)
    {
        
        CrystalValue crValue = null;
        
        if (value.startsWith("Time(") && value.endsWith(")"))
        {
            String substring = value.substring(5, value.length() - 1);
            // Time() with nothing inside returns null without asserting, unlike other malformed
            // text.
            if (substring == null || substring.length() == 0)
            {
                return null;
            }            
            StringTokenizer st = new StringTokenizer(substring, ",");
            if (st.countTokens() != 3)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }
            
            int hour = Integer.parseInt(st.nextToken());
            int minute = Integer.parseInt(st.nextToken());
            int second = Integer.parseInt(st.nextToken());            
           
            crValue = TimeValue.fromHMS(hour, minute, second);   
        }
        else
        {
            CrystalAssert.assertTrue(false);
        }
        
        return crValue;
    }

    /**
     * @param value
     * @return STRINGValue
     */
    public static final CrystalValue parseString (Locale locale, String value)
    {
        // The locale is unused and the text is wrapped as given, with no trimming.
        return StringValue.fromString(value);
    }
    
}
