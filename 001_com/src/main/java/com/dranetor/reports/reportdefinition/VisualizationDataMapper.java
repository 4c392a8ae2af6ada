/*
 * Stores the dimension and measure records of a value grid's visualization in one map keyed by a
 * numeric string uid. ValueGridDefinition takes a uid from nextKey and builds the data container
 * with that uid in its client info holder. It then adds the record here and reads it back by uid,
 * so a container's uid leads back to its record. Dimension records carry the axis and grouping
 * type, and measure records carry the measure kind; both share the base record's uid, label and
 * container. The list getters filter the one map by record type.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data mapper for visualization.
 * Keeps dimension and measure records keyed by their uid.
 */
public class VisualizationDataMapper 
{
    /**
     * Dimension and measure records share this map, so a uid is unique across both kinds; adding
     * under an existing uid replaces the earlier record of either kind.
     */
    private Map<String, VisualizationMapRecord> records = new HashMap<String, VisualizationMapRecord>();

    public static enum ValueGridDimension
    {
    	ROW,
    	COLUMN;
    	
    	/**
    	 * Returns a copy, so callers may change the array without affecting later calls.
    	 */
    	public static ValueGridDimension[] getAll()
        {
        	return ValueGridDimension.values().clone();
        }
        
        /**
         * Index 0 maps to COLUMN and 1 to ROW, the reverse of the declaration order, so ordinal
         * values cannot stand in for the index; any other value throws IllegalArgumentException.
         */
        public static ValueGridDimension of(int in_index)
        {
            switch(in_index)
            {
                case 0:
                    return COLUMN;
                case 1:
                    return ROW;
            }

            throw new IllegalArgumentException("options index can only be 0 or 1");
        }

    }

    public static enum ValueGridMeasure
    {
    	ROW_VALUE,
    	COL_VALUE,
    	VALUE;
    	
    	public static ValueGridMeasure[] getAll()
        {
        	return ValueGridMeasure.values().clone();
        }
    }

    /**
     * A feed of the graphic and the data container that feeds it.
     */
    public static class FeedMapping
    {
        private final String feedId;
        private final DataContainer dataContainer;

        public FeedMapping(String feedId, DataContainer dataContainer)
        {
            this.feedId = feedId;
            this.dataContainer = dataContainer;
        }

        public String getFeedId()
        {
            return feedId;
        }

        public DataContainer getDataContainer()
        {
            return dataContainer;
        }
    }

    /**
     * Holds what both record kinds share; the container is the DimensionLabels or MeasureValues
     * that the subclass constructor passes in.
     */
    static class VisualizationMapRecord
    {
        private String uid;
        private String label;
        private DataContainer container;
        VisualizationMapRecord(String in_uid, String in_label, DataContainer in_container)
        {
            this.uid = in_uid;
            this.label = in_label;
            this.container = in_container;
        }
        public String getUid()
        {
        	return uid;
        }
        public String getLabel()
        {
        	return label;
        }
        public DataContainer getContainer()
        {
        	return container;
        }
    }

    public final static class VisualizationDimensionMapRecord extends VisualizationMapRecord
    {
        /**
         * For a condition-field dimension this is the options index 0 or 1; ValueGridDefinition
         * stores -1 for the other grouping types.
         */
        private int index;
        private ValueGridDimension dimension;
        private ValueGridDefinition.GridDimensionGroupingType groupingType;
       
        /**
         * Nothing in this class changes it from 0, and ValueGridDefinition's condition field
         * lookup matches on a sub-index of 0.
         */
        private int subIndex = 0;
        
        public VisualizationDimensionMapRecord(String in_uid, String in_label,
                DimensionLabels in_dimensionLabels, int in_index,
                ValueGridDimension in_dim, ValueGridDefinition.GridDimensionGroupingType in_groupingType)
        {
            super(in_uid, in_label,in_dimensionLabels);
            this.index = in_index;
            this.dimension = in_dim;
            this.groupingType = in_groupingType;
        }
        
        public DimensionLabels getLabels()
        {
            // The cast holds because the constructor accepts only DimensionLabels as the
            // container.
            return (DimensionLabels)getContainer();
        }

