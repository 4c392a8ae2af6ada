package com.dranetor.reports.common.locale;

import com.dranetor.reports.common.engine.Engine;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Caches number and date formatters per thread, keyed by locale (and calendar for
 * date formatters). Callers always receive a clone of the cached formatter.
 */
public class FormatterCache
{

    /**
     * This is a private constructor. Do not instantiate this class.
     */
    private FormatterCache() { }
    
    
    //Private varibales.
    //Use a ThreadLocal cache so as to make it thread safe.
    // locale -> decimal formatter
    private static final ThreadLocal<Map<Locale,DecimalFormat>> 
        decimalFormats = new ThreadLocal<Map<Locale,DecimalFormat>>()
    {
        @Override
        protected Map<Locale,DecimalFormat> initialValue()
        {
            return new HashMap<Locale,DecimalFormat>();
        }
    };

    // locale -> currency formatter
    private static final ThreadLocal<Map<Locale,DecimalFormat>> 
        decimalCurrencyFormats = new ThreadLocal<Map<Locale,DecimalFormat>>()
    {
        @Override
        protected Map<Locale,DecimalFormat> initialValue()
        {
            return new HashMap<Locale,DecimalFormat>();
        }
    };
    
    //Map of Calendars(Key) and objects
    //This map maps Calendar into a map which maps Locale into a DateFormat object
    private static final ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>
    shortDateFormats = new ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>()
    {
        @Override
        protected Map<Calendar, Map<Locale,DateFormat>> initialValue()
        {
            return 
                new HashMap<Calendar, Map<Locale,DateFormat>>();
        }
    };
    
    private static final ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>
    longDateFormats = new ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>()
    {
        @Override
        protected Map<Calendar, Map<Locale,DateFormat>> initialValue()
        {
            return 
                new HashMap<Calendar, Map<Locale,DateFormat>>();
        }
    };

    private static final ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>
    timeFormats = new ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>()
    {
        @Override
        protected Map<Calendar, Map<Locale,DateFormat>> initialValue()
        {
            return 
                new HashMap<Calendar, Map<Locale,DateFormat>>();
        }
    };

    private static final ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>
    shortDateTimeFormats = new ThreadLocal<Map<Calendar, Map<Locale,DateFormat>>>()
    {
        @Override
        protected Map<Calendar, Map<Locale,DateFormat>> initialValue()
        {
            return 
                new HashMap<Calendar, Map<Locale,DateFormat>>();
        }
    };
    
    
    //Private helper function.

    /**
     * Helper function to get the ICrystalLocale configured in the default engine. If none
     * is configured we will use the default crystal locale which follows the
     * default locale settings. 
     * @return the <code>ICrystalLocale</code> to use
     */
    private static ICrystalLocale getCrystalLocale()
    {
        // The engine's configured "Locale" property takes priority; the cast fails if it holds
        // another type.
        ICrystalLocale crystalLocale = (ICrystalLocale)Engine.getDefault().getConfigurationManager().getProperty( "Locale" );

        if( crystalLocale == null )
        {
            // A new default is created on each call and is not stored.
            crystalLocale = new DefaultCrystalLocale();
        }

        return crystalLocale;

    }
    
    //Public static functions.
    
    /**
     * This method will return a proper decimal formatter. at least return one. 
     * @param locale locale to get formatter
     * @return the <code>DecimalFormat</code> to use
     */
    public static synchronized DecimalFormat GetDecimalFormatter (Locale locale) 
    {
        Map<Locale, DecimalFormat> decimalFormatMap = decimalFormats.get();
        // A null locale works as a key because HashMap allows a null key.
        DecimalFormat format = decimalFormatMap.get( locale );
        if( format == null )
        {
            ICrystalLocale crystalLocale = getCrystalLocale();

            String numberFormatString = crystalLocale.getNumberPattern(locale);
            CrystalDecimalFormatSymbols crystalDecimalFormatSymbols = crystalLocale.getDecimalFormatSymbols(locale);
            DecimalFormatSymbols decimalFormatSymbols = crystalDecimalFormatSymbols.getNumberDecimalFormatSymbols(locale);

            format = new DecimalFormat( numberFormatString, decimalFormatSymbols );
            assert( format != null );
            // The cached instance is never handed out, so later changes by callers cannot affect
            // other callers.
            decimalFormatMap.put( locale, format );
        }
        
        // always clone the formatter before returning
        return format.clone();
    }
    
