package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;

import java.util.Set;

/**
 * The data engine value grid information object.
 * 
 */
public abstract class AnalysisValueGridInfoItem
{
	/**
	 * The grid type.
	 */
	private ValueGridType gridType = null;
	
	/**
	 * Constructs a default Analysis Value Grid Info Item.
	 */
	public AnalysisValueGridInfoItem()
	{
		super();
	}
	
	/**
	 * See if the analysis grid has changed.
	 * @param grid The analysis grid.
	 * @param changedKeys the set of keys that represent fields that have changed and thus require a refresh of
	 *            DataEngine data.
	 * @return <code>true</code> if the grid has changed.
	 */
	abstract boolean matchesDefinition(ValueGridDefinition grid, Set<FieldKey> changedKeys);

	/**
	 * See if the analysis grid fields have changed.
	 * @param grid The analysis grid.
	 * @param changedKeys the set of keys that represent fields that have changed and thus require a refresh of
	 *            DataEngine data.
	 * @return <code>true</code> if the field list has changed.
	 */
	abstract boolean matchesDefinitionFields(ValueGridDefinition grid, Set<FieldKey> changedKeys);

	/**
	 * Load a value grid definition.
	 * @param pad The value grid object.
	 */
	abstract void loadDefinition(ValueGridDefinition pad);

	/**
	 * If there are pending changes, they could be on the field list, options, etc..
	 * @return <code>true</code> if there are pending changes.
	 */
	boolean hasPendingChanges()
	{
		// By default there are no pending changes; subclasses may override this.
		return false;
	}

	/**
	 * Value grid should be refreshed.
	 * @return <code>true</code> if the value grid should be refreshed.
	 */
	public boolean requiresRefresh()
	{
		return false;
	}

	public ValueGridType getGridType()
	{
		return gridType;
	}

	/**
	 * Create the appropriate object for the supplied grid type.
	 * @param type The grid type.
	 * @return the appropriate object for the supplied grid type.
	 */
	private static AnalysisValueGridInfoItem createForType(ValueGridType type)
	{
		AnalysisValueGridInfoItem gridItem = null;
		// Only type values 0, 1 and 2 map to a subclass. Any other type leaves gridItem null.
		switch (type.getCode())
		{
			case 0:
				gridItem = new DetailValueGridInfoItem();
				break;

			case 1:
				// GROUP: a GroupValueGridDefinition is a StandardValueGridDefinition with nothing
				// more to snapshot
				gridItem = new StandardValueGridInfoItem();
				break;

			case 2:
				gridItem = new CrossTabValueGridInfoItem();
				break;
		}

		if (gridItem != null)
		{
			// The grid type is set here, not in a constructor, so an instance built directly keeps
			// a null getGridType.
			gridItem.gridType = type;
		}

		return gridItem;
	}

	/**
	 * Factory.
	 * @param grid The analysis grid object to use.
	 * @return The value grid info.
	 */
	static AnalysisValueGridInfoItem create(ValueGridDefinition grid)
	{
		// For an unmapped grid type createForType returns null, and loadDefinition then throws
		// NullPointerException.
		AnalysisValueGridInfoItem gridItem = createForType(grid.getType());
		gridItem.loadDefinition(grid);
		return gridItem;
	}
}
