/*
 * Holds integer record type ids as named constants; the private constructor keeps the class from
 * being instantiated, so the ids are reached only through their static names.
 */
package com.jalrolor.reports.common;

public class RecordTypes
{
    public static final int TYPE_100 = 100;
    public static final int TYPE_101 = 101;
    public static final int TYPE_MAX = 65535;
    public static final int TYPE_1792 = 1792;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;


    private RecordTypes()
    {
    }
}
