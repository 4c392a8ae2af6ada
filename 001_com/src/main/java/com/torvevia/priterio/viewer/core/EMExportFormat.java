package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * Class representing a format for export.
 */
public class EMExportFormat extends EM_Object {

	private int formatCode;
	private String name;
	private String extension;

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config) {
		try {
			// The fields are read in the record's order; the fourth string must still be consumed
			// to keep the stream aligned.
			formatCode = record.readShort();
			name = record.readUTF8String();
			extension = record.readUTF8String();
			// Read and discarded.
			record.readUTF8String();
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
		// The format is not passed on to the writer, so the read values stay here.
		return true;
	}
}
