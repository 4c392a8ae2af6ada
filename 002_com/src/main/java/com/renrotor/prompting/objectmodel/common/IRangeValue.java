package com.renrotor.prompting.objectmodel.common;

/**
 * A range value made of a lower bound and an upper bound, each with its own bound type and display
 * value.
 */
public interface IRangeValue extends IValue
{
    String getLowerBound();
    void setLowerBound(String value);

    String getUpperBound();
    void setUpperBound(String value);

    RangeValueBoundType getUpperBoundType();
    void setUpperBoundType(RangeValueBoundType type);

    RangeValueBoundType getLowerBoundType();
    void setLowerBoundType(RangeValueBoundType type);

    // Display value for the lower bound
    String getLowerBoundDisplayValue();
    void setLowerBoundDisplayValue(String value);

    // Display value for the upper bound
    String getUpperBoundDisplayValue();
    void setUpperBoundDisplayValue(String value);

    // Whether the range holds member values
    boolean getIsMemberValue();
    void setIsMemberValue(boolean value);
}
