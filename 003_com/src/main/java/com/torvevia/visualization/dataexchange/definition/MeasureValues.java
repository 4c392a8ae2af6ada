package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.MeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValues;
import com.torvevia.visualization.formatting.FormatHelper;
import com.torvevia.visualization.formatting.IFormatPattern;

/**
 * This class represents quantitative informations gathered for each instance of a dimension.
 * Examples of measures are
 * <ul>
 * <li>"Sales Amount" for a "Shop" dimension</li>
 * <li>"Stock amount" for a "Product" dimension</li>
 * <li>"Distance" travelled by commercial accounts</li>
 * <li>"Duration" of calls for phones</li>
 * </ul>
 * This class maps to the XMLMeasureValues defined in the schema
 */
public class MeasureValues extends DataContainer
{
	/**
	 * Defines a value of MinScale or MaxScale which indicates an automatically generated
	 * value.
	 */
	public static final double AUTO_SCALE = 1.7E308;

	/**
	 * @exclude
	 */
	private double minScale_ = AUTO_SCALE;
	/**
	 * @exclude
	 */
	private double maxScale_ = AUTO_SCALE;
	/**
	 * @exclude
	 */
	private boolean aggregable_ = true;

	/**
	 * Constructs a MeasureValues
	 * @param title the title of the measure values
	 * The format will be defaulted to UNDEFINED_FORMAT and the aggregable flag
	 * to true
	 */
	public MeasureValues(String title)
	{
		// Both bounds default to AUTO_SCALE, so the scale check in the full constructor does not
		// apply here.
		this(title, DataContainer.UNDEFINED_CLIENTINFOHOLDER, FormatHelper.UNDEFINED_FORMAT, true, AUTO_SCALE, AUTO_SCALE);
	}

	/**
	 * @exclude
	 * Creates a MeasureValues with its scale bounds
	 * @param title the title of the measure values
	 * @param clientInfo the client client info holder
	 * @param formatPattern the format pattern
	 * @param aggregable whether the values can be aggregated
	 * @param minScale the minimum scale, or AUTO_SCALE
	 * @param maxScale the maximum scale, or AUTO_SCALE
	 */
	public MeasureValues(
							String title, 
							ClientInfoHolder clientInfo, 
							IFormatPattern formatPattern, 
							boolean aggregable,
							double minScale,
							double maxScale)
	{
		setTitle(title);
		setClientInfoHolder(clientInfo);
		setFormat(formatPattern);
		aggregable_ = aggregable;
		minScale_ = minScale;
		maxScale_ = maxScale ;
		// The bounds are checked only when the minimum is set. With minScale 0 and maxScale 0 this
		// throws, and with minScale 10 and maxScale AUTO_SCALE it passes, because AUTO_SCALE, at
		// 1.7E308, is above any finite bound used in practice. When minScale is AUTO_SCALE, any
		// maximum is accepted.
		if (maxScale_ <= minScale_ && minScale_ != AUTO_SCALE )
		{
			throw new VisualizationRuntimeException("VIZ_00151_ERR_IN_MEASURE_SCALE");
		}
	}


	/**
	 * @exclude
	 * loading from XMLMeasureValues
	 */
	MeasureValues(XMLMeasureValues mesValues, SerializationHelper sh)
	{
		// Title, format, client info and uid come from the shared container fields. The scale
		// values read below are not checked against each other, unlike in the public constructor.
		super.fromXMLDelegate(mesValues, sh);
		maxScale_ = mesValues.m_a_maxScale;
		minScale_ = mesValues.m_a_minScale;
		aggregable_ = mesValues.m_a_aggregable;
	}

	/**
	 * Gets the maximum scale of the values
	 * @return the maximum scale of the values
	 * or AUTO_SCALE if the value is automatically generated
	 */
	public double getMaxScale()
	{
		return maxScale_;
	}

	/**
	 * Gets the minimum scale of the values
	 * @return the minimum scale of the values
	 * or AUTO_SCALE if the value is automatically generated
	 */
	public double getMinScale()
	{
		return minScale_;
	}

	/**
	 * Returns a flag indicating if the values are aggregable or not.
	 * This is useful in the case where the data is available at the atomic level.
	 * For instance SalesAmount can be aggregated but unitPrice is not aggregable
	 * @return a flag indicating if the values are aggregable or not.
	 */
	public boolean isAggregable()
	{
	    return aggregable_;
	}

	/**
	 * Gives the ValueAdapter for this measureValues
	 * @return the ValueAdapter for this measureValues
	 * @exclude
	 */
	MeasureValuesAdapter getValueAdapter()
	{
		// The adapter carries both uid and id, taken from the container at call time.
		return new MeasureValuesAdapter(getClientInfoHolder().getAdapter(), getUid(), getId());
	}

	/**
	 * Returns the XMLMeasureValues corresponding to this MeasureValues
	 * @return the XMLMeasureValues corresponding to this MeasureValues
	 */
	public Object getXMLDelegate()
	{
		XMLMeasureValues xmlMeasureValues = new XMLMeasureValues();
		xmlMeasureValues.m_a_maxScale = maxScale_;
		xmlMeasureValues.m_a_minScale = minScale_;
		xmlMeasureValues.m_a_aggregable = aggregable_;
		// The subclass fields are filled before the shared container fields are written into the
		// same XML object.
		super.toXMLDelegate(xmlMeasureValues);
		return xmlMeasureValues;
	}

    /** @inheritDoc */
    public boolean equals(Object oThat)
    {
        // Check obvious and trivial cases first
        if (this == oThat)
        {
            return true;
        }
        if ( !(oThat instanceof MeasureValues))
        {
            return false;
        }

        final MeasureValues that = (MeasureValues) oThat;
        if (!super.equals(that))
        {
            return false;
        }
		// Scales are compared with ==, so two NaN bounds never compare equal and 0.0 equals -0.0.
		return ( this.maxScale_ == that.maxScale_ &&
                 this.minScale_ == that.minScale_ &&
                 this.aggregable_ == that.aggregable_ );
    }

    /** @inheritDoc */
    public int hashCode()
    {
        // This combines the same fields that equals compares, so equal instances hash alike.
        int result = super.hashCode();
        result = HashCodeHelper.hash( result, this.aggregable_ );
        result = HashCodeHelper.hash( result, this.minScale_ );
        result = HashCodeHelper.hash( result, this.maxScale_ );
        
        return result;
    }	

    /** @inheritDoc */
    public String toString()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append( "MeasureValues[" );
    	buffer.append( "dataContainer = " ).append( super.toString() );
    	buffer.append( ", aggregable = " ).append( this.aggregable_ );
    	buffer.append( ", maxScale = " ).append( this.maxScale_ );
    	buffer.append( ", minScale = " ).append( this.minScale_ );
    	buffer.append( "]" );
    	return buffer.toString();
    }
}
