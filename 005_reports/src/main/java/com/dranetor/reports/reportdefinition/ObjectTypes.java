/*
 * Holds integer type codes as named constants, from 0 through 121.
 */
package com.dranetor.reports.reportdefinition;

public class ObjectTypes
{
	/**
	 * Each constant's value is the number in its name, running without gaps from 0 to 121, 122 in
	 * all; nothing here ties a code to a meaning. Renumbering entries changes values that other
	 * code may store or compare.
	 */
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
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;
	public static final int TYPE_15 = 15;
	public static final int TYPE_16 = 16;
	public static final int TYPE_17 = 17;
	public static final int TYPE_18 = 18;
	public static final int TYPE_19 = 19;
	public static final int TYPE_20 = 20;
	public static final int TYPE_21 = 21;
	public static final int TYPE_22 = 22;
	public static final int TYPE_23 = 23;
	public static final int TYPE_24 = 24;
	public static final int TYPE_25 = 25;
	public static final int TYPE_26 = 26;
	public static final int TYPE_27 = 27;
	public static final int TYPE_28 = 28;
	public static final int TYPE_29 = 29;
	public static final int TYPE_30 = 30;
	public static final int TYPE_31 = 31;
	public static final int TYPE_32 = 32;
	public static final int TYPE_33 = 33;
	public static final int TYPE_34 = 34;
	public static final int TYPE_35 = 35;
	public static final int TYPE_36 = 36;
	public static final int TYPE_37 = 37;
	public static final int TYPE_38 = 38;
	public static final int TYPE_39 = 39;
	public static final int TYPE_40 = 40;
	public static final int TYPE_41 = 41;
	public static final int TYPE_42 = 42;
	public static final int TYPE_43 = 43;
	public static final int TYPE_44 = 44;
	public static final int TYPE_45 = 45;
	public static final int TYPE_46 = 46;
	public static final int TYPE_47 = 47;
	public static final int TYPE_48 = 48;
	public static final int TYPE_49 = 49;
	public static final int TYPE_50 = 50;
	public static final int TYPE_51 = 51;
	public static final int TYPE_52 = 52;
	public static final int TYPE_53 = 53;
	public static final int TYPE_54 = 54;
	public static final int TYPE_55 = 55;
	public static final int TYPE_56 = 56;
	public static final int TYPE_57 = 57;
	public static final int TYPE_58 = 58;
	public static final int TYPE_59 = 59;
	public static final int TYPE_60 = 60;
	public static final int TYPE_61 = 61;
	public static final int TYPE_62 = 62;
	public static final int TYPE_63 = 63;
	public static final int TYPE_64 = 64;
	public static final int TYPE_65 = 65;
	public static final int TYPE_66 = 66;
	public static final int TYPE_67 = 67;
	public static final int TYPE_68 = 68;
	public static final int TYPE_69 = 69;
	public static final int TYPE_70 = 70;
	public static final int TYPE_71 = 71;
	public static final int TYPE_72 = 72;
	public static final int TYPE_73 = 73;
	public static final int TYPE_74 = 74;
	public static final int TYPE_75 = 75;
	public static final int TYPE_76 = 76;
	public static final int TYPE_77 = 77;
	public static final int TYPE_78 = 78;
	public static final int TYPE_79 = 79;
	public static final int TYPE_80 = 80;
	public static final int TYPE_81 = 81;
	public static final int TYPE_82 = 82;
	public static final int TYPE_83 = 83;
	public static final int TYPE_84 = 84;
	public static final int TYPE_85 = 85;
	public static final int TYPE_86 = 86;
	public static final int TYPE_87 = 87;
	public static final int TYPE_88 = 88;
	public static final int TYPE_89 = 89;
	public static final int TYPE_90 = 90;
	public static final int TYPE_91 = 91;
	public static final int TYPE_92 = 92;
	public static final int TYPE_93 = 93;
	public static final int TYPE_94 = 94;
	public static final int TYPE_95 = 95;
	public static final int TYPE_96 = 96;
	public static final int TYPE_97 = 97;
	public static final int TYPE_98 = 98;
	public static final int TYPE_99 = 99;
	public static final int TYPE_100 = 100;
	public static final int TYPE_101 = 101;
	public static final int TYPE_102 = 102;
	public static final int TYPE_103 = 103;
	public static final int TYPE_104 = 104;
	public static final int TYPE_105 = 105;
	public static final int TYPE_106 = 106;
	public static final int TYPE_107 = 107;
	public static final int TYPE_108 = 108;
	public static final int TYPE_109 = 109;
	public static final int TYPE_110 = 110;
	public static final int TYPE_111 = 111;
	public static final int TYPE_112 = 112;
	public static final int TYPE_113 = 113;
	public static final int TYPE_114 = 114;
	public static final int TYPE_115 = 115;
	public static final int TYPE_116 = 116;
	public static final int TYPE_117 = 117;
	public static final int TYPE_118 = 118;
	public static final int TYPE_119 = 119;
	public static final int TYPE_120 = 120;
	public static final int TYPE_121 = 121;

	/**
	 * Private so the class cannot be instantiated or subclassed elsewhere; it only groups
	 * constants.
	 */
	private ObjectTypes()
	{
	}
}
