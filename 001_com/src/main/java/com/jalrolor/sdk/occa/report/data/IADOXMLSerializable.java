/*
 * Extends XML serialization with a setter taking another object of this type.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.xml.serialization.IXMLSerializable;

interface IADOXMLSerializable extends IXMLSerializable {
  void setHelper(IADOXMLSerializable iADOXMLSerializable);
}
