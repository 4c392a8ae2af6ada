/*
 * Integer tags for record types, held as public static constants in a class whose private
 * constructor blocks instances, so they are read only statically. Every value lies below the
 * private upper bound of 4999 kept for public records.
 */
package com.dranetor.reports.saveddata;

/**
 * A listing of all the currently used record types. This only counts the record tags that denote new instances of particular classes. Modifier
 * structures are not included here.
 */
public class SavedDataRecordType {
	/**
	 * Each constant's value equals the number in its name. The values run without gaps from 3000
	 * to 3028, and a new tag must not reuse any value already listed.
	 */
	public static final int recordType3000 = 3000;
	public static final int recordType3001 = 3001;
	public static final int recordType3002 = 3002;
	public static final int recordType3003 = 3003;
	public static final int recordType3004 = 3004;
	public static final int recordType3005 = 3005;
	public static final int recordType3006 = 3006;
	public static final int recordType3007 = 3007;
	public static final int recordType3008 = 3008;
	public static final int recordType3009 = 3009;
	public static final int recordType3010 = 3010;
	public static final int recordType3011 = 3011;
	public static final int recordType3012 = 3012;
	public static final int recordType3013 = 3013;
	public static final int recordType3014 = 3014;
	public static final int recordType3015 = 3015;
	public static final int recordType3016 = 3016;
	public static final int recordType3017 = 3017;
	public static final int recordType3018 = 3018;
	public static final int recordType3019 = 3019;
	public static final int recordType3020 = 3020;
	public static final int recordType3021 = 3021;
	public static final int recordType3022 = 3022;
	public static final int recordType3023 = 3023;
	public static final int recordType3024 = 3024;
	public static final int recordType3025 = 3025;
	public static final int recordType3026 = 3026;
	public static final int recordType3027 = 3027;
	public static final int recordType3028 = 3028;
	/**
	 * A separate block starts here, holding only 3500 and 3501.
	 */
	public static final int recordType3500 = 3500;
	public static final int recordType3501 = 3501;
	/**
	 * Another block runs from 3600 through 3607, with no gaps.
	 */
	public static final int recordType3600 = 3600;
	public static final int recordType3601 = 3601;
	public static final int recordType3602 = 3602;
	public static final int recordType3603 = 3603;
	public static final int recordType3604 = 3604;
	public static final int recordType3605 = 3605;
	public static final int recordType3606 = 3606;
	public static final int recordType3607 = 3607;

	/**
	 * The last valid record type for public records.
	 */
	private static final int lastRecordType = 4999;

	/**
	 * private constructor
	 */
	private SavedDataRecordType() {
	}
}
