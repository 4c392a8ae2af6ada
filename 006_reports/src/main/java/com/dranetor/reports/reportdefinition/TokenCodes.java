/*
 * Declares 126 int constants, tokenCode0 through tokenCode125, each equal to its own numeric
 * suffix.
 */
package com.dranetor.reports.reportdefinition;

public class TokenCodes
{
  /**
   * The constants are laid out in blocks of 32 values: 0 to 31 here, then blocks starting at 32,
   * 64 and 96, the last of which stops at 125.
   */
  public static final int tokenCode0 = 0;
  public static final int tokenCode1 = 1;
  public static final int tokenCode2 = 2;
  public static final int tokenCode3 = 3;
  public static final int tokenCode4 = 4;
  public static final int tokenCode5 = 5;
  public static final int tokenCode6 = 6;
  public static final int tokenCode7 = 7;
  public static final int tokenCode8 = 8;
  public static final int tokenCode9 = 9;
  public static final int tokenCode10 = 10;
  public static final int tokenCode11 = 11;
  public static final int tokenCode12 = 12;
  public static final int tokenCode13 = 13;
  public static final int tokenCode14 = 14;
  public static final int tokenCode15 = 15;
  public static final int tokenCode16 = 16;
  public static final int tokenCode17 = 17;
  public static final int tokenCode18 = 18;
  public static final int tokenCode19 = 19;
  public static final int tokenCode20 = 20;
  public static final int tokenCode21 = 21;
  public static final int tokenCode22 = 22;
  public static final int tokenCode23 = 23;
  public static final int tokenCode24 = 24;
  public static final int tokenCode25 = 25;
  public static final int tokenCode26 = 26;
  public static final int tokenCode27 = 27;
  public static final int tokenCode28 = 28;
  public static final int tokenCode29 = 29;
  public static final int tokenCode30 = 30;
  public static final int tokenCode31 = 31;
  
  public static final int tokenCode32 = 32;
  public static final int tokenCode33 = 33;
  public static final int tokenCode34 = 34;
  public static final int tokenCode35 = 35;
  public static final int tokenCode36 = 36;
  public static final int tokenCode37 = 37;
  public static final int tokenCode38 = 38;
  public static final int tokenCode39 = 39;
  public static final int tokenCode40 = 40;
  public static final int tokenCode41 = 41;
  public static final int tokenCode42 = 42;
  public static final int tokenCode43 = 43;
  public static final int tokenCode44 = 44;
  public static final int tokenCode45 = 45;
  public static final int tokenCode46 = 46;
  public static final int tokenCode47 = 47;
  public static final int tokenCode48 = 48;
  public static final int tokenCode49 = 49;
  public static final int tokenCode50 = 50;
  public static final int tokenCode51 = 51;
  public static final int tokenCode52 = 52;
  public static final int tokenCode53 = 53;
  public static final int tokenCode54 = 54;
  public static final int tokenCode55 = 55;
  public static final int tokenCode56 = 56;
  public static final int tokenCode57 = 57;
  public static final int tokenCode58 = 58;
  public static final int tokenCode59 = 59;
  public static final int tokenCode60 = 60;
  public static final int tokenCode61 = 61;
  public static final int tokenCode62 = 62;
  public static final int tokenCode63 = 63;
  
  public static final int tokenCode64 = 64;
  public static final int tokenCode65 = 65;
  public static final int tokenCode66 = 66;
  public static final int tokenCode67 = 67;
  public static final int tokenCode68 = 68;
  public static final int tokenCode69 = 69;
  public static final int tokenCode70 = 70;
  public static final int tokenCode71 = 71;
  public static final int tokenCode72 = 72;
  public static final int tokenCode73 = 73;
  public static final int tokenCode74 = 74;
  public static final int tokenCode75 = 75;
  public static final int tokenCode76 = 76;
  public static final int tokenCode77 = 77;
  public static final int tokenCode78 = 78;
  public static final int tokenCode79 = 79;
  public static final int tokenCode80 = 80;
  public static final int tokenCode81 = 81;
  public static final int tokenCode82 = 82;
  public static final int tokenCode83 = 83;
  public static final int tokenCode84 = 84;
  public static final int tokenCode85 = 85;
  public static final int tokenCode86 = 86;
  public static final int tokenCode87 = 87;
  public static final int tokenCode88 = 88;
  public static final int tokenCode89 = 89;
  public static final int tokenCode90 = 90;
  public static final int tokenCode91 = 91;
  public static final int tokenCode92 = 92;
  public static final int tokenCode93 = 93;
  public static final int tokenCode94 = 94;
  public static final int tokenCode95 = 95;
  
  public static final int tokenCode96 = 96;
  public static final int tokenCode97 = 97;
  public static final int tokenCode98 = 98;
  public static final int tokenCode99 = 99;
  public static final int tokenCode100 = 100;
  public static final int tokenCode101 = 101;
  public static final int tokenCode102 = 102;
  public static final int tokenCode103 = 103;
  public static final int tokenCode104 = 104;
  public static final int tokenCode105 = 105;
  public static final int tokenCode106 = 106;
  public static final int tokenCode107 = 107;
  public static final int tokenCode108 = 108;
  public static final int tokenCode109 = 109;
  public static final int tokenCode110 = 110;
  public static final int tokenCode111 = 111;
  public static final int tokenCode112 = 112;
  public static final int tokenCode113 = 113;
  public static final int tokenCode114 = 114;
  public static final int tokenCode115 = 115;
  public static final int tokenCode116 = 116;
  public static final int tokenCode117 = 117;
  public static final int tokenCode118 = 118;
  public static final int tokenCode119 = 119;
  public static final int tokenCode120 = 120;
  public static final int tokenCode121 = 121;
  public static final int tokenCode122 = 122;
  public static final int tokenCode123 = 123;
  public static final int tokenCode124 = 124;
  public static final int tokenCode125 = 125;

  /**
   * The private constructor keeps the class from being instantiated, so the constants are reached
   * only through the class name.
   */
  private TokenCodes()
  {
  }
}
