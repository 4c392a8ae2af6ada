/*
 * Base of all prompt values: each value can report and switch to the null state, and is clonable
 * and XML-serializable.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

public abstract interface IValue
  extends IXMLSerializable, IClone
{
  public abstract boolean getIsNull();
  
  public abstract void setIsNull();
}
