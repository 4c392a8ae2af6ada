/*
 * Holds integer constants only. Each CODE_n equals n, and the codes skip 15, 32 to 35 and 37 to
 * 63. The masks and flags split a 16-bit value: 4095 covers bits 0 to 11, the four flags are the
 * single bits 12 to 15, and together they make 65535. For 0x3005, value & 4095 gives code 5, and
 * flags 4096 and 8192 are set.
 */
package com.dranetor.reports.common;

public final class ObjectTypes
{
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_36 = 36;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;
    public static final int CODE_68 = 68;
    public static final int CODE_69 = 69;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_74 = 74;
    public static final int CODE_75 = 75;
    public static final int CODE_76 = 76;
    /**
     * MASK_4095_A, MASK_4095_B and MASK_4095_C hold the same value, so code testing a value
     * against them cannot tell them apart.
     */
    public static final int MASK_4095_A = 4095;
    public static final int FLAG_4096 = 4096;
    public static final int FLAG_8192 = 8192;
    public static final int FLAG_16384 = 16384;
    /**
     * 32768 is bit 15, the sign bit of a Java short, so a value held in a short must be masked
     * with 65535 before it is compared against this flag.
     */
    public static final int FLAG_32768 = 32768;
    public static final int MASK_65535 = 65535;
    public static final int MASK_4095_B = 4095;
    public static final int MASK_4095_C = 4095;
}
