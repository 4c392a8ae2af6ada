/*
 * Integer code constants in separate numeric blocks: the main codes run from 0 to 117 without
 * gaps, followed by two special-variable codes, a block from 400 to 405 and a block from 600 to
 * 610. Nothing here maps between codes and names. The values 118 to 399, 406 to 599 and anything
 * above 610 are unassigned.
 */
package com.dranetor.reports.common.encapsulation;

/**
 * Every member is a static final int with a literal value, so the compiler copies these values
 * into the code that uses them; changing a value means recompiling every user.
 */
public class EPRecordTypes
{
  /**
   * The main codes start at 0 and rise by one per constant up to UNKNOWN_IMAGE_TYPE at 117, which
   * makes 118 of them, so a main code can index an array of length 118.
   */
  public static final int SAVED_DATA_OUT = 0;
  public static final int SEC = 1;
  public static final int SAVED_DATA_CONDENSED = 2;
  public static final int ATTRIBUTE_TABLE = 3;
  public static final int SPECIAL_VARIABLE = 4;
  public static final int INFO = 5;
  public static final int ADORNMENT = 6;
  public static final int ARRAY = 7;
  public static final int SAVE_FILE_DATA = 8;
  public static final int OBJ = 9;
  /**
   * ALL_RECORDS_AVAILABLE and ALL_RECORDS_AVAILABLE_OLD are separate codes, 10 and 70, and each
   * matches only its own value.
   */
  public static final int ALL_RECORDS_AVAILABLE = 10;
  public static final int GROUP_COPY = 11;
  public static final int SUBREPORT_FILE_DATA = 12;
  public static final int GROUP = 13;
  public static final int REPORT = 14;
  public static final int CHART_FILE_DATA = 15;
  public static final int OLE_FILE_DATA = 16;
  public static final int OLE_FILE_DATA_CONTINUED = 17;
  public static final int VERSION = 18;
  public static final int GROUP_AREA_FORMAT = 19;
  public static final int INDEX = 20;
  public static final int VELOCITY = 21;
  public static final int INITED_LOCAL_VARS = 22;
  public static final int OLE_VERBS = 23;
  public static final int CONDITION_FORMULA = 24;
  public static final int SELECTION_FORMULA = 25;
  public static final int COMMAND = 26;
  public static final int CHART = 27;
  public static final int AREA = 28;
  public static final int DISPLAY_STRINGS = 29;
  public static final int FIELD = 30;
  public static final int METHOD = 31;
  public static final int PAPER_ORIENTATION = 32;
  public static final int FORMULA = 33;
  public static final int AREA_COPY = 34;
  public static final int PRINTER_DUPLEX = 35;
  public static final int ROW_TOTAL = 36;
  public static final int FONT_COLOR = 37;
  public static final int REC = 38;
  public static final int VARIANT = 39;
  public static final int COL_VALUE = 40;
  public static final int PARAMETER_FIELD = 41;
  public static final int SELECTED_FIELD = 42;
  public static final int RM = 43;
  public static final int OLE_SUMMARY_INFO = 44;
  public static final int FORMAT = 45;
  public static final int CONVERTED_TEXT_4309 = 46;
  /**
   * MULTI_CHART2, MULTI_CHART and MULTI_CHART_OLD likewise carry three distinct codes: 47, 62 and
   * 99.
   */
  public static final int MULTI_CHART2 = 47;
  public static final int DATA_RECORD_VALUES = 48;
  public static final int DLL_EXPORT = 49;
  public static final int TEMP_TABLE = 50;
  public static final int COLUMN_GROUP = 51;
  public static final int DIM = 52;
  public static final int SUBREPORT = 53;
  public static final int ROW = 54;
  public static final int DATABASE = 55;
  public static final int CEIL = 56;
  public static final int CROSSTAB_GROUP = 57;
  public static final int BOOK = 58;
  public static final int STRUCTURED_STORAGE = 59;
  public static final int DIRTY_RECORD_INFO = 60;
  public static final int LONE_CHART = 61;
  public static final int MULTI_CHART = 62;
  public static final int ARRAY_INDEX = 63;
  public static final int PSD = 64;
  public static final int RAS = 65;
  public static final int ATTR_VALUE = 66;
  public static final int EPD = 67;
  public static final int FONT = 68;
  public static final int PIXEL = 69;
  public static final int ALL_RECORDS_AVAILABLE_OLD = 70;
  public static final int GRAPHICS_FOLDER_INFO = 71;
  /**
   * LANGUAGE_INFO_102_BUILD (72) and LANGUAGE_INFO (90) are separate codes.
   */
  public static final int LANGUAGE_INFO_102_BUILD = 72;
  public static final int DLL_REPLACE = 73;
  public static final int DRAG_AND_DROP_INFO = 74;
  public static final int WORKSHEET = 75;
  public static final int ATTRIBUTE = 76;
  public static final int STATUS = 77;
  public static final int DRILLDOWN_TAB = 78;
  public static final int ERROR = 79;
  public static final int VOID = 80;
  public static final int MAP_DATA_OBJECT = 81;
  public static final int LEFT = 82;
  public static final int BASED_ON_EXPR_FIELD = 83;
  public static final int PARAMETER_LIST = 84;
  public static final int GROUP_COMPARISON = 85;
  public static final int FILE_LIST = 86;
  public static final int MAPPED_CHART = 87;
  public static final int LOCATION_INFO = 88;
  public static final int DELIVERY_INFO = 89;
  public static final int LANGUAGE_INFO = 90;
  public static final int REPORT_GRID_LINES = 91;
  public static final int FONT_DEF = 92;
  public static final int REPLACEMENT_TABLE = 93;
  public static final int DESIGNER_PAPER_SIZE = 94;
  public static final int POINT = 95;
  public static final int USED_TOTALS = 96;
  public static final int SOURCE_FILE_INFO = 97;
  public static final int PAGE_XML = 98;
  public static final int MULTI_CHART_OLD = 99;
  public static final int HTML_FIELD_DATA = 100;
  public static final int BINARY_DATA = 101;
  public static final int ROW_RUN_LENGTH_ARRAY = 102;
  public static final int GROUP_SORT_FIELDS = 103;
  public static final int CROSSTAB_CELL_VALUE = 104;
  public static final int SORT_FIELDS = 105;
  public static final int SELECTED_RECORDS = 106;
  public static final int UNDEFINED = 107;
  public static final int PAGE_SIZE = 108;
  public static final int DISK_FONTS = 109;
  public static final int CROSSTAB = 110;
  public static final int CROSSTAB_HEADER = 111;
  public static final int GROUP_NODE = 112;
  public static final int BOUNDS = 113;
  public static final int CELL_FORMAT = 114;
  public static final int SOUND_FILE_DATA = 115;
  public static final int MARGIN = 116;
  /**
   * UNKNOWN_IMAGE_TYPE holds the highest main code, so the gapless run ends here at 117.
   */
  public static final int UNKNOWN_IMAGE_TYPE = 117;
  /**
   * The special-variable codes reuse the values 1 and 2, the same as SEC and SAVED_DATA_CONDENSED,
   * so they form a separate numbering. A switch using both sets as case labels would not compile
   * because of the duplicate labels.
   */
  public static final int SPECIAL_VAR_RACT_SPRINT = 1;
  public static final int SPECIAL_VAR_PSD_AS_CHART_IMAGE = 2;
  /**
   * Codes 400 to 405 form a second run, from RECORD_COUNT to BYTE_STRING_Y, and none of them
   * overlaps the main codes.
   */
  public static final int RECORD_COUNT = 400;
  public static final int STRING_0Z = 401;
  public static final int AS = 402;
  public static final int ASCII_CHART = 403;
  public static final int STRING_P = 404;
  public static final int BYTE_STRING_Y = 405;
  /**
   * Codes 600 to 610 form a third run of eleven constants ending with GROUP_INFO, and none of them
   * overlaps any other block.
   */
  public static final int ENCAPSULATIONTYPE_SHORT_PORTION = 600;
  public static final int PLEASE_USE_COMMONS_CODEC = 601;
  public static final int PLEASE_REPLACE_BY_PROPERCLS = 602;
  public static final int PLEASE_REPLACE_BY_TIME = 603;
  public static final int PLEASE_MERGE = 604;
  public static final int SAVE_TO_DB_PROGRESS_TRACKER = 605;
  public static final int NOT_IMPLEMENTED_YET = 606;
  public static final int UNNECCESSARY = 607;
  public static final int PLEASE_REPLACE_BY_FACTORY = 608;
  public static final int REMOVE_ONCE_REWRITE_BUILD_SUPPORT = 609;
  /**
   * GROUP_INFO (610) is a different code from GROUP (13) and GROUP_NODE (112).
   */
  public static final int GROUP_INFO = 610;
}
