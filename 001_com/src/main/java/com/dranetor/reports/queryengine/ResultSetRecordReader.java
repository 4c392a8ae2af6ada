/*
 * Adapts a record's result set to the RecordReader contract. The constructor fetches the result
 * set once from the record, and field metadata, column reads and bindings are then handed to
 * ResultSetReader together with the record's server driver type. Rows advance with the result
 * set's own cursor, and getValue reads from whichever row the last call to next moved to, so next
 * must return true before any value is read. Closing goes through the record, and database errors
 * are wrapped in QueryEngineException.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.ResultSetReader;
import com.torvevia.reports.jdbinterface.record.IResultSetRecord;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSetMetaData;
import com.dranetor.reports.common.value.CrystalValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/** ResultSetRecordReader. */
public class ResultSetRecordReader extends RecordReader {
	/** ResultSet from which results are read. */
	protected CrystalResultSet resultSet;

	/** Record from which ResultSet is obtained. */
	protected IResultSetRecord record;

	/**
	 * Takes a DB record object and fetches its result set.
	 * 
	 * @param a_record
	 *            DB record whose result set is read.
	 */
	ResultSetRecordReader(IResultSetRecord a_record) throws QueryEngineException {
		super();
		if (a_record == null) {
			throw new QueryEngineException(
				"JRC00003090",
				"",
				QueryEngineResources.getFactory(),
				"UnexpectedQueryEngineError");
		}
		record = a_record;
		// The result set is fetched only here and reused by every later call; a null result is
		// rejected so the other methods can use it without checks.
		resultSet = a_record.fetchResultSet();
		if (resultSet == null) {
			throw new QueryEngineException(
				"JRC00003091",
				"",
				QueryEngineResources.getFactory(),
				"UnexpectedQueryEngineError");
		}
	}

	@Override
	List<FieldInfo> getFields() throws QueryEngineException {
		List<FieldInfo> fields;
		try {
			CrystalResultSetMetaData rsmd = resultSet.getMetaData();
			fields = ResultSetReader.GetFieldsFromResultSetMetaData(rsmd, record.getServerDriverType());
		} catch (SQLException e) {
			throw new QueryEngineException(
				"JRC00003092",
				"",
				QueryEngineResources.getFactory(),
				"UnexpectedQueryEngineError",
				e);
		}

		return fields;
	}

	@Override
	CrystalValue getValue(Object a_fieldKey) throws QueryEngineException {
		CrystalValue v = null;
		try {
			// The key is the object bindField returned for this field, and the driver type decides
			// how the column is read.
			v = ResultSetReader.readColumnValue(record.getServerDriverType(), resultSet, a_fieldKey);
		} catch (DBException e) {
			throw new QueryEngineException("JRC00003093", "", e);
		}
		return v;
	}

	@Override
	Object bindField(FieldBindingInfo a_fieldBI) throws QueryEngineException {
		try {
			return ResultSetReader.bindToField(record.getServerDriverType(), resultSet, a_fieldBI);
		} catch (DBException e) {
			throw new QueryEngineException("JRC00003094", "", e);
		}
	}

	@Override
	void close() {
		record.close();
	}

	@Override
	boolean canRewind() {
		try {
			int resultSetType = resultSet.getType();

			// A forward-only cursor cannot move back, so rewinding is refused instead of calling
			// beforeFirst.
			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
				return false;
			}

			// This puts a scrollable cursor before the first row, so the next call to next lands
			// on row one again; any failure, including from getType, falls through to false.
			resultSet.beforeFirst();
			return true;

		} catch (Throwable e) {
		}

		return false;
	}

	@Override
	boolean next() throws QueryEngineException {
		try {
			// False once the cursor passes the last row, which ends fetching.
			return resultSet.next();
		} catch (Throwable e) {
			throw new QueryEngineException(
				"JRC00003095",
				"",
				QueryEngineResources.getFactory(),
				"JdbcError",
				e,
				e);
		}
	}

	/**
	 * Nothing is stored, since values are looked up by key in the result set rather than by buffer
	 * position.
	 */
	@Override
	void setFieldOrder(Object[] a_fieldOrder) {
	}
}
