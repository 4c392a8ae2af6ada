/*
 * Wraps a query-engine IRowset together with the DataInterface it came from, turning engine
 * failures into data-interface exceptions. Navigation and closing delegate straight to the rowset,
 * while findColumn and mapColumns resolve report fields to rowset columns, first by object
 * reference and then by name.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.collection.NamedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.IRowsetColumn;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.IExpressionField;
import com.dranetor.reports.reportdefinition.ExceptionLog;
import com.dranetor.reports.reportdefinition.DataTable;
import com.dranetor.reports.reportdefinition.ObjectRef;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *          <p>
 *          A wrapper over a query engine rowset.
 *          </p>
 * 
 */
public class DataRowset {
	private final DataInterface source;

	private final IRowset rowset;


	public DataRowset(DataInterface source, IRowset rowset) {
		this.source = source;
		this.rowset = rowset;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj == null || obj.getClass() != this.getClass())
			return false;

		DataRowset other = (DataRowset) obj;
		// Equality is by reference on both members, so two wrappers over equal but distinct
		// rowsets compare unequal; hashCode hashes the same two members, which keeps the two
		// methods consistent.
		return (source == other.source && rowset == other.rowset);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Starts at 17 and folds in each non-null member times 37: with a source hash of 2 and a
		// null rowset, the result is 37*17+2 = 631.
		int result = 17;

		if (source != null) {
			result = 37 * result + source.hashCode();
		}

		if (rowset != null) {
			result = 37 * result + rowset.hashCode();
		}

		return result;
	}

	/**
	 * Check whether the wrapped rowset has more rows.
	 * 
	 * @return the answer of the wrapped rowset
	 * 
	 * @throws DataInterfaceException
	 *  
	 */
	public boolean hasMoreRows() throws DataInterfaceException {
		try {
			return rowset.hasNext();
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException(e);
		}
	}

	/**
	 * Move to the first row in the rowset.
	 * 
	 * @throws DataInterfaceException
	 *  
	 */
	public void moveFirst() throws DataInterfaceException {
		try {
			rowset.moveFirst();
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException(e);
		}
	}


	/**
	 * Close the rowset. 
	 */
	public void closeQuietly() {
		try {
			// A QueryEngineException from close is logged as a warning and not rethrown, so this
			// can sit in cleanup code.
			rowset.close();
		} catch (QueryEngineException e) {
			ExceptionLog.logWarningWithMessage(
					"Exception occured while closing rowset.", e);
		}
	}

	/**
	 * Get the number of rows in this rowset.
	 * 
	 * @return number of rows in this rowset
	 */
	public int getRowCount() {
		int rowCount = 0;

		// An engine failure is swallowed and leaves the count at 0, and a negative count is also
		// clamped to 0, so a rowset reporting -1 yields 0.
		try {
			rowCount = rowset.getRowCount();
		} catch (QueryEngineException e) {

		}

		if (rowCount < 0) {
			rowCount = 0;
		}

		return rowCount;
	}

	/**
	 * Find the column for a data field.
	 * 
	 * @param field the field to find
	 * 
	 * @return a representation of the column
	 * 
	 * @throws DataInterfaceException
	 *  
	 */
	public IRowsetColumn findColumn(FieldDefinition2 field)
		throws DataInterfaceException {
		

		CrystalAssert.check(source != null);


		CrystalAssert.check(rowset != null);

		NamedList recordFields = null;
		// The column list is fetched once; a null list leaves this flag false for the assertion
		// below.
		boolean wereGoodThingsReturned = false;
		try {
			recordFields = rowset.getColumns();
			wereGoodThingsReturned = (recordFields != null);
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException(e);
		}

		CrystalAssert.check(wereGoodThingsReturned);

		IRowsetColumn result = null;
		// A DataTable is matched first by comparing each column's field against its DatabaseField
		// by reference, so the first column backed by that exact object wins.
		if (field instanceof DataTable) {
			DatabaseField dbField = ((DataTable) field).getDatabaseField();

			Iterator iterator = recordFields.iterator();
			while (iterator.hasNext()) {
				IRowsetColumn column = (IRowsetColumn) iterator.next();

				if (column.getField() == dbField) {
					result = column;
					break;
				}
			}

			// Only when no column holds that object is it looked up by short name, then by full
			// name, before failing with UnableToFindColumnForDatabaseField and the short name.
			if (result == null) {
				String databaseName = dbField.getName();
				result = (IRowsetColumn) recordFields.findByName(databaseName);
				if (result == null) {
					result = (IRowsetColumn) recordFields.findByName(dbField
							.getFullName());

					if (result == null) {
						throw new DataInterfaceException(
								DataInterfaceResources.getFactory(),
								"UnableToFindColumnForDatabaseField",
								databaseName);
					}
				}
			}

			CrystalAssert.check(result != null);

		} else if (field instanceof ObjectRef) {

			ObjectRef sqlField = (ObjectRef) field;

			IExpressionField sqlExpressionField = null;
			try {
				// An ObjectRef is resolved by name through the source's SQL expression fields; a
				// failure there is logged and rethrown with that name and the original as cause.
				sqlExpressionField = source.getSqlExpressionField(sqlField.getFieldName());
			} catch (DataInterfaceException2 e) {
				ExceptionLog.logError(e);

				throw new DataInterfaceException(
						DataInterfaceResources.getFactory(),
						"UnableToFindColumnForSqlExpressionField",
						sqlField.getFieldName(), e);
			}

			Iterator iterator = recordFields.iterator();
			while (iterator.hasNext()) {
				IRowsetColumn column = (IRowsetColumn) iterator.next();

				if (column.getField() == sqlExpressionField) {
					result = column;
					break;
				}
			}
			if (result == null) {
				String sqlExpressionName = sqlExpressionField.getName();
				result = (IRowsetColumn) recordFields.findByName(sqlExpressionName);

				if (result == null) {
					throw new DataInterfaceException(
							DataInterfaceResources.getFactory(),
							"UnableToFindColumnForSqlExpressionField",
							sqlExpressionName);
				}
			}

			CrystalAssert.check(result != null);

		} else {

			// Any other field type fails the assertion and, if execution continues, is rejected
			// with UnexpectedFieldType.
			CrystalAssert.check(false, "UnexpectedFieldType");
			throw new DataInterfaceException(
					DataInterfaceResources.getFactory(), "UnexpectedFieldType");
		}

		return result;
	}

	/**
	 * Map a list of data fields to columns.
	 * 
	 * @param dataFields a list of data fields to map to columns
	 * 
	 * @return a Map which maps FieldDefinition2's to representations of the
	 *         columns
	 * @throws DataInterfaceException 
	 *  
	 */
	public Map mapColumns(List dataFields)
		throws DataInterfaceException {
		Map result = new HashMap();

		// Each field is resolved through findColumn in list order; the first one that cannot be
		// found throws, and no partial map is returned.
		Iterator iterator = dataFields.iterator();
		while (iterator.hasNext()) {
			FieldDefinition2 field = (FieldDefinition2) iterator.next();
			Object value = findColumn(field);
			result.put(field, value);
		}

		return result;
	}
}
