/*
 * Sorts a Vector of ChartShape3D in place so that depth decreases from front to back, using
 * recursive quicksort with the first element of each range as the pivot. sort covers the whole
 * vector and does not read its Vector3D argument. partition places the pivot and returns its final
 * index, then sortRange recurses on each side of it. Equal depths can land on either side, so
 * their relative order is not kept.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.geometry.ChartShape3D;
import com.dranetor.threedg.pfj.geometry.Vector3D;

import java.util.Vector;

// Quicksort of shapes by descending sort key.
class QuickSorter
{
    void sortRange(Vector vector, int i, int j)
    {
        if(i >= j)
        {
            return;
        } else
        {
            int pivotIndex = partition(vector, i, j);
            sortRange(vector, i, pivotIndex - 1);
            sortRange(vector, pivotIndex + 1, j);
            return;
        }
    }

    /**
     * The pivot always sits at left or right, and each swap moves it to the other end. For
     * example, with depths [2,5,1]: right stops at 5 (index 1), the swap gives [5,2,1], left then
     * advances to 1, and 1 is returned with larger depths before it and smaller ones after.
     */
    int partition(Vector vector, int i, int j)
    {
        int left = i;
        int right = j;
        int pivotIndex = i;
        double pivot = ((ChartShape3D)vector.elementAt(pivotIndex)).getDepth();
        while(left < right) 
        {
            for(; right > left && ((ChartShape3D)vector.elementAt(right)).getDepth() <= pivot; right--) { }
            pivotIndex = right;
            if(right != left)
            {
                swap(vector, right, left);
                for(; left < right && ((ChartShape3D)vector.elementAt(left)).getDepth() >= pivot; left++) { }
                pivotIndex = left;
                if(right != left)
                    swap(vector, right, left);
            }
        }
        return pivotIndex;
    }

    void sort(Vector vector, Vector3D vector3d)
    {
        sortRange(vector, 0, vector.size() - 1);
    }

    void swap(Vector vector, int i, int j)
    {
        if(j == i)
            return;
        ChartShape3D shape = (ChartShape3D)vector.elementAt(j);
        vector.setElementAt(vector.elementAt(i), j);
        vector.setElementAt(shape, i);
    }
}
