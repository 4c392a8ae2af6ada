package com.dranetor.reports.exporters.excel.libs.biff.misc;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.FORMAT;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Maps format strings to BIFF format indices. Built-in formats are looked up only and never
 * written; only custom formats get FORMAT records.
 */
public class BIFFFormatStringTable {

	/**
	 * The first index which is available for user defined formats.
	 */
	private static final int FIRST_CUSTOM_FORMAT = 164;
	
	/** Holds user defined formats. */
	private final Map<String, Short> customFormatIndex = new HashMap<String, Short>();
	
	/** Holds all the custom formats sorted. */
	private final SortedMap<Short, String> formatsByIndex = new TreeMap<Short, String>();
	
	/** 
	 * A map which holds the builtin formats. 
	 */
	private final Map<String, Short> builtinFormatIndex = new HashMap<String, Short>();
	
	/** The next index. */
	private short nextIndex = FIRST_CUSTOM_FORMAT;
	
	/**
	 * Creates a new instance. 
	 */
	public BIFFFormatStringTable() {
		initBuiltinFormats();	
	}
		
	/**
	 * Inits the builtin formats.
	 */
	private void initBuiltinFormats() {
		registerBuiltin((short)1, "0");
		registerBuiltin((short)2, "0.00");
		registerBuiltin((short)3, "#,##0");
		registerBuiltin((short)4, "#,##0.00");
		
		registerBuiltin((short)5, "$#,##0_);($#,##0)");
		registerBuiltin((short)6, "$#,##0_);[Red]($#,##0)");
		registerBuiltin((short)7, "$#,##0.00_);($#,##0.00)");
		registerBuiltin((short)8, "$#,##0.00_);[Red]($#,##0.00)");
		
		registerBuiltin((short)9, "0%");
		registerBuiltin((short)10, "0.00%");
		registerBuiltin((short)11, "0.00E+00");
				
		registerBuiltin((short)12, "# ?/?");
		registerBuiltin((short)13, "# ??/??");
		
		// date formats
		registerBuiltin((short)14, "m/d/yy");
		registerBuiltin((short)15, "d-mmm-yy");
		registerBuiltin((short)16, "d-mmm");
		registerBuiltin((short)17, "mmm-yy");

		// time formats
		registerBuiltin((short)18, "h:mm AM/PM");
		registerBuiltin((short)19, "h:mm:ss AM/PM");
		registerBuiltin((short)20, "h:mm");
		registerBuiltin((short)21, "h:mm:ss");
		
		// date and time combined
		registerBuiltin((short)22, "m/d/yy h:mm");
		
		// financial formats
		registerBuiltin((short)37, "_(#,##0_);(#,##0)");
		registerBuiltin((short)38, "_(#,##0_);[Red](#,##0)");
	
		registerBuiltin((short)39, "_(#,##0.00_);(#,##0.00)");
		registerBuiltin((short)40, "_(#,##0.00_);[Red](#,##0.00)");
		
		registerBuiltin((short)41, "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)");
		registerBuiltin((short)42, "_($* #,##0_);_($* (#,##0);_($* \"-\"_);_(@_)");
		
		registerBuiltin((short)43, "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)");
		registerBuiltin((short)44, "_($* #,##0.00_);_($* (#,##0.00);_($* \"-\"??_);_(@_)");
	
		// durations
		registerBuiltin ( (short)45, "mm:ss");
		registerBuiltin ( (short)46, "[h]:mm:ss");
		registerBuiltin ( (short)47, "mm:ss.0");

		// scientific
		registerBuiltin ( (short)48, "##0.0E+0");
		
		// text
		registerBuiltin ( (short)49, "@");
		
	}
	
	/**
	 * Register a built in format.
	 * @param index The index of the format string.
	 * @param formatString The format string.
	 */
	private void registerBuiltin(final short index, final String formatString) {
		// Keyed by string, so a repeated format string would keep the last index registered.
		builtinFormatIndex.put(formatString, Short.valueOf(index));
	}
	
	/**
	 * Returns the format index for the given format string.
	 * @param formatString The format string.
	 * @return The index which is either a build in or a custom format.
	 */
	public short getFormatIndex(String formatString) {
		// Built-ins are checked first, so a string equal to a built-in reuses its index and
		// produces no record.
		Short format = builtinFormatIndex.get(formatString);
		
		if (null == format) {
			format = customFormatIndex.get(formatString);
			
			if (null == format) {
				// nextIndex++ past 32767 wraps to -32768 in a short, so the negative test is what
				// stops allocation after 32767.
				if (nextIndex < 0 || Short.MAX_VALUE < nextIndex) {
					throw new IndexOutOfBoundsException("Reached max # of cell formats");
				}
				// Custom indices are handed out as 164, 165, ... in first-request order. Asking
				// again for the same string returns the same index.
				format = Short.valueOf(nextIndex++);
				customFormatIndex.put(formatString, format);
				formatsByIndex.put(format, formatString);
			}
		}
				
		return format.shortValue();
	}

	/**
	 * Writes only custom formats, in ascending index order. It stops and returns false at the
	 * first record that fails to write. A single FORMAT object is reused, with its fields
	 * overwritten for each entry.
	 */
	public boolean writeRecords(IEndianWriter writer) throws IOException {
		FORMAT formatRecord = new FORMAT();
		
		for (Map.Entry<Short, String> entry : formatsByIndex.entrySet()) {
			formatRecord.indexCode = entry.getKey().shortValue();
			formatRecord.setFormatString(entry.getValue());
			if(!formatRecord.write(writer)) {
				return false;
			}
		}
				
		return true;

	}
}
