package com.dranetor.reports.common.locale;

import com.dranetor.reports.common.CommonResources;

import java.util.Locale;

/*
This class represents String formatting symbols to define String formatting.
*/
public class CrystalStringFormatSymbols
{
    /* Default value of the string format symbols property Multi-Value Separator Symbol */ 
    public static final String MULTI_VALUE_SEPARATOR_SYMBOL_FIELDPROPERTIES_DEFAULT = ", ";

    // Multi-Value and separator symbol.
    private String multiValueSeparatorSymbol = null;
    
    /**
    CrystalStringFormatSymbols constructor.
    * Initialize the Strings with the Default Values from the Resources
    @param  oLocale locale of the resources
    */
    public CrystalStringFormatSymbols(Locale oLocale)
    {
        /*getting the default format symbol values for multi value and separator symbol type*/
        multiValueSeparatorSymbol = CommonResources.getFactory().getLocalizedMessage(oLocale, "crystal_string_format_symbol_multi_value_separator_symbol", 
                          null);       
    }


    /*
    Getters for each format symbol attributes.
    */
    
    /**
     * getMultiValueSeparatorSymbol() is a getter method. It returns multiValueSeparatorSymbol.
     * @return  - @value multiValueSeparatorSymbol
     */
    public String getMultiValueSeparatorSymbol()
    {
        return this.multiValueSeparatorSymbol;
    }


    

}
