package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.torvevia.reports.jdbinterface.record.IRecordSet;
import com.torvevia.reports.jdbinterface.record.IResultSetRecord;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

/**
 * Transforms an {@link IRecord} into a uniform interface that can be used to obtain record metadata and read values.
 */
public abstract class RecordReader {
	/**
	 * For sources that hold their rows in memory (XML, JavaBeans): a query run again hands back the same rows, which are
	 * read again from the first.
	 */
	void enableRewind() {
		canRewind();
	}

	/**
	 * Factory method for creating a reader based on an IRecord object.
	 */
	static RecordReader create(IRecord a_record) throws QueryEngineException {
		// Result-set records are checked first, so a record implementing both interfaces gets a
		// ResultSetRecordReader.
		if (a_record instanceof IResultSetRecord) {
			IResultSetRecord rsRec = (IResultSetRecord) a_record;
			return new ResultSetRecordReader(rsRec);
		} else if (a_record instanceof IRecordSet) {
			IRecordSet stmtRec = (IRecordSet) a_record;
			return new RecordSetRecordReader(stmtRec);
		} else {
			// Any other record type, and null, ends up here.
			throw new QueryEngineException(
				"JRC00003088",
				"",
				QueryEngineResources.getFactory(),
				"UnexpectedQueryEngineError");
		}
	}

	/**
	 * Returns a list of FieldInfo objects. Throws a QueryEngineException in case of errors.
	 */
	abstract List<FieldInfo> getFields() throws QueryEngineException;

	/**
	 * Reads the value for the field of the current row identified by a field key. Throws a QueryEngineException in case of
	 * errors.
	 * 
	 * @param a_fieldKey
	 *            Key to identify the field.
	 * @return The field value in the current row.
	 * @see #getFields
	 */
	abstract CrystalValue getValue(Object a_fieldKey) throws QueryEngineException;

	/**
	 * Bind a field to a field key to the Record Reader Makes it possible to retrieve the value of that field through the
	 * field key
	 * 
	 * @param a_fieldBI
	 */
	abstract Object bindField(FieldBindingInfo a_fieldBI) throws QueryEngineException;

	/** Closes the reader. */
	abstract void close();

	/**
	 * Rewinds to before the first row if possible; returns whether it did.
	 */
	abstract boolean canRewind();

	/**
	 * Moves to the next result row. Return value determines finish of fetching: false => finished Throws a
	 * QueryEngineException in case of errors.
	 */
	abstract boolean next() throws QueryEngineException;

	/** Specifies a  field order. */
	abstract void setFieldOrder(Object[] a_fieldOrder);
}
