package com.torvevia.visualization.pfjgraphics;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;
import com.torvevia.visualization.feed.Feed;

/**
 * represents the implementation of a value handler for the cubize graphic engine
 * 
 */
public class MeasureValuesHandler extends DataHandler {
    public MeasureValuesHandler(Feed axisFeed, boolean rowIsSeries,
            GraphicInstance graphicInstance, int index) {

        // Only the first container is used; the assert flags feeds with more, and is skipped when
        // assertions are disabled.
        setDataContainer(axisFeed.getDataContainers()[0]);
        assert axisFeed.getDataContainers().length == 1 :
            "There is more than one data container... must handle this case." ;
        feed = axisFeed;
        this.rowIsSeries = rowIsSeries;
        // The values grid and title both read the data container, so it must be set before these
        // lines.
        valuesGrid = getMeasureCallBack(graphicInstance);
        cardinality =
            graphicInstance.getDataDescriptor()
                .getDatasetDescriptor()
                .getCardinality();
        this.index = index;
        title = getTitle(graphicInstance);
    }

    public int getIndex() {
        return index;
    }

    public int getCardinality() {
        return cardinality;
    }

    public String getFeedDefID() {
        return feed.getFeedDef()
            .getId();
    }

    /**
     * @return the number of rows in the values grid
     */
    public int getNumDataRows() {
        // Counts series in the grid, which are rows only when rowIsSeries is true.
        return valuesGrid.getSeriesCount();
    }

    /**
     * @return true if rows are series
     */
    public boolean rowIsSeries() {
        return rowIsSeries;
    }

    /**
     * @param row
     *            index
     * @return the data values for the requested row
     */
    public double[] getDataRow(int row) {
        // Always reads from column 0 of the grid.
        return valuesGrid.getSerie(row, 0);
    }

    /**
     * The container must be a MeasureValues; a group index of -1 would throw on the array lookup.
     */
    private IValuesGrid getMeasureCallBack(GraphicInstance gi) {

        MeasureValues mv = (MeasureValues) getDataContainer();

        // find the measure group index
        int mgIndex =
            gi.getDataDescriptor()
                .getDatasetDescriptor()
                .getMeasureGroupIndex(mv);

        // then the measure value index
        int mvIndex =
            gi.getDataDescriptor()
                .getDatasetDescriptor()
                .getValueGroupList()[mgIndex]
                .getMeasureValuesIndex(mv);

        return gi.getDataAdapter()
            .getDataset()
            .getValuesGrid(mgIndex, mvIndex);

    }

    /**
     * @return the measure values
     */
    public MeasureValues getMeasureValues() {
        return (MeasureValues) getDataContainer();
    }

    /**
     * @return the title of the value
     */
    String getTitle() {
        return title;
    }

    private String getTitle(GraphicInstance gi) {
        final DatasetDescriptor datasetDescriptor =
            gi.getDataDescriptor().getDatasetDescriptor();
        final DataAdapter dataAdapter = gi.getDataAdapter();
        final DatasetAdapter datasetAdapter = dataAdapter.getDataset();
        MeasureValues measureValues = (MeasureValues) getDataContainer();
        int measureGroupIndex = datasetDescriptor.getMeasureGroupIndex(measureValues);
        MeasureValuesGroup measureValuesGroup = datasetDescriptor.getValueGroupList()[measureGroupIndex];
        int measureValuesIndex = measureValuesGroup.getMeasureValuesIndex(measureValues);
        MeasureValuesGroupAdapter[] measureValuesGroupAdapters =
            datasetAdapter.getValueGroupList();
        // Uses the same group and values indices as the grid lookup, so title and values come from
        // the same measure.
        return measureValuesGroupAdapters[measureGroupIndex].getMeasureValuesList()[measureValuesIndex].getTitle();
    }

    // data access is faster using IValuesGrid
    private IValuesGrid valuesGrid;
    private boolean rowIsSeries;

    /** the cardinality of the dataset */
    private int cardinality;

    /** the feed representing this handler */
    private Feed feed;

    /** the index of this handler, unique per cardinality */
    private int index;

    /** the title of this handler */
    private String title;
}
