package com.dranetor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines the immutable properties of a field object.
 * <br> <!-- header end -->
 */
public interface IField extends IClone
{

    // properties

    /**
     * Gets the field description.
     */
    public String getDescription();

    /**
     * Returns the display name of a field according to the particular field name type
     * enumeration passed into the method and the user's locale. This method should
     * handle specific webi logic for data fields
     * It also handles both of the formula field kind, Crystal and Webi syntax.
     * An invalid enumeration value will convert to the long name version of the field.
     */
    public String getDisplayName(FieldDisplayNameType enumFieldName, java.util.Locale thisLocale);

    /**
     * Gets the field's form as used in formulas. This property is used to help
     *  users embed fields in formulas by supplying text that can be used in a formula
     *  to reference the field.
     */
    public String getFormulaForm();

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Gets the column title
     * for the field.
     */
    public String getHeadingText();

    /**
     * Gets a boolean value indicating whether or not the field is a recurring field;
     * for example, a Split Recurring Name string field.
     */
    public boolean getIsRecurring();

    /**
     * Gets whether the field is a formula field, parameter field etc.
     */
    public FieldKind getKind();

    /**
     * Gets the field's length.
     */
    public int getLength();

    /**
     * Returns the name of a field for use in displays and formulas. The long name includes the full
     * path of the field in the format: Table Name.Field Name
     */
    public String getLongName(java.util.Locale thisLocale);

    /**
     * Gets the field's name.
     */
    public String getName();

    /**
     * Returns the name of a field for used in displays. The short name includes only the actual field name.
     */
    public String getShortName(java.util.Locale thisLocale);

    /**
     * Gets the field's value type.
     */
    public FieldValueType getType();

    /**
     * Sets the field description.
     */
    public void setDescription(String value);

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Sets the column title
     * for the field.
     */
    public void setHeadingText(String value);

    /**
     * Sets the field's length.
     */
    public void setLength(int value);

    /**
     * Sets the field's name. Note that changing the name of a field would leave existing 
     * references to that field in an incorrect state and thus the field name should not be changed.
     */
    public void setName(String value);

    /**
     * Sets the field's value type.
     */
    public void setType(FieldValueType value);
}
