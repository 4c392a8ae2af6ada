/*
 * Presents one measure's values grid as numbered data sets for rendering, with their names, legend
 * entries, min/max bounds and cumulative sums. The constructor resolves the grid from the data
 * holder and sets the orientation from the analysis axis index. It then copies each data set into
 * dataSets_, clipped to the data window when one exists and push mode is 0, or taken whole
 * otherwise. clusterAxisIndex_ decides whether a data set is a grid series (1) or a column across
 * all series (0). The min/max and cumulative methods read the full grid, not the windowed copies.
 */
package com.torvevia.visualization.dataexchange.consumer;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.LegendGroup;
import com.torvevia.visualization.dataexchange.LegendItem;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.definition.FilterInfo;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.feed.Feed;
import com.torvevia.visualization.window.DataWindow;
import com.torvevia.visualization.window.DataWindowManager;
import com.torvevia.visualization.window.WindowSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class able the Renderer access the FeedMeasures.
 * <p><b>INTERNAL</b>
 */
public class FeedMeasuresHandler extends DataHandler {

    private static final ILogger   LOG             = LoggerManager.getLogger(FeedMeasuresHandler.class.getName());

    /**
     * One name per data set, indexed by getDataName and by the default legend.
     */
    private String[]               dataNames_;
    /**
     * Per-data-set arrays built once in the constructor; getData hands out these arrays
     * themselves.
     */
    private double[][]             dataSets_;
    private int                    dataSetCount_;
    private IValuesGrid            valuesGrid_;
    /**
     * With the defaults (cluster 1, labels 0) data sets are grid series; setLabelsAxisIndex
     * switches to cluster 0 for any nonzero analysis axis.
     */
    private int                    clusterAxisIndex_ = 1;
    private int                    labelsAxisIndex_  = 0;
    // Legend associated
    private ArrayList              legendItems_      = new ArrayList();
    /**
     * Legend groups keyed by boxed Integer index, filled by fillInLegend.
     */
    private HashMap                legendGroups_     = new HashMap();

    /**
     * Create an instance of this class, from a feedMeasures
     * 
     * @param yAxisFeed the Feed to use
     */
    public FeedMeasuresHandler(Feed yAxisFeed, String[] serieNames, GraphicInstance context){
        // Passes analysis axis index 0, so the default orientation is kept.
        this(yAxisFeed, serieNames, 0, new DataHolder(context.getDataDescriptor(), context.getDataAdapter()), context.getWindowManager());
    }

    /**
     * When the cluster axis is 0 the two indices swap roles, e.g. getValueAt(2, 5) then reads
     * getSerie(5, 0)[2] instead of getSerie(2, 5)[5]'s counterpart getSerie(2, 0)[5].
     */
    public double getValueAt (int clusterIndex, int labelsIndex) {
        int axis0Index = clusterIndex;
        int axis1Index = labelsIndex;
        if (clusterAxisIndex_ == 0) {
            axis0Index = labelsIndex;
            axis1Index = clusterIndex;
        }
        return valuesGrid_.getSerie(axis0Index, 0)[axis1Index];
    }

    /**
     * With cluster axis 0 it builds a new column, taking element dataIdx from every grid series;
     * otherwise it returns the grid's series dataIdx as the grid gives it.
     */
    private double[] getSerie(int dataIdx) {
	if (clusterAxisIndex_ == 0) {
	    int firstAxisLength = valuesGrid_.getSeriesCount();
	    double[] serie = new double[firstAxisLength];
	    for (int i =0; i < firstAxisLength; i++) {
		serie[i] = valuesGrid_.getSerie(i, 0)[dataIdx];
	    }
		return serie;
	} else {
	    return valuesGrid_.getSerie(dataIdx, 0);
	}
    }
    
