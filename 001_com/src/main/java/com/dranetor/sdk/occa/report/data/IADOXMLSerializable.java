/*
 * Extends XML serialization with a setter for a helper of the same interface type.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.IXMLSerializable;

interface IADOXMLSerializable extends IXMLSerializable
{
	public void setHelper( IADOXMLSerializable pHelper );
}
