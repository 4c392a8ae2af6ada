package com.dranetor.reports.exporters.excel.libs.biff.misc;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.STYLE;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The {@code STYLETable} is a high-level abstraction of BIFF8 STYLE records. The order
 * these records are written to the BIFF stream is defined below.
 * 
 */
public class STYLETable {
	/** Holds the style records to be written */
	private final STYLE styles[]=new STYLE[ 20];
	
	/**
	 * Creates a new STYLETable initialized with the BIFF8 built-in styles.
	 */
	public STYLETable() {
		initStyles();
	}

	/** Initializes the style records */
	private void initStyles() {
		int i;
		
		// There is one record per built-in style, and each record's position here becomes its XF
		// index below.
		for (i=0;i<styles.length;i++)
			styles[i]=new STYLE();
	
		// styles (built-in)
		styles[  0].styleNumber=STYLE.BuiltInStyleNumber.NORMAL;
		// Row and column level styles alternate in pairs. Their outline levels 0-6 are set below,
		// so fourteen records cover seven levels.
		styles[  1].styleNumber=STYLE.BuiltInStyleNumber.ROW_LEVEL;
		styles[  2].styleNumber=STYLE.BuiltInStyleNumber.COL_LEVEL;
		styles[  3].styleNumber=STYLE.BuiltInStyleNumber.ROW_LEVEL;
		styles[  4].styleNumber=STYLE.BuiltInStyleNumber.COL_LEVEL;
		styles[  5].styleNumber=STYLE.BuiltInStyleNumber.ROW_LEVEL;
		styles[  6].styleNumber=STYLE.BuiltInStyleNumber.COL_LEVEL;
		styles[  7].styleNumber=STYLE.BuiltInStyleNumber.ROW_LEVEL;
		styles[  8].styleNumber=STYLE.BuiltInStyleNumber.COL_LEVEL;
		styles[  9].styleNumber=STYLE.BuiltInStyleNumber.ROW_LEVEL;
		styles[ 10].styleNumber=STYLE.BuiltInStyleNumber.COL_LEVEL;
		styles[ 11].styleNumber=STYLE.BuiltInStyleNumber.ROW_LEVEL;
		styles[ 12].styleNumber=STYLE.BuiltInStyleNumber.COL_LEVEL;
		styles[ 13].styleNumber=STYLE.BuiltInStyleNumber.ROW_LEVEL;
		styles[ 14].styleNumber=STYLE.BuiltInStyleNumber.COL_LEVEL;
		styles[ 15].styleNumber=STYLE.BuiltInStyleNumber.COMMA;
		styles[ 16].styleNumber=STYLE.BuiltInStyleNumber.CURRENCY;
		styles[ 17].styleNumber=STYLE.BuiltInStyleNumber.PERCENT;
		styles[ 18].styleNumber=STYLE.BuiltInStyleNumber.COMMA_0;
		styles[ 19].styleNumber=STYLE.BuiltInStyleNumber.CURRENCY_0;
		
		// level info
		styles[  1].outlineLevel=0;
		styles[  2].outlineLevel=0;
		styles[  3].outlineLevel=1;
		styles[  4].outlineLevel=1;
		styles[  5].outlineLevel=2;
		styles[  6].outlineLevel=2;
		styles[  7].outlineLevel=3;
		styles[  8].outlineLevel=3;
		styles[  9].outlineLevel=4;
		styles[ 10].outlineLevel=4;
		styles[ 11].outlineLevel=5;
		styles[ 12].outlineLevel=5;
		styles[ 13].outlineLevel=6;
		styles[ 14].outlineLevel=6;
		
		// XF indices are assigned before sorting, so each style keeps index 0-19 wherever it ends
		// up in write order.
		for (i=0;i<styles.length;i++)
			styles[i].xfIndex=(short)i;	
		
		// Sorts by the text of the style number's toString(), not by its numeric value.
		// Arrays.sort on objects is stable, so equal names keep creation order, and the ROW_LEVEL
		// records stay in levels 0 to 6.
		Arrays.sort(styles, new Comparator<STYLE>() {
			@Override
			public int compare(STYLE a, STYLE b) {
				return a.styleNumber.toString().compareTo(b.styleNumber.toString());
			}
		});
	}

	/**
	 * Writes all of the style records to the specified stream.
	 * 
	 * @param writer Handles binary output for record data. The data is written to the writer's
	 *               implied stream. The stream is not closed.
	 * @return {@code false} if a record could not be written, {@code true} otherwise.
	 * @throws IOException Thrown if an IO error occurs.
	 */
	public boolean writeRecords(IEndianWriter writer) throws IOException {
		// Records are written in the sorted order, stopping at the first one that fails.
		for (STYLE style : styles) {
			if (!style.write(writer)) {
				return false;
			}
		}
		
		return true;
	}
}
