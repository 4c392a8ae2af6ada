/*
 * Maps the integer codes 1, 2 and 4 to the shared instances READ, WRITE and EXECUTE; fromValue
 * returns the instance for a code and throws IndexOutOfBoundsException for any other value.
 */
package com.jalrolor.sdk.occa.report.application;

class BitFlags
{

    /**
     * Creates a new object holding 1, which is a different object from READ, so comparing it with
     * READ by reference gives false.
     */
    public BitFlags()
    {
        value = 1;
    }

    private BitFlags(int i)
    {
        value = i;
    }

    public static final BitFlags fromValue(int i)
    {
        switch(i)
        {
        case 1: // '\001'
            return READ;

        case 2: // '\002'
            return WRITE;

        case 4: // '\004'
            return EXECUTE;
        }
        // A combined code such as 3 (1 | 2) has no instance and lands here too.
        throw new IndexOutOfBoundsException();
    }

    public int getValue()
    {
        return value;
    }

    private int value;
    public static final int FLAG_READ = 1;
    public static final int FLAG_WRITE = 2;
    public static final int FLAG_EXECUTE = 4;
    public static final BitFlags READ = new BitFlags(1);
    public static final BitFlags WRITE = new BitFlags(2);
    public static final BitFlags EXECUTE = new BitFlags(4);
}
