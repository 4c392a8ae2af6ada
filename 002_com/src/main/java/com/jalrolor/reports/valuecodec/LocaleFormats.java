/*
 * Keeps per-thread maps from Locale to ICU number, decimal, currency and date formats, and to
 * MultiValueSeparator objects, building each entry on first request. Each format getter looks up
 * the calling thread's map and creates the instance if it is absent, falling back to the Canada
 * locale when the factory returns null. It then stores that instance and returns a clone rather
 * than the cached object. getLocaleData instead returns the cached object itself. The getters are
 * also synchronized on the class, so only one of them runs at a time across all threads.
 */
package com.jalrolor.reports.valuecodec;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-thread caches of locale specific formats; callers receive clones.
 */
public class LocaleFormats
{
  /**
   * Each thread gets its own HashMap, created on its first get(), so a thread only ever sees
   * entries it created itself.
   */
  private static final ThreadLocal numberFormatCache = new ThreadLocal()
  {
    protected Map initialValue()
    {
      return new HashMap();
    }
  };


  private static final ThreadLocal decimalFormatCache = new ThreadLocal()
  {
    protected Map initialValue()
    {
      return new HashMap();
    }
  };


  private static final ThreadLocal currencyFormatCache = new ThreadLocal()
  {
    protected Map initialValue()
    {
      return new HashMap();
    }
  };

  private static final ThreadLocal dateFormatCache = new ThreadLocal()
  {
    protected Map initialValue()
    {
      return new HashMap();
    }
  };

  private static final ThreadLocal altDateFormatCache = new ThreadLocal()
  {
    protected Map initialValue()
    {
      return new HashMap();
    }
  };

  private static final ThreadLocal otherDateFormatCache = new ThreadLocal()
  {
    protected Map initialValue()
    {
      return new HashMap();
    }
  };

  private static final ThreadLocal localeDataCache = new ThreadLocal()
  {
    protected Map initialValue()
    {
      return new HashMap();
    }
  };

  /**
   * Not instantiable; every member is static.
   */
  private LocaleFormats()
  {
  }

  // number formatting
  public synchronized static NumberFormat getNumberFormat(Locale locale)
  {
    // The map belongs to the calling thread, so a format built here is reused only by later calls
    // on this same thread.
    Map localeCache = (Map) numberFormatCache.get();
    NumberFormat cachedNumberFormat = (NumberFormat) localeCache.get(locale);
    if (cachedNumberFormat == null)
    {
      cachedNumberFormat  = NumberFormat.getInstance(locale);
      // If the factory yields null, the Canada instance is cached under the requested locale's
      // key, so later calls for that locale get it straight from the map.
      if (cachedNumberFormat == null)
      {
        cachedNumberFormat = NumberFormat.getInstance(Locale.CANADA);
      }
      localeCache.put(locale, cachedNumberFormat);
    }

    // The cached instance stays in the map for later calls, so callers receive a copy and their
    // settings changes do not alter what later calls for this locale return.
    return cachedNumberFormat.clone();
  }

  public synchronized static DecimalFormat getDecimalFormat(Locale locale)
  {
    Map localeCache = (Map) decimalFormatCache.get();
    DecimalFormat cachedDecimalFormat = (DecimalFormat) localeCache.get(locale);
    if (cachedDecimalFormat == null)
    {
      // The cast requires the locale's default number instance to be a DecimalFormat; anything
      // else raises ClassCastException.
      cachedDecimalFormat  = (DecimalFormat) DecimalFormat.getInstance(locale);
      if (cachedDecimalFormat == null)
      {
        cachedDecimalFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.CANADA);
      }
      localeCache.put(locale, cachedDecimalFormat);
    }

    return cachedDecimalFormat.clone();
  }

  // currency formatting
  public synchronized static DecimalFormat getCurrencyFormat(Locale locale)
  {
    Map localeCache = (Map) currencyFormatCache.get();
    DecimalFormat cachedCurrencyFormat = (DecimalFormat) localeCache.get(locale);
        // Same lookup, create, cache and clone sequence as getNumberFormat, but with the currency
        // style and a separate map, so number and currency entries for one locale never collide.
        if (cachedCurrencyFormat == null)
        {
          // I don't want a NumberFormat because then I have to check to see if
          // it's an instanceof a DecimalFormat
          cachedCurrencyFormat  = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
          if (cachedCurrencyFormat == null)
          {
            cachedCurrencyFormat = (DecimalFormat)DecimalFormat.getCurrencyInstance(Locale.CANADA);
          }
          localeCache.put(locale, cachedCurrencyFormat);
        }

        return cachedCurrencyFormat.clone();
  }

  // date and time formatting
  public synchronized static DateFormat getDateFormat(Locale locale)
  {
    Map localeCache = (Map) dateFormatCache.get();
    DateFormat cachedDateFormat  = (DateFormat) localeCache.get(locale);
    if (cachedDateFormat == null)
    {
      // MEDIUM style, date only with no time fields.
      cachedDateFormat  = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
      if (cachedDateFormat == null)
      {
        cachedDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,  Locale.CANADA);
      }
      localeCache.put(locale, cachedDateFormat);
     }
    return cachedDateFormat.clone();
  }

  public synchronized static DateFormat getAltDateFormat(Locale locale)
  {
    // Builds the same MEDIUM date style as getDateFormat but keeps it in its own map, so the two
    // getters clone different cached objects.
    Map localeCache = (Map) altDateFormatCache.get();
    DateFormat cachedDateFormat = (DateFormat) localeCache.get(locale);
    if (cachedDateFormat == null)
    {
      cachedDateFormat  = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
      if (cachedDateFormat == null)
      {
        cachedDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CANADA);
      }
      localeCache.put(locale, cachedDateFormat);
     }
    return cachedDateFormat.clone();
  }

  public synchronized static DateFormat getOtherDateFormat(Locale locale)
  {
    // A third independent map holding the same MEDIUM date style.
    Map localeCache = (Map) otherDateFormatCache.get();
    DateFormat cachedDateFormat = (DateFormat) localeCache.get(locale);
    if (cachedDateFormat == null)
    {
      cachedDateFormat  = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
      if (cachedDateFormat == null)
      {
        cachedDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,  Locale.CANADA);
      }
      localeCache.put(locale, cachedDateFormat);
     }
    return cachedDateFormat.clone();
  }

  public synchronized static MultiValueSeparator getLocaleData(Locale locale)
  {
    Map localeCache = (Map) localeDataCache.get();
    MultiValueSeparator localeData = (MultiValueSeparator) localeCache.get(locale);
    if (localeData == null)
    {
      // Built from the locale once per thread and locale.
      localeData = new MultiValueSeparator(locale);
      localeCache.put(locale, localeData);
    }

    // Unlike the format getters, no clone is made, so every caller on this thread asking for this
    // locale shares one instance.
    return localeData;
  }
}
