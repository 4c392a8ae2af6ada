/*
 * Hands out ICU number, decimal, currency, date, time and date-time formatters per locale,
 * building each one once per thread and then serving it as a clone. Every getter takes the same
 * path: it fetches the calling thread's map from its ThreadLocal field and, on a miss, builds the
 * formatter through the ICU factory, falls back to Locale.CANADA if the factory gave null, and
 * stores the result before returning a clone. Callers never receive the stored instance, which
 * serves only as a prototype, so changing the pattern, rounding or time zone on a returned
 * formatter cannot leak into later calls. The maps belong to single threads and no method removes
 * an entry, so each thread keeps one prototype per locale it has asked for.
 */
package com.jalrolor.reports.common.value;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormatterCache
{

    /**
     * Private so the class is used only through its static getters.
     */
    private FormatterCache()
    {
    }

    /**
     * Returns a general ICU NumberFormat for the locale. Static synchronized locks the class, so
     * getters of every kind run one at a time across all threads, even though each map is touched
     * only by its own thread.
     */
    public static synchronized NumberFormat getNumberFormat(Locale locale)
    {
        Map<Locale, NumberFormat> nflocMap = numberFormats.get();
        NumberFormat numberFormat = nflocMap.get(locale);
        if (numberFormat == null)
        {
            numberFormat = NumberFormat.getInstance(locale);
            // Fallback for a null factory result, so the map never caches null and the clone below
            // always has a receiver.
            if (numberFormat == null)
            {
                numberFormat = NumberFormat.getInstance(Locale.CANADA);
            }
            // The entry is stored under the requested locale even when the fallback was used, so a
            // later request for that locale gets the fallback without calling the factory again.
            nflocMap.put(locale, numberFormat);
        }
        // The clone lets the caller configure its copy freely while the cached prototype stays as
        // it was first built.
        return numberFormat.clone();
    }

    /**
     * Same path as getNumberFormat, but the factory result is cast to DecimalFormat. The cast
     * throws ClassCastException if ICU returns another NumberFormat subclass for the locale.
     */
    public static synchronized DecimalFormat getDecimalFormat(Locale locale)
    {
        Map<Locale, DecimalFormat> dflocMap = decimalFormats.get();
        DecimalFormat decimalFormat = dflocMap.get(locale);
        if (decimalFormat == null)
        {
            decimalFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
            if (decimalFormat == null)
            {
                decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.CANADA);
            }
            dflocMap.put(locale, decimalFormat);
        }
        return decimalFormat.clone();
    }

    /**
     * Currency-style formatter for the locale, kept in its own map so it never collides with the
     * plain decimal prototype for the same locale.
     */
    public static synchronized DecimalFormat getCurrencyFormat(Locale locale)
    {
        Map<Locale, DecimalFormat> currtFormatMap = currencyFormats.get();
        DecimalFormat currencyFormat = currtFormatMap.get(locale);
        if (currencyFormat == null)
        {
            currencyFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
            if (currencyFormat == null)
            {
                currencyFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.CANADA);
            }
            currtFormatMap.put(locale, currencyFormat);
        }
        return currencyFormat.clone();
    }

    /**
     * Requests medium style (2), the same style getMediumDateFormat uses, but keeps its prototypes
     * in a separate per-thread map, so the two getters build and cache independent instances.
     */
    public static synchronized DateFormat getDateFormat(Locale locale)
    {
        Map<Locale, DateFormat> dateFormatMap = dateFormats.get();
        DateFormat dateFormat = dateFormatMap.get(locale);
        if (dateFormat == null)
        {
            dateFormat = DateFormat.getDateInstance(2, locale);
            if (dateFormat == null)
            {
                dateFormat = DateFormat.getDateInstance(2, Locale.CANADA);
            }
            dateFormatMap.put(locale, dateFormat);
        }
        return dateFormat.clone();
    }

    public static synchronized DateFormat getMediumDateFormat(Locale locale)
    {
        Map<Locale, DateFormat> mediumDateFormatMap = mediumDateFormats.get();
        DateFormat mediumDateFormat = mediumDateFormatMap.get(locale);
        if (mediumDateFormat == null)
        {
            mediumDateFormat = DateFormat.getDateInstance(2, locale);
            if (mediumDateFormat == null)
            {
                mediumDateFormat = DateFormat.getDateInstance(2, Locale.CANADA);
            }
            mediumDateFormatMap.put(locale, mediumDateFormat);
        }
        return mediumDateFormat.clone();
    }

    /**
     * Long date style, with the same fallback and cloning as the other getters, cached only in
     * longDateFormats.
     */
    public static synchronized DateFormat getLongDateFormat(Locale locale)
    {
        Map<Locale, DateFormat> longDateFormatMap = longDateFormats.get();
        DateFormat longDateFormat = longDateFormatMap.get(locale);
        if (longDateFormat == null)
        {
            longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
            if (longDateFormat == null)
            {
                longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.CANADA);
            }
            longDateFormatMap.put(locale, longDateFormat);
        }
        return longDateFormat.clone();
    }

    public static synchronized DateFormat getTimeFormat(Locale locale)
    {
        Map<Locale, DateFormat> timeFormatMap = timeFormats.get();
        DateFormat timeFormat = timeFormatMap.get(locale);
        if (timeFormat == null)
        {
            // Medium style (2), as for the time part of getDateTimeFormat.
            timeFormat = DateFormat.getTimeInstance(2, locale);
            if (timeFormat == null)
            {
                timeFormat = DateFormat.getTimeInstance(2, Locale.CANADA);
            }
            timeFormatMap.put(locale, timeFormat);
        }
        return timeFormat.clone();
    }

    public static synchronized DateFormat getDateTimeFormat(Locale locale)
    {
        Map<Locale, DateFormat> dateTimeFormatMap = dateTimeFormats.get();
        DateFormat dateTimeFormat = dateTimeFormatMap.get(locale);
        if (dateTimeFormat == null)
        {
            // Medium style (2) for both the date and the time part.
            dateTimeFormat = DateFormat.getDateTimeInstance(2, 2, locale);
            if (dateTimeFormat == null)
            {
                dateTimeFormat = DateFormat.getDateTimeInstance(2, 2, Locale.CANADA);
            }
            dateTimeFormatMap.put(locale, dateTimeFormat);
        }
        return dateTimeFormat.clone();
    }

    /**
     * On its first get, a thread receives its own empty HashMap from initialValue. The same holds
     * for every ThreadLocal field below, so no two threads ever share a map.
     */
    private static final ThreadLocal<Map<Locale, NumberFormat>> numberFormats = new ThreadLocal<Map<Locale, NumberFormat>>() {

        @Override
        protected Map<Locale, NumberFormat> initialValue()
        {
            return new HashMap<Locale, NumberFormat>();
        }
    };

    private static final ThreadLocal<Map<Locale, DecimalFormat>> decimalFormats = new ThreadLocal<Map<Locale, DecimalFormat>>() {

        @Override
        protected Map<Locale, DecimalFormat> initialValue()
        {
            return new HashMap<Locale, DecimalFormat>();
        }
    };

    private static final ThreadLocal<Map<Locale, DecimalFormat>> currencyFormats = new ThreadLocal<Map<Locale, DecimalFormat>>() {

        @Override
        protected Map<Locale, DecimalFormat> initialValue()
        {
            return new HashMap<Locale, DecimalFormat>();
        }
    };

    private static final ThreadLocal<Map<Locale, DateFormat>> dateFormats = new ThreadLocal<Map<Locale, DateFormat>>() {

        @Override
        protected Map<Locale, DateFormat> initialValue()
        {
            return new HashMap<Locale, DateFormat>();
        }
    };

    private static final ThreadLocal<Map<Locale, DateFormat>> mediumDateFormats = new ThreadLocal<Map<Locale, DateFormat>>() {

        @Override
        protected Map<Locale, DateFormat> initialValue()
        {
            return new HashMap<Locale, DateFormat>();
        }
    };

    private static final ThreadLocal<Map<Locale, DateFormat>> timeFormats = new ThreadLocal<Map<Locale, DateFormat>>() {

        @Override
        protected Map<Locale, DateFormat> initialValue()
        {
            return new HashMap<Locale, DateFormat>();
        }
    };

    private static final ThreadLocal<Map<Locale, DateFormat>> dateTimeFormats = new ThreadLocal<Map<Locale, DateFormat>>() {

        @Override
        protected Map<Locale, DateFormat> initialValue()
        {
            return new HashMap<Locale, DateFormat>();
        }
    };

    /**
     * Long-date prototypes, filled only by getLongDateFormat.
     */
    private static final ThreadLocal<Map<Locale, DateFormat>> longDateFormats = new ThreadLocal<Map<Locale, DateFormat>>() {

        @Override
        protected Map<Locale, DateFormat> initialValue()
        {
            return new HashMap<Locale, DateFormat>();
        }
    };
}
