/*
 * Publishes named int constants whose names repeat their values, so VALUE_n equals n. Three
 * constants with different suffixes all hold 4095.
 */
package com.jalrolor.reports.common;

public final class VarEnumConstants {
   public static final int VALUE_0 = 0;
   public static final int VALUE_1 = 1;
   public static final int VALUE_2 = 2;
   public static final int VALUE_3 = 3;
   public static final int VALUE_4 = 4;
   public static final int VALUE_5 = 5;
   public static final int VALUE_6 = 6;
   public static final int VALUE_7 = 7;
   public static final int VALUE_8 = 8;
   public static final int VALUE_9 = 9;
   public static final int VALUE_10 = 10;
   public static final int VALUE_11 = 11;
   public static final int VALUE_12 = 12;
   public static final int VALUE_13 = 13;
   public static final int VALUE_14 = 14;
   /**
    * No constant holds 15; the run jumps from 14 to 16.
    */
   public static final int VALUE_16 = 16;
   public static final int VALUE_17 = 17;
   public static final int VALUE_18 = 18;
   public static final int VALUE_19 = 19;
   public static final int VALUE_20 = 20;
   public static final int VALUE_21 = 21;
   public static final int VALUE_22 = 22;
   public static final int VALUE_23 = 23;
   public static final int VALUE_24 = 24;
   public static final int VALUE_25 = 25;
   public static final int VALUE_26 = 26;
   public static final int VALUE_27 = 27;
   public static final int VALUE_28 = 28;
   public static final int VALUE_29 = 29;
   public static final int VALUE_30 = 30;
   public static final int VALUE_31 = 31;
   /**
    * 36 stands alone between the run ending at 31 and the run starting at 64.
    */
   public static final int VALUE_36 = 36;
   /**
    * 64 through 76 form an unbroken run of thirteen values.
    */
   public static final int VALUE_64 = 64;
   public static final int VALUE_65 = 65;
   public static final int VALUE_66 = 66;
   public static final int VALUE_67 = 67;
   public static final int VALUE_68 = 68;
   public static final int VALUE_69 = 69;
   public static final int VALUE_70 = 70;
   public static final int VALUE_71 = 71;
   public static final int VALUE_72 = 72;
   public static final int VALUE_73 = 73;
   public static final int VALUE_74 = 74;
   public static final int VALUE_75 = 75;
   public static final int VALUE_76 = 76;
   /**
    * 4095 is 0xFFF, the twelve low bits set. A comparison against it cannot tell this constant
    * from VALUE_4095_M or VALUE_4095_K.
    */
   public static final int VALUE_4095_A = 4095;
   /**
    * 4096 through 32768 are successive powers of two, each a single bit, so they can be combined
    * with bitwise OR without overlapping.
    */
   public static final int VALUE_4096 = 4096;
   public static final int VALUE_8192 = 8192;
   public static final int VALUE_16384 = 16384;
   public static final int VALUE_32768 = 32768;
   /**
    * 65535 is 0xFFFF, the sixteen low bits set, which covers 4095 and each of the four single-bit
    * values above.
    */
   public static final int VALUE_65535 = 65535;
   public static final int VALUE_4095_M = 4095;
   public static final int VALUE_4095_K = 4095;
}
