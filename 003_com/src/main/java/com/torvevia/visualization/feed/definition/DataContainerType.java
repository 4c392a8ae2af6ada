/*
 * Defines a closed set of three data container kinds as shared constants, each holding an int
 * code, and converts them to and from the generated XML type. The constructor is private, so the
 * three static instances are the only ones that can exist. Since equals is not overridden, it
 * compares identity, which is why FeedDef can match types with equals.
 */
package com.torvevia.visualization.feed.definition;

import com.torvevia.visualization.feed.definition.generated.XMLDataContainerType;

/**
 * Datacontainer type.
 * It is in this context a 'smart constant' (typesafe enum).
 */

public final class DataContainerType {
	//. Enumerated Constants	
	private static final int INT_DIMENSIONSHIERARCHY = 0;
	private static final int INT_MEASUREVALUES = 1;
	private static final int INT_MEASURENAMESDIMENSION = 2;
	
	//. 
	public final static DataContainerType DIMENSIONSHIERARCHY = new DataContainerType(INT_DIMENSIONSHIERARCHY);
	public final static DataContainerType MEASUREVALUES = new DataContainerType(INT_MEASUREVALUES);
	public final static DataContainerType MEASURENAMESDIMENSION = new DataContainerType(INT_MEASURENAMESDIMENSION);
	
	//. Properties
	private final int value_;

	//. STRUCTOR
	private DataContainerType(int value) {
		value_ = value;
	}
	
	//. CONVERTER (package private usage only)
	static XMLDataContainerType toXML(DataContainerType ds) {
		XMLDataContainerType xmlDs = null;
		switch (ds.value_) {
			// Each internal code maps to the XML type with the same number, so toXML followed by
			// fromXML returns the same constant, e.g. MEASUREVALUES gives 1 and 1 gives
			// MEASUREVALUES.
			case INT_DIMENSIONSHIERARCHY : xmlDs = new XMLDataContainerType(0); break;
			case INT_MEASUREVALUES : xmlDs = new XMLDataContainerType(1); break;
			case INT_MEASURENAMESDIMENSION : xmlDs = new XMLDataContainerType(2); break;
		}
		return xmlDs;
	}	
	static DataContainerType fromXML(XMLDataContainerType xmlDs) {
		DataContainerType ds = null;
		// An XML value other than 0, 1 or 2 matches no case and the method returns null.
		switch (xmlDs.value()) {
			case 0 : ds = DIMENSIONSHIERARCHY; break;
			case 1 : ds = MEASUREVALUES; break;
			case 2 : ds = MEASURENAMESDIMENSION; break;
		}
		return ds;
	}	
	//.ACCESSORS & MISC
	public String toString() {  
		// Prints only the numeric code, e.g. MEASURENAMESDIMENSION prints as
		// DataContainerTypeName[value = 2].
		StringBuffer buffer = new StringBuffer();
		buffer.append("DataContainerTypeName[");
		buffer.append("value = ").append(value_);
		buffer.append("]");
		return buffer.toString();
	}
}
