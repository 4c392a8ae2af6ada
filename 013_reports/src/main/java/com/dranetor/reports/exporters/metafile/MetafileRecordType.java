/*
 * Defines a fixed set of metafile record kinds, each pairing a 16-bit function number with a text
 * label. Instances are created only by the constants here, so each number maps to one shared
 * object and identity comparison is enough. fromValue turns a number into that object. toString
 * gives the label for logging, and the record classes pass getValue to their header writer.
 */
package com.dranetor.reports.exporters.metafile;

public final class MetafileRecordType {
	/**
	 * Function numbers. The label and the singleton for each one share its name prefix.
	 */
	public static final int VALUE_EOF = 0x0000;
	public static final int VALUE_SET_MAP_MODE = 0x0103;
	public static final int VALUE_SET_STRETCH_BLT_MODE = 0x0107;
	public static final int VALUE_SELECT_OBJECT = 0x012d;
	public static final int VALUE_SET_WINDOW_ORG = 0x020b;
	public static final int VALUE_SET_WINDOW_EXT = 0x020c;
	public static final int VALUE_LINE_TO = 0x0213;
	public static final int VALUE_MOVE_TO = 0x0214;
	public static final int VALUE_CREATE_PEN_INDIRECT = 0x02fa;
	public static final int VALUE_RECTANGLE = 0x041b;
	public static final int VALUE_STRETCH_DIB = 0x0f43;

	public static final String UNKNOWN_LABEL = "unknown";
	public static final String EOF_LABEL = "META_EOF";
	public static final String SET_MAP_MODE_LABEL = "META_SETMAPMODE";
	public static final String SET_STRETCH_BLT_MODE_LABEL = "META_SETSTRETCHBLTMODE";
	public static final String SELECT_OBJECT_LABEL = "META_SELECTOBJECT";
	public static final String SET_WINDOW_ORG_LABEL = "META_SETWINDOWORG";
	public static final String SET_WINDOW_EXT_LABEL = "META_SETWINDOWEXT";
	public static final String LINE_TO_LABEL = "META_LINETO";
	public static final String MOVE_TO_LABEL = "META_MOVETO";
	public static final String CREATE_PEN_INDIRECT_LABEL = "META_CREATEPENINDIRECT";
	public static final String RECTANGLE_LABEL = "META_RECTANGLE";
	public static final String STRETCH_DIB_LABEL = "META_STRETCHDIB";

	/**
	 * Singletons built once when the class loads. fromValue returns these same objects.
	 */
	public static final MetafileRecordType EOF_TYPE = new MetafileRecordType(VALUE_EOF);
	public static final MetafileRecordType SET_MAP_MODE_TYPE = new MetafileRecordType(VALUE_SET_MAP_MODE);
	public static final MetafileRecordType SET_STRETCH_BLT_MODE_TYPE = new MetafileRecordType(VALUE_SET_STRETCH_BLT_MODE);
	public static final MetafileRecordType SELECT_OBJECT_TYPE = new MetafileRecordType(VALUE_SELECT_OBJECT);
	public static final MetafileRecordType SET_WINDOW_ORG_TYPE = new MetafileRecordType(VALUE_SET_WINDOW_ORG);
	public static final MetafileRecordType SET_WINDOW_EXT_TYPE = new MetafileRecordType(VALUE_SET_WINDOW_EXT);
	public static final MetafileRecordType LINE_TO_TYPE = new MetafileRecordType(VALUE_LINE_TO);
	public static final MetafileRecordType MOVE_TO_TYPE = new MetafileRecordType(VALUE_MOVE_TO);
	public static final MetafileRecordType CREATE_PEN_INDIRECT_TYPE = new MetafileRecordType(VALUE_CREATE_PEN_INDIRECT);
	public static final MetafileRecordType RECTANGLE_TYPE = new MetafileRecordType(VALUE_RECTANGLE);
	public static final MetafileRecordType STRETCH_DIB_TYPE = new MetafileRecordType(VALUE_STRETCH_DIB);

	/**
	 * The function number written into each record header.
	 */
	private final int value;
	
	private MetafileRecordType(int val) { value = val; }
	public int getValue() { return value; }

	/**
	 * Returns the shared instance for a known number. Any other number, such as 0x0001, throws
	 * IndexOutOfBoundsException rather than returning null.
	 */
	public static final MetafileRecordType fromValue(int value) {
		switch (value) {
			case VALUE_EOF:									return EOF_TYPE;
			case VALUE_SET_MAP_MODE:				return SET_MAP_MODE_TYPE;
			case VALUE_SET_STRETCH_BLT_MODE:	return SET_STRETCH_BLT_MODE_TYPE;
			case VALUE_SET_WINDOW_ORG:			return SET_WINDOW_ORG_TYPE;
			case VALUE_SET_WINDOW_EXT:			return SET_WINDOW_EXT_TYPE;
			case VALUE_STRETCH_DIB:				return STRETCH_DIB_TYPE;
			case VALUE_LINE_TO:					return LINE_TO_TYPE;
			case VALUE_MOVE_TO:					return MOVE_TO_TYPE;
			case VALUE_CREATE_PEN_INDIRECT:	return CREATE_PEN_INDIRECT_TYPE;
			case VALUE_RECTANGLE:				return RECTANGLE_TYPE;
			case VALUE_SELECT_OBJECT:			return SELECT_OBJECT_TYPE;
		}
		throw new IndexOutOfBoundsException("invalid enum index");
	}

	/* Returns descriptive text rather than outputting the index value */
	public final String toString() {
		// Every constant has a case here, so each instance prints its own label. UNKNOWN_LABEL is
		// the fallback when no case matches.
		switch (value) {
			case VALUE_EOF:									return EOF_LABEL;
			case VALUE_SET_MAP_MODE:				return SET_MAP_MODE_LABEL;
			case VALUE_SET_STRETCH_BLT_MODE:	return SET_STRETCH_BLT_MODE_LABEL;
			case VALUE_SET_WINDOW_ORG:			return SET_WINDOW_ORG_LABEL;
			case VALUE_SET_WINDOW_EXT:			return SET_WINDOW_EXT_LABEL;
			case VALUE_STRETCH_DIB:				return STRETCH_DIB_LABEL;
			case VALUE_LINE_TO:					return LINE_TO_LABEL;
			case VALUE_MOVE_TO:					return MOVE_TO_LABEL;
			case VALUE_CREATE_PEN_INDIRECT:	return CREATE_PEN_INDIRECT_LABEL;
			case VALUE_RECTANGLE:				return RECTANGLE_LABEL;
			case VALUE_SELECT_OBJECT:			return SELECT_OBJECT_LABEL;
		}
		return UNKNOWN_LABEL;
	}
}
