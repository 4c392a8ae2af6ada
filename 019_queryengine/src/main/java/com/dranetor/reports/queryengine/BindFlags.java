/*
 * Maps each single-bit flag value from 1 to 4096 to one shared BindFlags object, built once when
 * the class loads. The constructor is private, so these thirteen constants are the only instances,
 * and fromValue always returns the same object for the same value. getValue turns an object back
 * into its integer.
 */
package com.dranetor.reports.queryengine;

public final class BindFlags
{
    /**
     * Each constant is a distinct power of two, so no two share a bit.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    public static final int FLAG_64 = 64;
    public static final int FLAG_128 = 128;
    public static final int FLAG_256 = 256;
    public static final int FLAG_512 = 512;
    public static final int FLAG_1024 = 1024;
    public static final int FLAG_2048 = 2048;
    public static final int FLAG_4096 = 4096;

    /**
     * fromValue hands out these objects; no other BindFlags is ever created.
     */
    public static final BindFlags
        FLAG_OBJ_1 = new BindFlags(FLAG_1),
        FLAG_OBJ_2 = new BindFlags(FLAG_2),
        FLAG_OBJ_4 = new BindFlags(FLAG_4),
        FLAG_OBJ_8 = new BindFlags(FLAG_8),
        FLAG_OBJ_16 = new BindFlags(FLAG_16),
        FLAG_OBJ_32 = new BindFlags(FLAG_32),
        FLAG_OBJ_64 = new BindFlags(FLAG_64),
        FLAG_OBJ_128 = new BindFlags(FLAG_128),
        FLAG_OBJ_256 = new BindFlags(FLAG_256),
        FLAG_OBJ_512 = new BindFlags(FLAG_512),
        FLAG_OBJ_1024 = new BindFlags(FLAG_1024),
        FLAG_OBJ_2048 = new BindFlags(FLAG_2048),
        FLAG_OBJ_4096 = new BindFlags(FLAG_4096);
        
    private BindFlags(int value) 
    {
        this.value = value;
    }
     
    /**
     * This initializer runs before the constructor body, so the 0 is always overwritten by the
     * constructor argument.
     */
    private int value = 0;
    
    /********************************************//**
     * Returns the flags object for the value
     ***********************************************/
    public static final BindFlags fromValue(int value) throws IndexOutOfBoundsException
    {
        // Only the thirteen exact powers match a case. Zero, negatives and combined values such as
        // 3 (1|2) reach the default and throw IndexOutOfBoundsException.
        switch (value)
        {
            case FLAG_1: return FLAG_OBJ_1;
            case FLAG_2: return FLAG_OBJ_2;
            case FLAG_4: return FLAG_OBJ_4;
            case FLAG_8: return FLAG_OBJ_8;
            case FLAG_16: return FLAG_OBJ_16;
            case FLAG_32: return FLAG_OBJ_32;
            case FLAG_64: return FLAG_OBJ_64;
            case FLAG_128: return FLAG_OBJ_128;
            case FLAG_256: return FLAG_OBJ_256;
            case FLAG_512: return FLAG_OBJ_512;
            case FLAG_1024: return FLAG_OBJ_1024;
            case FLAG_2048: return FLAG_OBJ_2048;
            case FLAG_4096: return FLAG_OBJ_4096;
            default: throw new IndexOutOfBoundsException();
        }
    }

    /********************************************//**
     * Get the integer value used for this object
     ***********************************************/
    public int getValue()
    {
        return value;
    }
}
