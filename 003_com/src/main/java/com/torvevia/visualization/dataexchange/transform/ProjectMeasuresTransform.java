/*
 * Turns the measures of a dataset into a label level on one axis: the measure names become the
 * first or last level of the target axis, or the only level of a newly appended axis. The value
 * grid is reshaped so that each measure's values fill their own lines. transform edits a
 * descriptor derived from the source and walks the leaves of the target axis, filling one member
 * list per label level and the new grid. rebuildAdaptersFromRawArrays then writes the lists and
 * the grid into the destination adapter, and the result is wrapped in a new DataHolder.
 */
package com.torvevia.visualization.dataexchange.transform;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.AnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.dataexchange.data.impl.SimpleMemberImpl;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;
import com.torvevia.visualization.dataexchange.data.impl.TreeNode;
import com.torvevia.visualization.dataexchange.data.impl.TreeNodeArray;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Both settings are final and every call works on local state, so one instance can be applied to
 * several holders.
 */
public class ProjectMeasuresTransform implements ITransform {

    /**
     * Also chooses the grid layout: at 0 the measures are laid side by side in the columns of each
     * series, and at any other index they are stacked as extra rows.
     */
    private final int axisIndex_;
    
    /**
     * True puts the measure names before the existing label levels and false after them. It has no
     * effect when an axis is appended, because that axis holds only the measure names.
     */
    private final boolean bFront_;

    public ProjectMeasuresTransform(int axisIndex, boolean bFront) {
        this.axisIndex_ = axisIndex;
        this.bFront_ = bFront;
    }

    public boolean isFront() {
        return bFront_;
    }
    
    public int getAxisIndex() {
        return this.axisIndex_;
    }

    /**
     * Both this type code and the mode below are constants, unlike SortTransform, whose mode comes
     * from its constructor.
     */
    public int getTransformType() {
        return 2;
    }

    public int getTransformMode() {
        return 129;
    }

