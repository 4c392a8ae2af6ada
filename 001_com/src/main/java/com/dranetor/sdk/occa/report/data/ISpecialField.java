package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents special field
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface ISpecialField extends IField
{
    // properties

    /**
     * Gets the special type of the field.
     */
    public SpecialFieldType getSpecialType();

    /**
     * Sets the special type of the field.
     */
    public void setSpecialType(SpecialFieldType value);
}
