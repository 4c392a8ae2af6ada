/*
 * Wraps five positional options, with codes 0 to 4, as shared instances that fromValue hands out
 * by code. Unlike sibling types it has no toString or isValid.
 */
package com.dranetor.reports.common.format;

public final class IndexedOption
{
    public static final int FIRST_VALUE = 0;
    public static final int SECOND_VALUE = 1;
    public static final int THIRD_VALUE = 2;
    public static final int FOURTH_VALUE = 3;
    public static final int FIFTH_VALUE = 4;
    
    public static final IndexedOption FIRST = new IndexedOption(FIRST_VALUE);
    public static final IndexedOption SECOND = new IndexedOption(SECOND_VALUE);
    public static final IndexedOption THIRD = new IndexedOption(THIRD_VALUE);
    public static final IndexedOption FOURTH = new IndexedOption(FOURTH_VALUE);
    public static final IndexedOption FIFTH = new IndexedOption(FIFTH_VALUE);
    
    // private the constructor so other can't create and set the value.
    private int value = FIFTH_VALUE;
    /**
     * Overwrites the field's FIFTH_VALUE initializer, so each constant ends up with the code it
     * was built with. The field is not final but has no setter.
     */
    private IndexedOption(final int value) 
    {
        this.value = value;
    }
    /**
     * Codes outside 0 to 4 throw IndexOutOfBoundsException.
     */
    public static final IndexedOption fromValue(final int value) throws IndexOutOfBoundsException
    {
        switch (value)
        {
            case FIRST_VALUE:               return FIRST;
            case SECOND_VALUE:              return SECOND;
            case THIRD_VALUE:               return THIRD;
            case FOURTH_VALUE:              return FOURTH;
            case FIFTH_VALUE:               return FIFTH;
            default: throw new IndexOutOfBoundsException();
        }
    }
    public int getValue() 
    {
        return value;
    }
}
