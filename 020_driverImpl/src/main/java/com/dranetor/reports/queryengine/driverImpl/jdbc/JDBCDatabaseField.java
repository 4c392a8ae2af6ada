package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IField;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.TableInfo;

import java.util.List;

/**
 * Field view over a JDBCTable and a DbFieldInfo. Both are held by reference, not copied.
 */
public class JDBCDatabaseField implements IDatabaseField {

	private JDBCTable jdbcTable = null;
	private DbFieldInfo dbFieldInfo = null;
	private final static char fieldSeparatorChar = '.';

	public JDBCDatabaseField(JDBCTable jdbcTable, DbFieldInfo dbFieldInfo) {
		this.jdbcTable = jdbcTable;
		this.dbFieldInfo = dbFieldInfo;
	}

	public String GetFullName() {
		// For example, table "dbo.T" and field "ID" give "dbo.T.ID".
		return jdbcTable.getInfo().m_QualifiedName + fieldSeparatorChar + dbFieldInfo.m_Name;
	}
	
    /**
     * Retrieves the table that this object is part of.
     * @return An object representing the table.
     */
	public ITable GetTable() {
		return jdbcTable;
	}
	
    /**
     * Updates the internal state of this object.
     * @param newField An object representing the new data.
     */
	public void Update(IDatabaseField newField) {
		
		// Replaces the info on the existing table object rather than switching to newField's
		// table. Any other holder of that table sees the change.
		TableInfo newTableInfo = newField.GetTable().getInfo();
		jdbcTable.setInfo(newTableInfo);
		
		dbFieldInfo = newField.GetInfo();
		
	}

	public DbFieldInfo GetInfo() {
		return dbFieldInfo;
	}

	public List<IField> GetChildren() {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

}
