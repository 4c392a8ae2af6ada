package com.dranetor.reports.formulas.builtins;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one number, decimal and currency format per locale key. The getters synchronize on the
 * class because the three HashMaps are shared by every caller and are not thread-safe.
 */
public class NumberFormatCache {
   private NumberFormatCache() {}
   
   private static final Map numberFormatCache = new HashMap();
   private static final Map decimalFormatCache = new HashMap();
   private static final Map currencyFormatCache = new HashMap();

   public synchronized static NumberFormat getNumberFormat( Locale locale ){
      
      //look in the map of number formats for the one specified. if one
      //exists, return a clone of it. if not create one, put it in the map, 
      //and return that one. 
      NumberFormat nf = (NumberFormat) numberFormatCache.get( locale );
      if( nf == null){
         nf = NumberFormat.getInstance( locale );
         numberFormatCache.put( locale, nf );
      }
      // The clone lets a caller change digits or the pattern without altering the cached format
      // that later callers receive.
      return nf.clone();
   }

   public synchronized static DecimalFormat getDecimalFormat( Locale locale ){
      
      //look in the map of decimal formats for the one specified.
      //if one exists, return a clone of it. if not create one, put it in the map, 
      //and return that one. 
      DecimalFormat df = (DecimalFormat) decimalFormatCache.get( locale );
      if( df == null ){
         df = (DecimalFormat) DecimalFormat.getInstance( locale );
         decimalFormatCache.put( locale, df );
      }
      // Cloned for the same reason as in getNumberFormat.
      return df.clone();
   }
   
   public synchronized static DecimalFormat getCurrencyFormat( Locale locale ){
      
      //look in the map of currency formats for the one specified.
      //if one exists, return a clone of it. if not create one, put it in the map, 
      //and return that one. 
      DecimalFormat df = (DecimalFormat) currencyFormatCache.get( locale );
      if( df == null ){
         df = (DecimalFormat) DecimalFormat.getCurrencyInstance( locale );
         currencyFormatCache.put( locale, df );
      }
      // Cloned for the same reason as in getNumberFormat.
      return df.clone();
   }
}
