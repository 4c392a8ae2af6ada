/*
 * Pivots one dimension of a dataset from its axis onto the other axis and rebuilds the measure
 * grids to match. transform first reshapes a copy of the descriptor, then reads the pivot values
 * through a labels iterator into a sorted or first-seen set. Columns become each other-axis leaf
 * crossed with every pivot value, and rows become pivot-axis leaves with the pivot member dropped;
 * both are keyed by MembersNUplet. Values are gathered per measure in a map from row key to a
 * column array, then copied with the labels into the adapters of a new DataDescriptor. Class
 * objects are cached in static fields filled by loadClass.
 */
package com.torvevia.visualization.dataexchange.transform;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;
import com.torvevia.visualization.dataexchange.data.impl.TreeNode;
import com.torvevia.visualization.dataexchange.data.impl.TreeNodeArray;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Transform the internal dataset to pivot (transpose) the data between axes.<br>
 * The pivot dimension labels is removed from its axis and added to the other axis; if the dataset
 * has a single axis, a new axis is created for it, and if the pivot axis becomes empty it is removed.
 * The pivot values are sorted when sortAxis is set, otherwise they keep their original order.
 */

public class ProjectDimensionsTransform implements ITransform
{
    public static final int MAX_AXES_LIMIT = 2;
    private final int axisIndex_;
    private final DimensionLabels pivotDimension_;
    private final  boolean sortAxis_;

    /**
     * The class literal is resolved through loadClass and cached. The field declared below has no
     * initializer, so the value stored here during class initialization is kept.
     */
    private static final ILogger LOGGER =
            LoggerManager.getLogger(ProjectDimensionsTransform.projectDimensionsTransformClass == null ?
                    ProjectDimensionsTransform.projectDimensionsTransformClass =
                            loadClass("com.torvevia.visualization.dataexchange.transform.ProjectDimensionsTransform") :
                    ProjectDimensionsTransform.projectDimensionsTransformClass);

    /**
     * axisIndex is only logged and returned by getAxisIndex; transform finds the pivot axis from
     * the descriptor through the pivot dimension.
     */
    public ProjectDimensionsTransform(int axisIndex, DimensionLabels dl, boolean sortAxis)
    {
        axisIndex_ = axisIndex;
        pivotDimension_ = dl;
        sortAxis_ = sortAxis;
    }

    public DimensionLabels getPivotDimension()
    {
        return pivotDimension_;
    }

    public int getAxisIndex()
    {
        return axisIndex_;
    }

    public int getTransformType()
    {
        return 1;
    }

    public int getTransformMode()
    {
        return 129;
    }

