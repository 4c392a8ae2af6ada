package com.dranetor.reports.common.locale;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.util.List;
import java.util.Locale;

/*
The CrystalDateFormatSymbols class is an extension and not a substitute for the DateFormatSymbols class. It holds
optional date symbol overrides which are applied on top of the DateFormatSymbols of a calendar.
*/    
public class CrystalDateFormatSymbols
{

    /**
     * Each list stays null until set; null means keep the calendar's own symbols for that field.
     */
    private List<String> amPmStrings = null;
    private List<String> eras = null;
    private List<String> months = null;
    private List<String> shortMonths = null;
    private List<String> shortWeekdays = null;
    private List<String> weekdays = null;
    /**
     * Each inner list is one row of zone names, converted to a String array row by row.
     */
    private List<List<String>> zoneStrings = null;


    /**
    CrystalDateFormatSymbols default constructor.
    */
    public CrystalDateFormatSymbols()
    {
    }


    /*
    Getters and setters.
    */

    public List<String> getAmPmStrings()
    {
        return this.amPmStrings;
    }


    public void setAmPmStrings( List<String> oNewStrings ) 
    {
        this.amPmStrings = oNewStrings;
    }


    public List<String> getEras()
    {
        return this.eras;
    }


    public void setEras( List<String> oNewEras ) 
    {
        this.eras = oNewEras;
    }


    public List<String> getMonths()
    {
        return this.months;
    }


    public void setMonths( List<String> oNewMonths ) 
    {
        this.months = oNewMonths;
    }


    public List<String> getShortMonths()
    {
        return this.shortMonths;
    }


    public void setShortMonths( List<String> oNewShortMonths ) 
    {
        this.shortMonths = oNewShortMonths;
    }


    public List<String> getShortWeekdays()
    {
        return this.shortWeekdays;
    }


    public void setShortWeekdays( List<String> oNewShortWeekdays ) 
    {
        this.shortWeekdays = oNewShortWeekdays;
    }


    public List<String> getWeekdays()
    {
        return this.weekdays;
    }


    public void setWeekdays( List<String> oNewWeekdays ) 
    {
        this.weekdays = oNewWeekdays;
    }


    public List<List<String>> getZoneStrings()
    {
        return this.zoneStrings;
    }


    public void setZoneStrings( List<List<String>> oNewZoneStrings ) 
    {
        this.zoneStrings = oNewZoneStrings;
    }
    



    /*
    Utility methods for initializing internal data.
    */

    /**
    Copies an array of String type Objects into String Array type. Returns the 
    array, or a null if the input array is null.
    @param oArray the array to copy.
    */
    public String[] convertObjectArrayToStringArray( Object[] oArray )
    {
        String[] result = null;

        if( oArray != null )
        {
            result = new String[oArray.length];

            for( int i = 0; i < oArray.length; i++ )
            {
                // A non-String element fails here with ClassCastException.
                result[i] = (String) oArray[i];
            }
        }

        return( result );
    }


    /**
    Creates a DateFormatSymbols using the input Calendar and style indicators. Then update
    all CDFS data into the result DFS. Returns the updated DateFormatSymbols.
    @param oCalendar - ICU Calendar used to initialize date format.
    @param iDateStyle - DateFormat date style.
    @param iTimeStyle - DateFormat time style.
    @param oLocale - Locale.
    @return com.ibm.icu.text.DateFormatSymbols - loaded date format symbols.
    */
    public DateFormatSymbols getDateFormatSymbols( Calendar oCalendar, int iDateStyle,
                                                   int iTimeStyle, Locale oLocale )
    {
        // The cast assumes the calendar's date-time format is a SimpleDateFormat; any other type
        // throws ClassCastException.
        SimpleDateFormat oSdf = (SimpleDateFormat) oCalendar.getDateTimeFormat( iDateStyle, iTimeStyle, oLocale );
        // The style arguments only choose the base symbols; only the fields that were set are
        // replaced below.
        DateFormatSymbols oDfs = oSdf.getDateFormatSymbols();


        // Copy all set elements to the DateFormatSymbols.
        if( this.amPmStrings != null ) oDfs.setAmPmStrings( convertObjectArrayToStringArray( this.amPmStrings.toArray() ) );
        if( this.eras != null ) oDfs.setEras( convertObjectArrayToStringArray( this.eras.toArray() ) );
        if( this.months != null ) oDfs.setMonths( convertObjectArrayToStringArray( this.months.toArray() ) );
        if( this.shortMonths != null ) oDfs.setShortMonths( convertObjectArrayToStringArray( this.shortMonths.toArray() ) );
        if( this.shortWeekdays != null ) oDfs.setShortWeekdays( convertObjectArrayToStringArray( this.shortWeekdays.toArray() ) );
        if( this.weekdays != null ) oDfs.setWeekdays( convertObjectArrayToStringArray( this.weekdays.toArray() ) );
        if( this.zoneStrings != null )
        {
            String zoneStringArray[][] = new String[this.zoneStrings.size()][];
            for( int i = 0; i < zoneStringArray.length; i++ ){
                // A null inner list throws NullPointerException here.
                zoneStringArray[i] = convertObjectArrayToStringArray( this.zoneStrings.get( i ).toArray() );}

            oDfs.setZoneStrings( zoneStringArray );
        }


        return( oDfs );
    }

}