    public DataHolder transform(DataHolder aDataHolder) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Project axisIndex:" + axisIndex_ + 
                        " bFront:" +bFront_);
        }

        // Descriptor
        DatasetDescriptor srcDatasetDescriptor = aDataHolder.getDataDescriptor().getDatasetDescriptor();
        // The source adapter is read for labels and values, while every axis edit below goes to
        // the destination descriptor.
        DatasetAdapter srcDatasetAdapter = aDataHolder.getDataAdapter().getDataset();
        AnalysisAxis[] aaList = srcDatasetDescriptor.getAxisList();
        DatasetDescriptor destDatasetDescriptor = DatasetDescriptor
                .newInstance(srcDatasetDescriptor);
        AnalysisAxis destAxis = null;
        DimensionLabels[] dlList = new DimensionLabels[0];
        boolean bNewAxis = false;
        // Any index at or past the axis count appends exactly one axis, which then sits at the old
        // axis count.
        if (axisIndex_ >= aaList.length) {
            destAxis = new AnalysisAxis();
            destDatasetDescriptor.addAxis(destAxis);
            bNewAxis = true;
        } else {
            destAxis = destDatasetDescriptor.getAxisList()[axisIndex_];
            // The label levels are read from the source axis, so later edits to destAxis do not
            // change dlList.
            dlList = aaList[axisIndex_].getDimensionLabelsList();
        }
        int destAxisIndex = bNewAxis ? aaList.length : axisIndex_;
        // addDimensionLabels appends, so putting the measure names first means removing every
        // level, adding the names, then adding the old levels back in their order.
        if (bFront_ && !bNewAxis) {
            // The first DimensionLabel will become the second, and the
            // MeasureName will be the new first one.
            for (int i = 0; i < dlList.length; i++) {
                destAxis.removeDimensionLabels(dlList[i]);
            }
            destAxis.addDimensionLabels(DimensionLabels.MEASURENAMES_DIMENSION);
            for (int i = 0; i < dlList.length; i++) {
                destAxis.addDimensionLabels(dlList[i]);
            }
        } else {
            // New MeasureName become the new last DimensionLabels
            destAxis.addDimensionLabels(DimensionLabels.MEASURENAMES_DIMENSION);
        }

        // Extract data
        int totalDimCount = dlList.length + 1;
        ArrayList[] dataArrays = new ArrayList[totalDimCount];
        double[][] newGrid = (double[][])null;
        MeasureValues[] allMeasureValues = Helper.getAllMeasureValues(srcDatasetDescriptor);
        MeasureValuesAdapter[] allMeasureValuesAdapter = Helper
                .getAllMeasureValuesAdapter(srcDatasetAdapter);
        // The series count and length come from the first measure only and are used for every
        // measure, so at least one measure is required.
        int nSeriesCount = allMeasureValuesAdapter[0].getGridCallback().getSeriesCount();
        int nSeriesLength = allMeasureValuesAdapter[0].getGridCallback().getSerie(0, 0).length;
        // Example: 2 series of length 3 and 2 measures give a 2x6 grid on axis 0, and a 4x3 grid
        // on any other axis.
        if (axisIndex_ == 0) {
            // Series == nSeriesCount, Data = valueCount
            newGrid = new double[nSeriesCount][nSeriesLength * allMeasureValues.length];
        } else {
            newGrid = new double[nSeriesCount * allMeasureValues.length][nSeriesLength];
        }
        // There is no source axis to walk when one is appended, so the iterator is only used by
        // the two tree-walking branches.
        IDimensionLabelsIterator rootIterator = bNewAxis ? null : 
            srcDatasetAdapter.getLabelsIterator(axisIndex_, 0);
        // Counts output lines in the order they are produced, and serves as each line's index in
        // newGrid.
        int line = 0;
        if (bNewAxis) {
            dataArrays[0] = new ArrayList();
            for (int i = 0; i < allMeasureValues.length; i++) {
                dataArrays[0].add(new SimpleMemberImpl(allMeasureValues[i].getId(), DataType.STRING, null, null));
                // On a new axis every series of the measure becomes one line, measure after
                // measure.
                for (int s = 0; s < nSeriesCount; s++)
                    setNewGridValue(destAxisIndex, s, allMeasureValuesAdapter[i], line++, newGrid);
            }
        } else if (!bFront_) {
            // Tree walking begin
            while (rootIterator.hasLeaves()) {
                // Each leaf is emitted once per measure, leaf-major. Its members are added again
                // for every measure so that all member lists stay the same length as the
                // measure-name list.
                IMember[] members = rootIterator.nextLeaf();
                for (int i = 0; i < allMeasureValues.length; i++) {
                    addMembers(members, dataArrays, bFront_);
                    if (dataArrays[totalDimCount - 1] == null) {
                        dataArrays[totalDimCount - 1] = new ArrayList();
                    }
                    dataArrays[totalDimCount - 1].add(new SimpleMemberImpl(allMeasureValues[i].getId(), DataType.STRING, null, null));
                    // The source line is found through the start index of the leaf's last member.
                    setNewGridValue(this.axisIndex_, members[members.length - 1].getStartIndex(),
                                    allMeasureValuesAdapter[i], line++, newGrid);
                }
            }
            // Tree walking end
        } else {
            // Tree walking begin
            for (int i = 0; i < allMeasureValues.length; i++) {
                if (dataArrays[0] == null) {
                    dataArrays[0] = new ArrayList();
                }
                // Here the order is measure-major, so the leaf walk is rewound for every measure.
                rootIterator.reset();
                while (rootIterator.hasLeaves()) {
                    IMember[] members = rootIterator.nextLeaf();
                    addMembers(members, dataArrays, bFront_);
                    dataArrays[0].add(new SimpleMemberImpl(allMeasureValues[i].getId(), DataType.STRING, null, null));
                    setNewGridValue(this.axisIndex_, members[members.length - 1].getStartIndex(),
                                    allMeasureValuesAdapter[i], line++, newGrid);
                }
            }
            // Tree walking end
        }

        // Reconstruct new dataset
        AnalysisAxisAdapter untouchedAxis = null;
        // The rebuild copies one untouched axis, the one that is not the target. Any further source
        // axes of an appended layout are copied after it.
        if (aaList.length > 1) {
            // When the target is axis 0, axis 1 is kept as it is. Otherwise axis 0 is kept.
            untouchedAxis = this.axisIndex_ == 0 ? srcDatasetAdapter.getAxisList()[1] : srcDatasetAdapter.getAxisList()[0];
        } else if (bNewAxis) {
            untouchedAxis = srcDatasetAdapter.getAxisList()[0];
        }
        DatasetAdapter destDatasetAdapter = rebuildAdaptersFromRawArrays(dataArrays,
                                                                         newGrid,
                                                                         destDatasetDescriptor,
                                                                         untouchedAxis,
                                                                         destAxisIndex);
        // Line numbers from the appended-axis loop run measure by measure: with 3 series, measure
        // 1 fills rows 3 to 5, which is the slice copyOfRange takes for cube[1].
        if (bNewAxis && aaList.length > 1) {
            for (int k = 1; k < aaList.length; k++) {
                // Labels are copied level by level at the same axis index, so source and
                // destination must have as many levels.
                DimensionLabelsAdapter[] destLabels = destDatasetAdapter.getAxisList()[k].getDimensionLabelsList();
                DimensionLabelsAdapter[] srcLabels = srcDatasetAdapter.getAxisList()[k].getDimensionLabelsList();
                for (int i = 0; i < destLabels.length; i++) {
                    destLabels[i].setData(srcLabels[i].getData());
                }
            }
            // A third axis needs a three-level grid: the lines of each measure form one block.
            double[][][] cube = new double[allMeasureValues.length][][];
            for (int i = 0; i < cube.length; i++)
                cube[i] = Arrays.copyOfRange(newGrid, i * nSeriesCount, (i + 1) * nSeriesCount);
            // This replaces the flat grid that the rebuild gave every measure.
            MeasureValuesAdapter[] destMeasures = Helper.getAllMeasureValuesAdapter(destDatasetAdapter);
            for (int i = 0; i < destMeasures.length; i++)
                destMeasures[i].setData(new DoubleValueData(cube));
        }
        // Create DataHolder
        DataDescriptor destDataDescriptor = new DataDescriptor();
        destDataDescriptor.setDatasetDescriptor(destDatasetDescriptor);
        DataAdapter destDataAdapter = new DataAdapter();
        destDataAdapter.setDataset(destDatasetAdapter);
        return new DataHolder(destDataDescriptor, destDataAdapter);
    }

    /**
     * Places a leaf's members in reverse order. With two members and bFront false, members[0] goes
     * to list 1 and members[1] to list 0, leaving list 2 for the names. With bFront true they go
     * to lists 2 and 1, leaving list 0 for the names.
     */
    private static void addMembers(IMember[] members, ArrayList[] dataArrays, boolean bFront) {
        int j = bFront ? members.length : members.length - 1;
        for (int i = 0; i < members.length; i++) {
            if (dataArrays[j] == null)
                dataArrays[j] = new ArrayList();
            dataArrays[j].add(members[i]);
            j--;
        }
    }

    /**
     * Fills the adapter of the new descriptor. It copies the kept axis's labels, turns each member
     * list into label data for one level of the target axis, and gives the same grid to every
     * measure of every value group.
     */
    private static DatasetAdapter rebuildAdaptersFromRawArrays(ArrayList[] dataArrays,
                                                               double[][] newGrid,
                                                               DatasetDescriptor newDescriptor,
                                                               AnalysisAxisAdapter untouchedAxis,
                                                               int axesIndex) 
    {
        // The adapter is taken from the new descriptor, so its axes and label levels follow the
        // edits made in transform.
        DatasetAdapter da = newDescriptor.getDatasetAdapter();
        da.setFlat(true);
        // Transfert untouched axis
        if (untouchedAxis != null) {
            // The kept axis lands at index 1 when the target is 0, and otherwise at 0. Labels are
            // copied by position over the destination's level count.
            AnalysisAxisAdapter newAxis = da.getAxisList()[axesIndex == 0 ? 1 : 0];
            DimensionLabelsAdapter[] dlList = newAxis.getDimensionLabelsList();
            DimensionLabelsAdapter[] origList = untouchedAxis.getDimensionLabelsList();
            for (int i = 0; i < dlList.length; i++) {
                dlList[i].setData(origList[i].getData());
            }
        }
        // Convert dataArrays structure
        AnalysisAxisAdapter newAxis = da.getAxisList()[axesIndex];
        DimensionLabelsAdapter[] newList = newAxis.getDimensionLabelsList();
        for (int i = 0; i < dataArrays.length; i++) {
            // Each list must hold at least one member, because the first member decides the kind
            // of label data for the whole level.
            int nCount = dataArrays[i].size();
            TreeNode[] treeNodeList = null;
            String[] stringValueData = null;
            IMember currentMember = (IMember)dataArrays[i].get(0);
            // Members with a parent are stored as tree nodes. Members without one must be STRING,
            // otherwise the whole transform fails.
            IMember parentMember = currentMember.getParentMember();
            if (parentMember != null) {
                treeNodeList = new TreeNode[nCount];
            } else {
                // Members without parent: plain string labels
                if (currentMember.getDataType().equals(DataType.STRING)) {
                    stringValueData = new String[nCount];
                } else {
                    throw new VisualizationInternalException("Not yet supported type:"+currentMember.getDataType());
                }
            }
            for (int j = 0; j < nCount; j++) {
                // Every member must fit the kind chosen from the first one: a member with a parent
                // needs a TreeNode behind it, and a member without one needs a String value.
                currentMember = (IMember)dataArrays[i].get(j);
                parentMember = currentMember.getParentMember();
                if (parentMember != null) {
                    if (currentMember.getArrayValueImpl() instanceof TreeNode) {
                        treeNodeList[j] = (TreeNode)currentMember.getArrayValueImpl();
                    } else {
                        throw new NotImplementedException();
                    }
                } else {
                    stringValueData[j] = (String)currentMember.getValue();
                }
            }
            // Fill new data
            if (treeNodeList != null) {
                newList[i].setData(new TreeNodeArray(DataType.STRING, treeNodeList));
            } else {
                newList[i].setData(new StringLabelData(stringValueData));
            }
        }
        // Each measure gets the same grid object, which mixes all measures along the line order
        // set in transform.
        MeasureValuesGroupAdapter[] mvgaList = da.getValueGroupList();
        for (int i = 0; i < mvgaList.length; i++) {
            MeasureValuesAdapter[] mvList = mvgaList[i].getMeasureValuesList();
            for (int j = 0; j < mvList.length; j++) {
                mvList[j].setData(new DoubleValueData(newGrid));
            }
        }
        return da;
    }

    /**
     * Copies one source line into output line newLineIndex. On axis 0 it fills a column: with 2
     * series, oldLineIndex 4 and newLineIndex 7, it sets newGrid[0][7] from series 0 at position 4
     * and newGrid[1][7] from series 1 at position 4.
     */
    private static void setNewGridValue(int axesIndex, int oldLineIndex, MeasureValuesAdapter adapter, int newLineIndex, double[][] newGrid) {
        double[] checkData = null;
        // On any axis other than 0 a whole series becomes one row. The source array is stored without copying.
        if (axesIndex != 0) {
            // Series (ie. line) outer
            checkData = adapter.getGridCallback().getSerie(oldLineIndex, 0);
            newGrid[newLineIndex] = checkData;
        } else if (axesIndex == 0 && newGrid.length > 1) {
            // Series (ie. line) inner
            int firstAxisLength = adapter.getGridCallback().getSeriesCount();
            checkData = new double[firstAxisLength];
            for (int i = 0; i < firstAxisLength; i++) {
                // The whole series array is fetched again for each single value it supplies.
                checkData[i] = adapter.getGridCallback().getSerie(i, 0)[oldLineIndex];
                newGrid[i][newLineIndex] = checkData[i];
            }
        } else if (axesIndex == 0 && newGrid.length == 1) {
            // Series (ie. line) inner
            checkData = new double[1];
            // A single-row grid reads the value through valueAt instead of fetching a series.
            checkData[0] = adapter.getGridCallback().valueAt(oldLineIndex, 0, 0);
            newGrid[0][newLineIndex] = checkData[0];
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so the call can sit in a field initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Resolves this class by name on first use and caches it in the static field below before
     * passing it to the logger factory.
     */
    private static final ILogger LOGGER = 
        LoggerManager.getLogger(ProjectMeasuresTransform.projectMeasuresTransformClass == null
                                ? (ProjectMeasuresTransform.projectMeasuresTransformClass = loadClass("com.torvevia.visualization.dataexchange.transform.ProjectMeasuresTransform"))
                                : ProjectMeasuresTransform.projectMeasuresTransformClass);
    /**
     * This field has no initializer, so the value that LOGGER's initializer stores here stays in
     * place. Adding an explicit "= null" would reset it after LOGGER ran.
     */
    static Class projectMeasuresTransformClass;
}
