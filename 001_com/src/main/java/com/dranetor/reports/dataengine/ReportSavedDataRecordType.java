/*
 * Assigns an int code to each kind of saved data record. The codes fall into blocks: the basic
 * records near 6000, then blocks from 6200, 6300, 6400, 6500 and 6600 for the index, blob, delta,
 * page, sort and total records. The class holds only constants and cannot be instantiated. Each
 * constant names one record kind, so two kinds sharing a value could not be told apart.
 */
package com.dranetor.reports.dataengine;

/**
 * This class lists the saved data records.
 */
public class ReportSavedDataRecordType {
	/**
	 * Most opening codes are even and are closed by the next odd number, e.g. recordStart 6000
	 * with recordEnd 6001 and recordGroup 6002 with recordGroupEnd 6003. These static final ints
	 * are set from constant values, so the Java compiler copies them into the classes that read
	 * them, and a changed value reaches those classes only when they are recompiled.
	 */
	public static final int recordStart = 6000;
	public static final int recordEnd = 6001;

	public static final int recordGroup = 6002;
	public static final int recordGroupEnd = 6003;

	public static final int recordSection = 6004;
	public static final int recordSectionEnd = 6005;

	public static final int recordFormula = 6006;
	public static final int recordFormulaEnd = 6007;

	public static final int recordField = 6008;
	public static final int recordFieldEnd = 6009;

	public static final int recordTotalValue = 6010;
	public static final int recordSummaryEnd = 6011;

	public static final int recordTable = 6012;
	public static final int recordTableEnd = 6013;

	public static final int recordRow = 6014;
	public static final int recordRowEnd = 6015;

	public static final int recordCell = 6016;
	public static final int recordCellEnd = 6017;

	public static final int recordValue = 6018;
	public static final int recordValueEnd = 6019;

	public static final int recordNote = 6020;
	public static final int recordNoteEnd = 6021;

	/**
	 * From here each block starts at its own multiple of one hundred, and the codes inside a block
	 * follow the block's start and end codes.
	 */
	public static final int recordIndexStart = 6200;
	public static final int recordIndexEnd = 6201;
	public static final int recordIndexKey = 6202;
	public static final int recordIndexValue = 6203;

	public static final int recordBlobStart = 6210;
	public static final int recordBlobEnd = 6211;
	public static final int recordBlobLength = 6212;
	public static final int recordBlobData = 6213;
	public static final int recordBlobType = 6214;

	public static final int recordDeltaStart = 6300;
	public static final int recordDeltaEnd = 6301;
	public static final int recordDeltaData = 6302;
	public static final int recordDeltaCount = 6303;

	/**
	 * The page block runs without gaps from 6400 to 6424.
	 */
	public static final int recordPageStart = 6400;
	public static final int recordPageEnd = 6401;

	public static final int recordPageNumber = 6402;
	public static final int recordPageCache = 6403;
	public static final int recordPageSize = 6404;
	public static final int recordPageOffset = 6405;
	public static final int recordPageMargin = 6406;

	public static final int recordPageOrientation = 6407;
	public static final int recordPageBreak = 6408;
	public static final int recordPageFooter = 6409;
	public static final int recordPageHeader = 6410;
	public static final int recordPageRepeat = 6411;

	public static final int recordPageSkip = 6412;
	public static final int recordPageFlag = 6413;
	public static final int recordPageLimit = 6414;
	public static final int recordPageCount = 6415;
	public static final int recordPageTotal = 6416;

	public static final int recordPageState = 6417;
	public static final int recordPageMark = 6418;
	public static final int recordPageIndex = 6419;
	public static final int recordPageOwner = 6420;
	public static final int recordPageLayout = 6421;

	public static final int recordPageScale = 6422;
	public static final int recordPageColor = 6423;
	public static final int recordPageBorder = 6424;

	public static final int recordSortStart = 6500;
	public static final int recordSortEnd = 6501;
	/**
	 * recordSortKey is 6520, not the number right after recordSortEnd; a new sort code placed
	 * between them must not reuse 6520.
	 */
	public static final int recordSortKey = 6520;

	public static final int recordTotalStart = 6600;
	public static final int recordTotalEnd = 6601;
	public static final int recordTotalStateKey = 6602;
	public static final int recordTotalCount = 6603;
	public static final int recordTotalFlag = 6604;
	public static final int recordTotalState = 6605;

	/**
	 * Being private, this value is visible only inside this class.
	 */
	private static final int recordTypeLimit = 7999;

	/**
	 * Private, so the class serves only as a holder of its constants.
	 */
	private ReportSavedDataRecordType() {
	}
}
