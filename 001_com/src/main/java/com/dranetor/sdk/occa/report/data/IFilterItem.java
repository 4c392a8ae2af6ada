package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines the immutable properties of a filter item object.
 * <br> <!-- header end -->
 */
public interface IFilterItem extends IClone
{

    // methods

    /**
     * Returns the filter item text. This method should handle all the logic to put a
     * proper syntax around the filter item attributes such as value, timePeriod method,
     * top or bottom values and so on and returns a valid string object. This method tries to
     * generate a valid syntax for all the filter textual information such as value,
     * Top or Bottom clause, etc. It works based on the fact that the object has a valid
     * Syntax property. This method also can be used to revalidate the filter item object(Eg:
     * strings that a user sets directly).
     */
    public String computeText();

    /**
     * Returns the display name text version of a filter item condition similar to a formula object.
     * Developer has to explicitly call this method whenever she wants to display the filter item
     * hence as with other filter methods the object will not keep updated version of the display
     * by resulting this overhead. This method is more expensive than computeText(). The difference
     * with this is, this method does all the logic to replace the filter name formula with the
     * corresponding desired field name type. computeText() will generate only the long names in the
     * syntax. When users want to display the filter text from the object they call this method. At
     * this point this method converts the long name fields into any other form depending on the desired
     * enumeration parameter that is sent to the method. All the error handling logic is as with
     * computeText().
     */
    public String displayText(FieldDisplayNameType enumFieldName, java.util.Locale thisLocale);
}
