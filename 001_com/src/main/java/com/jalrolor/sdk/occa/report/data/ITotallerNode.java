/*
 * Declares a cloneable tree node whose children are a TotallerNodes collection. Each node carries
 * a name, a group path, options, a first record key and a record count.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ITotallerNode extends IClone {
  TotallerNodes getChildren();

  int getFirstRecordKey();

  IGroupPath getGroupPath();

  String getName();

  TotallerNodeOptions getOptions();

  int getRecordCount();

  void setChildren(TotallerNodes children);

  void setFirstRecordKey(int firstRecordKey);

  void setGroupPath(IGroupPath groupPath);

  void setName(String name);

  void setOptions(TotallerNodeOptions options);

  void setRecordCount(int recordCount);
}
