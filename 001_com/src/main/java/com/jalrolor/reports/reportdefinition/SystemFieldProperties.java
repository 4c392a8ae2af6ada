/*
 * Builds locale-driven default formatting for report fields and lays it over a field's own format.
 * The two public getters read the used format to pick a short-date or long-date variant. They
 * fetch or build a FieldProperties for the locale, using one of two static synchronized caches,
 * and merge it with the used format according to the value type. Building reads ICU number and
 * date formats: the numeric and currency affixes are sorted into negative and currency-position
 * styles, and the date and time patterns are tokenized by the nested DatePatternParser and
 * TimePatternParser. Merging copies the locale's layout (symbols, decimal places, date order,
 * separators, time base) onto copies of the used format, and every other setting comes from the
 * used format.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AMPMType;
import com.jalrolor.reports.common.enums.CalendarType;
import com.jalrolor.reports.common.enums.CurrencyPosition;
import com.jalrolor.reports.common.enums.CurrencySymbol;
import com.jalrolor.reports.common.enums.DateOrder;
import com.jalrolor.reports.common.enums.DayOfWeekEnclosure;
import com.jalrolor.reports.common.enums.DayOfWeekPosition;
import com.jalrolor.reports.common.enums.DayOfWeekType;
import com.jalrolor.reports.common.enums.DayType;
import com.jalrolor.reports.common.enums.EraType;
import com.jalrolor.reports.common.enums.HourType;
import com.jalrolor.reports.common.enums.MinuteType;
import com.jalrolor.reports.common.enums.MonthType;
import com.jalrolor.reports.common.enums.NegativeType;
import com.jalrolor.reports.common.enums.RoundingType;
import com.jalrolor.reports.common.enums.SecondType;
import com.jalrolor.reports.common.enums.TimeBase;
import com.jalrolor.reports.common.enums.WindowsDefaultType;
import com.jalrolor.reports.common.enums.YearType;
import com.jalrolor.reports.common.value.ValueType;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SystemFieldProperties
{
    /**
     * Cache keyed by Locale for properties built from the SHORT date style. Entries are added by
     * createFieldProperties and this class never removes them.
     */
    private static Map shortDateCache = Collections.synchronizedMap(new HashMap());
    /**
     * Same kind of cache for the FULL date style, used when the used format asks for
     * useWindowsLongDate.
     */
    private static Map longDateCache = Collections.synchronizedMap(new HashMap());

    /**
     * All members are static, so no instances are made.
     */
    private SystemFieldProperties()
    {
    }

    /**
     * Merges with restoring set to true, so every kind of properties (numeric, currency, boolean,
     * date, time, date-time, string) is merged whatever the valueType. The long-date flag comes
     * from the used format, so a used format with useWindowsLongDate gets the FULL-style date
     * layout. Locale.CANADA is tried when the locale lookup gives null, and null is returned only
     * if that also gives null.
     */
    public static FieldProperties getFieldPropertiesWithAll(Locale locale, ValueType valueType, FieldProperties usedFormat)
    {
        final boolean useLongDate = usedFormat.getDateFormat().getWindowsDefaultType()==WindowsDefaultType.useWindowsLongDate;
        FieldProperties fi = getOrCreateFieldProperties(locale, useLongDate);
        if ( fi == null ) {
            fi = getOrCreateFieldProperties(Locale.CANADA, useLongDate);
        }
        return fi != null ? mergeFieldPropertiesByType(fi, valueType, usedFormat, true) : null;
    }

    /**
     * Same lookup as getFieldPropertiesWithAll, but only the properties that belong to valueType
     * are merged. The other kinds stay null in the result, except that date and string properties
     * are always present.
     */
    public static FieldProperties getFieldProperties(Locale locale, ValueType valueType, FieldProperties usedFormat)
    {
        final boolean useLongDate = usedFormat.getDateFormat().getWindowsDefaultType()==WindowsDefaultType.useWindowsLongDate;
        FieldProperties fi = getOrCreateFieldProperties(locale, useLongDate);
        if ( fi == null ) {
            fi = getOrCreateFieldProperties(Locale.CANADA, useLongDate);
        }
        return fi != null ? mergeFieldPropertiesByType(fi, valueType, usedFormat, false) : null;
    }

    /**
     * Tries the cache first, then builds. Building also stores the result, so a later call with
     * the same locale and flag returns the same object.
     */
    private static FieldProperties getOrCreateFieldProperties(Locale locale, boolean useLongDate)
    {
        FieldProperties fi = getCachedFieldProperties(locale, useLongDate);
        if ( fi == null ) {
            fi = createFieldProperties(locale, useLongDate);
        }
        return fi;
    }

    private static FieldProperties getCachedFieldProperties(Locale locale, boolean useLongDate)
    {
        // The flag selects which cache is read, so one locale can have an entry in each.
        return (FieldProperties) (useLongDate ? longDateCache.get ( locale ) : shortDateCache.get ( locale ));
    }

    private static FieldProperties createFieldProperties(Locale locale, boolean useLongDate)
    {
        // Each kind of properties is derived from the locale on its own. Only the date part
        // depends on useLongDate, which is why the caches are split by that flag.
        NumericFieldProperties numberFieldInfo = createNumericProperties(locale);
        NumericFieldProperties currencyFieldInfo = createCurrencyProperties(locale);
        BooleanFieldProperties booleanFieldInfo = createBooleanProperties(locale);
        DateFieldProperties dateFieldInfo = createDateProperties(locale, useLongDate);
        TimeFieldProperties timeFieldInfo = createTimeProperties(locale);
        DateTimeFieldProperties dateTimeFieldInfo = createDateTimeProperties(locale);
        StringFieldProperties stringFieldInfo = createStringProperties(locale);
        FieldProperties fi = new FieldProperties(
            false, true,
            numberFieldInfo, currencyFieldInfo,
            booleanFieldInfo, dateFieldInfo,
            timeFieldInfo, dateTimeFieldInfo,
            stringFieldInfo);
        // The result is stored under the same flag used for the lookup, so
        // getCachedFieldProperties finds it next time.
        Map cache = useLongDate ? longDateCache : shortDateCache;
        cache.put(locale, fi);
        return fi;
    }

    private static NumericFieldProperties createNumericProperties(Locale locale)
    {
        return buildNumericProperties(locale, false);
    }

    private static NumericFieldProperties createCurrencyProperties(Locale locale)
    {
        return buildNumericProperties(locale, true);
    }

    /**
     * Builds the locale's numeric or currency layout from an ICU NumberFormat: decimal places,
     * grouping, negative style and separators, plus the symbol and its position for currency.
     */
    private static NumericFieldProperties buildNumericProperties(Locale locale, boolean forCurrency)
    {
        NumericFieldProperties nfi = new NumericFieldProperties();
		// The fraction digit count is read from the currency format in both modes. For plain
		// numbers it is kept unless it is zero, so a locale whose currency shows two decimals also
		// gives plain numbers two decimals. Only when the currency shows none does the number
		// format's own minimum apply.
		NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        int decimalPlaces = nf.getMinimumFractionDigits();
        if ( !forCurrency )
        {
            nf = NumberFormat.getNumberInstance(locale);
            if (decimalPlaces == 0)
                decimalPlaces = nf.getMinimumFractionDigits();
        }
		
		// Affixes start empty so the currency-position checks below still work when the format is
		// not a DecimalFormat. In that case the negative type is left as the
		// NumericFieldProperties constructor set it.
		String negPfx = "";
		String negSfx = "";
		String posPfx = "";
		String posSfx = "";
        if ( nf != null ) {
            nfi.setDecimalPlacesLimited(decimalPlaces);
            nfi.setUseThousandsSeparators(nf.isGroupingUsed());

            DecimalFormatSymbols symbols = null;
            if ( nf instanceof DecimalFormat ) {
                DecimalFormat df = (DecimalFormat) nf;
                symbols = df.getDecimalFormatSymbols();
                // Affixes are trimmed, so spaces around signs and symbols do not affect the length
                // comparisons below.
                negPfx = df.getNegativePrefix().trim(); 
                negSfx = df.getNegativeSuffix().trim();
                posPfx = df.getPositivePrefix().trim();
                posSfx = df.getPositiveSuffix().trim();
                NegativeType negType = NegativeType.leadingMinus;
                // Equal prefix and suffix lengths mean the negative form adds nothing visible, so
                // the type is none. Example: a positive prefix "" and a negative prefix "-" differ
                // in length and are not bracketed, and the prefix lengths differ, so the result is
                // leadingMinus. A "-" only in the suffix, with equal prefixes, gives
                // trailingMinus.
                if (    negPfx.length()==posPfx.length() && 
                        negSfx.length()==posSfx.length()) {
                    negType = NegativeType.none;
                } else {
                    // Try to guess...
                    if (    (negPfx.startsWith("(") && negSfx.endsWith(")")) ||
                            (negPfx.endsWith("(") && negSfx.startsWith(")"))) {
                        // Brackets are matched either around the outside of the affixes, as "("
                        // with ")", or at their inner edges, as "$(" with ")$".
                        negType = NegativeType.bracketed;
                    } else if (    (negPfx.length()==posPfx.length()) && 
                                    (negSfx.indexOf("-")!=-1)) {
                        negType = NegativeType.trailingMinus;
                    } else {
                        negType = NegativeType.leadingMinus;
                    }
                }
                nfi.setNegativeType(negType);
            }
            else {
                // A format that is not a DecimalFormat still gets its separators from the locale's
                // symbols.
                symbols = new DecimalFormatSymbols(locale);
            }

            if ( symbols != null ) {
                // Currency uses the monetary decimal separator, which can differ from the plain
                // one. Both modes share the grouping separator.
                if (forCurrency)
                    nfi.setDecimalSymbol(String.valueOf(symbols.getMonetaryDecimalSeparator()));
                else
                    nfi.setDecimalSymbol(String.valueOf(symbols.getDecimalSeparator()));
                nfi.setThousandSymbol(String.valueOf(symbols.getGroupingSeparator()));

                // The currency symbol comes from the requested locale, like the decimal and
                // thousands symbols above, and falls back to "$" when that yields null.
                if (forCurrency) {
                    String currencySymbol = null;
                    Locale defaultLocale = locale;
                    if ( defaultLocale != null ) {
                        DecimalFormatSymbols defaultSymbols = new DecimalFormatSymbols(defaultLocale);
                        if (defaultSymbols != null)
                        {
                            currencySymbol = defaultSymbols.getCurrencySymbol();
                        }
                    }

                    if (currencySymbol == null)
                    {
                        currencySymbol = "$";
                    }

                    nfi.setCurrencySymbol(currencySymbol);
                    nfi.setCurrencySymbolType(CurrencySymbol.floating);

                    // The affixes are compared against that symbol. When they do
                    // not match, the position stays leadingCurrencyOutsideNegative. Positive "$"
                    // with negative "-$" gives leadingCurrencyInsideNegative. Positive suffix "$"
                    // with negative suffix "$-" gives trailingCurrencyInsideNegative.
                    CurrencyPosition currencyPosition = CurrencyPosition.leadingCurrencyOutsideNegative;
                    // Trailing example: an empty positive prefix and positive suffix "kr", with
                    // negative prefix "-" and suffix "kr", yield leadingMinus, so the position
                    // stays trailingCurrencyOutsideNegative. It becomes inside only when the
                    // negative type is trailingMinus or bracketed and the negative suffix begins
                    // with the symbol.
                    if (    posPfx.length() == 0 &&
                            posSfx.equals(currencySymbol)) {
                        currencyPosition = CurrencyPosition.trailingCurrencyOutsideNegative;
                        if (    (nfi.getNegativeType() == NegativeType.trailingMinus ||
                                 nfi.getNegativeType() == NegativeType.bracketed) &&
                                 negSfx.startsWith(currencySymbol)) {
                            currencyPosition = CurrencyPosition.trailingCurrencyInsideNegative;
                        }
                    } else if (    posPfx.equals(currencySymbol) &&
                                   posSfx.length() == 0 &&
                                   (nfi.getNegativeType() == NegativeType.leadingMinus ||
                                    nfi.getNegativeType() == NegativeType.bracketed ) &&
                                   negPfx.endsWith(currencySymbol)) {
                        // Bracketed example: positive prefix "$" with negative prefix "($" and
                        // suffix ")" is bracketed, and "($" ends with "$", so the symbol counts as
                        // inside the negative.
                        currencyPosition = CurrencyPosition.leadingCurrencyInsideNegative;
                    }
                    nfi.setCurrencyPositionType(currencyPosition);
                }
            }
        }
        return nfi;
    }

    /**
     * The locale is not used. Boolean, date-time and string defaults all come from their
     * constructors.
     */
    private static BooleanFieldProperties createBooleanProperties(Locale locale)
    {
        return new BooleanFieldProperties();
    }

    /**
     * Long dates read the FULL style and short dates the SHORT style. The calendar type comes from
     * the ICU calendar behind the format. Only a SimpleDateFormat exposes a pattern, so any other
     * format leaves the date layout at the DateFieldProperties constructor defaults.
     */
    private static DateFieldProperties createDateProperties(Locale locale, boolean useLongDate)
    {
        DateFieldProperties dfi = new DateFieldProperties();
        dfi.setWindowsDefaultType ( useLongDate ? WindowsDefaultType.useWindowsLongDate : WindowsDefaultType.useWindowsShortDate );
        DateFormat df = useLongDate ? DateFormat.getDateInstance(DateFormat.FULL,locale) :
                                 DateFormat.getDateInstance(DateFormat.SHORT,locale);
        dfi.setCalendarType(calendarTypeOf(df.getCalendar ()));
        if ( df instanceof SimpleDateFormat ) {
            SimpleDateFormat sdf = (SimpleDateFormat) df;
	    	String pattern = sdf.toPattern();
            parseDatePattern(dfi,pattern);
        }
        return dfi;
    }

    /**
     * Public entry points that run the private date and time parsers on a caller's pattern or
     * format and write into the given properties object.
     */
    public static class TestHelper
    {
        public static void applyDatePattern ( DateFieldProperties props, String pattern )
        {
            parseDatePattern(props,pattern);
        }

        public static void applyTimePattern ( TimeFieldProperties props, SimpleDateFormat format )
        {
            parseTimePattern(props,format);
        }
    }

    /**
     * Turns an ICU date pattern into DateFieldProperties in steps: tokenize, reset to defaults,
     * lift out the day of week and the era, then read up to three date parts and four separators
     * in order. Holds the pattern, the target properties and the token list that the inner
     * tokenizer fills.
     */
    private static class DatePatternParser {        

        // DateToken base class
        private static class DateToken {
            /**
             * Type codes returned by getType. The resolve and apply steps switch on them and cast
             * to the matching subclass.
             */
            public final static int LITERAL = 0;
            public final static int DAY = 1;
            public final static int MONTH = 2;
            public final static int YEAR = 3;
            public final static int ERA = 4;
            public final static int DAY_OF_WEEK = 5;

            private int tokenType;

            public int getType() { return tokenType; }

            protected DateToken ( int tokenType ) { this.tokenType = tokenType; }
        }

        // LiteralToken
        class LiteralToken extends DateToken {
            /**
             * Text with its quotes removed. resolveDayOfWeek may shorten it when it strips
             * enclosure characters, which can leave it empty.
             */
            private String text;

            public LiteralToken ( String text ) {
                super ( DateToken.LITERAL );
                this.text = text;
            }

            public String getText() { return text; }

            public void setText ( String text ) { this.text = text; }
        }

        // DayToken
        class DayToken extends DateToken {
            private DayType dayType;

            public DayToken ( DayType dayType ) {
                super ( DateToken.DAY );
                this.dayType = dayType;
            }

            public DayType getDayType() { return dayType; }
        }

        // MonthToken
        class MonthToken extends DateToken {
            private MonthType monthType;

            public MonthToken ( MonthType monthType ) {
                super ( DateToken.MONTH );
                this.monthType = monthType;
            }

            public MonthType getMonthType() { return monthType; }
        }
        
        // YearToken
        class YearToken extends DateToken {
            private YearType yearType;

            public YearToken ( YearType yearType ) {
                super ( DateToken.YEAR );
                this.yearType = yearType;
            }

            public YearType getYearType() { return yearType; }
        }

        // EraToken
        class EraToken extends DateToken {
            private EraType eraType;

            public EraToken ( EraType eraType ) {
                super ( DateToken.ERA );
                this.eraType = eraType;
            }

            public EraType getEraType() { return eraType; }
        }

        // DayOfWeekToken
        class DayOfWeekToken extends DateToken {
            private DayOfWeekType dayOfWeekType;
        
            public DayOfWeekToken ( DayOfWeekType dayOfWeekType ) {
                super ( DateToken.DAY_OF_WEEK );
                this.dayOfWeekType = dayOfWeekType;
            }

            public DayOfWeekType getDayOfWeekType() { return dayOfWeekType; }
        }
        
        // PatternTokenizer
        private class PatternTokenizer {
            /**
             * Index of the next unread pattern character. Each parse method moves it past what it
             * consumed, so tokenize always makes progress.
             */
            private int position = 0;
            
            /**
             * Splits the pattern into date and literal tokens. Each run of d, M, E, G, y or u is
             * parsed by its own method, and any other character starts a literal. Example:
             * "M/d/yy" gives Month(numeric), Literal "/", Day(numeric), Literal "/", Year(short).
             * Always returns true.
             */
            public boolean tokenize ( )
            {
            	// A fresh list is made on each call and stored in the outer parser's tokens field,
            	// which the resolve and apply steps read.
            	tokens = new ArrayList();
                while ( position < pattern.length() )
                {
                    DateToken token = null;
                    switch ( pattern.charAt ( position ) )
                    {
                        case 'd' : {
                            token = parseDay();
                            break;
                        }
                        case 'M' : {
                            token = parseMonth();
                            break;
                        }
                        case 'E' : {
                            token = parseDayOfWeek();
                            break;
                        }
                        case 'G' : {
                            token = parseEra();
                            break;
                        }
                        case 'y' :    
                        case 'u' : {
                            token = parseYear();
                            break;
                        }
                        default : {
                            token = parseLiteral();
                            break;
                        } 

                    }
                    // Null comes back from a literal run that produced no text, such as only "''"
                    // before the next date letter.
                    if ( token != null )
                        tokens.add ( token );
                }
                return true;
            }
            
            private DateToken parseDayOfWeek()
            {
                DateToken dateToken = null;
                // One to three E give the short day name, and four or more give the long one.
                int runlength = countRun('E');
                switch (runlength)
                {
                    case 0 : {
                        break;
                    }
                    case 1 :
                    case 2 :
                    case 3 : {
                        dateToken = new DayOfWeekToken ( DayOfWeekType.shortDayOfWeek);
                        break;
                    }
                    default : {
                        dateToken = new DayOfWeekToken ( DayOfWeekType.longDayOfWeek);
                        break;
                    } 
                }
                position += runlength;
                return dateToken;
            }

            private DateToken parseDay()
            {
                DateToken dateToken = null;
                // A single d means no leading zero.
                int runlength = countRun('d');
                switch ( runlength )
                {
                    case 0 : {
                        break;
                    }
                    case 1 : {
                        dateToken = new DayToken(DayType.numericDay);
                        break;
                    }
                    default : {
                        dateToken = new DayToken(DayType.leadingZeroNumericDay); // either 2 or MORE 'd' get mapped to leading zero day
                        break;
                    } 
                }
                position += runlength;
                return dateToken;
            }
            
            private DateToken parseMonth()
            {
                DateToken dateToken = null;
                // Run lengths map to numeric, zero-padded, short name and long name, as in "M",
                // "MM", "MMM" and "MMMM".
                int runlength = countRun('M');
                switch ( runlength )
                {
                    case 0 : {
                        break;
                    }
                    case 1 : {
                        dateToken = new MonthToken(MonthType.numericMonth);
                        break;
                    }
                    case 2 : {
                        dateToken = new MonthToken(MonthType.leadingZeroNumericMonth);
                        break;
                    }
                    case 3: {
                        dateToken = new MonthToken(MonthType.shortMonth);
                        break;
                    }
                    default : {
                        dateToken = new MonthToken(MonthType.longMonth); // either 4 or MORE 'M' get mapped to long month
                        break;
                    } 
                }
                position += runlength;
                return dateToken;
            }

            private DateToken parseYear()
            {
                DateToken dateToken = null;
                // Counts the letter that started the run, so "yy" and "uu" are each a short year,
                // but "yu" becomes two one-letter year tokens.
                int runlength = countRun ( pattern.charAt(position) );
                
                switch ( runlength )
                {
                    case 0 : {
                        break;
                    }
                    case 1 : 
                    case 2 : {
                        dateToken = new YearToken(YearType.shortYear);
                        break;
                    }
                    default : {
                        dateToken = new YearToken(YearType.longYear); // either 3 or MORE 'y' are mapped to long year
                        break;
                    } 
                }
                
                position += runlength;
                return dateToken;
            }

            private DateToken parseEra()
            {
                DateToken dateToken = null;
                // One to three G give the short era, and four or more give the long one.
                int runlength = countRun('G');
                switch (runlength)
                {
                    case 0 : {
                        break;
                    }
                    case 1 : 
                    case 2 : 
                    case 3 : {
                        dateToken = new EraToken(EraType.shortEra);
                        break;
                    }
                    default : {
                        dateToken = new EraToken(EraType.longEra);
                        break;
                    } 
                }
                // Skip a single space between the era and a following year
                position += runlength;
                // The space is skipped when a year letter follows it, as in "G yy" and "G y".
                if (    position + 1 < pattern.length() && 
                        pattern.charAt(position) == ' ' &&
                        (pattern.charAt(position + 1) == 'y' ||
                         pattern.charAt(position + 1) == 'u')) {
                    // Dropping the space keeps it from becoming a literal token. Once resolveEra
                    // removes the era, that literal would otherwise be read as the zero separator
                    // ahead of the year.
                    ++position;
                }
                return dateToken;
            }

            /**
             * Collects characters up to the next date letter. Quoted text is copied without its
             * quotes and may contain date letters, and an unclosed quote runs to the end of the
             * pattern. Returns null when nothing was collected.
             */
            private DateToken parseLiteral()
            {
                DateToken dateToken = null;
                StringBuilder buffer = new StringBuilder();
                scan:
                while (position < pattern.length())
                {
                    switch ( pattern.charAt(position) )
                    {
                        case '\'' : {
                            ++position;
                            while ( position < pattern.length() )
                            {
                                // The post-increment consumes the closing quote before the break,
                                // so scanning resumes after it.
                                char ch = pattern.charAt(position++);
                                if ( ch == '\'' )
                                    break;
                                buffer.append(ch);
                            }
                            break;
                        }
                        
                        case 'd' :
                        case 'M' :
                        case 'y' :
                        case 'u' : 
                        case 'E' :
                        case 'G' : {
                            // a date field starts here, so the literal ends
                            break scan;
                        } 

                        default: {
                            // normal char ...
                            buffer.append(pattern.charAt(position++));
                            break;
                        }
                    }
                }
                if (buffer.length() != 0)
                    dateToken = new LiteralToken(buffer.toString());
                
                return dateToken;
            }
            
            /**
             * Returns the length of the run of ch starting at position, without moving position.
             * The result is 0 if the current character differs.
             */
            private int countRun(char ch)
            {
                int i;
                for (   i = position; 
                        i < pattern.length() && pattern.charAt(i)==ch; 
                        ++i )
                {}
                return i - position;
            }
            
        }
        
        /**
         * Pattern text as given by SimpleDateFormat.toPattern or by a caller through TestHelper.
         */
        private String pattern;
        private DateFieldProperties properties;
        /**
         * Filled by tokenize, which must run before the resolve and apply steps because they read
         * and shrink this list.
         */
        private ArrayList tokens;

        public DatePatternParser ( String pattern, DateFieldProperties properties )
        {
            this.pattern = pattern;
            this.properties = properties;
        }

        /**
         * The order of steps matters. Defaults come first so that parts the pattern lacks read as
         * none. The day of week and era are removed before the positional reads, because those
         * reads expect date tokens at alternating slots with literals between them.
         */
        public boolean parse()
        {
            PatternTokenizer tokenizer = new PatternTokenizer();
            if ( !tokenizer.tokenize() )
                return false;

            applyDefaults();

            resolveDayOfWeek();

            resolveEra();

            // Read from the inside out: optional leading separator (juncture 0), first date part
            // (the only one that sets the date order), separator 1, second part, separator 2,
            // third part, separator 3. Each step returns the next index and moves only if its
            // token matched. For "M/d/yy": Month sets monthDayYear, both separators are "/", the
            // year is short, and there is no zero or third separator. Tokens after the third part
            // are ignored.
            applyLiteralToken( applyDateToken( applyLiteralToken( applyDateToken ( applyLiteralToken( applyDateToken ( applyLiteralToken( 0, 0 ), true ), 1 ), false ), 2 ), false ), 3 );

            return true;
        }

        private void applyDefaults()
        {
            // These are the default values, valid for unrecognized date formats(or maybe bad format strings).

            properties.setDateOrder ( DateOrder.yearMonthDay );
            properties.setYearType(YearType.noYear);
            properties.setMonthType(MonthType.noMonth);
            properties.setDayType(DayType.noDay);
            properties.setZeroSeparator("");
            properties.setFirstSeparator("");
            properties.setSecondSeparator("");
            properties.setThirdSeparator("");
            properties.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            properties.setDayOfWeekPosition(DayOfWeekPosition.leadingDayOfWeek);
            properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);
            properties.setDayOfWeekSeparator("");
            properties.setEraType ( EraType.noEra );
        }

        /**
         * Finds the first day-of-week token and records its type, whether it leads or trails, any
         * enclosure, and the separator beside it. It trails if any day, month or year token came
         * earlier. Those tokens are then removed so only the date parts remain. Example: "EEEE,
         * MMMM d, y" gives long, leading, separator ", ", and leaves "MMMM d, y".
         */
        private void resolveDayOfWeek()
        {
            // Code points compared below to detect the full-width enclosure values.
            int leftFE = 0xFF08;
            int rightFE = 0xFF09;
            int lbracketFE = 0xFF3B;
            int rbracketFE = 0xFF3D;

            // Locate the day of week token
            boolean haveDTsPriorDayOfWeek = false;
            int indexOfDayOfWeek = -1;
            for ( int j=0; j < tokens.size(); ++j ) {
                DateToken token = (DateToken) tokens.get ( j );
                switch ( token.getType() ) {
                    case DateToken.DAY_OF_WEEK : {
                        indexOfDayOfWeek = j;
                        // Setting j past the end stops the loop, so only the first day-of-week
                        // token is used.
                        j = tokens.size();
                        break;
                    }
                    case DateToken.DAY :    
                    case DateToken.MONTH :    
                    case DateToken.YEAR : {
                        haveDTsPriorDayOfWeek = true;
                        break;
                    }
                }
            }
     
            if ( indexOfDayOfWeek != -1 ) {
                // Apply DayOfWeekType
                DayOfWeekToken dayOfWeekToken = (DayOfWeekToken) tokens.get(indexOfDayOfWeek);
                DayOfWeekType dow = dayOfWeekToken.getDayOfWeekType();
                properties.setDayOfWeekType(dow);

                // Apply DayOfWeekPosition
                DayOfWeekPosition dowPosition = haveDTsPriorDayOfWeek ? DayOfWeekPosition.trailingDayOfWeek : DayOfWeekPosition.leadingDayOfWeek;
                properties.setDayOfWeekPosition ( dowPosition );

                properties.setDayOfWeekEnclosure ( DayOfWeekEnclosure.none );
                // An enclosure needs literals on both sides. Both are non-empty here because
                // literal tokens are only created with text, so the charAt calls stay in range.
                if (    indexOfDayOfWeek >= 1 &&    
                        indexOfDayOfWeek + 1 < tokens.size() )
                {
                    DateToken leftToken = (DateToken) tokens.get ( indexOfDayOfWeek - 1 );
                    DateToken rightToken = (DateToken) tokens.get ( indexOfDayOfWeek + 1 );
                    if (    leftToken.getType() == DateToken.LITERAL &&
                            rightToken.getType() == DateToken.LITERAL )
                    {
                        LiteralToken leftLiteral = (LiteralToken) leftToken;
                        LiteralToken rightLiteral = (LiteralToken) rightToken;
                        String leftString = leftLiteral.getText();
                        String rightString = rightLiteral.getText();
                        char lastCharOfLeft = leftString.charAt(leftString.length()-1);
                        char firstCharOfRight = rightString.charAt(0);

                        if (    lastCharOfLeft == '(' && 
                                firstCharOfRight == ')' )
                        {
                            properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.inParentheses);
                        }
                        else
                        if (    lastCharOfLeft == '[' &&
                                firstCharOfRight == ']' )
                        {
                            properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.inSquareBrackets);
                        }
                        else
                        if (    lastCharOfLeft == (char)leftFE && 
                                firstCharOfRight == (char)rightFE )
                        {
                            properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWParentheses);
                        }
                        else
                        if (    lastCharOfLeft == (char)lbracketFE &&
                                firstCharOfRight == (char)rbracketFE )
                        {
                            properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWSquareBrackets);
                        }

                        // Only the enclosure characters are cut, and the rest of each literal
                        // stays for the separator step below. Example "y/MM/dd (E)": the left
                        // literal " (" becomes " " and the right literal ")" becomes empty.
                        if ( properties.getDayOfWeekEnclosure() != DayOfWeekEnclosure.none ) {
                            leftString = leftString.substring(0,leftString.length()-1);
                            rightString = rightString.substring(1);
                            leftLiteral.setText(leftString);
                            rightLiteral.setText(rightString);
                        }
                    }
                }

                // Remove the day-of-week tokens according to the position
                if ( properties.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek ) {
                    // Leading drops every token up to and including the day of week. Trailing
                    // drops the day of week and everything after it. In the "(E)" example this
                    // removes the day of week and the empty right literal.
                    removeTokens(0,indexOfDayOfWeek+1);
                } else if ( properties.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek ) {
                    removeTokens(indexOfDayOfWeek,tokens.size()-indexOfDayOfWeek);
                }

                // Take the day-of-week separator
                if ( properties.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek )
                {
                    // The literal now next to the removed part becomes the separator, such as ", "
                    // in the leading example or " " in the trailing one. It is then removed so it
                    // is not read as a date separator.
                    if (    tokens.size() > 0 &&
                            ((DateToken)tokens.get(0)).getType() == DateToken.LITERAL )
                    {
                        LiteralToken literal = (LiteralToken) tokens.get(0);
                        properties.setDayOfWeekSeparator(literal.getText());
                        removeTokens(0,1);
                    }
                }
                else
                if ( properties.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek )
                {
                    if (    tokens.size() > 0 &&
                            ((DateToken)tokens.get(tokens.size()-1)).getType() == DateToken.LITERAL )
                    {
                        String data = ((LiteralToken) tokens.get(tokens.size()-1)).getText();
                        properties.setDayOfWeekSeparator(data);
                        removeTokens(tokens.size()-1,1);
                    }
                }
            }
        }
        
        /**
         * Removing at the same index repeatedly deletes runlength consecutive tokens, because
         * later tokens shift down after each removal.
         */
        private void removeTokens(int index,int runlength)
        {
            while ( runlength-- > 0 )
                tokens.remove(index);
        }

        /**
         * Only the first era token is used. It is removed so the positional reads see only date
         * tokens, while the literals around it are kept.
         */
        private void resolveEra()
        {
            // Locate the era token
            int indexOfEra = -1;
            for ( int j=0; j < tokens.size(); ++j ) {
                DateToken token = (DateToken) tokens.get ( j );
                if ( token.getType() == DateToken.ERA ) {
                    indexOfEra = j;
                    break;
                }
            }

            if ( indexOfEra != -1 ) {
                EraToken eraToken = (EraToken) tokens.get(indexOfEra);
                properties.setEraType ( eraToken.getEraType() );
                removeTokens ( indexOfEra, 1 );
            }
        }
        
        // returns the position of the next token after parsing a date-part
        // if simpleOnly is true, the type of the token also sets the date order
        private int applyDateToken ( int pos, boolean simpleOnly ) 
        {
            // At the end of the list nothing changes and pos is returned as is, so missing parts
            // keep their defaults.
            if ( pos < tokens.size() )
            {
                DateToken token = (DateToken) tokens.get ( pos );
                
                switch ( token.getType() ) {
                    case DateToken.YEAR : {
                        if ( simpleOnly )
                            properties.setDateOrder(DateOrder.yearMonthDay);
                        properties.setYearType(((YearToken)token).getYearType());
                        break;
                    }
                    case DateToken.MONTH : {
                        if ( simpleOnly )
                            properties.setDateOrder(DateOrder.monthDayYear);
                        properties.setMonthType(((MonthToken)token).getMonthType());
                        break;
                    }
                    case DateToken.DAY : {
                        if ( simpleOnly )
                            properties.setDateOrder(DateOrder.dayMonthYear);
                        properties.setDayType(((DayToken)token).getDayType());
                        break;
                    }
                    default : {
                        // Reached when a literal or other token sits in a date slot, for example
                        // two literals left adjacent after removals. pos still moves past it.
                        CrystalAssert.assertTrue ( false, "Unexpected DateToken" );
                        break;
                    }
                }
                ++pos;
            }
            return pos;
        }

        private int applyLiteralToken( int pos, int juncture )
        {
            // A non-literal at pos leaves the separator at its empty default and leaves pos
            // unchanged, so the next date read sees that token.
            if (    pos < tokens.size() &&
                    ((DateToken) tokens.get ( pos )).getType() == DateToken.LITERAL )
            {
                LiteralToken token = (LiteralToken) tokens.get(pos);
                switch ( juncture ) {
                    case 0 : {
                        properties.setZeroSeparator(token.getText());
                        break;
                    }
                    case 1 : {
                        properties.setFirstSeparator(token.getText());
                        break;
                    }
                    case 2 : {
                        properties.setSecondSeparator(token.getText());
                        break;
                    }
                    case 3 : {
                        properties.setThirdSeparator(token.getText());
                        break;
                    }
                    default : {
                        CrystalAssert.assertTrue ( false, "Unexpected literal" );
                        break;
                    }
                }
                ++pos;
            }
            
            return pos;
        }
    }

    private static void parseDatePattern(DateFieldProperties properties,String pattern)
    {
        new DatePatternParser(pattern,properties).parse();
    }

    /**
     * Maps ICU calendar subclasses to calendar types. BuddhistCalendar maps to thaiCalendar, and
     * any calendar not listed maps to gregorianCalendar.
     */
    private static CalendarType calendarTypeOf ( Calendar calendar )
    {
        if ( calendar instanceof JapaneseCalendar ) {
            return CalendarType.japaneseCalendar;
        } else if ( calendar instanceof IslamicCalendar ) {
            return CalendarType.hijriCalendar;
        } else if ( calendar instanceof HebrewCalendar ) {
            return CalendarType.hebrewCalendar;
        } else if ( calendar instanceof BuddhistCalendar ) {
            return CalendarType.thaiCalendar;
        }
        return CalendarType.gregorianCalendar;
    }

    
    /**
     * Reads an ICU time pattern from left to right. It sets the hour base and padding, minute and
     * second padding, the two separators, the AM/PM strings from the format's symbols, and whether
     * the AM/PM marker comes before or after the time.
     */
    private static class TimePatternParser {
        private DateFormatSymbols symbols;
        private String pattern;
        private TimeFieldProperties properties;
        /**
         * Reset to 0 by parse, so the same parser object can parse again.
         */
        private int position = 0;

        public TimePatternParser ( SimpleDateFormat dateFormat,TimeFieldProperties properties )
        {
            symbols = dateFormat.getDateFormatSymbols();
            pattern = dateFormat.toPattern();
            this.properties = properties;
        }
        
        /**
         * Example "h:mm a": h gives mod12 with no leading zero and hour-minute separator ":". mm
         * gives a padded minute and minute-second separator " ". Then a comes after an hour part,
         * so the AM/PM type is after. Always returns true.
         */
        public boolean parse()
        {
            position = 0;
            applyTimeDefaults();
            boolean haveHourPart = false;
            // The AM/PM strings are set after the defaults clear them. A missing or null entry
            // keeps the empty string.
            String amPmStrings[] = symbols.getAmPmStrings();
            if ( amPmStrings != null ) {
                if ( amPmStrings.length > 0 && amPmStrings[0] != null )
                    properties.setAmString(amPmStrings[0]);
                if ( amPmStrings.length > 1 && amPmStrings[1] != null )
                    properties.setPmString(amPmStrings[1]);
            }

            // Letters other than h, H, m, s and a, and stray text, are skipped one character at a
            // time by the default branch.
            while (position < pattern.length()) {
                switch ((int) pattern.charAt(position)) {
                    case 'h' : {
                        haveHourPart = true;
                        parseHour();
                        break;
                    }
                    case 'H' : {
                        haveHourPart = true;
                        parseHour();
                        break;
                    }
                    case 'm' : {
                        haveHourPart = true;
                        parseMinute();
                        break;
                    }
                    case 's' : {
                        haveHourPart = true;
                        parseSecond();
                        break;
                    }
                    // Quoted text, and any plain text after it, is read and dropped.
                    case '\'' : {
                        readLiteral();
                        break;
                    }
                    case 'a' : {
                        parseAmPm(haveHourPart);
                        break;
                    }
                    default: {
                        ++position;
                        break;
                    }
                }
            }                        

            return true;
        }

        private void applyTimeDefaults()
        {
            properties.setTimeBase(TimeBase.mod24);
            properties.setHourType(HourType.noHour);
            properties.setHourMinuteSeparator("");
            properties.setMinuteType(MinuteType.noMinute);
            properties.setMinuteSecondSeparator("");
            properties.setSecondType(SecondType.noSecond);
            properties.setAmPMType(AMPMType.after);
            properties.setAmString("");
            properties.setPmString("");
        }

        /**
         * Called with position on the first hour letter. The first letter sets the base: h gives
         * mod12 and H gives mod24. A second h or H, in either case, means zero-padded. The text up
         * to the next field letter becomes the hour-minute separator, such as ":" in "HH:mm".
         */
        private void parseHour()
        {
            if (peekChar() == 'h') {
                properties.setTimeBase(TimeBase.mod12);
            } else {
                properties.setTimeBase(TimeBase.mod24);
            }
            ++position;
            if ((peekChar() == 'h') || (peekChar() == 'H')) {
                properties.setHourType(HourType.numericHour);
                ++position;
            } else {
                properties.setHourType(HourType.numericHourNoLeadingZero);
            }
            String literal = readLiteral();
            properties.setHourMinuteSeparator(literal);
        }
        
        /**
         * Works like parseHour for minutes. The text after the minutes is stored as the
         * minute-second separator even when there are no seconds, so "h:mm a" stores " ".
         */
        private void parseMinute()
        {
            ++position;
            if (peekChar() == 'm') {
                properties.setMinuteType(MinuteType.numericMinute);
                ++position;
            } else {
                properties.setMinuteType(MinuteType.numericMinuteNoLeadingZero);
            }
            String literal = readLiteral();
            properties.setMinuteSecondSeparator(literal);
        }

        /**
         * No separator is read after the seconds. Any text after them is skipped by the main loop.
         */
        private void parseSecond()
        {
            ++position;
            if (peekChar() == 's') {
                properties.setSecondType(SecondType.numericSecond);
                ++position;
            } else {
                properties.setSecondType(SecondType.numericSecondNoLeadingZero);
            }
        }

        /**
         * Consumes every a in the run. An hour, minute or second seen earlier puts the marker
         * after the time, and otherwise before it, as in "a h:mm".
         */
        private void parseAmPm(boolean haveHourPart)
        {
            while (peekChar()== 'a') {
                ++position;
            }
            if (haveHourPart) {
                properties.setAmPMType(AMPMType.after);
            } else {
                properties.setAmPMType(AMPMType.before);
            }
        }

        /**
         * Collects text up to the next h, H, m, s or a and unquotes quoted parts. Letters inside
         * quotes are kept as text.
         */
        private String readLiteral()
        {
            StringBuilder buffer = new StringBuilder();
            int i = pattern.length();
            while (position < i) {
                switch ((int) pattern.charAt(position)) {
                    case 'h' :
                    case 'H' :
                    case 'm' :
                    case 's' :
                    case 'a' : {
                        return buffer.toString();
                    }
                    case '\'' : {
                        readQuotedLiteral(buffer);
                        break;
                    }
                    default: {
                        buffer.append(pattern.charAt(position++));
                        break;
                    }
                }
            }
            return buffer.toString();
        }

        /**
         * Starts on the opening quote. Two quotes in a row inside the text add one quote, so
         * "'o''clock'" yields o'clock. A single quote or the end of the pattern closes the text.
         */
        private void readQuotedLiteral(StringBuilder buffer)
        {
            // a quoted literal, starting with a single quote
            int i = pattern.length();
            ++position;
            while (position < i) {
                if (pattern.charAt(position) != '\'') {
                    buffer.append(pattern.charAt(position++));
                } else {
                    if ((position + 1 >= i) || (pattern.charAt(position + 1) != '\'')) {
                        ++position;
                        break;
                    } else {
                        buffer.append('\'');
                        position += 2;
                    }
                }
            }                            
        }

        /**
         * Returns char 0 past the end of the pattern, so the letter checks there are false instead
         * of indexing out of range.
         */
        private char peekChar()
        {
            if (position < pattern.length())
                return pattern.charAt(position);
            return (char)0;
        }
    }
    
    private static void parseTimePattern(TimeFieldProperties properties, SimpleDateFormat dateFormat)
    {
        new TimePatternParser(dateFormat,properties).parse();
    }

    private static TimeFieldProperties createTimeProperties(Locale locale)
    {
        TimeFieldProperties tfi = new TimeFieldProperties();
        // SHORT style, the time pattern the com.dranetor twin takes (DefaultCrystalLocale). A
        // non-SimpleDateFormat leaves the fields at the TimeFieldProperties constructor defaults,
        // not applyTimeDefaults.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT,locale);
        if ( df instanceof SimpleDateFormat ) {
            SimpleDateFormat sdf = (SimpleDateFormat) df;
            parseTimePattern(tfi,sdf);
        }
        return tfi;
    }

    /**
     * The locale is not used here, and the constructor defaults are returned.
     */
    private static DateTimeFieldProperties createDateTimeProperties(Locale locale)
    {
        return new DateTimeFieldProperties();
    }

    private static StringFieldProperties createStringProperties(Locale locale)
    {
        return new StringFieldProperties();
    }

    /**
     * Merges every kind of properties with no type filter, like the restoring branch of
     * mergeFieldPropertiesByType, and builds the result the same way.
     */
    private static FieldProperties mergeFieldProperties(FieldProperties base, ValueType valueType, FieldProperties usedFormat)
    {
        NumericFieldProperties number    = mergeNumericProperties(base.getNumericFormat(),base.getCurrencyFormat(),valueType,usedFormat.getNumericFormat());
        NumericFieldProperties currency = mergeNumericProperties(base.getCurrencyFormat(),base.getCurrencyFormat(),valueType,usedFormat.getCurrencyFormat());
        BooleanFieldProperties nfi = mergeBooleanProperties(base.getBooleanFormat(),valueType,usedFormat.getBooleanFormat());
        DateFieldProperties dfi = mergeDateProperties(base.getDateFormat(),valueType,usedFormat.getDateFormat());
        TimeFieldProperties tfi = mergeTimeProperties(base.getTimeFormat(),valueType,usedFormat.getTimeFormat());
        DateTimeFieldProperties dtfi = mergeDateTimeProperties(base.getDateTimeFormat(),valueType,usedFormat.getDateTimeFormat());
        StringFieldProperties sfi = mergeStringProperties(base.getStringFormat(),valueType,usedFormat.getStringFormat());
        // The result is built first, then copyFrom(usedFormat) runs, and only after that is system
        // default formatting set to true, so the flag ends true whatever copyFrom did.
        FieldProperties fi = new FieldProperties(usedFormat.isSuppressIfDuplicate(),true,number,currency,nfi,dfi,tfi,dtfi,sfi);
        fi.copyFrom(usedFormat);
        fi.setSystemDefaultFormatting(true);
        return fi;
    }

    /**
     * With restoring true, every kind is merged. With false, only the kinds tied to valueType's
     * code are merged: codes 0 to 7 merge numeric and currency, 8 boolean, 9 date, 10 time, and 15
     * date, time and date-time. Any other code, such as 11, 13, 17 or 18, leaves numeric and
     * currency null here.
     */
    private static FieldProperties mergeFieldPropertiesByType(FieldProperties base, ValueType valueType, FieldProperties usedFormat, boolean restoring)
    {
        NumericFieldProperties number   = null;
        NumericFieldProperties currency = null;
        BooleanFieldProperties nfi      = null;
        DateFieldProperties    dfi      = null;
        TimeFieldProperties    tfi      = null;
        DateTimeFieldProperties dtfi    = null;
        StringFieldProperties sfi       = null;
        
        if (restoring)
        {
            // Merge every kind of properties
            number    = mergeNumericProperties(base.getNumericFormat(),base.getCurrencyFormat(),valueType,usedFormat.getNumericFormat());
            currency  = mergeNumericProperties(base.getCurrencyFormat(),base.getCurrencyFormat(),valueType,usedFormat.getCurrencyFormat());
            nfi       = mergeBooleanProperties(base.getBooleanFormat(),valueType,usedFormat.getBooleanFormat());
            dfi       = mergeDateProperties(base.getDateFormat(),valueType,usedFormat.getDateFormat());
            tfi       = mergeTimeProperties(base.getTimeFormat(),valueType,usedFormat.getTimeFormat());
            dtfi      = mergeDateTimeProperties(base.getDateTimeFormat(),valueType,usedFormat.getDateTimeFormat());
            sfi       = mergeStringProperties(base.getStringFormat(),valueType,usedFormat.getStringFormat());
        }
        else
        {
            // Merge only the properties that belong to the value type
            switch ( valueType.getCode() ) {
                case 0 :
                case 1 :
                case 2 :
                case 3 :
                case 4 :
                case 5 :
                case 6 :
                case 7 : {
                    number   = mergeNumericProperties(base.getNumericFormat(),base.getCurrencyFormat(),valueType,usedFormat.getNumericFormat());
                    currency = mergeNumericProperties(base.getCurrencyFormat(),base.getCurrencyFormat(),valueType,usedFormat.getCurrencyFormat());
                    break;
                }
                case 8 : {
                    nfi = mergeBooleanProperties(base.getBooleanFormat(),valueType,usedFormat.getBooleanFormat());
                    break;
                }
                case 9 : {
                    dfi = mergeDateProperties(base.getDateFormat(),valueType,usedFormat.getDateFormat());
                    break;
                }
                case 10 : {
                    tfi = mergeTimeProperties(base.getTimeFormat(),valueType,usedFormat.getTimeFormat());
                    break;
                }
                case 15 : {
                    dfi = mergeDateProperties(base.getDateFormat(),valueType,usedFormat.getDateFormat());
                    tfi = mergeTimeProperties(base.getTimeFormat(),valueType,usedFormat.getTimeFormat());
                    dtfi = mergeDateTimeProperties(base.getDateTimeFormat(),valueType,usedFormat.getDateTimeFormat());
                    break;
                }
            }
            // String properties are merged for every code.
            sfi = mergeStringProperties(base.getStringFormat(),valueType,usedFormat.getStringFormat());
            
            // Always provide date properties, keeping the used format's Windows default type
            if(dfi == null)
            {
                // The new date properties carry only the used format's default type, not the
                // locale's layout, for codes that do not merge dates.
                dfi = new DateFieldProperties();
                dfi.setWindowsDefaultType(usedFormat.getDateFormat().getWindowsDefaultType());
            }
        }

        FieldProperties fi = new FieldProperties(usedFormat.isSuppressIfDuplicate(),true,number,currency,nfi,dfi,tfi,dtfi,sfi);
        fi.copyFrom(usedFormat);
        fi.setSystemDefaultFormatting(true);

        return fi;
    }

    /**
     * Returns usedFormat itself for non-numeric codes. For numeric codes it returns a copy whose
     * decimals, rounding, separators, negative style, zero value and currency settings follow the
     * locale.
     */
    private static NumericFieldProperties mergeNumericProperties(NumericFieldProperties base, NumericFieldProperties windowsBase, 
            ValueType valueType, NumericFieldProperties usedFormat)
    {
        boolean isInteger = false;
        switch ( valueType.getCode() ) {
            case 0 :
            case 1 : 
            case 2 : 
            case 3 : 
            case 4 : 
            case 5 : 
            case 17 : 
            case 18 : {
                isInteger = true;
                break;
            }
            case 6 : 
            case 7 : {
                break;
            }
            case 8 :
            case 9 : 
            case 10 : 
            case 11 : 
            case 13 : 
            case 15 : 
            {
                return usedFormat;
            }
            default: {
                CrystalAssert.assertTrue ( false, "Invalid value type" );
                return usedFormat;
            }
        }

        NumericFieldProperties merged = new NumericFieldProperties(usedFormat);

        if ( isInteger )
        {
            // Integer codes show no decimals and round to whole units.
            merged.setDecimalPlacesLimited(0);
            merged.setRoundingType ( RoundingType.toUnit );
        }
        else
        {
            // When rounding follows the shown decimals, both follow the locale: used values of 2
            // and 2 with a locale value of 3 give rounding and display at 3. Otherwise the used
            // rounding type stays, and only the shown decimals change to the locale's.
            if ( usedFormat.getRoundingDecimalPlaces() == usedFormat.getDecimalPlaces() )
            {
                merged.setRoundingByDecimals ( base.getDecimalPlaces() );
                merged.setDecimalPlacesLimited ( base.getDecimalPlaces() );
            }    
            else
            {
                merged.setRoundingType ( usedFormat.getRoundingType() );
                merged.setDecimalPlacesLimited ( base.getDecimalPlaces() );
            }
        }

        // These always come from the base (locale) settings
        merged.setUseThousandsSeparators(base.isUseThousandsSeparators());
        merged.setThousandSymbol(base.getThousandSymbol());
        merged.setDecimalSymbol(base.getDecimalSymbol());

        merged.setNegativeType(base.getNegativeType());
        merged.setZeroValue(base.getZeroValue());

        // A non-currency value that shows a symbol takes the symbol, symbol type and position from
        // windowsBase. Currency values, and values whose symbol type is CurrencySymbol.none, take
        // them from base.
        if (    valueType != ValueType.currencyType &&
                usedFormat.getCurrencySymbolType() != CurrencySymbol.none ) 
        {
            merged.setCurrencySymbol(windowsBase.getCurrencySymbol());
            merged.setCurrencySymbolType(windowsBase.getCurrencySymbolType());
            merged.setCurrencyPositionType(windowsBase.getCurrencyPositionType());
        } 
        else
        {
            merged.setCurrencySymbol(base.getCurrencySymbol());
            merged.setCurrencySymbolType(base.getCurrencySymbolType());
            merged.setCurrencyPositionType(base.getCurrencyPositionType());
        }

        return merged;
    }

    /**
     * The boolean merge, like the date-time and string merges below, returns usedFormat unchanged
     * and does not use the locale base.
     */
    private static BooleanFieldProperties mergeBooleanProperties(BooleanFieldProperties base, ValueType valueType, BooleanFieldProperties usedFormat)
    {
        return usedFormat;
    }

    /**
     * Only codes 9 and 15 take the locale's date layout, and every other listed code returns
     * usedFormat itself.
     */
    private static DateFieldProperties mergeDateProperties(DateFieldProperties base, ValueType valueType, DateFieldProperties usedFormat)
    {
        switch ( valueType.getCode() ) {
            case 0 :
            case 1 : 
            case 2 : 
            case 3 : 
            case 4 : 
            case 5 : 
            case 6 : 
            case 7 : 
            case 8 : 
            case 10 : 
            case 11 : 
            case 13 : 
            case 17 : 
            case 18 : {
                return usedFormat;
            }
            case 9 : 
            case 15 : {
                break;
            }
            
            default : {
                CrystalAssert.assertTrue ( false, "Invalid value type" );
                return usedFormat;
            }
        }
        
        // The copy keeps usedFormat's other settings. Every layout field below, including calendar
        // type and default type, is overwritten from the locale base.
        DateFieldProperties merged = new DateFieldProperties(usedFormat);

        merged.setWindowsDefaultType(base.getWindowsDefaultType());
        merged.setDateOrder(base.getDateOrder());
        merged.setYearType(base.getYearType());
        merged.setMonthType(base.getMonthType());
        merged.setDayType(base.getDayType());
        merged.setDayOfWeekType(base.getDayOfWeekType());
        merged.setDayOfWeekPosition(base.getDayOfWeekPosition());
        merged.setDayOfWeekEnclosure(base.getDayOfWeekEnclosure());
        merged.setEraType(base.getEraType());
        merged.setCalendarType(base.getCalendarType());
        merged.setZeroSeparator(base.getZeroSeparator());
        merged.setFirstSeparator(base.getFirstSeparator());
        merged.setSecondSeparator(base.getSecondSeparator());
        merged.setThirdSeparator(base.getThirdSeparator());
        merged.setDayOfWeekSeparator(base.getDayOfWeekSeparator());

        return merged;
    }

    /**
     * Only codes 10 and 15 take the locale's time layout. For them the copy gets the base,
     * padding, separators, AM/PM strings and AM/PM position from the locale.
     */
    private static TimeFieldProperties mergeTimeProperties(TimeFieldProperties base, ValueType valueType, TimeFieldProperties usedFormat)
    {
        switch ( valueType.getCode() ) {
            case 0 :
            case 1 : 
            case 2 : 
            case 3 : 
            case 4 : 
            case 5 : 
            case 6 : 
            case 7 : 
            case 8 : 
            case 9 : 
            case 11 : 
            case 13 : 
            case 17 : 
            case 18 : {
                return usedFormat;
            }
            case 10 : 
            case 15 : {
                break;
            }
            
            default : {
                CrystalAssert.assertTrue ( false, "Invalid value type" );
                return usedFormat;
            }
        }
        
        TimeFieldProperties merged = new TimeFieldProperties(usedFormat);

        merged.setTimeBase(base.getTimeBase());
        merged.setAmPMType(base.getAmPMType());
        merged.setHourType(base.getHourType());
        merged.setMinuteType(base.getMinuteType());
        merged.setSecondType(base.getSecondType());
        merged.setPmString(base.getPmString());
        merged.setAmString(base.getAmString());
        merged.setMinuteSecondSeparator(base.getMinuteSecondSeparator());
        merged.setHourMinuteSeparator(base.getHourMinuteSeparator());
        
        return merged;
    }

    private static DateTimeFieldProperties mergeDateTimeProperties(DateTimeFieldProperties base, ValueType valueType, DateTimeFieldProperties usedFormat)
    {
        return usedFormat;
    }

    private static StringFieldProperties mergeStringProperties(StringFieldProperties base, ValueType valueType, StringFieldProperties usedFormat)
    {
        return usedFormat;
    }
}
