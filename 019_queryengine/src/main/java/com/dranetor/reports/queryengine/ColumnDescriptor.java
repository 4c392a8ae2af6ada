/*
 * Read-only query column description: label, description, default value, size, kind and two
 * accessors returning the imported b type.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.d.b;

public interface ColumnDescriptor extends QueryObject
{
	public abstract String getLabel();
	
    public abstract com.dranetor.reports.common.value.CrystalValue getDefaultValue();

	public abstract b getData();
  
  public abstract int getSize();

  public abstract b getExtra();

	public abstract int getKind();

	public abstract String getDescription();

}
