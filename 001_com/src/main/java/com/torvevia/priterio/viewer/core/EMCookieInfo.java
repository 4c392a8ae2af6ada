package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.EncoderDecoder;

import java.io.IOException;

/**
 * Class representing cookie information.
 */
public class EMCookieInfo extends EM_Object {

	private String cookieName;
	private String cookieValue;

	public EMCookieInfo() {
	}

	/**
	 * Values are stored as given; a null value later makes CookieInfoTable.update throw.
	 */
	public EMCookieInfo(String name, String value) {
		cookieName = name;
		cookieValue = value;
	}

	public String getCookieName() {
		return cookieName;
	}

	public String getCookieValue() {
		return cookieValue;
	}

	/**
	 * Initializes data members from the given record.
	 * @param record Record to read from.
	 * @param config Engine writer.
	 * @return true if data members are initialized with data from record, false otherwise. 
	 */
	public boolean init(TSLVRecord record, EMWriter config) {
		try {
			cookieName = record.readUTF8String();
			cookieValue = record.readUTF8String();
		}
		catch (IOException e) {
			return false;
		}
		// Hands the cookie to the writer only after both strings were read.
		return init(config);
	}

	/**
	 * Initializes engine writer data.
	 * @param config Engine writer.
	 * @return Always true as of implementation point.
	 */
	public boolean init(EMWriter config) {
		config.addCookieInfo(this);
		return true;
	}

	public String toString() {
		// Only the value is encoded; the name is written as is.
		return cookieName + "=" + EncoderDecoder.encode(cookieValue);
	}
}
