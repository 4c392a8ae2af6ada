package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 *  Class representing an export format header.
 */
public class EMExportFormatHeader extends EM_Object {

	/**
	 * Read only to advance past the header; never used.
	 */
	private int headerValue;

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config) {
		try {
			headerValue= record.readShort();
		} catch (IOException e) {
			return false;
		}
		return init(config);
	}

	/**
	 * Initializes engine writer data.
	 * @param config Engine writer.
	 * @return Always true as of implementation point.
	 */
	public boolean init(EMWriter config) {
		// The header is not passed on to the writer.
		return true;
	}
}
