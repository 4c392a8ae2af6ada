/*
 * Holds root cause identifiers as public static final String constants, 53 in all, with no methods
 * or other state. Each value is one shared six-letter prefix followed by an eight-digit
 * zero-padded number that repeats the suffix of the constant's name, so ROOT_CAUSE_ID_07 holds the
 * prefix plus 00000007.
 */
package com.priterio.reportformulacomponent;

/**
* Root cause IDs passed to the client.
*/
public class RFCRootCauseID {

/**
 * Stands apart from the numbered run: its number is the largest eight-digit value, not the next in
 * the sequence.
 */
public static final String ROOT_CAUSE_ID_99999999 = "RCIRFC99999999";
/**
 * The run goes from 01 to 52 with no gaps; keeping the eight-digit padding keeps every value at 6
 * + 8 = 14 characters.
 */
public static final String ROOT_CAUSE_ID_01 = "RCIRFC00000001";
public static final String ROOT_CAUSE_ID_02 = "RCIRFC00000002";
public static final String ROOT_CAUSE_ID_03 = "RCIRFC00000003";
public static final String ROOT_CAUSE_ID_04 = "RCIRFC00000004";
public static final String ROOT_CAUSE_ID_05 = "RCIRFC00000005";
public static final String ROOT_CAUSE_ID_06 = "RCIRFC00000006";
public static final String ROOT_CAUSE_ID_07 = "RCIRFC00000007";
public static final String ROOT_CAUSE_ID_08 = "RCIRFC00000008";
public static final String ROOT_CAUSE_ID_09 = "RCIRFC00000009";
public static final String ROOT_CAUSE_ID_10 = "RCIRFC00000010";
public static final String ROOT_CAUSE_ID_11 = "RCIRFC00000011";
public static final String ROOT_CAUSE_ID_12 = "RCIRFC00000012";
public static final String ROOT_CAUSE_ID_13 = "RCIRFC00000013";
public static final String ROOT_CAUSE_ID_14 = "RCIRFC00000014";
public static final String ROOT_CAUSE_ID_15 = "RCIRFC00000015";
public static final String ROOT_CAUSE_ID_16="RCIRFC00000016";
public static final String ROOT_CAUSE_ID_17="RCIRFC00000017";
public static final String ROOT_CAUSE_ID_18="RCIRFC00000018";
public static final String ROOT_CAUSE_ID_19="RCIRFC00000019";
public static final String ROOT_CAUSE_ID_20="RCIRFC00000020";
public static final String ROOT_CAUSE_ID_21="RCIRFC00000021";
public static final String ROOT_CAUSE_ID_22="RCIRFC00000022";
public static final String ROOT_CAUSE_ID_23="RCIRFC00000023";
public static final String ROOT_CAUSE_ID_24="RCIRFC00000024";
public static final String ROOT_CAUSE_ID_25="RCIRFC00000025";
public static final String ROOT_CAUSE_ID_26="RCIRFC00000026";
public static final String ROOT_CAUSE_ID_27="RCIRFC00000027";
public static final String ROOT_CAUSE_ID_28="RCIRFC00000028";
public static final String ROOT_CAUSE_ID_29="RCIRFC00000029";
public static final String ROOT_CAUSE_ID_30="RCIRFC00000030";
public static final String ROOT_CAUSE_ID_31="RCIRFC00000031";
public static final String ROOT_CAUSE_ID_32="RCIRFC00000032";
public static final String ROOT_CAUSE_ID_33="RCIRFC00000033";
public static final String ROOT_CAUSE_ID_34 = "RCIRFC00000034";
public static final String ROOT_CAUSE_ID_35 = "RCIRFC00000035";
public static final String ROOT_CAUSE_ID_36 = "RCIRFC00000036";
public static final String ROOT_CAUSE_ID_37 = "RCIRFC00000037";
public static final String ROOT_CAUSE_ID_38 = "RCIRFC00000038";
public static final String ROOT_CAUSE_ID_39 = "RCIRFC00000039";
public static final String ROOT_CAUSE_ID_40="RCIRFC00000040";
public static final String ROOT_CAUSE_ID_41 = "RCIRFC00000041";
public static final String ROOT_CAUSE_ID_42 = "RCIRFC00000042";
public static final String ROOT_CAUSE_ID_43 = "RCIRFC00000043";
public static final String ROOT_CAUSE_ID_44="RCIRFC00000044";
public static final String ROOT_CAUSE_ID_45="RCIRFC00000045";
public static final String ROOT_CAUSE_ID_46 = "RCIRFC00000046";
public static final String ROOT_CAUSE_ID_47 = "RCIRFC00000047";
public static final String ROOT_CAUSE_ID_48 = "RCIRFC00000048";
public static final String ROOT_CAUSE_ID_49 = "RCIRFC00000049";
public static final String ROOT_CAUSE_ID_50="RCIRFC00000050";
public static final String ROOT_CAUSE_ID_51 = "RCIRFC00000051";
/**
 * All these fields are compile-time constants, so classes that read them get the string copied in
 * when they are compiled and must be recompiled to see a changed value.
 */
public static final String ROOT_CAUSE_ID_52 = "RCIRFC00000052";

  
}