        public ValueGridDefinition.GridDimensionGroupingType getGroupingType()
        {
        	return groupingType;
        }
        
        public int getIndex()
        {
        	return index;
        }
        
        public ValueGridDimension getDimension()
        {
        	return dimension;
        }
        
        public int getSubIndex()
        {
        	return subIndex;
        }
        
    }


    public final static class VisualizationMeasureMapRecord extends VisualizationMapRecord
    {
        private int index;
        private ValueGridMeasure measure;
    
        public VisualizationMeasureMapRecord(String in_uid, String in_label,MeasureValues in_measureValues, int in_index, ValueGridMeasure in_measure)
        {
            super(in_uid, in_label,in_measureValues);
            this.index = in_index;
            this.measure = in_measure;
        }
    
        public MeasureValues getValues()
        {
            // The cast holds because the constructor accepts only MeasureValues as the container.
            return (MeasureValues)getContainer();
        }

        public int getIndex()
        {
        	return index;
        }
        
        public ValueGridMeasure getMeasure()
        {
        	return this.measure;
        }
        
    }

    public static VisualizationDataMapper create()
    {
        return new VisualizationDataMapper();
    }

    public List<VisualizationMeasureMapRecord> getMeasureRecords()
    {
    	// A new list is built on each call, in the map's iteration order, which for a HashMap is
    	// not the order the records were added in.
    	List<VisualizationMeasureMapRecord> measureRecords = new ArrayList<VisualizationMeasureMapRecord>();
    	
        for (VisualizationMapRecord vmMapRecord: records.values())
        {
        	if (vmMapRecord instanceof VisualizationMeasureMapRecord)
        		measureRecords.add(((VisualizationMeasureMapRecord) vmMapRecord));
        }

        return measureRecords;
    }

    public List<VisualizationDimensionMapRecord> getDimensionRecords()
    {
    	// As with measures, a new list is built on each call, filtered to dimension records.
    	List<VisualizationDimensionMapRecord> dimensionRecords = new ArrayList<VisualizationDimensionMapRecord>();
    	
        for (VisualizationMapRecord vmMapRecord: records.values())
        {
        	if (vmMapRecord instanceof VisualizationDimensionMapRecord)
        		dimensionRecords.add((VisualizationDimensionMapRecord) vmMapRecord);
        }

        return dimensionRecords;
    }
     
    public void addDimensionRecord(String in_uid, String in_displayName, DimensionLabels in_dimension,
        int in_option, ValueGridDimension in_dim, ValueGridDefinition.GridDimensionGroupingType in_groupingType)
    {
        VisualizationDimensionMapRecord dimensionRecord = new VisualizationDimensionMapRecord(in_uid, in_displayName, in_dimension,
                                                                                     in_option, in_dim, in_groupingType);

        // Replaces any record already stored under in_uid, whatever its kind.
        records.put(in_uid, dimensionRecord);
    }

    public void addMeasureRecord(String in_uid, String in_displayName, MeasureValues in_measure, int in_index, 
    		ValueGridMeasure in_measureGrid)
    {
        VisualizationMeasureMapRecord measureRecord = new VisualizationMeasureMapRecord(in_uid, in_displayName, in_measure, in_index, in_measureGrid);
        
        records.put(in_uid, measureRecord);
    }

    public VisualizationMapRecord getRecord(String in_uid)
    {
    	// Returns null for an unknown uid; ValueGridDefinition then checks the result's type
    	// before casting.
    	return records.get(in_uid);
    }

    /**
     * Generate a new unique key
     * @return a new unique key
     */
    public String nextKey()
    {
        int newValue = 0;
        // Every key is parsed as a decimal integer, so a non-numeric key would throw
        // NumberFormatException.
        for (String key : records.keySet())
            newValue = Math.max(newValue, Integer.parseInt(key) + 1);
            
        // The result is one more than the largest key: keys "0", "1" and "5" give "6", and an
        // empty map gives "0"; gaps are not reused.
        return Integer.toString(newValue);
    }

}
