/*
 * Builds ICU number, currency and date/time formatters and caches them per thread. Number formats
 * are keyed by locale; date and time formats are keyed by calendar and then by locale. On a cache
 * miss, each getter asks the locale provider for a pattern and symbols, builds the formatter, and
 * stores it as a prototype. Every getter returns a clone of that prototype. The provider is read
 * from the engine configuration key "Locale" only when a formatter is built, so a provider change
 * does not reach formatters a thread has already cached.
 */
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
 * This is a cache of all the different types of format objects we might need.
 * 
 * A separate cache is kept for each thread; callers receive clones of the cached formats.
 * 
 */
public class FormatterCache
{
  /**
   * initialValue gives each thread its own empty map on first get(). Nothing in this class removes
   * entries, so a thread's map grows by one for each distinct locale it asks for.
   */
  private static final ThreadLocal<Map<Locale, DecimalFormat>> decimalFormats = 
      new ThreadLocal<Map<Locale, DecimalFormat>>()
      {
        @Override
        protected Map<Locale, DecimalFormat> initialValue()
        {
          return new HashMap<Locale, DecimalFormat>();
        }
      };
      
  private static final ThreadLocal<Map<Locale, DecimalFormat>> decimalCurrencyFormats =
      new ThreadLocal<Map<Locale, DecimalFormat>>()
      {
        @Override
        protected Map<Locale, DecimalFormat> initialValue()
        {
          return new HashMap<Locale, DecimalFormat>();
        }
      };
  
  /**
   * Two-level map keyed by calendar, then locale; the inner map is created the first time a
   * calendar is seen. Lookups depend on the calendar's equals and hashCode.
   */
  private static final ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>> shortDateFormats =
    new ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>>() 
    {
      @Override
      protected Map<Calendar, Map<Locale, DateFormat>> initialValue()
      {
        return new HashMap<Calendar, Map<Locale, DateFormat>>();
      }
    };
    
  private static final ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>> longDateFormats =
    new ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>>() 
    {
      @Override
      protected Map<Calendar, Map<Locale, DateFormat>> initialValue()
      {
        return new HashMap<Calendar, Map<Locale, DateFormat>>();
      }
    };
    
  private static final ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>> timeFormats =
    new ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>>() 
    {
      @Override
      protected Map<Calendar, Map<Locale, DateFormat>> initialValue()
      {
        return new HashMap<Calendar, Map<Locale, DateFormat>>();
      }
    };
    
  private static final ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>> shortDateTimeFormats = 
    new ThreadLocal<Map<Calendar, Map<Locale, DateFormat>>>() 
    {
      @Override
      protected Map<Calendar, Map<Locale, DateFormat>> initialValue()
      {
        return new HashMap<Calendar, Map<Locale, DateFormat>>();
      }
    };
    
    /**
     * Private constructor, since the class is used only through its static methods.
     */
    private FormatterCache() {}
    
    /**
     * The configured "Locale" value is cast to ICrystalLocale, so a value of any other type throws
     * ClassCastException here.
     */
    private static ICrystalLocale getLocaleProvider() {
      ICrystalLocale crystalLocale = (ICrystalLocale)Engine.getDefault().getConfigurationManager().getProperty("Locale");
      
      // Fall back to the default locale provider when none is configured.
      if(crystalLocale == null)
        crystalLocale = new DefaultCrystalLocale();
      
      return crystalLocale;        
    }
    
    /**
     * Because the method is static and synchronized, calls from every thread serialize on the
     * class lock, even though each thread has its own maps.
     */
    public static synchronized  DecimalFormat GetDecimalFormatter(Locale locale)
    {
      Map<Locale, DecimalFormat> cache = decimalFormats.get();
      DecimalFormat format = cache.get(locale);
      if(format == null)
      {
        ICrystalLocale crystalLocale = getLocaleProvider();
        String numberPattern = crystalLocale.getNumberPattern(locale);
        CrystalDecimalFormatSymbols crystalSymbols = crystalLocale.getDecimalFormatSymbols(locale);
        DecimalFormatSymbols symbols = crystalSymbols.getNumberDecimalFormatSymbols(locale);
        format = new DecimalFormat(numberPattern, symbols);
        assert format != null;
        cache.put(locale, format);
      }
      // The clone lets callers change settings such as fraction digits without altering the cached
      // prototype or later results.
      return (DecimalFormat)format.clone();      
    }
    
    public static synchronized DecimalFormat GetDecimalCurrencyFormatter(Locale locale)
    {
      Map<Locale, DecimalFormat> cache = decimalCurrencyFormats.get();
      DecimalFormat format = cache.get(locale);
      if(format == null)
      {
        ICrystalLocale crystalLocale = getLocaleProvider();
        String currencyPattern = crystalLocale.getCurrencyPattern(locale);
        CrystalDecimalFormatSymbols crystalSymbols = crystalLocale.getDecimalFormatSymbols(locale);
        // Currency formats take the provider's currency symbols rather than its number symbols.
        DecimalFormatSymbols symbols = crystalSymbols.getCurrencyDecimalFormatSymbols(locale); 
        format = new DecimalFormat(currencyPattern, symbols);
        assert format != null;
        cache.put(locale, format);
      }
      return (DecimalFormat)format.clone();
    }
    
