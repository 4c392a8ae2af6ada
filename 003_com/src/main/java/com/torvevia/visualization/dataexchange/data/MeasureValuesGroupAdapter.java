package com.torvevia.visualization.dataexchange.data;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLCalculationAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLMeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLMeasureValuesGroupAdapter;

import java.util.Iterator;

/**
 * Provides information for the measure values
 */
public class MeasureValuesGroupAdapter implements IXMLDelegator
{
    private static final ILogger LOGGER = LoggerManager.getLogger( MeasureValuesGroupAdapter.class.getName() );
	private MeasureValuesAdapter[] valueList_;
	private CalculationAdapter[] calculations_;
	
	/**
	* Creates a new instance of ValuesGroup
	*
	* @param valueList the array of values for the group; could not be null
	* @see MeasureValuesAdapter
	*/
	public MeasureValuesGroupAdapter( MeasureValuesAdapter valueList[], CalculationAdapter[] calcAdapters)
	{
	    // Both arrays are stored as given; getXMLDelegate requires both to be non-null, although
	    // either may be empty.
	    this.valueList_ = valueList;
	    this.calculations_ = calcAdapters;
	}

    public MeasureValuesGroupAdapter( final XMLMeasureValuesGroupAdapter obj, final SerializationHelper sh )
    {
        // Calculations are read after the measures and stored in list order; both arrays are sized
        // from their serialized lists.
        this.valueList_ = new MeasureValuesAdapter[ obj.m_list_measureValuesList.size() ];
        Iterator iter = obj.m_list_measureValuesList.iterator();
        int i = 0;
        while ( iter.hasNext() )
        {
            MeasureValuesAdapter mv = new MeasureValuesAdapter( (XMLMeasureValuesAdapter)iter.next(), sh );
            this.valueList_[ i++ ] = mv;
        }        
        iter = obj.m_list_calculationAdapter.iterator();
        this.calculations_ = new CalculationAdapter[obj.m_list_calculationAdapter.size()];
        i = 0;
        while ( iter.hasNext() )
        {
            CalculationAdapter ca = new CalculationAdapter( (XMLCalculationAdapter)iter.next(), sh );
            this.calculations_[ i++ ] = ca;
        }        
    }

	/**
	* @return calculation adapters 
	*/
	public CalculationAdapter[] getCalculations()
	{
		return calculations_;
	}
    
	/**
	* Returns the internal array of Measure Values. All Measure adapters for this dimension MUST be filled up.
	*
	* @return the array of measure values
	* @see MeasureValuesAdapter
	*/
	public MeasureValuesAdapter[] getMeasureValuesList()
	{
		return this.valueList_;
	}

    /**
     * Returns the index of the first measure values without data or custom grid,
     * or -1 if all of them are filled.
     */
    public int isFilled()
    {
        for ( int i = 0; i < this.valueList_.length; i++ )
            if ( this.valueList_[ i ].getData() == null && !this.valueList_[ i ].isCustomGridImpl() )
            {
                LOGGER.warn( new StringBuffer().append( "No Data for MeasureValues:" ).append( this.valueList_[ i ].getUid() ).toString() );
                return i;
            }
        return -1;
    }

    public Object getXMLDelegate()
    {
        final XMLMeasureValuesGroupAdapter xmlMeasureGroup = new XMLMeasureValuesGroupAdapter();
        
        for ( int i = 0; i < this.valueList_.length; i++ )
            xmlMeasureGroup.m_list_measureValuesList.add( (XMLMeasureValuesAdapter)this.valueList_[ i ].getXMLDelegate() );
        for ( int i = 0; i < this.calculations_.length; i++ )
            xmlMeasureGroup.m_list_calculationAdapter.add( (XMLCalculationAdapter)this.calculations_[ i ].getXMLDelegate() );
        return xmlMeasureGroup;
    }

}
