package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * Class representing authentication types.
 */
public class EMAuthenticationType extends EM_Object {

	private String typeId;
	private String description;
	
	public EMAuthenticationType() {
	}

	public EMAuthenticationType(String id) {
		typeId = id;
		description = typeId;
	}

	public String getID() {
		return typeId;
	}
	
	public String getDescription() {
		return description;
	}

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config) {
		// The flag is set before reading, so it stays set even if the read fails.
		config.updatePEVersion(0x0800);
		try {
			typeId = record.readUTF8String();
			description = record.readUTF8String();
		} catch (IOException e) {
			return false;
		}
		// Registers this type with the info store only after both strings were read.
		return init(config);
	}

	/**
	 * Initializes engine writer data.
	 * @param config Engine writer.
	 * @return Always true.
	 */
	public boolean init(EMWriter config) {
		config.getCMSLogonInfo().addAuthenticationType(this);
		return true;
	}
}
