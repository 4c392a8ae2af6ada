package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.data.generated.XMLMeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.dataexchange.data.impl.MeasureValuesGridImpl;

/**
* Adapter corresponding to a measure. It returns a representation of values for
* one measure. Data can be external to the adapter (in the IValuesGrid object)
* or internal to the object (in the Data object).
*/
public class MeasureValuesAdapter extends DataContainerAdapter
{
    private MeasureValuesGroupAdapter group_;    
    private IValuesGrid grid_;
    /**
     * Becomes true only through setGridCallback and is never reset, even when setData later clears
     * the grid.
     */
    private boolean isCustomGridImpl_;
    
    public MeasureValuesAdapter( final ClientInfoAdapter cia, final String uid, final String defaultTitle )
    {
        this.clientInfoAdapter_ = cia;
        this.serialId_ = uid;
        this.title_ = defaultTitle;
    }
    
    public MeasureValuesAdapter( final XMLMeasureValuesAdapter xmlMv, final SerializationHelper sh )
    {
        super.fromXMLDelegate( xmlMv, sh );
        // Measure data must be a flat list of doubles; a missing values element leaves the data
        // null.
        if ( xmlMv.m_values != null )
        {
            // tree structures (1) are rejected; only double values (1) are accepted
            if ( xmlMv.m_values.m_dataStructure != null && xmlMv.m_values.m_dataStructure.value() == 1 )
                throw new SerializationException( "VIZ_00002_ERR_DESERIALIZATION_ERROR", new StringBuffer().append( "Invalid dataStructure for MeasureValues:" ).append( xmlMv.m_values.m_dataStructure ).toString() );
            switch ( xmlMv.m_values.m_dataType.value() )
            {
                case 1:
                    this.data_ = new DoubleValueData( xmlMv.m_values, sh );
                    break;
                default:
                    throw new SerializationException( "VIZ_00002_ERR_DESERIALIZATION_ERROR", new StringBuffer().append( "Unknown values datatype:" ).append( xmlMv.m_values.m_dataType ).toString() );
            }
        }
    }

    public void setGroup( final MeasureValuesGroupAdapter group )
    {
        this.group_ = group;
    }
    
    public MeasureValuesGroupAdapter getGroup()
    {
        return this.group_;
    }

    public Object getXMLDelegate()
    {
        final XMLMeasureValuesAdapter mv = new XMLMeasureValuesAdapter();
        super.toXMLDelegate( mv );
        return mv;
    }
	
    /**
     * add a data to this MeasureValues and clear the grid callback.
     */
    public void setData(Data data)
    {
        super.setData(data);
        // The grid is cleared so that getGridCallback rebuilds it from the new data instead of
        // returning a stale grid.
        this.grid_ = null;
    }
    
    /**
     * Returns an object to enable the retrieval of the values
     * Returns {@link com.torvevia.visualization.dataexchange.callbacks.IValuesGrid IValuesGrid}
     * 
     * If the value grid has not been set through {@link #setGridCallback(IValuesGrid)}, then
     * will build the object from the inner data (set through {@link #setData}) if this data
     * has been set.
     *
     * @throws VisualizationRuntimeException if neither a grid nor data has been set
     * @return the IValuesGrid object.
     */
    public IValuesGrid getGridCallback()
    {
        if ( this.grid_ == null )
        {
            if ( this.data_ == null )
               throw new VisualizationRuntimeException( "VIZ_00028_ERR_CANNOT_RETURN_IVALUE" );
            
            // The cast assumes the stored data is DoubleValueData; other Data types set through
            // setData throw ClassCastException here. The grid is built once and cached.
            this.grid_ = new MeasureValuesGridImpl((DoubleValueData)this.data_);
        }
        return this.grid_;
    }
	
	/**
	* Sets the callback to get the values 
	* 
	* @param aCallback the IValues Callback 
	*/
	public void setGridCallback( final IValuesGrid aCallback )
	{		
	    // An external grid takes priority over data; getGridCallback returns it without needing
	    // data.
	    this.grid_ = aCallback;
	    this.isCustomGridImpl_ = true;
	}
	
	/**
	 * Check if the getGridCallback is called for filling the information.
	 * 
	 * @return true if the grid has been set
	 */
	public boolean isCustomGridImpl()
	{
	    return this.isCustomGridImpl_;
	}
}
