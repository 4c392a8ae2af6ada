package com.dranetor.sdk.occa.report.data;

/**
 *This is the definition of the mutable object that represents filters.
 *Note that this object does not have to support all the attributes related to
 *filters(specially the FreeEditing part) so that users have to type an exact
 *syntax string to add a correct filter. For example if user does not provide the
 *right syntax picking the TimePeriod or Value results in a runtime error in the server.
 *<p>
 *The object model is designed to allow tell-tale the value of the mutable objects
 *as outlined in the compatibility guidelines.
 */
public interface IFilter extends IFormula
{

    // methods

    /**
     * Returns the filter text. This method should handle all the logic to put a proper syntax around
     * the filter attributes such as value, timePeriod method, top or bottom values and so on
     * and returns a valid String object that can be used to build to initialize an IFormula object for filter.
     * This method tries to generate a valid syntax for all the filter textual information such as value,
     * Top or Bottom clause, etc. It works based on the fact that the object has a valid Syntax property.
     * This method also can be used to revalidate the filter object(Eg:strings that user sets directly)
     * Generates exceptions for the invalid filters.
     */
    public String computeText();

    /**
     * Returns the display name text version of a filter condition similar to a formula object. Developer has
     * to explicitly call this method whenever she wants to display the filter hence as with other filter methods the object
     * will not keep updated version of the display by resulting this overhead. This method is more expensive than computeText().
     * The difference with this is, this method does all the logic to replace the filter name formula with
     * the corresponding desired field name type.
     * computeText() will generate only the long names in the syntax. When user wants to display the filter text
     * from the object she calls this method. At this point this method converts the long name fields into any
     * other form depending on the desired enumeration parameter that is sent to the method.
     * also note all the error handling logic as computeText()
     * <p>
     * ERROR CODE: When there is an error in parsing this method will return a null string.
     */
    public String displayText(FieldDisplayNameType nameType, java.util.Locale thisLocale);

    /**
     * Gets the filter type for the filter item. This must be one of the FilterType
     * values.
     */
    public FilterType getFilterType();

    /**
     * Gets the freeEditingText for the filter item. This gives the capability of
     * setting a filter text without worrying about the Syntax, TimePeriodMethod,
     * Value and so on. This is helpful if user already has valid expression for the
     * filter.
     */
    public String getFreeEditingText();

    /**
     * Gets the filter name.
     */
    public String getName();

    /**
     * Sets the filter type for the filter item. This must be one of the FilterType values.
     */
    public void setFilterType(FilterType value);

    /**
     * Sets the freeEditingText for the filter item.
     * This is a generic API that is designed to handle settings Filters. This gives the capability of
     * setting a filter text without worrying about the Syntax, TimePeriodMethod,
     * Value and so on. This is helpful if user already has valid expression for the
     * filter. At the end of the function all those properties will be filled from what
     * ever is being input.
     */
    public void setFreeEditingText(String value);

    /**
     * Sets the filter name.
     */
    public void setName(String value);
}
