/*
 * Declares a named, described LOV data source whose schema is a tree of IXILOVField nodes and
 * whose definition is an untyped object, each set through a put method.
 */
package com.renrotor.reports.xicrlov;

import com.renrotor.lov.ILOVConvertor;
import com.renrotor.prompting.internal.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

public interface IXILOVDataSource extends IXMLSerializable, IClone, ILOVConvertor
{
  String getName();
  void putName(String name);

  String getDescription();
  void putDescription(String description);

  IXILOVField getSchema();
  void putSchema(IXILOVField schema);

  Object getDefinition();
  void putDefinition(Object definition);
}
