package com.torvevia.visualization.pfjgraphics;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;

import java.util.ArrayList;

/**
 * DataHandler for the pfj engine
 * 
 */
public abstract class DataHandler {
    protected void setDataContainer(DataContainer dc) {
        dataContainer_ = dc;
    }

    /**
     * @return the dataContainer associated to this handler
     */
    DataContainer getDataContainer() {
        return dataContainer_;
    }

    /**
     * Returns null when no data window is set, which the labels iterator receives as the range for
     * this axis.
     */
    private static DataRange getWindowRange(
        GraphicInstance gi,
        int aaIndex) {

        // The window is read once for the check and once for the range; both calls must return the
        // same window.
        if (gi.getWindowManager().checkDataWindow() != null) {
            return gi.getWindowManager().checkDataWindow().getDataRangeByAxis()[aaIndex];
        }

        return null;
    }

    /**
     * iDatasetIndex is not used; the axis and grid are found from dc alone, which must be a
     * DimensionLabels.
     */
    public static IDimensionLabelsIterator getDimensionLabelsCallBack(GraphicInstance gi,
            int iDatasetIndex,
            DataContainer dc) {

        DimensionLabels dl = (DimensionLabels) dc;

        // the call back is specific to a particular analysis axis index

        int aaIndex =
            gi.getDataDescriptor().getDatasetDescriptor().getAxisIndex(dl);

        // then it is a fixed index that selects the grid to retrieve
        int dlIndex =
            gi.getDataDescriptor().getDatasetDescriptor().getAxisList()[aaIndex].getDimensionLabelsIndex(dl);

        return gi.getDataAdapter().getDataset().
            getLabelsIterator(aaIndex, dlIndex, getWindowRange(gi, aaIndex));
    }

    /**
     * Returns null for a null iterator, otherwise one label per leaf member; an empty iterator
     * gives a zero-length array.
     */
    public static String[] getLabels(IDimensionLabelsIterator labelsIterator, String prefix) {

        if (labelsIterator == null) {
            return null;
        }

        // Rewinds first so an iterator already walked by an earlier call still yields every
        // member.
        labelsIterator.reset();
        ArrayList<String> tempLabels = new ArrayList<String>();

        // recurse
        Recurser recurser = new Recurser();
        // Starts at dimension 0 with an empty parent label, so top-level labels carry no leading
        // separator.
        recurser.recurse(labelsIterator, 0, "", tempLabels, prefix);

        // will contain a list of labels, each of them being the concatenation
        // of series labels and row values for one specific row,
        // preceded by a prefix - # - if present.

        return (String[]) tempLabels.toArray(new String[0]);
    }

    /*
     * On stack query, we construction a concatenation of the dimensions labels
     * used for stacking (concatenation order is the right one).
     * 
     */

    private static final class Recurser {
        private static final String DIM_SEPARATOR = " / ";
        private static final String PREFIX_SEPARATOR = " - ";

        //TODO create the prefix here given mode(iter)
        public void recurse(
            IDimensionLabelsIterator iter,
            int dimIndex,
            String fatherLabel,
            ArrayList<String> tempLabels,
            String prefix) {

            if (iter == null) {
                return;
            }
            while (iter.hasNext()) {
                IMember colMember = iter.next();
                // A null next iterator marks a leaf; only leaves produce labels, inner members
                // only extend the parent label.
                IDimensionLabelsIterator  nextDimIterator = colMember.getNextStackedDimensionIterator();

                if (nextDimIterator == null) {
                    StringBuffer valBuffer = new StringBuffer();
                    // prefix must not be null; an empty prefix adds no " - " part.
                    if (prefix.length() != 0) {
                        valBuffer.append(prefix).append(PREFIX_SEPARATOR);
                    }
                    if (fatherLabel.length() != 0) {
                        // Example: parent "2004 / Q1", member "Jan", prefix "#" gives "# - 2004 /
                        // Q1 / Jan".
                        valBuffer.
                            append(fatherLabel).
                            append(DIM_SEPARATOR).
                            append(colMember.getValue());
                    }
                    else {
                        valBuffer.append(colMember.getValue());
                    }
                    tempLabels.add(valBuffer.toString());
                }
                else {
                    String newFatherLabel = fatherLabel;
                    if (fatherLabel.length() != 0) {
                        // Inner member values are cast to String, so a non-String value here
                        // throws ClassCastException.
                        newFatherLabel =
                            newFatherLabel + DIM_SEPARATOR
                                + (String) colMember.getValue();
                    }
                    else {
                        newFatherLabel = (String) colMember.getValue();
                    }
                    recurse(
                        nextDimIterator,
                        colMember.getDimensionIndex(),
                        newFatherLabel,
                        tempLabels,
                        prefix);
                }
            }
        }
    }

    private DataContainer dataContainer_;
}
