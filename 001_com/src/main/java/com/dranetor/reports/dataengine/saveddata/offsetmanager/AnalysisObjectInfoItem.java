package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationDefinition;
import com.dranetor.reports.reportdefinition.VisualizationObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Snapshot of an analysis object used to determine if the object has changed.
 * 
 */
public class AnalysisObjectInfoItem
{
	/**
	 * The analysis object this snapshot was taken from.
	 */
	private AnalysisObject analysisObject;

	/**
	 * The area pair.
	 */
	private AreaPair areaPair;

	/**
	 * The area pair index.
	 */
	private int areaPairIndex;

	/**
	 * The analysis value grid info.
	 */
	private AnalysisValueGridInfoItem valueGridInfo;

	/**
	 * The analysis grid type.
	 */
	private ValueGridType valueGridType;

	/**
	 * The analysis object value grid had pending changes when the item was initialized.
	 */
	private boolean valueGridChanged;

	/**
	 * The highlighting items for analysis objects that support highlighting, empty list for objects
	 * that do not support highlighting.
	 */
	private List<ChartHighlightingItem> highlightingItems; 

	/**
	 * If the analysis value grid changed.
	 * @return <code>true</code> if the analysis value grid changed.
	 */
	public boolean isValueGridChanged()
	{
		return valueGridChanged;
	}

	/**
	 * The constructor for an {@link AnalysisObjectInfoItem} object.
	 */
	private AnalysisObjectInfoItem()
	{
		this.analysisObject    = null;
		this.areaPair          = null;
		this.areaPairIndex     = 0;
		this.valueGridType     = null; // no grid type until initialize (as AnalysisValueGridInfoItem.gridType)
		this.valueGridChanged  = false;
		// The list starts empty, so a non-visualization object compares as having zero
		// highlighting items.
		this.highlightingItems = new ArrayList<ChartHighlightingItem>();
	}

	/**
	 * The class factory.
	 * @param analysisObject The analysis object.
	 * @return The analysis object information.
	 */
	public static AnalysisObjectInfoItem create(AnalysisObject analysisObject)
	{
		// initialize dereferences the object straight away, so a null argument throws
		// NullPointerException here.
		AnalysisObjectInfoItem analysisObjectInfo = new AnalysisObjectInfoItem();
		analysisObjectInfo.initialize(analysisObject);
		return analysisObjectInfo;
	}

	/**
	 * Compare the saved analysis object to the snapshot for any changes, doesn't check to see if the analysis grid has
	 * changed. Changes that are compared for are -
	 * <ul>
	 * <li>Area pair or area pair index changed.</li>
	 * <li>Grid type changed.</li>
	 * <li>Highlighting changed for report objects that support highlighting.</li>
	 * <li>Value grid fields changed.</li>
	 * </ul>
	 * <p>
	 * If there is no analysis object then return false.
	 * </p>
	 * 
	 * @param analysisObject The analysis object.
	 * @param changedKeys the set of keys that represent fields that have changed and thus require a refresh of
	 *            DataEngine data.
	 * @return <code>true</code> if the object has changed.
	 */
	public boolean isChanged(final AnalysisObject analysisObject, final Set<FieldKey> changedKeys)
	{
		// The parameter is not used. The stored object's current state is compared with the
		// snapshot taken in initialize.
		if (this.analysisObject == null)
		{
			return false;
		}

		// check the area pair information
		AreaPair objectAreaPair = this.analysisObject.getSection().getAreaPair();
		
		// The area pair is compared by reference, so a different but equal instance counts as a
		// change. The index is checked too, because the same pair's index can differ from the
		// value saved at snapshot time.
		if (areaPair != objectAreaPair
		    || areaPairIndex != objectAreaPair.indexInDocument()
		    || valueGridType != this.analysisObject.getGridType())
		{
			return true;
		}
		
		// check high lightings - for report objects that support high lighting
		if (this.analysisObject instanceof VisualizationObject)
		{
			// The cast assumes a VisualizationObject's definition is always a
			// VisualizationDefinition.
			List<ChartHighlightingItem> hl = ((VisualizationDefinition)this.analysisObject.getAnalysisDefinition()).getHighlightingItems();
			if (!this.highlightsMatch(hl))
			{
				return true;
			}
		}

		// check the value grid information (doesn't check for grid changes)
		ValueGridDefinition valueGrid = this.analysisObject.getValueGridDefinition();
		// A true result means the grid fields changed, and it is returned as a change.
		if (valueGridInfo.matchesDefinitionFields(valueGrid, changedKeys))
		{
			return true;
		}

		return false;
	}

