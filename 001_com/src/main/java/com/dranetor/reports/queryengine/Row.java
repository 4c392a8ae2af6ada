package com.dranetor.reports.queryengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * One of the rows of a rowset
 */
public class Row implements IRow {

	/** Reference to owning rowset. */
	private RowsetBase rowset = null;

	RowsetBase getRowset() {
		return rowset;
	}

	public Row(RowsetBase a_rowset) {
		super();
		// A row holds no values of its own. Every read asks the owning rowset's column for its
		// current value at call time.
		rowset = a_rowset;
	}

	/**
	 * Returns the value of the field <code>a_field</code> in the current row
	 */
	@Override
	public CrystalValue getValue(com.torvevia.reports.datainterface.fields.IField a_field)
		throws FieldFetchException {
		// A joined query's columns carry the table alias (emp.name, mgr.name); a command's rowset
		// names them by column only.
		try {
			RowsetColumn column = (RowsetColumn) rowset.getColumns().getByName(a_field.getDisplayName());
			if (column != null) {
				return column.getValue();
			}
		} catch (QueryEngineException e) {
			throw new FieldFetchException("JRC00003096", "", e);
		}
		return getValueByName(a_field.getName());
	}

	/**
	 * Returns the value of the field <code>a_fldName</code> in the current row
	 */
	public CrystalValue getValueByName(String a_fldName) throws FieldFetchException {
		try {
			RowsetColumn column = (RowsetColumn) rowset.getColumns().getByName(a_fldName);
			// An unknown name raises FieldFetchException rather than returning null.
			if (column == null) {
				throw new FieldFetchException(
					"JRC99999999",
					"failed to retieve column for field " + a_fldName,
					QueryEngineResources.getFactory(),
					"FailedToRetrieveColumnForField");
			}
			return column.getValue();
		} catch (QueryEngineException e) {
			throw new FieldFetchException("JRC00003096", "", e);
		}
	}

	/**
	 * returns the value of the field <code>a_fldIndex</code> in the current row
	 */
	public CrystalValue getValueByIndex(int a_fldIndex) throws FieldFetchException {
		try {
			// Only QueryEngineException is wrapped here; any other failure passes through
			// unchanged.
			return ((RowsetColumn) rowset.getColumns().get(a_fldIndex)).getValue();
		} catch (QueryEngineException e) {
			throw new FieldFetchException("JRC00003097", "", e);
		}
	}
}
