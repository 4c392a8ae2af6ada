/*
 * A copying contract: clone, copy into another object, or compare content.
 */
package com.dranetor.xml.serialization;

public interface IXMLClonable{

   /**
    *  Clone this object.
    */
	Object clone(boolean cloneIdentical);

	void copyTo(Object newObject, boolean cloneIdentical);
	
	boolean hasContent(Object rhsObject);
}