    public FeedMeasuresHandler(Feed yAxisFeed, String[] serieNames, int analysisAxisIndex, GraphicInstance gi){
        this(yAxisFeed, serieNames, analysisAxisIndex, new DataHolder(gi.getDataDescriptor(), gi.getDataAdapter()), gi.getWindowManager());
    }
    /**
     * Create an instance of this class, from a feedMeasures
     * 
     * @param yAxisFeed the Feed to use
     */
    public FeedMeasuresHandler(Feed yAxisFeed, String[] serieNames, int analysisAxisIndex, DataHolder dh, DataWindowManager dwm){
        // Only the feed's first data container is used; init must precede getMeasureCallBack,
        // which reads that container, and the orientation must be set before any values are read.
        init(dh, yAxisFeed.getDataContainers()[0]);
        setLabelsAxisIndex(analysisAxisIndex);
        valuesGrid_ = getMeasureCallBack(dh);
        // Without names there is one data set, named by getTitle.
        if (serieNames == null) {
            dataSetCount_ = 1;
            dataNames_ = new String[1]; 
            dataNames_[0] = getTitle();
            
        } else {
            dataNames_ = serieNames;
            dataSetCount_ = dataNames_.length;
        }
        // A null window, or a push mode other than 0, sends every data set down the full-series
        // path below.
        DataWindow dataWindow = dwm.checkDataWindow();
        WindowSize windowSize = null;

		// the data window is only used when available and the data push mode is 0
        if (dataWindow != null  &&  dwm.getDataPushMode() == 0 ) {
         	
            windowSize = dataWindow.getWindowSize();

            // Shortcut for several data sets when the window holds exactly one label and the
            // cluster count is not -3: each data set becomes one value. Example: cluster start 4,
            // count 3 gives values at clusters 4, 5, 6 for the window's label start.
            if ( dataSetCount_ > 1 && 
                    windowSize.getCountByAxis()[clusterAxisIndex_] != -3 &&
                    windowSize.getCountByAxis()[labelsAxisIndex_ ]  == 1 ) {

                // The array is sized from the window's cluster count and the loop runs over that
                // same size.
                dataSets_ = new double[dataWindow.getWindowSize().getCountByAxis()[clusterAxisIndex_]] [];

                for (int i=0; i<dataSets_.length; i++) {
                    int index = dataWindow.getWindowStartIndexes()[clusterAxisIndex_] + i;
                    dataSets_[i] = new double[1];
                    dataSets_[i][0] = getValueAt(index, dataWindow.getWindowStartIndexes()[labelsAxisIndex_]);
                }

                // The count follows the number of data sets read from the window, and stays within
                // the names, which getDataName and the default legend read.
                dataSetCount_ = Math.min(dataSets_.length, dataNames_.length);

                // no need to completed further
                return;
                
            }
        }

        // General path: one array per data set, windowed or whole.
        dataSets_ = new double[dataSetCount_][];
        
        for(int dataIdx = 0 ; dataIdx < dataSetCount_ ; dataIdx++) {
           
        	// windowSize is non-null here because it was set under this same condition.
        	if (dataWindow != null  && dwm.getDataPushMode() == 0 ) {
                // Bounded on the labels axis: copy only the window's slice, e.g. start 10 and
                // count 5 put elements 10..14 into positions 0..4.
                if (windowSize.getCountByAxis()[labelsAxisIndex_] != -3) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Constructor with range on Axis 0: " + dataWindow.getDataRangeByAxis()[labelsAxisIndex_]);
                    }
                    dataSets_[dataIdx] = new double[windowSize.getCountByAxis()[labelsAxisIndex_]];
                    if (clusterAxisIndex_ == 0) {
                        // With cluster axis 0 the slice runs across grid series, taking element
                        // dataIdx from each.
                        int windowStartIndex = dataWindow.getWindowStartIndexes()[labelsAxisIndex_];
                    	for (int i = 0; i < windowSize.getCountByAxis()[labelsAxisIndex_]; i++ ) {
                    		dataSets_[dataIdx][i] = valuesGrid_.getSerie(i + windowStartIndex, 0)[dataIdx];
                        }
                    } else {
                    	// optimized
                    	System.arraycopy(
                                valuesGrid_.getSerie(dataIdx, 0), 
                                dataWindow.getWindowStartIndexes()[labelsAxisIndex_], 
                                dataSets_[dataIdx], 
                                0, 
                                windowSize.getCountByAxis()[labelsAxisIndex_]);
                    }
                        
                } else if (windowSize.getCountByAxis().length > 1 && windowSize.getCountByAxis()[clusterAxisIndex_] != -3) {
                   if (LOG.isDebugEnabled()) {
                        LOG.debug("Constructor with range on Axis 1: " + dataWindow.getDataRangeByAxis()[clusterAxisIndex_]);
                    }
                    // Bounded only on the cluster axis: data sets are shifted by the range's lower
                    // bound, so lower 3 makes data set 0 the full series at index 3.
                    dataSets_[dataIdx] = getSerie(dataIdx+ dataWindow.getDataRangeByAxis()[clusterAxisIndex_].getLower());
                } else {
                    dataSets_[dataIdx] = getSerie(dataIdx);
                }
            } else {
                // No usable window: the whole series or column.
                dataSets_[dataIdx] = getSerie(dataIdx);
            }
        }    
    }
    
    /**
     * Returns the unwindowed grid, not the copies held in dataSets_.
     */
    public IValuesGrid getValuesGrid() {
        return valuesGrid_;
    }
    
    public void fillInLegend(IDimensionLabelsIterator iterator, String title) {
        // The inherited getLegendInfos fills both collections; until it does, getLegendItem falls
        // back to names.
        getLegendInfos(iterator, legendItems_, legendGroups_, title);
    }

    public LegendItem getLegendItem(int i) {
        // Default items are built anew on each call from dataNames_ with -1, so i must be a valid
        // name index.
        if (legendItems_.size() == 0) { // default legend
            return new LegendItem(dataNames_[i], -1);
        }
        return (LegendItem) legendItems_.get(i);
    }

    public ArrayList getLegendItems() {
        return legendItems_;
    }

    public LegendGroup getLegendGroup(int i) {
        // Looked up by boxed index; HashMap returns null when no group is stored for i.
        return (LegendGroup) legendGroups_.get(new Integer(i));
    }

    public HashMap getLegendGroups() {
        return legendGroups_;
    }

    /**
     * @{inheritDoc}
     */
    public int getDataSetCount() {
        return dataSetCount_;
    }

    /**
     * @{inheritDoc}
     */
    public double[] getData(int dataSetIdx){
        // The returned array is the stored one, so changes by the caller show in later calls.
        return dataSets_[dataSetIdx];
    }

    /**
     * @{inheritDoc}
     */
    public String getDataName(int dataSetIdx) {
        return dataNames_[dataSetIdx];
    }

    /**
     * Finds the container's measure group in the dataset descriptor, then its position within that
     * group, and asks the adapter's dataset for that grid cell; the container must be a
     * MeasureValues or the cast throws.
     */
    private IValuesGrid getMeasureCallBack(DataHolder dh) {
        MeasureValues mv = (MeasureValues)getDataContainer();
        int mgIndex = dh.getDataDescriptor().getDatasetDescriptor().getMeasureGroupIndex(mv);
        int mvIndex = dh.getDataDescriptor().getDatasetDescriptor().getValueGroupList()[mgIndex].getMeasureValuesIndex(mv);
        return dh.getDataAdapter().getDataset().getValuesGrid(mgIndex, mvIndex);
    }

    /**
     * Returns the measure values.
     * 
     * @return The measures.
     */
    public MeasureValues getMeasureValues() {
        return (MeasureValues)getDataContainer();
    }

    /**
     * Folds every full grid series with f, starting from MinMaxHelper.init; when the descriptor
     * has filters, each series is first filtered along the labels axis. Orientation does not
     * matter since all values are read.
     */
    private double computeGridMinMax(MinMaxHelper.MinMax f) {
        // initialization
        double res = MinMaxHelper.init(f);
        // check filtering
        FilterInfo[] filters = null;
        if (getDataHolder().getDataDescriptor().getDatasetDescriptor().hasFilterInfo()) {
            filters = getDataHolder().getDataDescriptor().getDatasetDescriptor().getFilterInfoList();
        }
        // check all series
        int length = valuesGrid_.getSeriesCount();
        for (int i = 0; i < length; i++) {
            // filtering
            double[] values = valuesGrid_.getSerie(i, 0);
            if (filters != null && filters.length > 0) {
                values = FilterInfo.filter(values, filters, labelsAxisIndex_);
            }
            // min / max
            res = MinMaxHelper.computeMinMax(res, values, f);
        }
        return res;
    }

    /**
     * Indicate if the Data contain no value object
     * @return True if it contain one or more no value object
     */
    public boolean isDataContainingNoValue() {
        // check all series
        int length = valuesGrid_.getSeriesCount();
        // Stops at the first matching value; an empty grid gives false.
        for (int i = 0; i < length; i++) {
            double[] values = valuesGrid_.getSerie(i, 0);
            for (int j=0; j < values.length; j++) {
                if (values[j] == 1.7E308) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @{inheritDoc}
     */
    public double getMin() {
        // Same scan as getMax, ignoring nonpositive values.
        return computeGridMinMax(MinMaxHelper.GET_MIN);
    }

    /**
     * @{inheritDoc}
     */
    public double getMinNotZero() {
        return computeGridMinMax(MinMaxHelper.GET_MIN_NOT_ZERO);
    }

    /**
     * @{inheritDoc}
     */
    public double getMax() {
        return computeGridMinMax(MinMaxHelper.GET_MAX);
    }

    /**
     * @{inheritDoc}
     */
    public double[][] appendCumulativeSerie(double[][] source, boolean stackedCluster) {
        // Adds positive values into row 0 and negative values into row 1, skipping 1.7E308, over
        // all grid series.
        double[][] resSerie = (double[][])null;
        
        // note we can't use any window since computation is with all series
        int serieCount = valuesGrid_.getSeriesCount();
        // all series are assumed to have the same size
        int serieLength = valuesGrid_.getSerie(0, 0).length; 

        // With cluster axis 0 getSerie returns columns, so the counts swap to match their length.
        if (clusterAxisIndex_ == 0) {
        	int tmp = serieCount;
        	serieCount = serieLength;
            serieLength = tmp;
        }  

        // A given source is added into, so it must already be at least as large as the sizes
        // below.
        if (source != null  ) {
            // reuse exiting serie
            resSerie = source;
        } else {
        	if (stackedCluster) {
                // add new serie only needs pos & neg side cumulated values
        		// so the size is serie length and not serie count * serie length
            	resSerie = new double[2][serieLength];
            } else {
            	// Unstacked example: 2 series of length 3 give a 2x6 array, series 1 filling slots
            	// 3..5; stacked, values 2 and -1 at j=0 leave row0[0]=2 and row1[0]=-1.
            	resSerie = new double[2][serieLength * serieCount];
            }
        }

        int startIndex = 0; // serie group index = category
        for (int i = 0; i < serieCount; i++) {
            double[] values = getSerie(i);
            if (!stackedCluster) {
            	// Each serie adds into its own block of serieLength slots; a stacked cluster keeps
            	// startIndex at 0, so its series add into the same slots.
            	startIndex = i * serieLength;
            }
            for (int j = 0; j < serieLength; j++) {
            	
                if (values[j] != 1.7E308 )
                {
                    if (values[j] >= 0) {
                        resSerie[0][startIndex + j] += values[j];
                    } else {
                        resSerie[1][startIndex + j] += values[j];
                    }
                }                
            }
        }

        return resSerie;
    }

    public void setLabelsAxisIndex(int analysisAxisIndex) {
        // Zero leaves the current orientation unchanged; e.g. 1 sets labels to 1 and cluster to 0.
        if (analysisAxisIndex != 0) {
            labelsAxisIndex_ = analysisAxisIndex;
            clusterAxisIndex_ = 0;
        }
    }
    
    public int getClusterIndex() {
        return clusterAxisIndex_;
    }

    /**
     * Falls back to the container's id when the adapter has no title.
     */
    public String getTitle() {
        String title = getDataContainerAdapter().getTitle();
        if (title == null) {
            title = getDataContainer().getId();
        }
        return title;
    }
    
}
