package com.dranetor.reports.common;

/**
 This is the constants used by the reports application
 */
public class RecordTypes
{
	/**
	 Section start tag.
	 */
	 public static final int SECTION_START =100;

	 /**
	 Section end tag.
	 */
	 public static final int SECTION_END =101;

	 /**
	  Mask for a 16 bit value
	  */
	 public static final int MASK_16 =0xFFFF;

	 /**
	  Header tag
	 */
	 public static final int HEADER_MARKER =0x700;

	/**
	 * Record kinds passed first to writeRecord and seekRecordTo, with HEADER_MARKER second. Writer
	 * and reader must use the same kind for a record.
	 */
	public static final int KIND_NONE =0;
	public static final int KIND_ONE =1;
	public static final int KIND_TWO =2;
	public static final int KIND_THREE =3;
	public static final int KIND_FOUR =4;
	public static final int KIND_FIVE =5;
	public static final int KIND_SIX =6;
	public static final int KIND_SEVEN =7;
	public static final int KIND_EIGHT =8;
	public static final int KIND_NINE =9;


    private RecordTypes() {}
}