    /**
     * This method will return a proper currency formatter. at least return one. 
     * @param locale locale to get formatter
     * @return the <code>DecimalFormat</code> to use
     */
    public static synchronized DecimalFormat GetDecimalCurrencyFormatter (Locale locale) 
    {
        Map<Locale, DecimalFormat> currencyFormatMap = decimalCurrencyFormats.get();
        DecimalFormat format = currencyFormatMap.get( locale );
        if( format == null )
        {
            ICrystalLocale crystalLocale = getCrystalLocale();

            String currencyFormatString = crystalLocale.getCurrencyPattern(locale);
            CrystalDecimalFormatSymbols crystalDecimalFormatSymbols = crystalLocale.getDecimalFormatSymbols(locale);
            // Currency formatting uses the currency symbols, not the number symbols.
            DecimalFormatSymbols decimalFormatSymbols = crystalDecimalFormatSymbols.getCurrencyDecimalFormatSymbols(locale);

            format = new DecimalFormat( currencyFormatString, decimalFormatSymbols );
            assert( format != null );
            currencyFormatMap.put( locale, format );
        }
        
        // always clone the formatter before returning
        return format.clone();
    }

    /**
     * This method will return a proper Short Date formatter. at least return one. 
     * @param locale locale to get formatter
     * @return the <code>DateFormat</code> to use
     */
    public static synchronized DateFormat GetShortDateFormatter (Calendar calendar,Locale locale) 
    {
        Map<Calendar, Map<Locale,DateFormat>> calendarFormatMap = shortDateFormats.get();
        Map<Locale,DateFormat> localeFormatMap = calendarFormatMap.get( calendar );
        if( localeFormatMap == null )
        {
            // If equals lookup fails, this falls back to matching by hash code, because a
            // calendar's equality can change as its time changes.
            localeFormatMap = findByCalendar(calendarFormatMap, calendar);
        }
        // Only when neither lookup finds a map is a new one stored under this calendar.
        if (localeFormatMap == null )
        {
            localeFormatMap = new HashMap<Locale,DateFormat>();
            calendarFormatMap.put( calendar, localeFormatMap );
        }
        
        DateFormat format =  localeFormatMap.get(locale);
        
        if (format == null)
        {
            ICrystalLocale crystalLocale = getCrystalLocale();
            String shortDateFormatString = crystalLocale.getShortDatePattern(locale);
            CrystalDateFormatSymbols crystalDateFormatSymbols = crystalLocale.getDateFormatSymbols(locale);
            DateFormatSymbols dateFormatSymbols =
                crystalDateFormatSymbols.getDateFormatSymbols(calendar, DateFormat.SHORT,
                    DateFormat.MEDIUM, locale);

            format = new SimpleDateFormat(shortDateFormatString, dateFormatSymbols);
            format.setCalendar(calendar.clone());
            assert( format != null );
            localeFormatMap.put( locale, format );
        }
        
        // always return a clone
        return format.clone();
    }
    
    /**
     * This method will return a proper long date formatter. at least return one. 
     * @param locale locale to get formatter
     * @return the <code>DateFormat</code> to use
     */
    public static synchronized DateFormat GetLongDateFormatter (Calendar calendar,Locale locale) 
    {
        Map<Calendar, Map<Locale,DateFormat>> calendarFormatMap = longDateFormats.get();
        Map<Locale,DateFormat> localeFormatMap = calendarFormatMap.get( calendar );
        if( localeFormatMap == null )
        {
            localeFormatMap = findByCalendar(calendarFormatMap, calendar);
        }
        if ( localeFormatMap == null )
        {
            localeFormatMap = new HashMap<Locale,DateFormat>();
            calendarFormatMap.put( calendar, localeFormatMap );
        }
        
        DateFormat format =  localeFormatMap.get(locale);
        
        if (format == null)
        {
            ICrystalLocale crystalLocale = getCrystalLocale();
            String longDateFormatString = crystalLocale.getLongDatePattern(locale);
            CrystalDateFormatSymbols crystalDateFormatSymbols = crystalLocale.getDateFormatSymbols(locale);
            DateFormatSymbols dateFormatSymbols =
            crystalDateFormatSymbols.getDateFormatSymbols(calendar, DateFormat.LONG,
            DateFormat.MEDIUM, locale);
            
            format = new SimpleDateFormat(longDateFormatString, dateFormatSymbols);
            format.setCalendar(calendar.clone());
            assert( format != null );
            localeFormatMap.put( locale, format );
            
        }
        
        // always return a clone
        return format.clone();        
    }

