/*
 * Gives forward-only-style cursor access to rows of prompt values laid out by a list of column
 * definitions. The constructor checks that each row has one value per field and maps each field to
 * its column position. seek and next move a row index that runs from -1 (before first) to the row
 * count (after last). getRow returns a lightweight Row that reads its values through the rowset on
 * demand.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LOVRowset implements ILOVRowset {
	
	/**
	 * Starts at -1, before the first row, so the first next() lands on row 0.
	 */
	private int rowIndex = -1;
	/**
	 * Held by reference and not copied, so later changes to the caller's list show through. A null
	 * list counts as zero rows.
	 */
	private final List<IPromptValue.IPromptValueList> rows;
	/**
	 * Keys are the field objects themselves, so lookup goes by their equals and hashCode; LOVField
	 * defines neither, so only the same instance finds its column. A field listed twice maps to
	 * its last position, because the later put overwrites the earlier one.
	 */
	private final Map<ILOVField, Integer> fieldIndexes = new HashMap<ILOVField, Integer>();
	
	public LOVRowset( final List<ILOVField> fList, final List<IPromptValue.IPromptValueList> valueList) {
		this(fList, valueList, null);
	}
	
	public LOVRowset( final List<ILOVField> fList, final List<IPromptValue.IPromptValueList> valueList , final List<IPrompt.ISort> sortList) {
		rows = valueList;
		if(fList == null)
			throw new IllegalArgumentException("List of fields is null");
		if(valueList != null) {
			int size = fList.size();
			for(IPromptValue.IPromptValueList l : valueList) {
				if(l.size() != size)
					throw new IllegalArgumentException("Row is not the same size as fields");
			}
		}
		
		int index = 0;
		for(final ILOVField field : fList) {
			fieldIndexes.put(field, index++);
		}
		
		if (sortList != null && sortList.size() > 0) {
			// sorting is not applied
		}
	}

	@Override
	public boolean seek(final int index) {
		rowIndex = index;
		
		if( isBeforeFirst() ) {
			rowIndex = -1;
			return false;
		}
		else if( isAfterLast() ) {
			rowIndex = getNRows() ;
			return false;
		}
		else
			return true;
	}

	@Override
	public boolean next() {
		if( isAfterLast() )
			return false;
		++rowIndex;

		int nRows = getNRows();

		return rowIndex < nRows;
	}

	@Override
	public boolean isBeforeFirst() {
		return rowIndex < 0;
	}

	@Override
	public boolean isAfterLast() {
		return rowIndex >= getNRows();
	}

	@Override
	public int getNRows() {
		int ret;
		if (rows != null  ) {
			int n = rows.size();
			ret = n;
		} else
			ret = 0;
		return ret;
	}

	@Override
	public void close() {
		// Nothing to do here
	}

	@Override
	public ILOVRow getRow() {
		if( isBeforeFirst() || isAfterLast() )
			return null;
		return new Row(this, rowIndex);
	}

	@Override
	public int getRowN() {
		return rowIndex;
	}

	@Override
	public boolean isFirst() {
		return rowIndex == 0;
	}

	@Override
	public boolean isLast() {
		return rowIndex >= 0 && rowIndex == getNRows() - 1;
	}

	/**
	 * Throws for a field not given to the constructor. rIndex is trusted to be in range, because
	 * Row is built only by getRow after the bounds check.
	 */
	private IPromptValue getPromptValue(final ILOVField f, final int rIndex) {
		final Integer index = fieldIndexes.get(f);
		if(index == null)
			throw new IllegalArgumentException("Field does not exist in rowset");
		return rows.get(rIndex).get(index);
	}
	
	private static class Row implements ILOVRow {
		
		private final LOVRowset rowset;
		private final int rowIndex;
		
		public Row(final LOVRowset rowset, final int rowIndex) {
			this.rowset = rowset;
			this.rowIndex = rowIndex;
		}

		@Override
		public IPromptValue getValue(final ILOVField f) {
			return rowset.getPromptValue(f, rowIndex);
		}
		
	}


}
