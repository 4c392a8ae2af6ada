package com.dranetor.xml.serialization;

import java.util.TimeZone;

/**
 * Output and parse settings. They default to false, false and no time zone.
 * CrystalSAXParserHandler puts a non-null time zone's ID into each new object's properties under
 * XMLConverter.XML_TAG_TIMEZONE.
 */
public class SaveOption {

	private boolean excludeNullObjects = false;
	private boolean skipWritingIdenticalObject = false;
	private TimeZone timeZone = null;

	public boolean isExcludeNullObjects() {
		return excludeNullObjects;
	}

	public boolean isSkipWritingIdenticalObject() {
		return skipWritingIdenticalObject;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setExcludeNullObjects(boolean excludeNullObjects) {
		this.excludeNullObjects = excludeNullObjects;
	}

	public void setSkipWritingIdenticalObject(boolean skipWritingIdenticalObject) {
		this.skipWritingIdenticalObject = skipWritingIdenticalObject;
	}

	public void setTimeZone(TimeZone newTimeZone) {
		this.timeZone = newTimeZone;
	}

}