    /**
     * This method will return a proper time formatter. at least return one. 
     * @param locale locale to get formatter
     * @return the <code>DateFormat</code> to use
     */
    public static synchronized DateFormat GetTimeFormatter (Calendar calendar,Locale locale) 
    {
        Map<Calendar, Map<Locale,DateFormat>> calendarFormatMap = timeFormats.get();
        Map<Locale,DateFormat> localeFormatMap = calendarFormatMap.get( calendar );
        if( localeFormatMap == null )
        {
            localeFormatMap = findByCalendar(calendarFormatMap, calendar);
        }
        if (localeFormatMap == null )
        {
            localeFormatMap = new HashMap<Locale,DateFormat>();
            calendarFormatMap.put( calendar, localeFormatMap );
        }
        
        DateFormat format =  localeFormatMap.get(locale);
        
        if (format == null)
        {
            ICrystalLocale crystalLocale = getCrystalLocale();
            String dateFormatString = crystalLocale.getTimePattern(locale);
            CrystalDateFormatSymbols crystalDateFormatSymbols = crystalLocale.getDateFormatSymbols(locale);
            DateFormatSymbols dateFormatSymbols =
                crystalDateFormatSymbols.getDateFormatSymbols(calendar, DateFormat.MEDIUM,
                    DateFormat.MEDIUM, locale);

            format = new SimpleDateFormat(dateFormatString, dateFormatSymbols);
            format.setCalendar(calendar.clone());
            assert( format != null );
            localeFormatMap.put( locale, format );
            
        }
        
        // always return a clone
        return format.clone();

    }
    
    /**
     * This method will return a proper short date-time formatter. at least return one. 
     * @param locale locale to get formatter
     * @return the <code>DateFormat</code> to use
     */
    public static synchronized DateFormat GetShortDateTimeFormatter (Calendar calendar,Locale locale) 
    {
        Map<Calendar, Map<Locale,DateFormat>> calendarFormatMap = shortDateTimeFormats.get();
        Map<Locale,DateFormat> localeFormatMap = calendarFormatMap.get( calendar );
        if( localeFormatMap == null )
        {
            localeFormatMap = findByCalendar(calendarFormatMap, calendar);
        }
        if (localeFormatMap == null )
        {
            localeFormatMap = new HashMap<Locale,DateFormat>();
            calendarFormatMap.put( calendar, localeFormatMap );
        }
        
        DateFormat format =  localeFormatMap.get(locale);
        
        if (format == null)
        {
            ICrystalLocale crystalLocale = getCrystalLocale();
            
            String shortDatePattern = crystalLocale.getShortDatePattern(locale);
            String timePattern = crystalLocale.getTimePattern(locale);
            
            // The date-time pattern is the short date pattern, one space, and then the time
            // pattern.
            StringBuilder sb = new StringBuilder(shortDatePattern);
            sb.append(' ');
            sb.append(timePattern);
            
            CrystalDateFormatSymbols crystalDateFormatSymbols = crystalLocale.getDateFormatSymbols(locale);
            DateFormatSymbols dateFormatSymbols =
                crystalDateFormatSymbols.getDateFormatSymbols(calendar, DateFormat.SHORT,
                    DateFormat.MEDIUM, locale);

            format = new SimpleDateFormat(sb.toString(), dateFormatSymbols);
            format.setCalendar(calendar.clone());
            assert( format != null );
            localeFormatMap.put( locale, format );
            
        }
        
        // always return a clone
        return format.clone();

    }

    /**
     * helper method to find a locale map in the calendar map by comparing the calendar's hashcode() rather than
     * equals().
     * @param calendarFormatMap calendar map to search
     * @param calendar calendar to find
     * @return the <code>Map<Locale, DateFormat></code> if found. null otherwise.
     */
    private static Map<Locale, DateFormat> findByCalendar(Map<Calendar, Map<Locale, DateFormat>> calendarFormatMap, Calendar calendar)
    {
        int hash1 = calendar.hashCode();
        Map<Locale, DateFormat> localeMap = null;
        for (Map.Entry<Calendar, Map<Locale, DateFormat>> entry : calendarFormatMap.entrySet())
        {
            Calendar cal = entry.getKey();
            int hash2 = cal.hashCode();
            if (hash1 == hash2 && cal.getClass() == calendar.getClass())
            {
                localeMap = entry.getValue();
                break;
            }
        }
        return localeMap;
    }

}
