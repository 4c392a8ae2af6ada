package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * Class representing the data members of a boolean search.
 */
public class EMBoolSearch extends EM_Object {

	private int rangeStart;
	private int rangeEnd;

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config){
		// Both bounds are read as shorts, in this order; a short record fails the whole init.
		try {
			// RangeStart
			rangeStart = record.readShort();
			// RangeEnd
			rangeEnd = record.readShort();
		}
		catch (IOException e) {
			return false;
		}
		return init(config);
	}

	/**
	 * Initializes engine writer data.
	 * @param config Engine writer.
	 * @return Always true.
	 */
	public boolean init(EMWriter config) {
		// The start is the found page and the end the found record.
		config.setPageN(rangeStart);
		config.setRecordCount(rangeEnd);
		return true;
	}
}
