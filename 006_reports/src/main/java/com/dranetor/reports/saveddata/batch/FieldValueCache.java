/*
 * Supplies field values for one record number, reading them lazily from three batch items and
 * memoising each result per field definition. getFieldValue picks the item by field kind. Database
 * and SQL-expression fields use the plain data item, or the sort item when the field reports
 * isYType or isTType; formula fields use the formula item. Each item is loaded from its factory
 * the first time it is needed and reused afterwards. resetRecord moves to another record by
 * emptying the cache and clearing the loaded flags, so the next lookups load again from the
 * factories for the new number.
 */
package com.dranetor.reports.saveddata.batch;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collections.ObjectMap;
import com.dranetor.reports.common.value.Value;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.DataTable;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.formulafunctions.calls.FormulaFunctionCall;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.records.FieldRecordCollection;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.util.Map;

class FieldValueCache extends FieldValueSource
{

	/**
	 * All three loaded flags start false, so building the cache reads nothing from the factories.
	 */
	FieldValueCache(int recordNumber, FieldRecordCollection store, boolean nullToDefaultData, boolean nullToDefaultFormula, AbstractBatch plainIndexFactory, AbstractBatch formulaIndexFactory, BatchIndexSet sortedIndexFactory)
	{
		valueCache = new ObjectMap();
		recordNumber_ = -1;
		plainIndexLoaded_ = false;
		formulaIndexLoaded_ = false;
		sortedIndexLoaded_ = false;
		recordNumber_ = recordNumber;
		store_ = store;
		nullToDefaultData_ = nullToDefaultData;
		nullToDefaultFormula_ = nullToDefaultFormula;
		plainIndexFactory_ = plainIndexFactory;
		formulaIndexFactory_ = formulaIndexFactory;
		sortedIndexFactory_ = sortedIndexFactory;
	}

	public Value getFieldValue(FieldDefinition2 field)
		throws ChangeException
	{
		// A hit returns the memoised value without touching the store or any item.
		Value result = (Value)valueCache.get(field);
		
		if (result != null)
			return result;
		
		try
		{
			if (field instanceof DataTable)
			{
				FieldOffsetItem value = store_.getDatabaseField(field);

				if (field.isYType() || field.isTType())
				{
					if (!sortedIndexLoaded_)
					{
						// The sort item is configured from the plain item's count, so this step
						// may load the plain item first, through getPlainIndexCount, as a side
						// effect.
						sortIndex_ = sortedIndexFactory_.configure(getPlainIndexCount(), sortIndex_);
						sortedIndexLoaded_ = true;
					}
					result = sortIndex_.toValue(value);
				}
				else
				{
					if (!plainIndexLoaded_)
					{
						dataIndex_ = plainIndexFactory_.load(recordNumber_, dataIndex_);
						plainIndexLoaded_ = true;
					}
					result = dataIndex_.toValue(value);
				}
				// With nullToDefaultData_ set, a missing value becomes the default for the field's
				// format, and that default is what gets cached.
				if (nullToDefaultData_ && result == null)
					result = Value.defaultValue(field.getDefaultFormat());
			}
			else if (field instanceof FormulaFieldDefinition)
			{
				if (!formulaIndexLoaded_)
				{
					// Formula fields never use the sort item. Their null-to-default choice follows
					// the separate nullToDefaultFormula_ flag.
					formulaIndex_ = formulaIndexFactory_.load(recordNumber_, formulaIndex_);
					formulaIndexLoaded_ = true;
				}
				FieldOffsetItem value = store_.getRecurringFormula(field);
				result = formulaIndex_.toValue(value);
				if (nullToDefaultFormula_ && result == null)
					result = Value.defaultValue(field.getDefaultFormat());
			}
			else if (field instanceof SQLExpressionFieldDefinition)
			{
				FieldOffsetItem value = store_.getSqlExpressionField(field);

				if (field.isYType() || field.isTType())
				{
					if (!sortedIndexLoaded_)
					{
						sortIndex_ = sortedIndexFactory_.configure(getPlainIndexCount(), sortIndex_);
						sortedIndexLoaded_ = true;
					}
					result = sortIndex_.toValue(value);
				}
				else
				{
					if (!plainIndexLoaded_)
					{
						dataIndex_ = plainIndexFactory_.load(recordNumber_, dataIndex_);
						plainIndexLoaded_ = true;
					}
					result = dataIndex_.toValue(value);
				}
				if (nullToDefaultData_ && result == null)
					result = Value.defaultValue(field.getDefaultFormat());
			}
			else
			{
				// Any other field class is rejected. This SavedDataException, like any thrown by
				// the loads above, leaves as a ChangeException and nothing is cached.
				throw new SavedDataException(SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
			}
			
		}
		catch (SavedDataException e)
		{
			throw new ChangeException(e);
		}

		valueCache.put(field, result);

		return result;
	}

	public Value evaluateFunction(FormulaFunctionCall function)
	{
		CrystalAssert.check(false);
		return null;
	}

	private BatchItem dataIndex_;
	private BatchItem formulaIndex_;
	private BatchItem sortIndex_;
	private final FieldRecordCollection store_;
	private final Map valueCache;
	private int recordNumber_;
	private boolean plainIndexLoaded_;
	private boolean formulaIndexLoaded_;
	private boolean sortedIndexLoaded_;
	private final boolean nullToDefaultData_;
	private final boolean nullToDefaultFormula_;
	private final AbstractBatch plainIndexFactory_;
	private final AbstractBatch formulaIndexFactory_;
	private final BatchIndexSet sortedIndexFactory_;

	/**
	 * Loads the plain item if needed and returns its count. It shares plainIndexLoaded_ with
	 * getFieldValue, so the plain item is loaded at most once per record whichever method asks
	 * first.
	 */
	public int getPlainIndexCount()
		throws SavedDataException
	{
		if (!plainIndexLoaded_)
		{
			dataIndex_ = plainIndexFactory_.load(recordNumber_, dataIndex_);
			plainIndexLoaded_ = true;
		}

		return dataIndex_.count();
	}

	/**
	 * The item fields are kept, not cleared: the next load or configure call receives the old item
	 * as its second argument.
	 */
	void resetRecord(int newRecordNumber)
		throws SavedDataException
	{
		valueCache.clear();

		plainIndexLoaded_ = false;
		formulaIndexLoaded_ = false;
		sortedIndexLoaded_ = false;
		recordNumber_ = newRecordNumber;
	}
	
}