	/**
	 * The same as isChanged but also checks the analysis grid for changes.
	 * @param analysisObject The analysis object.
	 * @param changedKeys the set of keys that represent fields that have changed and thus require a refresh of
	 *            DataEngine data.
	 * @return <code>true</code> if the object has changed.
	 */
	public boolean isChangedWithGrid(final AnalysisObject analysisObject, final Set<FieldKey> changedKeys)
	{
		if (this.analysisObject == null)
		{
			return false;
		}

		// The field-level checks run first, and the whole-grid comparison runs only when they find
		// nothing.
		if (this.isChanged(analysisObject, changedKeys))
		{
			return true;
		}

		// check value grid changed
		ValueGridDefinition valueGrid = this.analysisObject.getValueGridDefinition();
		if (valueGridInfo.matchesDefinition(valueGrid, changedKeys))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns the original analysis object for this info item.
	 * @return the original analysis object for this info item.
	 */
	public AnalysisObject getAnalysisObject()
	{
		return analysisObject;
	}

	/**
	 * Returns the value grid info object.
	 * @return The value grid info object.
	 */
	public AnalysisValueGridInfoItem getValueGridInfo()
	{
		return valueGridInfo;
	}

	/**
	 * Compare the added highlighting items with this object.
	 * @param hl The list of highlighting items, must be non-null.
	 * @return <code>true</code> if the highlighting list is the same, <code>false</code> if the list is changed.
	 */
	private boolean highlightsMatch(List<ChartHighlightingItem> hl)
	{
		// The comparison depends on order: the same items in a different order count as a change.
		// Elements are compared with equals.
		if (this.highlightingItems.size() != hl.size())
		{
			return false;
		}
		for (int i = 0, l = this.highlightingItems.size(); i < l; i++)
		{
			if (!this.highlightingItems.get(i).equals(hl.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Set the new highlighting list for a value grid.
	 * @param hl The list of highlighting items.
	 */
	private void setHighlightingItems(List<ChartHighlightingItem> hl)
	{
		this.highlightingItems = hl;
	}

	/**
	 * Initialize the item.
	 * @param analysisObject The analysis object.
	 */
	private void initialize(AnalysisObject analysisObject)
	{
		this.analysisObject = analysisObject;
		this.areaPair = this.analysisObject.getSection().getAreaPair();
		// The index is saved separately because isChanged compares it with the pair's current
		// index.
		this.areaPairIndex = this.areaPair.indexInDocument();
		this.valueGridType = this.analysisObject.getGridType();

		// setup the value grid object from the analysis object
		ValueGridDefinition valueGrid = analysisObject.getValueGridDefinition();

		// get any high lightings - for report objects that support high lighting
		if (analysisObject instanceof VisualizationObject)
		{
			// Only visualization objects record highlighting; other objects keep the empty list
			// from the constructor.
			this.setHighlightingItems(((VisualizationDefinition)this.analysisObject.getAnalysisDefinition())
			    .getHighlightingItems());
		}

		// create analysis value grid object
		this.valueGridInfo = AnalysisValueGridInfoItem.create(valueGrid);

		// check for pending grid change
		this.valueGridChanged = this.valueGridInfo.hasPendingChanges();
	}
}
