/*
 * Declares an XML-serializable, clonable list of LOV data sources with a lookup by UUID.
 */
package com.torvevia.lov;

import com.dranetor.sdk.occa.report.lib.IClonableList;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public interface ILOVDataSources extends IClonableList<ILOVDataSource>, IXMLSerializable 
{
  public ILOVDataSource findByID(UUID lovDataSourceUUID);
}
