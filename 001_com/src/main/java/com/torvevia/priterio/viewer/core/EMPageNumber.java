package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * Class representing a page number.
 */
public class EMPageNumber extends EM_Object {

	private int pageNumber;

	public EMPageNumber() {
		// Defaults to page 1, the first page.
		pageNumber = 1;
	}

	/**
	 * @param number Page number.
	 */
	public EMPageNumber(int number) {
		pageNumber = number;
	}

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config){
		try {
			pageNumber = record.readCompressedInt();			
		}
		catch (IOException e) {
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
		config.setPageN(pageNumber);
		return true;
	}
}
