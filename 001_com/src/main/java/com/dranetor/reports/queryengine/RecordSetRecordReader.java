package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.record.IRecordSet;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.HashMap;
import java.util.List;

/** RecordSetRecordReader. */
public class RecordSetRecordReader extends RecordReader {
	/** Record set from which results are read. */
	protected IRecordSet recordSet = null;

	/** Current row buffer for reading field values. */
	CrystalValue[] buffer = null;

	/** Maps field keys to buffer indexes. */
	HashMap fieldIndex = new HashMap();

	/**
	 * Creates a reader over a DB record set.
	 * 
	 * @param a_recordSet
	 *            DB record set to read from.
	 */
	RecordSetRecordReader(IRecordSet a_recordSet) throws QueryEngineException {
		super();
		// A null record set is refused here, so the later calls do no null check.
		if (a_recordSet == null) {
			throw new QueryEngineException(
				"JRC00003089",
				"",
				QueryEngineResources.getFactory(),
				"UnexpectedQueryEngineError");
		}
		recordSet = a_recordSet;
	}

	@Override
	List<FieldInfo> getFields() throws QueryEngineException {
		List fields = recordSet.FetchFields();
		return fields;
	}

	@Override
	CrystalValue getValue(Object a_fieldKey) throws QueryEngineException {
		// The key must have been passed to setFieldOrder and next must have returned true.
		// Otherwise the index or the buffer is null and a NullPointerException follows.
		Integer i = (Integer) fieldIndex.get(a_fieldKey);
		return buffer[i.intValue()];
	}

	@Override
	Object bindField(FieldBindingInfo a_fieldBI) throws QueryEngineException {
		return recordSet.BindField(a_fieldBI);
	}

	@Override
	void close() {
		recordSet.Close();
	}

	@Override
	boolean canRewind() {
		/** Record sets cannot be rewound. */
		return false;
	}

	@Override
	boolean next() throws QueryEngineException {
		try {
			buffer = recordSet.ReadBuffer();
		} catch (DBException e) {
			throw new QueryEngineException("JRC00003089", "", e);
		}
		// A null buffer from ReadBuffer marks the end of the rows.
		return buffer != null;
	}

	@Override
	void setFieldOrder(Object[] a_fieldOrder) {
		// Build field index.
		for (Integer i = 0; i < a_fieldOrder.length; i = i + 1) {
			// Each key maps to its position: order {a, b} gives a to 0 and b to 1. This must match
			// the buffer layout.
			fieldIndex.put(a_fieldOrder[i], i);
		}
		// Notify recordSet of field order.
		recordSet.SetFieldOrder(a_fieldOrder);
	}
}