    public DataHolder transform(DataHolder aDataHolder)
    {
        if (LOGGER.isInfoEnabled())
            LOGGER.info("Project axisIndex:" + axisIndex_ + " dimensionLabels:" + pivotDimension_);

        // Categorize the dataset
        DatasetDescriptor origDataset = aDataHolder.getDataDescriptor().getDatasetDescriptor();
        // One axis means a table; zero axes are rejected just below.
        boolean bOrigIsTable = (origDataset.getCardinality() == 1);

        if (origDataset.getCardinality() == 0)
            throw new IllegalArgumentException("Need at least an axis to pivot !");


        // Control whether we are able to perform the transform and categorize parameters
        int pivotAxisIndex = origDataset.getAxisIndex(pivotDimension_);
        // The other axis is the opposite index. For a table, index 1 only exists once the new axis
        // has been added to the result.
        int otherAxisIndex = (pivotAxisIndex == 0 ? 1 : 0);

        AnalysisAxis pivotAxis = origDataset.getAxisList()[pivotAxisIndex];
        // The result is a table when the pivot was the only dimension of its axis, since that axis
        // then becomes empty.
        boolean bResultIsTable = pivotAxis.getDimensionLabelsList().length < 2;

        // Later steps read positions and labels from origDataset, so only resultDataset is
        // reshaped here.
        DatasetDescriptor resultDataset = DatasetDescriptor.newInstance(origDataset);

        resultDataset.getAxisList()[pivotAxisIndex].removeDimensionLabels(pivotDimension_);
        AnalysisAxis otherAxis = null;

        if (bOrigIsTable) {
            otherAxis = new AnalysisAxis();
            resultDataset.addAxis(otherAxis);
        } else {
            otherAxis = resultDataset.getAxisList()[otherAxisIndex];
        }

        // The emptied pivot axis is removed before the pivot is added to the other axis, whose
        // reference was taken above.
        if (bResultIsTable)
            resultDataset.removeAxis(resultDataset.getAxisList()[pivotAxisIndex]);

        otherAxis.addDimensionLabels(pivotDimension_);


        // Position of the pivot among its axis's dimensions in the original layout; members are
        // matched against it through getDimensionIndex.
        int iPivotIndex = origDataset.getAxisList()[pivotAxisIndex].getDimensionLabelsIndex(pivotDimension_);
        // TreeSet orders by natural ordering, so pivot values must be mutually Comparable, while
        // LinkedHashSet keeps first-seen order. Duplicates collapse either way: values B, A, B
        // give [A, B] sorted or [B, A] unsorted.
        Set pivotSet = (sortAxis_ ? new TreeSet() : new LinkedHashSet());
        IDimensionLabelsIterator pivotIter =
                aDataHolder.getDataAdapter().getDataset().getLabelsIterator(pivotAxisIndex, iPivotIndex);

        while (pivotIter.hasNext())
            pivotSet.add(pivotIter.next().getValue());

        Object[] pivotList = pivotSet.toArray(new Object[0]);

        // Retrieve the measure values
        ArrayList valueGrids = new ArrayList();
        // Grids are collected group by group and measure by measure. That index i is reused for
        // measureValues and valuesData and must match the walk over the result groups at the end.
        MeasureValuesGroupAdapter[] mvgaList = aDataHolder.getDataAdapter().getDataset().getValueGroupList();
        for (int i = 0; i < mvgaList.length; i++) {
            MeasureValuesAdapter[] mvaList = mvgaList[i].getMeasureValuesList();
            for (int j = 0; j < mvaList.length; j++)
                valueGrids.add(mvaList[j].getGridCallback());
        }

        HashMap[] measureValues = new HashMap[valueGrids.size()];

        // Ordered sets of the tuples of the pivot axis and of the other axis
        LinkedHashSet pivotAxisUpletsList = new LinkedHashSet();
        LinkedHashSet otherAxisUpletsList = new LinkedHashSet();

        // Columns are leaf-major: leaves X and Y of the other axis with pivot values A and B give
        // (X,A), (X,B), (Y,A), (Y,B). So the column is leaf position times pivot count plus pivot
        // index.
        if (!bOrigIsTable) {
            IDimensionLabelsIterator rootOtherAxisIter =
                    aDataHolder.getDataAdapter().getDataset()
                            .getLabelsIterator(otherAxisIndex, 0);

            while (rootOtherAxisIter.hasLeaves()) {
                IMember[] aMember = rootOtherAxisIter.nextLeaf();
                for (int i = 0; i < pivotList.length; i++) {
                    MembersNUplet nuplet = new MembersNUplet(aMember,
                            pivotList[i], pivotDimension_,
                            origDataset.getAxisList()[otherAxisIndex]);
                    otherAxisUpletsList.add(nuplet);
                }
            }
        } else {
            // A table has no other axis yet, so the columns are the pivot values alone.
            for (int i = 0; i < pivotList.length; i++) {
                MembersNUplet nuplet = new MembersNUplet(pivotList[i],
                        pivotDimension_);
                otherAxisUpletsList.add(nuplet);
            }
        }
        int otherAxisLength = otherAxisUpletsList.size();

        IDimensionLabelsIterator pivotAxisRootIter =
                aDataHolder.getDataAdapter().getDataset()
                        .getLabelsIterator(pivotAxisIndex, 0);
        int j = 0;

        // Each leaf of the pivot axis is source row j. Its key drops the pivot member, so leaves
        // that differ only in pivot value fill the same result row.
        while (pivotAxisRootIter.hasLeaves()) {
            IMember[] aMember = pivotAxisRootIter.nextLeaf();
            int pivotMemberIndex = -1;

            // Find pivot dimension in nuplet dimension list
            for (int i = 0; i < aMember.length; i++) {
                if (aMember[i].getDimensionIndex() == iPivotIndex) {
                    pivotMemberIndex = i;
                    break;
                }
            }

            int index = getIndex(aMember[pivotMemberIndex].getValue(), pivotList);

            if (index == -1)
                throw new VisualizationInternalException(
                        "Pivot value not found in PivotSet!");

            MembersNUplet nuplet = new MembersNUplet(aMember, pivotMemberIndex,
                                            origDataset.getAxisList()[pivotAxisIndex]);

            pivotAxisUpletsList.add(nuplet);

            // A row array is created the first time a key is seen, pre-filled with the no-value
            // marker so that columns no source leaf supplies keep it.
            for (int i = 0; i < valueGrids.size(); i++) {
                if (measureValues[i] == null)
                    measureValues[i] = new HashMap();

                double[] doubleValues = (double[]) measureValues[i].get(nuplet);

                if (doubleValues == null) {
                    doubleValues = new double[otherAxisLength];
                    initWithNoValues(doubleValues);
                    measureValues[i].put(nuplet, doubleValues);
                }

                if (!bOrigIsTable) {
                    // The other axis is walked again for every row and measure only to count its
                    // leaves in step with the cells.
                    IDimensionLabelsIterator rootOtherAxisIterInternal =
                            aDataHolder.getDataAdapter().getDataset()
                                    .getLabelsIterator(otherAxisIndex, 0);
                    int nColumn = 0;

                    while (rootOtherAxisIterInternal.hasLeaves()) {
                        rootOtherAxisIterInternal.nextLeaf();
                        // Example: with 2 pivot values, pivot index 0 and the second other-axis
                        // leaf (nColumn 1), the cell is 0 + 1 × 2 = 2, column (Y,A). The grid
                        // takes the axis-1 position first and the axis-0 position second, so the
                        // arguments swap with the pivot axis.
                        doubleValues[index + (nColumn * pivotList.length)] =
                                ((IValuesGrid) valueGrids.get(i)).valueAt(pivotAxisIndex == 0 ? nColumn : j, pivotAxisIndex == 0 ? j : nColumn, 0);
                        nColumn++;
                    }
                } else {
                    // A table's source grid is read by leaf position in the first index only.
                    doubleValues[index] =
                            ((IValuesGrid) valueGrids.get(i)).valueAt(j, 0, 0);
                }
            }
            j++;
        }

        // Create the result dataset

        DataDescriptor resultDescriptor = new DataDescriptor();

        resultDescriptor.setDatasetDescriptor(resultDataset);

        // The adapter is taken after the result dataset is set; every axis index used below
        // follows the result layout.
        DataAdapter resultAdapter = resultDescriptor.getDataAdapter();
        DatasetAdapter resultDatasetAdapter = resultAdapter.getDataset();
        DimensionLabelsAdapter[] resultPivotAxisDimensionAdapters = new DimensionLabelsAdapter[0];
        DimensionLabels[] resultPivotAxisDimensionDescriptors = new DimensionLabels[0];

        // With no pivot axis left, the empty arrays make the pivot label loops do nothing.
        if (!bResultIsTable) { // Update the pivot axis, if any
            resultPivotAxisDimensionAdapters = resultDatasetAdapter.getAxisList()[pivotAxisIndex].getDimensionLabelsList();
            resultPivotAxisDimensionDescriptors = resultDataset.getAxisList()[pivotAxisIndex].getDimensionLabelsList();
        }

        // When axis 0 was removed, the other axis has shifted down to index 0.
        int resultOtherAxisIndex = (bResultIsTable && pivotAxisIndex == 0) ? 0 : otherAxisIndex;
        DimensionLabelsAdapter[] resultOtherAxisDimensionAdapters = resultDatasetAdapter.getAxisList()[resultOtherAxisIndex].getDimensionLabelsList();
        DimensionLabels[] resultOtherAxisDimensionDescriptors = resultDataset.getAxisList()[resultOtherAxisIndex].getDimensionLabelsList();

        Object[][] pivotDimension_LabelsData = new Object[resultPivotAxisDimensionDescriptors.length][pivotAxisUpletsList.size()];

        Object[][] otherDimensionLabelsData = new Object[resultOtherAxisDimensionDescriptors.length][otherAxisLength];
        // The value cube is sized as measures by rows by columns, with rows and columns swapped
        // when the pivot axis is axis 0 and stays, matching the grid orientation. A table result
        // keeps all its values in row 0.
        boolean bSwap = pivotAxisIndex == 0 && !bResultIsTable;
        // Example: pivot on axis 0 and kept, with 3 row keys and 4 columns, gives
        // valuesData[m][4][3].
        double[][][] valuesData = new double[valueGrids.size()][bSwap ? otherAxisLength : pivotAxisUpletsList.size()][bSwap ? pivotAxisUpletsList.size() : otherAxisLength];
        Iterator iter = pivotAxisUpletsList.iterator();
        int nLine = 0;

        while (iter.hasNext()) {
            MembersNUplet uplet = (MembersNUplet) iter.next();

            // Row keys lack the pivot, so each remaining pivot-axis dimension finds its value by
            // label.
            for (int i = 0; i < resultPivotAxisDimensionDescriptors.length; i++)
                pivotDimension_LabelsData[i][nLine] = uplet.getValue(resultPivotAxisDimensionDescriptors[i]);

            for (int i = 0; i < valueGrids.size(); i++)
                for (int k = 0; k < otherAxisLength; k++)
                    valuesData[i][bSwap ? k : nLine][bSwap ? nLine : k] = ((double[]) measureValues[i].get(uplet))[k];

            nLine++;
        }

        Iterator upletIterator = otherAxisUpletsList.iterator();
        int nCol = 0;
        while (upletIterator.hasNext()) {
            MembersNUplet uplet = (MembersNUplet) upletIterator.next();
            for (int i = 0; i < resultOtherAxisDimensionDescriptors.length; i++)
                otherDimensionLabelsData[i][nCol] = uplet.getValue(resultOtherAxisDimensionDescriptors[i]);
            nCol++;
        }

        // The element class comes from the first column, so at least one column is needed and
        // every label of a dimension must share that class.
        for (int i = 0; i < resultOtherAxisDimensionAdapters.length; i++)
            fillAdapter(resultOtherAxisDimensionAdapters[i],
                    otherDimensionLabelsData[i],
                    otherDimensionLabelsData[i][0].getClass());

        for (int i = 0; i < resultPivotAxisDimensionAdapters.length; i++)
            fillAdapter(resultPivotAxisDimensionAdapters[i],
                    pivotDimension_LabelsData[i],
                    pivotDimension_LabelsData[i][0].getClass());

        // nMeasure walks the result measures in the same group and measure order in which the
        // grids were read. A table result hands over its single row as a one-dimensional array.
        mvgaList = resultDatasetAdapter.getValueGroupList();
        int nMeasure = 0;

        for (int i = 0; i < mvgaList.length; i++) {
            MeasureValuesAdapter[] mvaList = mvgaList[i].getMeasureValuesList();

            for (int k = 0; k < mvaList.length; k++)
                if (bResultIsTable)
                    mvaList[k].setData(new DoubleValueData(valuesData[nMeasure++][0]));
                else
                    mvaList[k].setData(new DoubleValueData(valuesData[nMeasure++]));
        }

        return new DataHolder(resultDescriptor, resultAdapter);
    }


