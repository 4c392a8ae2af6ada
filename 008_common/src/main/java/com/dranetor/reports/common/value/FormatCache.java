package com.dranetor.reports.common.value;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Caches formats per thread and always hands out clones, so callers may change options without
 * affecting the cache or other callers.
 */
public class FormatCache {

    /**
     * Each thread gets its own map, so these HashMaps are never shared across threads. Entries
     * accumulate per locale and are never evicted.
     */
    private static final ThreadLocal numberFormats = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return new HashMap();
        }
    };
    private static final ThreadLocal decimalFormats = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return new HashMap();
        }
    };
    private static final ThreadLocal currencyFormats = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return new HashMap();
        }
    };
    /**
     * Date and time formats ignore locale; each is created with the default locale when a thread
     * first asks.
     */
    private static final ThreadLocal dateFormats = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return DateFormat.getDateInstance();
        }
    };
    private static final ThreadLocal timeFormats = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return DateFormat.getTimeInstance();
        }
    };
    private static final ThreadLocal dateTimeFormats = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return DateFormat.getDateTimeInstance();
        }
    };

    private FormatCache()
    {
    }

    /**
     * Get a NumberFormat for the specified locale (using the ThreadLocal cache).
     * The returned NumberFormat will always be a "new" copy of the cached one,
     * so it can be simply be formatted without setting any options.
     */
    public static synchronized NumberFormat getNumberFormat(Locale locale)
    {
        Map formats = (Map)numberFormats.get();

        NumberFormat nf = (NumberFormat)formats.get(locale);
        if( nf == null )
        {
            nf = NumberFormat.getInstance(locale);
            // Falls back to Locale.CANADA when no instance is returned.
            if( nf == null )
            {
                nf = NumberFormat.getInstance(Locale.CANADA);
            }
            formats.put(locale,nf);
        }
        // Cloning keeps caller changes out of the cached instance.
        return nf.clone();
    }


    /**
     * Get a DecimalFormat for the specified locale (using the ThreadLocal cache).
     * The returned DecimalFormat will always be a "new" copy of the cached one,
     * so it can be simply be formatted without setting any options.
     */
    public static synchronized DecimalFormat getDecimalFormat(Locale locale)
    {
    	Map formats = (Map) decimalFormats.get();

    	DecimalFormat df = (DecimalFormat) formats.get(locale);
    	if (df == null)
    	{
            // The cast assumes the locale yields a DecimalFormat; any other subclass throws
            // ClassCastException.
            df = (DecimalFormat) DecimalFormat.getInstance(locale);
            if (df == null)
            {
                df = (DecimalFormat) DecimalFormat.getInstance(Locale.CANADA);
            }
    		formats.put(locale, df);
    	}
        return df.clone();
    }

    /**
     * Get a currency DecimalFormat for the specified locale (using the ThreadLocal cache).
     * The returned DecimalFormat will always be a "new" copy of the cached one,
     * so it can be simply be formatted without setting any options.
     */
    public static synchronized DecimalFormat getCurrencyFormat(Locale locale)
    {
    	Map formats = (Map) currencyFormats.get();

    	DecimalFormat df = (DecimalFormat) formats.get(locale);

		if (df == null)
    	{
            // Same cast assumption as getDecimalFormat, with the Locale.CANADA fallback below.
            df = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
            if (df == null)
            {
                df = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.CANADA);
            }
    		formats.put(locale, df);
    	}
    	return df.clone();
    }


    /**
     * Return a date format (using the ThreadLocal cache).
     * The returned DateFormat will always be a "new" copy of the cached one,
     * so it can be simply be formatted without setting any options.
     */
    public static synchronized DateFormat getDateFormat() {
        DateFormat df = (DateFormat) dateFormats.get();
        // The per-thread instance is created on first use and cloned on every call.
        return df.clone();
    }

    /**
     * Return a time format (using the ThreadLocal cache).
     * The returned DateFormat will always be a "new" copy of the cached one,
     * so it can be simply be formatted without setting any options.
     */
    public static synchronized DateFormat getTimeFormat() {
        DateFormat df = (DateFormat) timeFormats.get();
        return df.clone();
    }

    /**
     * Return a date-time format (using the ThreadLocal cache).
     * The returned DateFormat will always be a "new" copy of the cached one,
     * so it can be simply be formatted without setting any options.
     */
    public static synchronized DateFormat getDateTimeFormat() {
        DateFormat df = (DateFormat) dateTimeFormats.get();
        return df.clone();
    }

}
