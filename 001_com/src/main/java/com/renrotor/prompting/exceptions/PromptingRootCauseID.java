/*
 * String constants used as fixed IDs: one unspecified ID and fifty-two numbered ones. The class
 * has no methods or state, so callers only read its public static final fields. Being compile-time
 * constants, these values are inlined into any class that uses them, so a changed value reaches
 * those classes only when they are recompiled.
 */
package com.renrotor.prompting.exceptions;

/**
 * Define unique IDs for error messages.
 */
public class PromptingRootCauseID
{
	public static final String ROOT_CAUSE_ID_UNSPECIFIED  = "RCIPROMPT99999999";
	/**
	 * Each numbered constant follows one pattern: its two-digit suffix is the end of an
	 * eight-digit, zero-padded number after the RCIPrompt prefix, e.g. ROOT_CAUSE_ID_07 is
	 * "RCIPrompt00000007".
	 */
	public static final String ROOT_CAUSE_ID_01   = "RCIPrompt00000001";
	public static final String ROOT_CAUSE_ID_02   = "RCIPrompt00000002";
	public static final String ROOT_CAUSE_ID_03   = "RCIPrompt00000003";
	public static final String ROOT_CAUSE_ID_04   = "RCIPrompt00000004";
	public static final String ROOT_CAUSE_ID_05   = "RCIPrompt00000005";
	public static final String ROOT_CAUSE_ID_06   = "RCIPrompt00000006";
	public static final String ROOT_CAUSE_ID_07   = "RCIPrompt00000007";
	public static final String ROOT_CAUSE_ID_08   = "RCIPrompt00000008";
	public static final String ROOT_CAUSE_ID_09   = "RCIPrompt00000009";
	public static final String ROOT_CAUSE_ID_10   = "RCIPrompt00000010";
	public static final String ROOT_CAUSE_ID_11   = "RCIPrompt00000011";
	public static final String ROOT_CAUSE_ID_12   = "RCIPrompt00000012";
	public static final String ROOT_CAUSE_ID_13   = "RCIPrompt00000013";
	public static final String ROOT_CAUSE_ID_14   = "RCIPrompt00000014";
	public static final String ROOT_CAUSE_ID_15   = "RCIPrompt00000015";
	public static final String ROOT_CAUSE_ID_16   = "RCIPrompt00000016";
	public static final String ROOT_CAUSE_ID_17   = "RCIPrompt00000017";
	public static final String ROOT_CAUSE_ID_18   = "RCIPrompt00000018";
	public static final String ROOT_CAUSE_ID_19   = "RCIPrompt00000019";
	public static final String ROOT_CAUSE_ID_20   = "RCIPrompt00000020";
	public static final String ROOT_CAUSE_ID_21   = "RCIPrompt00000021";
	public static final String ROOT_CAUSE_ID_22   = "RCIPrompt00000022";
	public static final String ROOT_CAUSE_ID_23   = "RCIPrompt00000023";
	public static final String ROOT_CAUSE_ID_24   = "RCIPrompt00000024";
	public static final String ROOT_CAUSE_ID_25   = "RCIPrompt00000025";
	public static final String ROOT_CAUSE_ID_26   = "RCIPrompt00000026";
	public static final String ROOT_CAUSE_ID_27   = "RCIPrompt00000027";
	public static final String ROOT_CAUSE_ID_28   = "RCIPrompt00000028";
	public static final String ROOT_CAUSE_ID_29   = "RCIPrompt00000029";
	public static final String ROOT_CAUSE_ID_30   = "RCIPrompt00000030";
	public static final String ROOT_CAUSE_ID_31   = "RCIPrompt00000031";
	public static final String ROOT_CAUSE_ID_32   = "RCIPrompt00000032";
	public static final String ROOT_CAUSE_ID_33   = "RCIPrompt00000033";
	public static final String ROOT_CAUSE_ID_34   = "RCIPrompt00000034";
	public static final String ROOT_CAUSE_ID_35   = "RCIPrompt00000035";
	public static final String ROOT_CAUSE_ID_36   = "RCIPrompt00000036";
	public static final String ROOT_CAUSE_ID_37   = "RCIPrompt00000037";
	public static final String ROOT_CAUSE_ID_38   = "RCIPrompt00000038";
	public static final String ROOT_CAUSE_ID_39   = "RCIPrompt00000039";
	public static final String ROOT_CAUSE_ID_40   = "RCIPrompt00000040";
	public static final String ROOT_CAUSE_ID_41   = "RCIPrompt00000041";
	public static final String ROOT_CAUSE_ID_42   = "RCIPrompt00000042";
	public static final String ROOT_CAUSE_ID_43   = "RCIPrompt00000043";
	public static final String ROOT_CAUSE_ID_44   = "RCIPrompt00000044";
	public static final String ROOT_CAUSE_ID_45   = "RCIPrompt00000045";
	public static final String ROOT_CAUSE_ID_46   = "RCIPrompt00000046";
	public static final String ROOT_CAUSE_ID_47   = "RCIPrompt00000047";
	public static final String ROOT_CAUSE_ID_48   = "RCIPrompt00000048";
	public static final String ROOT_CAUSE_ID_49   = "RCIPrompt00000049";
	public static final String ROOT_CAUSE_ID_50   = "RCIPrompt00000050";
	public static final String ROOT_CAUSE_ID_51   = "RCIPrompt00000051";
	/**
	 * Every value here, including the unspecified one, is distinct, though nothing in the class
	 * enforces that.
	 */
	public static final String ROOT_CAUSE_ID_52   = "RCIPrompt00000052";
	
}
