package com.torvevia.visualization.pfjgraphics;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;

/**
 * the dimension label handler for the cubize/pfj graphic engine.
 * 
 */
public class DimensionLabelsHandler extends DataHandler {
    public DimensionLabelsHandler(GraphicInstance context, DataContainer dc) {
        setDataContainer(dc);
        context_ = context;
    }

    /**
     * @return nbr of labels
     */
    public int getNumLabels() {
        // Recomputes and replaces the cached labels on every call, unlike getLabels().
        labels_ = getLabels(getIterator(), "");
        return labels_.length;
    }

    /**
     * @return an array of labels
     */
    public String[] getLabels() {
        // Labels are cached on first use; later data changes are not seen until getNumLabels()
        // refreshes them.
        if (labels_ == null) {
            labels_ = getLabels(getIterator(), "");
        }
        return labels_;
    }

    /**
     * @return the analysis axis
     */
    public AnalysisAxis getAnalysisAxis() {
        if (analysisAxis_ == null) {
            DatasetDescriptor dset =
                context_.getDataDescriptor().getDatasetDescriptor();
            axisIndex_ =
                dset.getAxisIndex((DimensionLabels) getDataContainer());
            // On -1 the axis stays null and the lookup is retried on the next call.
            if (axisIndex_ != -1) {
                analysisAxis_ = dset.getAxisList()[axisIndex_];
            }
        }
        return analysisAxis_;
    }

    /**
     * @return the labels iterator
     */
    public IDimensionLabelsIterator getIterator() {
        return getDimensionLabelsCallBack(context_,
            0,
            getDataContainer());
    }

    /**
     * @return the analysis axis index
     */
    public int getAnalysisAxisIndex() {
        // make sure it was called
        if (axisIndex_ < 0) {
            // Fills axisIndex_ as a side effect; it stays -1 when the container is not on any
            // axis.
            getAnalysisAxis();
        }

        return axisIndex_;
    }

    /**
     * @return the DimensionLabels object used by the handler
     */
    public DimensionLabels getDimensionLabels() {
        return (DimensionLabels) getDataContainer();
    }

    private String[] labels_;
    private AnalysisAxis analysisAxis_;
    private int axisIndex_ = -1;
    private GraphicInstance context_;
}
