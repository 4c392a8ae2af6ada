package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * Class representing the path for a report element.
 */
public class EMGroupPath extends EM_Object {

	/**
	 * Null until set by a constructor or init; init(EMWriter) passes it on as is.
	 */
	private int[] indices;
	private String path = "";

	/**
	 * Constructor for the report element path.
	 */
	public EMGroupPath() {
	}

	/**
	 * Constructor for the report element path.
	 * @param addr Array of report element indices.
	 * @param path Path string.
	 */
	public EMGroupPath(int[] addr, String path) {
		this.indices = addr;
		this.path = path;
	}

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config) {
		try {
			// The level count comes first and sizes the array; a zero count gives an empty array,
			// and the path string follows the indices.
			int levelNum = record.readCompressedShort();
			indices = new int[levelNum];
			for (int i = 0 ; i < levelNum ; ++i) {
				indices[i] = record.readCompressedInt();
			}
			path = record.readUTF8String();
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
		// Indices must be written before the path, matching the order they were read.
		config.setGroupPath(indices);
		config.setReportPath(path);
		return true;
	}
}
