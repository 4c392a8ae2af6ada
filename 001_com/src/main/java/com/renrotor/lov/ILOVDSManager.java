/*
 * Declares access to a data source name and to a list of property bags, which is read and replaced
 * as a whole.
 */
package com.renrotor.lov;

import com.renrotor.prompting.internal.PropertyBag;

import java.util.List;

public abstract interface ILOVDSManager
{
  public abstract String getDataSourceName();
  
  public abstract List<PropertyBag> getPropertyBags();
  
  public abstract void setPropertyBags(List<PropertyBag> propertyBags);
}
