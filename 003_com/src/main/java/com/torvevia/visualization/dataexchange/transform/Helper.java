/*
 * Flattens the measures of a dataset into one array, walking its value groups in order and each
 * group's measures in order. One method reads descriptors, the other the matching adapters.
 */
package com.torvevia.visualization.dataexchange.transform;

import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.MeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;

import java.util.ArrayList;

final class Helper
{
    /**
     * Private constructor keeps the class from being instantiated; it holds only static methods.
     */
    private Helper()
    {

    }


    static MeasureValues[] getAllMeasureValues(DatasetDescriptor dataset)
    {
        // The raw list collects across groups. toArray with an empty typed array returns a new
        // array of the list's size, so a dataset with no groups or no measures yields an empty
        // array.
        ArrayList mvArray = new ArrayList();
        MeasureValuesGroup[] mvgList = dataset.getValueGroupList();
        for(int i=0;i<mvgList.length;i++){
            MeasureValues[] mvList = mvgList[i].getMeasureValuesList();
            for(int j=0;j<mvList.length;j++){
                mvArray.add(mvList[j]);
            }

        }
        return (MeasureValues[]) mvArray.toArray(new MeasureValues[0]);
    }

    /**
     * Same walk as above over the adapter side, so both arrays list measures in the same order for
     * the same dataset layout.
     */
    static MeasureValuesAdapter[] getAllMeasureValuesAdapter(DatasetAdapter dataset)
    {
        ArrayList mvArray = new ArrayList();
        MeasureValuesGroupAdapter[] mvgList = dataset.getValueGroupList();
        for(int i=0;i<mvgList.length;i++){
            MeasureValuesAdapter[] mvList = mvgList[i].getMeasureValuesList();
            for(int j=0;j<mvList.length;j++){
                mvArray.add(mvList[j]);
            }

        }
        return (MeasureValuesAdapter[]) mvArray.toArray(new MeasureValuesAdapter[0]);
    }
}
