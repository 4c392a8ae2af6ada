/*
 * A FieldRef on the target side that may also carry a connection; ROOT and DEFAULT are the same
 * instance.
 */
package com.dranetor.reports.reportdefinition.fieldmapping;

import com.torvevia.reports.datamodel.IDFConnection;

public class TargetFieldRef extends FieldRef {

  public static final TargetFieldRef ROOT = new TargetFieldRef(".");
  public static final TargetFieldRef DEFAULT = ROOT;
  private final IDFConnection connection;

  public TargetFieldRef(String fullName)
  {
    super(fullName);
    // With only a name given, the connection is null.
    connection = null;
  }

  public TargetFieldRef(String fullName, IDFConnection connection)
  {
    super(fullName);
    this.connection = connection;
  }

  public IDFConnection getConnection()
  {
    return connection;
  }
}
