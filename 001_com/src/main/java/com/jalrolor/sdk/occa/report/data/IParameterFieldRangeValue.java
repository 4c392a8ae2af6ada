/*
 * Declares a parameter value that spans a begin Object and an end Object, with a separate
 * RangeValueBoundType for the lower and upper bounds, all writable.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IParameterFieldRangeValue extends IParameterFieldValue {

    Object getBeginValue();

    Object getEndValue();

    RangeValueBoundType getLowerBoundType();

    RangeValueBoundType getUpperBoundType();

    void setBeginValue(Object beginValue);

    void setEndValue(Object endValue);

    void setLowerBoundType(RangeValueBoundType rangeValueBoundType);

    void setUpperBoundType(RangeValueBoundType rangeValueBoundType);

}
