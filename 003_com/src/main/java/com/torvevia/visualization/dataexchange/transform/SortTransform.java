package com.torvevia.visualization.dataexchange.transform;

import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.definition.SortInfo;

/**
 * Sorting transform described by a list of sort options. Only its descriptive part works. Calling
 * transform always throws.
 */
public class SortTransform implements ITransform 
{

    private SortInfo[]  sortInfoList;   //the sorting options
    private int         transformMode;  //the transform mode
    
    /**
     * Construt a sort transform from given infos.
     * @param list  List of sorting Infos.
     */
    public SortTransform(SortInfo[] list, int mode) 
    {
        sortInfoList = list;
        transformMode = mode;
    }
    
    public SortInfo[] getSortInfoList() 
    {
        return sortInfoList;
    }
    
    /**
     * @see ITransform#getTransformType()
     */
    public int getTransformType() 
    {
        return 4;
    }

    /**
     * @see ITransform#getTransformMode()
     */
    public int getTransformMode() 
    {   
        return transformMode ;
    }


    /**
     * @see ITransform#transform(com.torvevia.visualization.dataexchange.DataHolder)
     */
    public DataHolder transform(DataHolder aDataHolder) 
    {
        throw new NotImplementedException();
    }

}
