/*
 * Supplies number and date patterns straight from ICU's stock formatters for the given locale:
 * each pattern getter fetches the locale's instance, casts it to DecimalFormat or SimpleDateFormat
 * and returns its pattern string. The date symbol getter returns a holder with no overrides set,
 * so ICU's own date symbols are used unchanged.
 */
package com.dranetor.reports.common.locale;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.util.Locale;

/**
   This class provide the default implementation which will basically return the
   default locale settings
 */
public class DefaultCrystalLocale implements ICrystalLocale
{
    public DefaultCrystalLocale()
    {
    }


    public String getNumberPattern (Locale oLocale){

        // The cast holds only when ICU returns a DecimalFormat for the locale; otherwise it throws
        // ClassCastException.
        DecimalFormat dFormat = (DecimalFormat)NumberFormat.getNumberInstance(oLocale);
        return dFormat.toPattern();

    }




    public String getCurrencyPattern (Locale oLocale){

        DecimalFormat dFormat = (DecimalFormat)NumberFormat.getCurrencyInstance(oLocale);
        return dFormat.toPattern();

    }

    public String getShortDatePattern (Locale oLocale)
    {

        SimpleDateFormat sdf = ( SimpleDateFormat)DateFormat.getDateInstance( DateFormat.SHORT, oLocale );
        return sdf.toPattern();

    }



    public String getLongDatePattern (Locale oLocale){

        SimpleDateFormat sdf = ( SimpleDateFormat)DateFormat.getDateInstance( DateFormat.LONG, oLocale );
        return sdf.toPattern();

    }

    public String getTimePattern (Locale oLocale){

        // Time patterns use the SHORT style, while dates offer both SHORT and LONG.
        SimpleDateFormat sdf = ( SimpleDateFormat)DateFormat.getTimeInstance( DateFormat.SHORT, oLocale );
        return sdf.toPattern();

    }


    public CrystalDateFormatSymbols getDateFormatSymbols (Locale oLocale){

        return new CrystalDateFormatSymbols();

    }



    public CrystalDecimalFormatSymbols getDecimalFormatSymbols(Locale oLocale){

        return new CrystalDecimalFormatSymbols();
        
    }
    
    
    public CrystalStringFormatSymbols getStringFormatSymbols(Locale oLocale)
    {
        // A new instance is built on every call and reads its separator from the localized
        // resources.
        return new CrystalStringFormatSymbols(oLocale);
    }

}
