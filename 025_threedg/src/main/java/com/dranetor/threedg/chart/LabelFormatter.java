/*
 * Turns a chart value into label text according to an integer format code. DOUBLE_STRING values,
 * and values beyond ±1e15 under the general and scaled codes, print through Double.toString. Date
 * and time codes go to formatDate and all other codes to formatNumber. formatNumber picks a
 * percent, currency or plain DecimalFormat in the chart's locale and sets its fraction digits; for
 * scaling codes it divides the value and appends a K, M, B or T suffix.
 */
package com.dranetor.threedg.chart;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class LabelFormatter {
	private static final int DEFAULT_DIGITS = 5;
  /**
   * Only CUSTOM uses the pattern argument, which is applied as a localized pattern.
   */
  public static final int CUSTOM = -1;
  public static final int GENERAL = 0;
  public static final int INTEGER = 1;
  public static final int PERCENT = 2;
  public static final int ONE_DECIMAL = 3;
  public static final int TWO_DECIMAL = 4;
  public static final int CURRENCY = 5;
  public static final int THOUSANDS = 6;
  public static final int THOUSANDS_SHORT = 7;
  public static final int KILO = 8;
  public static final int MEGA = 9;
  public static final int MEGA_SHORT = 10;
  public static final int BILLION = 11;
  public static final int BILLION_SHORT = 12;
  public static final int TRILLION = 13;
  public static final int TRILLION_SHORT = 14;
  public static final int SCALED = 15;
  public static final int SCALED_TWO_DECIMAL = 16;
  public static final int SCALED_ONE_DECIMAL = 17;
  public static final int DATE_SHORT = 18;
  public static final int DATE_LONG = 19;
  public static final int DATE_FULL = 20;
  public static final int TIME = 21;
  public static final int DOUBLE_STRING = 23;
  /**
   * These share the values 0, 1 and 2 with GENERAL, INTEGER and PERCENT, so they format
   * identically.
   */
  public static final int GENERAL_SHORT = 0;
  public static final int INTEGER_SHORT = 1;
  public static final int PERCENT_SHORT = 2;

  /**
   * Gets the appropriately formatted string for the passed in value.
   */
  public static String format(ChartCanvas chart, int format, double value, String pattern)
  {
	  String strResult;
	  // The cutoff matches the top of unitSuffix's ranges, so larger magnitudes get no suffix and
	  // print in Double.toString's form, such as 2.0E15.
	  if ((format == LabelFormatter.GENERAL || format == LabelFormatter.SCALED ||
	       format == LabelFormatter.SCALED_TWO_DECIMAL) &&
		  (value > 1e15 || value < -1e15))
	  {
		  strResult = Double.toString(value);
	  }
	  else if (format == LabelFormatter.DOUBLE_STRING)
	  {
		  strResult = Double.toString(value);
	  }
	  else
	  {
      switch (format)
      {
        case LabelFormatter.DATE_SHORT:
        case LabelFormatter.DATE_LONG:
        case LabelFormatter.DATE_FULL:
        case LabelFormatter.TIME:
        	strResult = formatDate(chart, format, value);
	        break;
        default:
        	strResult = formatNumber(chart, format, value, pattern);
	        break;
      }
	  }

	  return strResult;
  }


	/**
	 * The value is epoch milliseconds truncated to long. Each code maps to the next larger
	 * DateFormat style; TIME uses a time-only instance and the date codes a date-only instance.
	 */
	private static String formatDate(ChartCanvas chart, int containingBar,
		  double value)
    {
        Long longVal = new Long((long) value);
        Date date = new Date(longVal.longValue());
        DateFormat dateFormat;
        int dateStyle;

   		switch (containingBar)
        {
			case LabelFormatter.DATE_LONG:
			  dateStyle = DateFormat.MEDIUM;
			  break;
			case LabelFormatter.DATE_FULL:
			  dateStyle = DateFormat.LONG;
				break;
			case LabelFormatter.TIME:
			  dateStyle = DateFormat.FULL;
				break;
            case LabelFormatter.DATE_SHORT:
			default:
            dateStyle = DateFormat.SHORT;
				break;
		}

        if (containingBar == LabelFormatter.TIME)
            dateFormat = DateFormat.getTimeInstance(dateStyle, chart.getLocale());
        else
            dateFormat = DateFormat.getDateInstance(dateStyle, chart.getLocale());
        return dateFormat.format(date);
	}


	private static String formatNumber(ChartCanvas chart, int containingBar, double value,
        String format)
    {
    	String numSuffix = "";
    	DecimalFormat df;

    	// ONE_DECIMAL and TWO_DECIMAL count as percent codes, so their values print multiplied by
    	// 100 with a percent sign; several scaling codes count as currency codes.
    	if (isPercent(containingBar))
    	{
             df = (DecimalFormat)
                  NumberFormat.getPercentInstance(chart.getLocale());
    	}
        else if (isCurrency(containingBar))
        {
            df = (DecimalFormat)
                 NumberFormat.getCurrencyInstance(chart.getLocale());
        }
        else
       	{
                df = (DecimalFormat)
                     NumberFormat.getInstance(chart.getLocale());
	}

        if (containingBar == LabelFormatter.CUSTOM)
        {
            df.applyLocalizedPattern(format);
        }
        else
        {
       		// Codes not named here get no fraction digits, except SCALED_ONE_DECIMAL, which keeps
       		// the currency instance's own setting.
       		if (containingBar == LabelFormatter.ONE_DECIMAL)
            {
                df.setMinimumFractionDigits(1);
               	df.setMaximumFractionDigits(1);
            }
        	else if (containingBar == LabelFormatter.TWO_DECIMAL
    	             || containingBar == LabelFormatter.CURRENCY
                     || containingBar == LabelFormatter.SCALED_TWO_DECIMAL)
           	{
                df.setMinimumFractionDigits(2);
               	df.setMaximumFractionDigits(2);
           	}
          	else if (containingBar == LabelFormatter.GENERAL) {
									df.setMinimumFractionDigits(0);
									df.setMaximumFractionDigits(DEFAULT_DIGITS);
         	}
           	else {
			 if (containingBar != LabelFormatter.SCALED_ONE_DECIMAL)
                 df.setMaximumFractionDigits(0);
			}

            // INTEGER also drops grouping separators, so 12345 prints without a thousands
            // separator.
            if (containingBar == LabelFormatter.INTEGER)
            {
            	df.setGroupingUsed(false);
            }

			// These codes choose the suffix from the value's size, the codes below always scale by
			// the same factor, and any other code gets no suffix.
			if (containingBar == LabelFormatter.GENERAL
		           	|| containingBar == LabelFormatter.CURRENCY
        		   	|| containingBar == LabelFormatter.THOUSANDS
	          	   	|| containingBar == LabelFormatter.SCALED_TWO_DECIMAL
		           	|| containingBar == LabelFormatter.SCALED)
            {
       			numSuffix = unitSuffix(value);
            }
           	else if (containingBar == LabelFormatter.KILO ||
           	         containingBar == LabelFormatter.THOUSANDS_SHORT)
           	{
           		numSuffix="K";
           	} else if ((containingBar == LabelFormatter.MEGA) ||
           			(containingBar == LabelFormatter.MEGA_SHORT)) {
           		numSuffix="M";
           	} else if ((containingBar == LabelFormatter.BILLION) ||
           			(containingBar == LabelFormatter.BILLION_SHORT)) {
           		numSuffix="B";
				} else {
           			if ((containingBar == LabelFormatter.TRILLION) ||
           		    	(containingBar == LabelFormatter.TRILLION_SHORT)) {
                   		numSuffix = "T";
           			}
           		}
           		// For example, GENERAL with 2500000 picks M, divides to 2.5 and, with up to five
           		// fraction digits, prints 2.5M in a US locale. The letter goes before any existing
           		// suffix, so it sits ahead of a trailing currency symbol.
           		if (!numSuffix.equals("")) {
           			if (numSuffix.equals("K")) {
		           	value /= 1000;
           			}
	           		else if (numSuffix.equals("M")) {
	           			value /= 1000000;
		           	} else if (numSuffix.equals("B")) {
	         			value /= 1e9;
           			}
		           	else if (numSuffix.equals("T")) {
	           			value /= 1e12;
		           	}

                df.setPositiveSuffix(numSuffix +
						df.getPositiveSuffix());
                df.setNegativeSuffix(numSuffix +
						df.getNegativeSuffix());
            }
        }

		// DecimalFormat rounds half-even, so INTEGER alone rounds small values half-up first: 0.5
		// gives 1 instead of 0, and -0.6 gives -1.
		if (value < 1.0D && value > -1.0D && containingBar == INTEGER)
			value = Math.floor(value + 0.5D);
        return df.format(value);
	}




	/**
	 * Picks the largest unit whose range holds the magnitude: 999 gives no suffix, 2500 gives K
	 * and -2e9 gives B. Magnitudes of 1e15 or more also give no suffix.
	 */
	private static String unitSuffix(double value) {
		String numSuffix="";

		if (((value >= 1000000000000D) && (value < 1.e15)) ||
			((value <= -1000000000000D) && (value > -1.e15)))
		{
		   	numSuffix="T";
		} else if (((value >= 1000000000) && (value < 1000000000000D)) ||
			   ((value <= -1000000000) && (value > -1000000000000D))) {
	          	numSuffix="B";
         	} else if (((value >= 1000000) && (value < 1000000000)) ||
         		   ((value <= -1000000) && (value > -1000000000))) {
		      	numSuffix="M";
		      	} else {
		      		if (((value >= 1000D) && (value < 1000000D)) ||
		      	    	((value <= -1000D) && (value > -1000000D))) {
	               		numSuffix="K";
                	}
		}

		return numSuffix;
	}

	/**
	 * PERCENT_SHORT equals PERCENT, so only three distinct codes match.
	 */
	static boolean isPercent(int containingBar)
	{
		return ((containingBar == LabelFormatter.PERCENT) || (containingBar == LabelFormatter.PERCENT_SHORT) ||
  		    (containingBar == LabelFormatter.TWO_DECIMAL) || (containingBar == LabelFormatter.ONE_DECIMAL));
	}


    static boolean isCurrency(int containingBar)
    {
		return ((containingBar == LabelFormatter.CURRENCY) || (containingBar == LabelFormatter.SCALED_ONE_DECIMAL) ||
			(containingBar == LabelFormatter.THOUSANDS) || (containingBar == LabelFormatter.KILO) ||
			(containingBar == LabelFormatter.MEGA_SHORT) || (containingBar == LabelFormatter.BILLION_SHORT) ||
			(containingBar == LabelFormatter.TRILLION_SHORT));
    }
}
