/*
 * Declares a cloneable, XML-serializable list of data sources that can look up one entry by its
 * UUID.
 */
package com.renrotor.lov;

import com.jalrolor.sdk.occa.report.lib.IClonableList;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public abstract interface ILOVDataSources
  extends IClonableList<ILOVDataSource>, IXMLSerializable
{
  public abstract ILOVDataSource getDataSourceByID(UUID paramUUID);
}
