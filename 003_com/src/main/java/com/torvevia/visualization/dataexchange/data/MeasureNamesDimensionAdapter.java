package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.impl.DimensionLabelsSimpleIterator;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;

import java.util.ArrayList;

/**
 * This special adapter is used only in the case of multiple measures in the data 
 * being charted. Its labels are the titles of all measure values of the dataset
 * and are generated internally.
 */
public class MeasureNamesDimensionAdapter extends DimensionLabelsAdapter
{
    private DataHolder dataHolder_;
    public static final String DEFAULT_TITLE = "All Measures";
    
    public MeasureNamesDimensionAdapter(DataHolder dataHolder)
    {
        // No client info adapter is supplied; the uid and title are fixed for this internally
        // generated dimension.
        super(null, "mndUID", DEFAULT_TITLE);
        this.dataHolder_ = dataHolder;
    }
    
	/**
	 * @see com.torvevia.visualization.dataexchange.data.DataContainerAdapter#setData(Data)
	 */
	public void setData( final Data data )
	{
		 // Labels always come from the measure titles, so external data is refused.
		 throw new VisualizationInternalException( "Cannot set any data on the MeasureNamesDimension object, it is generated internally" );
	}
	
    public Data getData()
    {
        // The labels are computed once and cached; measures added later are not reflected.
        if (this.data_ != null)
            return this.data_;
        
        ArrayList values = new ArrayList();
        // Titles are flattened group by group, then measure by measure. For example, groups of 2
        // and 3 measures give 5 labels, indexes 0 to 4.
        MeasureValuesGroupAdapter[] mvgList = this.dataHolder_.getDataAdapter().getDataset().getValueGroupList();
        for ( int i = 0; i < mvgList.length; i++ )
        {
            MeasureValuesAdapter[] mv = mvgList[i].getMeasureValuesList();
            for ( int j = 0; j < mv.length; j++ )
                values.add( mv[j].getTitle() );
        }
        
        this.data_ = new StringLabelData((String[]) values.toArray(new String[0]));
        return this.data_;
    }
    
    /**
     * Returns an object to enable the retrieval of the dimension labels,
     * restricted to the given range unless it is null or the full range.
     *
     * @param dataRange the dataRange
     *
     * @return IDimensionLabelsIterator an object to retrieve the labels
     */
    public IDimensionLabelsIterator getLabelIterator( final DataRange dataRange )
    {
    	if ((dataRange == null) || (dataRange.equals( DataRange.FULL_RANGE )))
    		return new DimensionLabelsSimpleIterator( getData(), DataType.STRING, -1, -1 );
    	else
    		return new DimensionLabelsSimpleIterator( getData(), dataRange.getLower(), dataRange.getUpper() - dataRange.getLower() + 1, DataType.STRING, -1, -1 );
    }
    
}