    // Marks every cell as having no value
    private void initWithNoValues(double[] doubleValues) {
        for(int i=0; i<doubleValues.length; i++){
            doubleValues[i]=1.7E308;
        }
    }

    /**
     * Linear equals search returning the first match, or -1; value must be non-null.
     */
    private int getIndex(Object value, Object[] valueList) {
        for(int i=0; i<valueList.length; i++){
            if(value.equals(valueList[i])) return i;
        }
        return -1;
    }

    // Copy the array into a typed array and set it as string or tree node labels data
    private void fillAdapter(DimensionLabelsAdapter dla, Object[] srcArray, Class ctype)
    {
        // The array has the runtime type ctype, so the casts below succeed; arraycopy throws
        // ArrayStoreException if a label is of another class.
        Object[] a = (Object[]) Array.newInstance(ctype, srcArray.length);

        System.arraycopy(srcArray, 0, a, 0, a.length);

        // Only String and TreeNode labels are supported; any other class, such as a number,
        // throws.
        if (ctype.equals(stringClass == null?
                        stringClass = loadClass("java.lang.String"):
                        stringClass)) {
            dla.setData(new StringLabelData((String[]) a));
        } else if (ctype.equals(treeNodeClass == null?
                        treeNodeClass = loadClass("com.torvevia.visualization.dataexchange.data.impl.TreeNode"):
                        treeNodeClass)){
            dla.setData(new TreeNodeArray(DataType.STRING,(TreeNode[])a));
        } else
            throw new VisualizationInternalException("type not supported for pivoting:" + ctype.getName());
    }

    static Class projectDimensionsTransformClass;
    static Class stringClass;
    static Class treeNodeClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an Error, so static initializers and
     * callers need not declare it.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
