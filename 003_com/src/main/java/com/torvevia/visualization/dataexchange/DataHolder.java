/*
 * Pairs a DataDescriptor, which gives the structure of a data set, with a DataAdapter, which
 * supplies the data, and offers a static check that the two agree. The holder only stores the two
 * references it is given and neither copies nor validates them, so callers wanting a checked pair
 * call checkConsistency themselves. That check walks both sides in parallel: axes by index, then
 * the dimension labels on each axis, then the measure groups and their measures, stopping at the
 * first mismatch.
 */
package com.torvevia.visualization.dataexchange;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.dataexchange.data.AnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;

/**
 * The DataHolder contains:
 * <ul>
 * <li>a DataDescriptor having the structure of the data,
 * <li>a DataAdapter having the data itself.
 * </ul>
 */

public class DataHolder {

    private final DataDescriptor dataDescriptor_;
    private final DataAdapter dataAdapter_;

    /** Logger */
    private static final ILogger LOGGER = LoggerManager
            .getLogger(DataHolder.class);

    /**
     * Build a DataHolder with the corresponding DataDescriptor and DataAdapter.
     */
    public DataHolder(DataDescriptor dd, DataAdapter da) {
        // Stored as given, with no consistency check; a null or mismatched pair is only caught if
        // checkConsistency is called.
        dataDescriptor_ = dd;
        dataAdapter_ = da;
    }
    
    public DataAdapter getDataAdapter() {
        return dataAdapter_;
    }

    public DataDescriptor getDataDescriptor() {
        return dataDescriptor_;
    }

    /**
     * Checks that the descriptor and the adapter have matching axes, dimensions and measure groups.
     * Either rethrows the failure or logs it and returns false, depending on bThrowsException.
     */
    static public boolean checkConsistency(DataDescriptor dd, DataAdapter da, boolean bThrowsException)
    {
        try  {
		    // The null checks come first so the later getDatasetDescriptor and getDataset calls
		    // cannot dereference null; a missing descriptor is reported before a missing adapter.
		    if (dd == null || dd.getDatasetDescriptor() == null)
		        throw new VisualizationRuntimeException("VIZ_00060_ERR_NO_DATA_DEFINITION_E");
		    if (da == null || da.getDataset() == null)
		        throw new VisualizationRuntimeException("VIZ_00064_ERR_NO_DATA_ADAPTER_EXIS");
	        da.checkDataConsistency();
	
	        AnalysisAxis[] aa = dd.getDatasetDescriptor().getAxisList();
	        AnalysisAxisAdapter[]  aad = da.getDataset().getAxisList();
	        
	        // Axis counts must match before the loop, because the loop indexes aad with the
	        // descriptor's index i; for example, 2 descriptor axes against 3 adapter axes fail
	        // with "descriptor:2 adapter:3".
	        if (aa.length !=  aad.length)
	            throw new VisualizationInternalException("Invalid number of axes, descriptor:" + aa.length +  " adapter:" + aad.length);
	        for (int i = 0; i < aa.length; ++i)
	        {
	            //  ------ Dimensions ------
	            DimensionLabels[] dlList = aa[i].getDimensionLabelsList();
	            DimensionLabelsAdapter[] dlAdapterList = aad[i].getDimensionLabelsList();
	            if (dlList.length !=  dlAdapterList.length)
	                throw new VisualizationInternalException("Invalid number of dimensions on axis:" + i + ", descriptor dims:"  + dlList.length +  " adapter dims:" + dlAdapterList.length);
	            // Dimensions are paired by position j, and each pair must agree on both data type
	            // and data structure; the first disagreement names its axis and dimension.
	            for (int j = 0; j < dlList.length; ++j)
	            {
			          if (dlAdapterList[j].getData().getType() != dlList[j].getDataType())
			              throw new VisualizationInternalException("Not matching dataType on axis:" + i + " dim:" + j );
			          if (dlAdapterList[j].getData().getStructure() != dlList[j].getDataStructure())
			              throw new VisualizationInternalException("Not matching dataStructure on axis:" + i + " dim:" + j );
	            }
	        }
	        //  ------ Measures ------
	        MeasureValuesGroup[] mvg = dd.getDatasetDescriptor().getValueGroupList();
	        MeasureValuesGroupAdapter[] mvga = da.getDataset().getValueGroupList();
		        // For measures, only the number of groups and, per group, the number of measures
		        // are compared.
		        if (mvg.length !=  mvga.length)
		            throw new VisualizationInternalException("Invalid number of measureGroups, descriptor:" + mvg.length  +  " adapter:" + mvga.length);
		        for (int i = 0; i < mvg.length; ++i)
		        {
		            MeasureValues[] mvList = mvg[i].getMeasureValuesList();
		            MeasureValuesAdapter[] mvAdapterList = mvga[i].getMeasureValuesList();
		            if (mvList.length !=  mvAdapterList.length)
	                    throw new VisualizationInternalException("Invalid number of measures on group:" + i  + ", descriptor mes:" + mvList.length  + " adapter mes:" + mvAdapterList.length);
		        }
        } 
        catch (VisualizationRuntimeException vre) {
        
        	// Only VisualizationRuntimeException and its subclasses reach this handler; any other
        	// exception leaves the method whatever bThrowsException says.
        	if (bThrowsException) {
        		throw vre;
        	} 
        	else {
        		// The warning with its stack trace is logged only when warn level is enabled, and
        		// the caller then gets false instead of an exception.
        		if(LOGGER.isWarnEnabled()){
                	LOGGER.warn("DataHolder, checkConsistency failed", vre);
                }
        		return false;
        	}
        }
        return true;
    }    
}
