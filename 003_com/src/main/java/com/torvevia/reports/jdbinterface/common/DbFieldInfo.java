package com.torvevia.reports.jdbinterface.common;

/**
 * This class contains information about a field of a table.
 * 
 */
public class DbFieldInfo extends FieldInfo
{
	/// Table the field belongs to.
	public TableInfo table = null;

	public DbFieldInfo()
	{
	}

	public DbFieldInfo(TableInfo table)
	{
		this.table = table;
	}

	public DbFieldInfo(FieldInfo field, TableInfo table)
	{
		super(field);
		this.table = table;
	}

	@Override
	public DbFieldInfo clone()
	{
		return (DbFieldInfo)super.clone();
	}
}
