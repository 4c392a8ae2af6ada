/*
 * Type-safe save format values. The private constructor makes FORMAT_1, FORMAT_2, FORMAT_65536,
 * FORMAT_131072 and FORMAT_262144 the only instances, so they can be compared by reference. The
 * int constants repeat those values and add VALUE_0, which has no instance.
 */
package com.jalrolor.reports.common;

public final class SaveFormat
{
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_65536 = 65536;
    public static final int VALUE_131072 = 131072;
    public static final int VALUE_262144 = 262144;
    public static final SaveFormat FORMAT_1 = new SaveFormat(1);
    public static final SaveFormat FORMAT_2 = new SaveFormat(2);
    public static final SaveFormat FORMAT_65536 = new SaveFormat(65536);
    public static final SaveFormat FORMAT_131072 = new SaveFormat(131072);
    public static final SaveFormat FORMAT_262144 = new SaveFormat(262144);
    private int value = 0;

    private SaveFormat(int value)
    {
        this.value = value;
    }


    public int getValue()
    {
        return this.value;
    }
}
