/*
 * Carries the settings of a group-by step over one measure: the measure, a subtype taken from the
 * three constants, a mode, a numeric limit, an upper flag and two flags about the others bucket.
 * All of them are fixed at construction and read back through getters.
 */
package com.torvevia.visualization.dataexchange.transform;

import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;

public class GroupByTransform implements ITransform
{

    /**
     * Values expected for the type argument of the constructor and returned by
     * getTransformSubType.
     */
    public final static int BY_VALUE_SUBTYPE = 0;
    public final static int BY_RANK_SUBTYPE = 1;
    public final static int BY_PERCENT_SUBTYPE = 2;
    
    private MeasureValues measureValues;
    private final int transformSubType;
    private int transformMode;
    private double limit;
    private boolean upper;
    private boolean isVerboseOtherLabel=false;
    private boolean removeOthers = false;

    /**
     * Arguments map by position, not by name: others sets removeOthers and label sets
     * isVerboseOtherLabel.
     */
    public GroupByTransform(String uniqueName, MeasureValues values,int type,int mode,double limit,boolean upper,boolean others,boolean label)
    {
        measureValues = values;
        transformSubType = type;
        transformMode = mode;
        this.limit = limit;
        this.upper = upper;
        removeOthers = others;
        isVerboseOtherLabel=label;
    }

    public int getTransformType()
    {
        // Fixed code 5 tells this transform apart from ProjectDimensionsTransform, which returns
        // 1.
        return 5;
    }

    public int getTransformSubType()
    {
        return transformSubType;
    }

    public int getTransformMode()
    {
        return transformMode;
    }
    
    public boolean isVerboseOtherLabel()
    {
        return isVerboseOtherLabel;
    }
    
    public double getLimit()
    {
        return limit;
    }
    
    public MeasureValues getMeasureValues()
    {
        return measureValues;
    }

    public boolean isRemoveOthers()
    {
        return removeOthers;
    }

    public boolean isUpper()
    {
        return upper;
    }
    
    public DataHolder transform(DataHolder aDataHolder)
    {
//      TODO implement
        throw new NotImplementedException();
    }

}
