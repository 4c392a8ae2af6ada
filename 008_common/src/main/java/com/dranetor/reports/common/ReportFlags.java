/*
 * Declares only public static final int constants, shared as plain numbers and bit masks.
 */
package com.dranetor.reports.common;

/**
 This class centralizes the values commonly used as flags and masks
 */
public final class ReportFlags
{
	/**
	 * Each FLAG_nn holds the number nn itself, not 1 << nn. So FLAG_08 is the single bit 3, while
	 * FLAG_03 combines bits 0 and 1.
	 */
	public final static int NONE=0;
	public final static int FLAG_01=1;
	public final static int FLAG_02=2;
	public final static int FLAG_03=3;
	public final static int FLAG_04=4;
	public final static int FLAG_05=5;
	public final static int FLAG_06=6;
	public final static int FLAG_07=7;
	public final static int FLAG_08=8;
	public final static int FLAG_09=9;
	public final static int FLAG_10=10;
	public final static int FLAG_11=11;
	public final static int FLAG_12=12;
	public final static int FLAG_13=13;
	public final static int FLAG_14=14;
	public final static int FLAG_16=16;
	public final static int FLAG_17=17;
	public final static int FLAG_18=18;
	public final static int FLAG_19=19;
	public final static int FLAG_20=20;
	public final static int FLAG_21=21;
	public final static int FLAG_22=22;
	public final static int FLAG_23=23;
	public final static int FLAG_24=24;
	public final static int FLAG_25=25;
	public final static int FLAG_26=26;
	public final static int FLAG_27=27;
	public final static int FLAG_28=28;
	public final static int FLAG_29=29;
	public final static int FLAG_30=30;
	public final static int FLAG_31=31;

	public final static int FLAG_36=36;

	public final static int FLAG_64=64;
	public final static int FLAG_65=65;
	public final static int FLAG_66=66;
	public final static int FLAG_67=67;
	public final static int FLAG_68=68;
	public final static int FLAG_69=69;
	public final static int FLAG_70=70;
	public final static int FLAG_71=71;
	public final static int FLAG_72=72;
	public final static int FLAG_73=73;
	public final static int FLAG_74=74;
	public final static int FLAG_75=75;
	public final static int FLAG_76=76;


	/**
	 * 0x00000FFF is 4095, which keeps bits 0 to 11 of a value.
	 */
	public final static int LOW_12_BITS=0x00000FFF;

	/**
	 * These four are the single bits 12 to 15, just above LOW_12_BITS. OR-ing all of them with
	 * 0x0FFF gives 0xFFFF, which is ALL_16_BITS.
	 */
	public final static int FLAG_4096=4096;
	public final static int FLAG_8192=8192;

	public final static int FLAG_16384=16384;
	public final static int FLAG_32768=32768;

	/**
	 * 0x0000FFFF is 65535, which keeps the low 16 bits.
	 */
	public final static int ALL_16_BITS=0x0000FFFF;


	/**
	 * Both hold the same value as LOW_12_BITS, 4095.
	 */
	public final static int MASK_4095_A=0x00000FFF;    public final static int MASK_4095_B=0x00000FFF;



}