    public static synchronized DateFormat GetShortDateFormatter(Calendar calendar, Locale locale)
    {
      Map<Calendar, Map<Locale, DateFormat>> calendarMap = shortDateFormats.get();
      Map<Locale, DateFormat> localeMap = calendarMap.get(calendar);
      if(localeMap == null)
      {
        localeMap = new HashMap<Locale, DateFormat>();
        calendarMap.put(calendar, localeMap);
      }
      DateFormat format = localeMap.get(locale);
      if(format == null)
      {
        ICrystalLocale crystalLocale = getLocaleProvider();
        String pattern = crystalLocale.getShortDatePattern(locale);
        CrystalDateFormatSymbols crystalSymbols = crystalLocale.getDateFormatSymbols(locale);
        // Only the symbols depend on the SHORT date and MEDIUM time styles; the pattern itself
        // comes from the provider.
        DateFormatSymbols symbols = crystalSymbols.getDateFormatSymbols(calendar, DateFormat.SHORT, DateFormat.MEDIUM, locale);
        format = new SimpleDateFormat(pattern, symbols);
        // The formatter gets its own copy of the calendar, so later changes to the caller's
        // calendar, which is also the map key, do not alter the cached formatter.
        format.setCalendar((Calendar)calendar.clone());
        assert format != null;
        localeMap.put(locale, format);
      }
      return (DateFormat)format.clone();
    }
    
    public static synchronized DateFormat GetLongDateFormatter(Calendar calendar, Locale locale)
    {
      Map<Calendar, Map<Locale, DateFormat>> calendarMap = longDateFormats.get();
      Map<Locale, DateFormat> localeMap = calendarMap.get(calendar);
      if(localeMap == null)
      {
        localeMap = new HashMap<Locale, DateFormat>();
        calendarMap.put(calendar, localeMap);
      }
      
      DateFormat format = localeMap.get(locale);
      if(format == null)
      {
        ICrystalLocale crystalLocale = getLocaleProvider();
        String pattern = crystalLocale.getLongDatePattern(locale);
        CrystalDateFormatSymbols crystalSymbols = crystalLocale.getDateFormatSymbols(locale);
        // Symbols for the long date are requested with LONG date and MEDIUM time styles.
        DateFormatSymbols symbols = crystalSymbols.getDateFormatSymbols(calendar, DateFormat.LONG, DateFormat.MEDIUM, locale);
        format = new SimpleDateFormat(pattern, symbols);
        format.setCalendar((Calendar)calendar.clone());
        assert format != null;
        localeMap.put(locale, format);
      }
      
      return (DateFormat)format.clone();
    }
    
    public static synchronized DateFormat GetTimeFormatter(Calendar calendar, Locale locale)
    {
      Map<Calendar, Map<Locale, DateFormat>> calendarMap = timeFormats.get();
      Map<Locale, DateFormat> localeMap = calendarMap.get(calendar);
      if(localeMap == null)
      {
        localeMap = new HashMap<Locale, DateFormat>();
        calendarMap.put(calendar, localeMap);
      }
      
      DateFormat format = localeMap.get(locale);
      if(format == null)
      {
        ICrystalLocale crystalLocale = getLocaleProvider();
        String pattern = crystalLocale.getTimePattern(locale);
        CrystalDateFormatSymbols crystalSymbols = crystalLocale.getDateFormatSymbols(locale);
        // Symbols for time use MEDIUM for both styles, while the pattern comes from the provider's
        // time pattern.
        DateFormatSymbols symbols = crystalSymbols.getDateFormatSymbols(calendar, DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        format = new SimpleDateFormat(pattern, symbols);
        format.setCalendar((Calendar)calendar.clone());
        assert format != null;
        localeMap.put(locale, format);
      }
      
      return (DateFormat)format.clone();
    }
    
    public static synchronized DateFormat GetShortDateTimeFormatter(Calendar calendar, Locale locale)
    {
      Map<Calendar, Map<Locale, DateFormat>> calendarMap = shortDateTimeFormats.get();
      Map<Locale, DateFormat> localeMap = calendarMap.get(calendar);
      if(localeMap == null)
      {
        localeMap = new HashMap<Locale, DateFormat>();
        calendarMap.put(calendar, localeMap);
      }
        
      DateFormat format = localeMap.get(locale);
      if(format == null)
      {
        ICrystalLocale crystalLocale = getLocaleProvider();
        // Joins the short date and time patterns with one space; for example, "dd.MM.yy" and
        // "HH:mm" give "dd.MM.yy HH:mm".
        String pattern = crystalLocale.getShortDatePattern(locale) + " " + crystalLocale.getTimePattern(locale);
        CrystalDateFormatSymbols crystalSymbols = crystalLocale.getDateFormatSymbols(locale);
        DateFormatSymbols symbols = crystalSymbols.getDateFormatSymbols(calendar, DateFormat.SHORT, DateFormat.MEDIUM, locale);
        format = new SimpleDateFormat(pattern, symbols); 
        format.setCalendar((Calendar)calendar.clone());
        assert format != null;
        localeMap.put(locale, format);
      }
      // Returns a clone, as in the other getters, so the cached formatter and its calendar copy
      // stay unshared.
      return (DateFormat)format.clone();
    }
  }
