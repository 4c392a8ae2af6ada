/*
 * Typed metafile record codes, with one shared instance per known code. fromCode maps a numeric
 * code to its instance, so equal known codes compare equal by reference. getCode returns the
 * number and toString the record's symbolic name. Unknown codes trip an Assert and otherwise yield
 * a new, unshared instance named "unknown".
 */
package com.dranetor.reports.common.quantizer;

import com.dranetor.reports.common.assertions.Assert;

/**
 * Metafile record code constants.
 */
public final class MetafileRecordType
{
	/**
	 * Numeric record codes; fromCode and toString must each list every one of them, or the code
	 * falls into their default branch.
	 */
	public static final int EOF_CODE = 0x0000;
	public static final int SET_MAP_MODE_CODE = 0x0103;
	public static final int SET_STRETCH_BLT_MODE_CODE = 0x0107;
	public static final int SELECT_OBJECT_CODE = 0x012D;
	public static final int SET_WINDOW_ORG_CODE = 0x020B;
	public static final int SET_WINDOW_EXT_CODE = 0x020C;
	public static final int LINE_TO_CODE = 0x0213;
	public static final int MOVE_TO_CODE = 0x0214;
	public static final int CREATE_PEN_INDIRECT_CODE = 0x02FA;
	public static final int RECTANGLE_CODE = 0x041B;
	public static final int STRETCH_DIB_CODE = 0x0F43;
	/**
	 * Printable names returned by toString, one per code plus UNKNOWN_NAME for any other value.
	 */
	public static final String UNKNOWN_NAME = "unknown";
	public static final String EOF_NAME = "META_EOF";
	public static final String SET_MAP_MODE_NAME = "META_SETMAPMODE";
	public static final String SET_STRETCH_BLT_MODE_NAME = "META_SETSTRETCHBLTMODE";
	public static final String SELECT_OBJECT_NAME = "META_SELECTOBJECT";
	public static final String SET_WINDOW_ORG_NAME = "META_SETWINDOWORG";
	public static final String SET_WINDOW_EXT_NAME = "META_SETWINDOWEXT";
	public static final String LINE_TO_NAME = "META_LINETO";
	public static final String MOVE_TO_NAME = "META_MOVETO";
	public static final String CREATE_PEN_INDIRECT_NAME = "META_CREATEPENINDIRECT";
	public static final String RECTANGLE_NAME = "META_RECTANGLE";
	public static final String STRETCH_DIB_NAME = "META_STRETCHDIB";

	/**
	 * Shared instances that fromCode returns, so callers can compare against them with ==.
	 */
	public static final MetafileRecordType EOF_RECORD = new MetafileRecordType(EOF_CODE);
	public static final MetafileRecordType SET_MAP_MODE_RECORD = new MetafileRecordType(SET_MAP_MODE_CODE);
	public static final MetafileRecordType SET_STRETCH_BLT_MODE_RECORD = new MetafileRecordType(SET_STRETCH_BLT_MODE_CODE);
	public static final MetafileRecordType SELECT_OBJECT_RECORD = new MetafileRecordType(SELECT_OBJECT_CODE);
	public static final MetafileRecordType SET_WINDOW_ORG_RECORD = new MetafileRecordType(SET_WINDOW_ORG_CODE);
	public static final MetafileRecordType SET_WINDOW_EXT_RECORD = new MetafileRecordType(SET_WINDOW_EXT_CODE);
	public static final MetafileRecordType LINE_TO_RECORD = new MetafileRecordType(LINE_TO_CODE);
	public static final MetafileRecordType MOVE_TO_RECORD = new MetafileRecordType(MOVE_TO_CODE);
	public static final MetafileRecordType CREATE_PEN_INDIRECT_RECORD = new MetafileRecordType(CREATE_PEN_INDIRECT_CODE);
	public static final MetafileRecordType RECTANGLE_RECORD = new MetafileRecordType(RECTANGLE_CODE);
	public static final MetafileRecordType STRETCH_DIB_RECORD = new MetafileRecordType(STRETCH_DIB_CODE);

	private final int code;

	/**
	 * Private, so apart from the default branch of fromCode only the constants above exist.
	 */
	private MetafileRecordType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * Returns the shared constant for a known code. For any other code Assert.assertTrue(false)
	 * runs first; if it returns, a fresh instance is created on each call, so two lookups of the
	 * same unknown code are not ==.
	 */
	public static final MetafileRecordType fromCode(final int code)
	{
		switch (code)
		{
		case EOF_CODE: return EOF_RECORD;
		case SET_MAP_MODE_CODE: return SET_MAP_MODE_RECORD;
		case SET_STRETCH_BLT_MODE_CODE: return SET_STRETCH_BLT_MODE_RECORD;
		case SELECT_OBJECT_CODE: return SELECT_OBJECT_RECORD;
		case SET_WINDOW_ORG_CODE: return SET_WINDOW_ORG_RECORD;
		case SET_WINDOW_EXT_CODE: return SET_WINDOW_EXT_RECORD;
		case LINE_TO_CODE: return LINE_TO_RECORD;
		case MOVE_TO_CODE: return MOVE_TO_RECORD;
		case CREATE_PEN_INDIRECT_CODE: return CREATE_PEN_INDIRECT_RECORD;
		case RECTANGLE_CODE: return RECTANGLE_RECORD;
		case STRETCH_DIB_CODE: return STRETCH_DIB_RECORD;
		default: Assert.assertTrue(false); return new MetafileRecordType(code); 
		}
	}

	/**
	 * The name depends only on code, so a fresh instance for an unknown code prints as "unknown".
	 */
	public final String toString()
	{
		switch (code)
		{
		case EOF_CODE: return EOF_NAME;
		case SET_MAP_MODE_CODE: return SET_MAP_MODE_NAME;
		case SET_STRETCH_BLT_MODE_CODE: return SET_STRETCH_BLT_MODE_NAME;
		case SELECT_OBJECT_CODE: return SELECT_OBJECT_NAME;
		case SET_WINDOW_ORG_CODE: return SET_WINDOW_ORG_NAME;
		case SET_WINDOW_EXT_CODE: return SET_WINDOW_EXT_NAME;
		case LINE_TO_CODE: return LINE_TO_NAME;
		case MOVE_TO_CODE: return MOVE_TO_NAME;
		case CREATE_PEN_INDIRECT_CODE: return CREATE_PEN_INDIRECT_NAME;
		case RECTANGLE_CODE: return RECTANGLE_NAME;
		case STRETCH_DIB_CODE: return STRETCH_DIB_NAME;
		default: return UNKNOWN_NAME;
		}
	}
}
