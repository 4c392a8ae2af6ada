/*
 * Declares a cloneable table described by name, alias, qualified name and description strings. It
 * also carries connection info and a collection of data fields, all exposed as getter-setter
 * pairs.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ITable extends IClone {
  String getAlias();

  IConnectionInfo getConnectionInfo();

  Fields getDataFields();

  String getDescription();

  String getName();

  String getQualifiedName();

  void setAlias(String alias);

  void setConnectionInfo(IConnectionInfo connectionInfo);

  void setDataFields(Fields dataFields);

  void setDescription(String description);

  void setName(String name);

  void setQualifiedName(String qualifiedName);
}
