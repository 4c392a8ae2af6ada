/*
 * Declares a list-of-values data source that can be saved as XML, cloned and identified as a
 * prompt object. It exposes a name, a list of objects, a locale, a description and an enterprise
 * URI. The name and the enterprise URI can be read and set. getName and getEnterpriseURI redeclare
 * methods that a parent interface already declares.
 */
package com.renrotor.lov;

import com.renrotor.prompting.objectmodel.common.IPromptID;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;

public abstract interface ILOVDataSource
  extends IXMLSerializable, IClone, IPromptID
{
  @Override
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract ClonableList<ILOVObject> getObjects();
  
  public abstract void setLocale(Locale locale);
  
  public abstract void setDescription(String description);
  
  @Override
  public abstract String getEnterpriseURI();
  
  public abstract void setEnterpriseURI(String enterpriseURI);
}
